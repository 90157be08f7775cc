import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game: its loop, the screens and their flow, the keys, the drawing, the level and the hooks
 * that the cinematics call. GloftICEA builds one instance; the state it shares is static.
 */
public class GameCanvas extends Canvas implements Runnable {

	// targets in the screen table besides states
	static final int NONE = -1;
	/**
	 * Targets are negative so they can never equal a state number.
	 */
	static final int LEVEL = -2;
	static final int URL = -3;
	static final int DIALOG = -4;
	static final int LIST = -5;
	static final int ITEM = -6;
	static final int OPTION = -7;

	/**
	 * The screen flow. Each row: a state, where -7 goes back to, what -6 does (ITEM: the same as
	 * 53), then where each of its items leads. A single item is what a tap anywhere opens. A click
	 * in 6 or 25 locks their touches until the screen changes, so each of their items leads away;
	 * an OPTION item switches its option and goes back.
	 */
	static final int[][] SCREENS = {
		{7, NONE, NONE},
		{29, NONE, 27},
		{27, NONE, 15},
		{15, 8, 8},
		{17, 25, 15},
		{8, DIALOG, ITEM, 26, 20, 28, 9, 6, 25, 12, 13, URL},
		{26, 8, NONE},
		{20, 8, ITEM, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL},
		{28, 8, ITEM, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL, 11, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL},
		{9, 8, ITEM, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL, LEVEL},
		{6, 8, ITEM, OPTION, OPTION, OPTION, OPTION, OPTION},
		{25, 8, ITEM, 3, 5, 17, 12, 13, 15, 26, 11, 9, 20, 28},
		{12, 8, NONE},
		{13, 8, NONE},
		{11, 28, ITEM, 28, 28, 28, 28, 28},
		// 3, 22 and 23 open on a yes/no dialog: yes leads to the item, no goes back
		{3, 25, NONE, 25},
		{22, 10, NONE, LEVEL},
		{23, 10, NONE, 8},
		{5, 25, NONE, 25},
		{10, 14, ITEM, 14, 21, 22, 23},
		{21, 10, 10, 14},
		{14, 10, 10},
		{4, LIST, NONE, LIST}
	};

	// the heroes of the hero select: kind and subtype
	static final int[][] HEROES = {{0, 0}, {4, 0}, {8, 0}, {8, 25}, {18, 0}, {18, 19}};
	static final int LOADING_FRAMES = 13;
	static final int FADE_FRAMES = 6;
	// label id of the right soft key while a cinematic can be skipped
	static final int LABEL_SKIP = 1;

	static GloftICEA midlet;
	private final Display display;
	static int screenWidth;
	static int screenHeight;
	// -1 ends the loop
	int gameState;
	private Thread thread;
	private boolean paused;

	static int currentState = 7;
	/**
	 * -1 until the first changeState.
	 */
	static int prevState = -1;
	static int nextState = -1;
	// 1 while a fade into nextState runs
	static int fadeMode;
	private static int fadeTimer;
	private static int stateFrames;
	// a dialog is open over the screen; dialogMode 0 is a message, else yes/no
	static boolean menuFlag;
	static int dialogMode = 1;
	// 0 is yes
	static int dialogIndex = -1;
	static int selectedIndex = -1;
	static int previousSelectedIndex = -1;
	static int lastListIndex;
	// list lengths of states 20 and 28; TouchInput takes row k of 28 while k <= its count - 9
	static int[] listItemCounts = {6, 21};
	static boolean listScrolling;
	static boolean listFlinging;
	// 1 or 3: the menu takes touches
	static int inputMode = 1;
	static boolean needRepaint;
	static boolean isUpdate;
	// the level restarts when state 14 is entered
	static boolean pendingReset;
	static int leftSoftKey = -1;
	static int rightSoftKey = -1;
	static boolean sideMenuEnabled;
	static boolean sideMenuOpen;
	static int lastKeyCode;
	static int scrollY;
	private static int heroIndex;
	private static int levelOrigin = 20;
	private static int optionRow;
	private static int[] optionValues = new int[5];

	// game keys: bit n is game key n
	private static int keysPressed;
	private static int keysThisFrame;
	private static int keysHeld;

	static GameSprite[] hudSprites = {new GameSprite(26, 40, 40)};
	static GameSprite[] sprites = new GameSprite[20];
	static boolean showKeypad;
	static int keypadX = 140;
	static int keypadY = 300;
	static int heroSubtype;
	static int pressStatus = -1;
	// items carried: switches 1 and 2
	static boolean hasKeyA;
	static boolean hasKeyB;
	// the player has a prompt widget
	static boolean popupShown;
	// the digit a wait-for-key prompt waits on, 0 when none
	static int iconKey;
	static PromptPanel overlayPanel = new PromptPanel();

	// cinematic hooks
	static int delayTimer;
	static boolean pendingEnd;
	// set by the cinematics as they step
	static boolean mirrorFlag;
	static int switches;
	// the cinematic letterbox shows while scene >= 0
	static int scene = -1;
	private static Random random = new Random();
	private static Player music;
	private static Player effect;

	// geometry of the path
	static int hitX;
	static int hitY;
	static boolean allLayers;
	static int angleOffset;
	static final int fullAngle = 360;

	static String requestUrl;
	static String pendingRequest;

	private static int[] levelData;

	public GameCanvas(GloftICEA midlet, Display display) {
		GameCanvas.midlet = midlet;
		this.display = display;
		setFullScreenMode(true);
		screenWidth = TimingConfig.screenWidth;
		screenHeight = TimingConfig.screenHeight;
		TouchInput.getInstance(this);
		// Every slot gets a sprite up front, so the entries are never null.
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new GameSprite(8, 30, 30);
		}
	}

	/**
	 * Reads the level and the cinematic scripts.
	 */
	public void initialize() {
		try {
			levelData = readNumbers("/level.txt");
			PlayerState.load(readScript("/cinematics.txt"));
		} catch (IOException e) {
			logError("resources: " + e);
		}
	}

	/**
	 * The bytes of a cinematic script resource written as readNumbers reads them.
	 */
	static byte[] readScript(String name) throws IOException {
		int[] script = readNumbers(name);
		byte[] bytes = new byte[script.length];
		for (int i = 0; i < script.length; i++) {
			// The cast keeps the low 8 bits, so 200 is stored as -56. Values split by s or i
			// already lie in 0 to 255.
			bytes[i] = (byte) script[i];
		}
		return bytes;
	}

	/**
	 * The whole numbers of a text resource; # starts a comment that runs to the end of its line. A
	 * number written with s or i after it stands for the 2 or 4 bytes of a short or an int,
	 * little-endian, the way the cinematic scripts store them.
	 */
	static int[] readNumbers(String name) throws IOException {
		InputStream in = GameCanvas.class.getResourceAsStream(name);
		// Holds at most 8192 values; more overflows the array.
		int[] values = new int[8192];
		int count = 0;
		int value = 0;
		int sign = 1;
		boolean digits = false;
		boolean comment = false;
		int c;
		// The loop also runs for the -1 of the end of the stream, so a number at the very end is
		// still stored.
		do {
			c = in.read();
			// Digits inside a comment are skipped.
			if (c >= '0' && c <= '9' && !comment) {
				value = value * 10 + c - '0';
				digits = true;
				continue;
			}
			if (digits) {
				// The character that ends a number is read as its width suffix.
				int width = c == 's' ? 2 : c == 'i' ? 4 : 1;
				for (int i = 0; i < width; i++) {
					// This parses as ((sign * value) >> 8 * i) & 0xff. For example, 300s gives 44,
					// 1 and -2s gives 254, 255.
					values[count++] = width == 1 ? sign * value : sign * value >> 8 * i & 0xff;
				}
			}
			digits = false;
			value = 0;
			// Only a '-' right before the digits makes them negative: in "- 5" the space resets
			// the sign, so it reads 5.
			sign = c == '-' && !comment ? -1 : 1;
			// A comment ends at the newline, and the newline itself is outside it.
			comment = c == '#' || comment && c != '\n';
		} while (c != -1);
		in.close();
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	public void resume() {
		paused = false;
		display.setCurrent(this);
		// Only the first resume starts the loop thread; later resumes only clear paused.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void pause() {
		paused = true;
		stopAllSound();
	}

	public void run() {
		while (gameState != -1) {
			long start = System.currentTimeMillis();
			if (!paused) {
				frame();
				repaint();
				serviceRepaints();
			}
			// Sleeps the rest of the frame and always at least 1 ms. For example, frameTime 50 and
			// 30 ms of work sleep 20 ms; 60 ms of work sleeps 1 ms.
			long wait = TimingConfig.frameTime - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		stopAllSound();
	}

	/**
	 * One frame of the loop: touches become keys, then the state runs on the keys of the frame.
	 */
	void frame() {
		TouchInput.instance.updateTouchFrame();
		synchronized (GameCanvas.class) {
			// Key events arrive on the UI thread. Swapping under the lock makes each press show in
			// exactly one frame.
			keysThisFrame = keysPressed;
			keysPressed = 0;
		}
		update();
		ActorManager.frameCounter++;
	}

	// ---------------------------------------------------------------------------------------------
	// keys
	// ---------------------------------------------------------------------------------------------

	/**
	 * Game key of a key code: 0 up, 1 down, 2 left, 3 right, 5 fire, 6 + d digit d, 16 *, 17 #,
	 * 18 left soft, 19 right soft; -1 for other keys.
	 */
	static int gameKey(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			// '0' to '9' are key codes 48 to 57, so '7' (55) becomes game key 13.
			return 6 + keyCode - 48;
		}
		switch (keyCode) {
			case -1:
				return 0;
			case -2:
				return 1;
			case -3:
				return 2;
			case -4:
				return 3;
			case -5:
				return 5;
			case 42:
				return 16;
			case 35:
				return 17;
			case -6:
				return 18;
			case -7:
				return 19;
		}
		return -1;
	}

	public void keyPressed(int keyCode) {
		int key = gameKey(keyCode);
		if (key < 0) {
			return;
		}
		synchronized (GameCanvas.class) {
			keysPressed |= 1 << key;
			keysHeld |= 1 << key;
		}
		if (key >= 6 && key <= 15) {
			// The digit flag stays set after the frame ends, until a prompt or resetInput clears
			// it.
			ActorManager.setFlags(1 << key - 6);
			overlayPanel.setHeld(key - 6, true);
		}
	}

	public void keyReleased(int keyCode) {
		int key = gameKey(keyCode);
		if (key < 0) {
			return;
		}
		synchronized (GameCanvas.class) {
			keysHeld &= ~(1 << key);
		}
		if (key >= 6 && key <= 15) {
			overlayPanel.setHeld(key - 6, false);
		}
	}

	protected void pointerPressed(int x, int y) {
		TouchInput.instance.onPress(x, y);
	}

	protected void pointerReleased(int x, int y) {
		TouchInput.instance.onRelease(x, y);
	}

	protected void pointerDragged(int x, int y) {
		TouchInput.instance.onDrag(x, y);
	}

	/**
	 * True for a key pressed since the last frame.
	 */
	static boolean isKeyPressed(int key) {
		return (keysThisFrame & 1 << key) != 0;
	}

	static boolean isKeyHeld(int key) {
		return (keysHeld & 1 << key) != 0;
	}

	static void resetInput() {
		synchronized (GameCanvas.class) {
			keysPressed = 0;
			keysThisFrame = 0;
			keysHeld = 0;
		}
		// 0x3ff clears only the ten digit bits, so FAST_FORWARD is kept.
		ActorManager.clearFlags(0x3ff);
		overlayPanel = new PromptPanel();
	}

	// ---------------------------------------------------------------------------------------------
	// screens
	// ---------------------------------------------------------------------------------------------

	static int[] screenRow(int state) {
		for (int i = 0; i < SCREENS.length; i++) {
			if (SCREENS[i][0] == state) {
				return SCREENS[i];
			}
		}
		// An unknown state falls back to the first row, which has no items.
		return SCREENS[0];
	}

	static void changeState(int state) {
		prevState = currentState;
		currentState = state;
		menuFlag = isDialogScreen(state);
		stateFrames = 0;
		scrollY = 0;
		// play labels its soft keys anew each frame
		rightSoftKey = -1;
		// Remembered so that LIST goes back to the list the level came from.
		if (state == 20 || state == 28 || state == 9) {
			levelOrigin = state;
		}
		// Only the LEVEL target sets pendingReset. Coming back into 14 from 10 or 21 keeps the
		// running level.
		if (state == 14 && pendingReset) {
			pendingReset = false;
			loadLevel();
		}
	}

	static void fadeTo(int state) {
		nextState = state;
		fadeMode = 1;
		fadeTimer = FADE_FRAMES;
	}

	static void update() {
		if (fadeMode == 1) {
			if (--fadeTimer <= 0) {
				fadeMode = 0;
				changeState(nextState);
				nextState = -1;
			}
			// While a fade runs the screen gets no update and the keys of those frames are
			// dropped.
			return;
		}
		stateFrames++;
		int[] row = screenRow(currentState);
		// Digits 2, 8, 4 and 6 (game keys 8, 14, 10, 12) act as the arrows, and digit 5 (key 11)
		// acts as fire.
		boolean up = isKeyPressed(0) || isKeyPressed(8);
		boolean down = isKeyPressed(1) || isKeyPressed(14);
		boolean left = isKeyPressed(2) || isKeyPressed(10);
		boolean right = isKeyPressed(3) || isKeyPressed(12);
		boolean back = isKeyPressed(19);
		switch (currentState) {
			case 7:
				if (stateFrames > LOADING_FRAMES) {
					changeState(29);
				}
				return;
			case 14:
				// while a part can be skipped, -7 is the skip
				back = back && !PlayerState.isAnyPaused();
				updatePlay();
				break;
			case 26:
				if (left || right) {
					// Adding length - 1 steps back one with wrap: from hero 0, left gives 5.
					heroIndex = (heroIndex + (left ? HEROES.length - 1 : 1)) % HEROES.length;
				}
				heroSubtype = HEROES[heroIndex][1];
				break;
			case 6:
				if (selectedIndex >= 0) {
					optionRow = selectedIndex;
				}
				if (left || right) {
					// Right sets the option to 1, left to 0.
					setOption(right ? 1 : 0);
				}
				break;
			case 12:
			case 13:
			case 15:
				if (isKeyHeld(0) || isKeyHeld(8)) {
					scrollY = Math.max(0, scrollY - 8);
				}
				if (isKeyHeld(1) || isKeyHeld(14)) {
					// Each frame a key is held scrolls 8 pixels, within 0 to 560.
					scrollY = Math.min(560, scrollY + 8);
				}
				break;
		}
		if (menuFlag) {
			updateDialog(row, left || right, back);
			return;
		}
		// The first three columns are the state, back and -6; the rest are items.
		int items = row.length - 3;
		if (items > 1 && (up || down)) {
			// With nothing selected, up picks the last item and down the first; after that the
			// choice wraps. In 8, with 9 items, down from 8 gives 0.
			selectedIndex = selectedIndex < 0 ? (up ? items - 1 : 0) : (selectedIndex + (up ? items - 1 : 1)) % items;
		}
		boolean fire = isKeyPressed(5) || isKeyPressed(11);
		if (back) {
			goTo(row[1]);
		} else if (isKeyPressed(18) && row[2] != ITEM) {
			goTo(row[2]);
		} else if (fire || isKeyPressed(18)) {
			// A single item fires with nothing selected.
			int index = items == 1 ? 0 : selectedIndex;
			if (index >= 0 && index < items) {
				goTo(row[3 + index]);
			}
		}
	}

	static void goTo(int target) {
		switch (target) {
			case NONE:
				break;
			case LEVEL:
				pendingReset = true;
				fadeTo(14);
				break;
			case LIST:
				changeState(levelOrigin);
				break;
			case URL:
				// A second request is not launched while pendingRequest is set.
				if (pendingRequest == null) {
					requestUrl = midlet.getAppProperty("Game-URL");
					pendingRequest = requestUrl;
					new UrlLauncher(GloftICEA.game).start();
				}
				break;
			case DIALOG:
				menuFlag = true;
				break;
			case OPTION:
				setOption(optionValues[optionRow] ^ 1);
				// Goes back to the parent row of the current screen.
				goTo(screenRow(currentState)[1]);
				break;
			default:
				changeState(target);
				break;
		}
	}

	/**
	 * Sets the value of the options' selected row; row 0 shows the keypad in play.
	 */
	static void setOption(int value) {
		optionValues[optionRow] = value;
		showKeypad = optionValues[0] == 1;
	}

	/**
	 * 3, 22 and 23 are dialogs of their own: they open on their dialog and close back to their
	 * parent.
	 */
	static boolean isDialogScreen(int state) {
		return state == 3 || state == 22 || state == 23;
	}

	/**
	 * The yes/no dialog over the screen: yes quits in 8 and leads to the screen's item elsewhere.
	 */
	static void updateDialog(int[] row, boolean toggle, boolean back) {
		if (toggle) {
			// dialogIndex starts at -1, so the first toggle selects yes. Confirming at -1 does
			// nothing.
			dialogIndex = dialogIndex == 0 ? 1 : 0;
		}
		boolean confirm = isKeyPressed(5) || isKeyPressed(11) || isKeyPressed(18);
		if (back || confirm && dialogIndex == 1) {
			menuFlag = false;
			if (isDialogScreen(currentState)) {
				changeState(row[1]);
			}
		} else if (confirm && dialogIndex == 0) {
			menuFlag = false;
			if (currentState == 8) {
				// A gameState of -1 ends the run loop.
				GloftICEA.game.gameState = -1;
				midlet.notifyDestroyed();
			} else {
				if (currentState == 3) {
					// Yes in 3 puts every option back to 0.
					optionValues = new int[5];
					showKeypad = false;
				}
				goTo(row[3]);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// play
	// ---------------------------------------------------------------------------------------------

	/**
	 * Builds the level from its data: the path, the hero and the camera, and plays the cinematics
	 * of its start.
	 */
	static void loadLevel() {
		PathNode.reset();
		ActorManager.actors.removeAllElements();
		// -1 clears every flag bit, FAST_FORWARD included, unlike resetInput.
		ActorManager.clearFlags(-1);
		PlayerState.resetAll();
		PlayerState.activeTrack = -1;
		clearPromptState();
		switches = 0;
		delayTimer = 0;
		pendingEnd = false;
		scene = -1;
		int[] level = levelData;
		ActorManager hero = ActorManager.spawnActor(HEROES[heroIndex][0], level[1], level[2]);
		hero.id = level[0];
		hero.sprite = new GameSprite(8, 24, 40);
		hero.defaultAnimation = 0;
		ActorManager.player = hero;
		heroSubtype = HEROES[heroIndex][1];
		ActorManager.cameraActor = ActorManager.spawnActor(ActorManager.CAMERA, 0, 0);
		// Layout: hero id, x, y, then n, then n cinematic pairs, then the node count, then 6
		// values per node. With n = 2 the pairs fill 4 to 7, the count is at 8 and the first node
		// starts at 9.
		int pos = 3;
		int cinematics = level[pos++];
		int start = pos;
		pos += cinematics * 2;
		// A head node comes before the level's nodes, so path is set even when the level has none.
		PathNode last = PathNode.get(PathNode.createSimple(0));
		ActorManager.path = last;
		for (int nodes = level[pos++]; nodes > 0; nodes--, pos += 6) {
			PathNode node = PathNode.get(PathNode.create(level[pos], level[pos + 1], level[pos + 2], level[pos + 3], level[pos + 4], level[pos + 5] != 0));
			last.link(node);
			last = node;
		}
		// Keeps the hero centred across and two thirds down. For example, a hero at (500, 300) on
		// a 360 by 640 screen puts the camera at (320, -126).
		ActorManager.setCamera(hero.posX - screenWidth / 2, hero.posY - screenHeight * 2 / 3);
		for (int i = 0; i < cinematics; i++) {
			// The cinematics start only after the hero, the camera and the path exist.
			PlayerState.play(level[start + i * 2], level[start + i * 2 + 1]);
		}
	}

	static void updatePlay() {
		if (delayTimer > 0) {
			delayTimer--;
		}
		PlayerState.updateAll();
		rightSoftKey = PlayerState.isAnyPaused() ? LABEL_SKIP : -1;
		ActorManager hero = ActorManager.player;
		// Digits 1, 4 and 7 (keys 7, 10, 13) walk left; 3, 6 and 9 (keys 9, 15, 12) walk right.
		boolean left = isKeyHeld(2) || isKeyHeld(10) || isKeyHeld(7) || isKeyHeld(13);
		boolean right = isKeyHeld(3) || isKeyHeld(12) || isKeyHeld(9) || isKeyHeld(15);
		// Holding both directions, or neither, takes no step.
		if (!hero.held && !PlayerState.isLocked() && left != right) {
			int code = hero.walk(left);
			// the far end of the path ends the level
			if (right && (code == 1 || code == 6)) {
				pendingEnd = true;
				fadeOut();
			}
		}
		// held lasts one frame, so a cinematic has to set it on every frame it drives the hero.
		hero.held = false;
		// Cap flag 1 << 23 on the camera actor stops it following the hero.
		if (!ActorManager.cameraActor.hasCapFlag(8388608)) {
			ActorManager.setCamera(hero.posX - screenWidth / 2, hero.posY - screenHeight * 2 / 3);
		}
		ActorManager.path.updateChain();
	}

	/**
	 * Each frame of state 14: what the touch layout of play shows of the hero's prompts and items.
	 */
	static void updateTouchHud() {
		ActorManager hero = ActorManager.player;
		popupShown = hero.getChild() != null;
		// activeTrack -1, meaning no track, shows as 0.
		iconKey = Math.max(PlayerState.activeTrack, 0);
		hero.getCollisionBox();
		int width = hudSprites[0].getFrameWidth(12);
		int height = hudSprites[0].getFrameHeight(12);
		// Kind 8 places its popup the way createWidgetLeft places a widget; the others place it as
		// createWidgetAbove does. Both are turned into screen coordinates by taking off the
		// camera.
		if (hero.kind == 8) {
			TouchInput.iconPopUpX = hero.bounds[0] - GameConfig.rowOffset * 2 - width - ActorManager.cameraX;
			TouchInput.iconPopUpY = hero.posY - height - ActorManager.cameraY;
		} else {
			TouchInput.iconPopUpX = hero.posX - width / 2 - ActorManager.cameraX;
			TouchInput.iconPopUpY = hero.bounds[1] - GameConfig.rowOffset * 2 - height - ActorManager.cameraY;
		}
		// the widget stands on its touch popup
		if (popupShown) {
			// The popup is in screen space, so the camera is added back to get world space.
			hero.getChild().setPosXY(ActorManager.cameraX + TouchInput.iconPopUpX, ActorManager.cameraY + TouchInput.iconPopUpY);
		}
		hasKeyA = (switches & 2) != 0;
		hasKeyB = (switches & 4) != 0;
	}

	// ---------------------------------------------------------------------------------------------
	// touch layouts
	// ---------------------------------------------------------------------------------------------

	/**
	 * count item areas stacked down the middle of the screen, each firing key. A clicked item
	 * shows selected for two frames before it fires.
	 */
	static void addMenuButtons(int count, int key) {
		// The free height is split evenly and each area is 2 pixels shorter than its slot.
		int height = (screenHeight - ScreenConfig.softKeyHeight - 24) / count;
		for (int i = 0; i < count; i++) {
			TouchInput.instance.addArea(66, 20 + i * height, 300, height - 2, key);
		}
		TouchInput.instance.areaDelay = 2;
	}

	/**
	 * The two areas of a yes/no dialog: area 1 is yes, area 0 is no.
	 */
	static void addDialogButtons() {
		// Area 0 on the right is no and area 1 on the left is yes, so paint highlights area 1 -
		// dialogIndex.
		TouchInput.instance.addArea(236, 120, 110, 50, 53);
		TouchInput.instance.addArea(86, 120, 110, 50, 53);
	}

	static void addListButtons() {
		// 53, 50 and 56 are the key codes of 5, 2 and 8, which update reads as fire, up and down.
		addMenuButtons(5, 53);
	}

	static void addScrollButtons() {
		TouchInput.instance.addArea(66, 20, 300, 50, 50);
		TouchInput.instance.addArea(66, 150, 300, 50, 56);
	}

	/**
	 * The left and right arrows that set the selected option off and on.
	 */
	static void addOptionButtons() {
		// Regions 4 and 6 fire digits 4 and 6, which update reads as left and right.
		TouchInput.instance.setRegion(4, 4, 60, 56, 80, 1);
		TouchInput.instance.setRegion(6, 372, 60, 56, 80, 1);
	}

	static void addSpriteButton(GameSprite sprite, int frame, int x, int y, int key) {
		TouchInput.instance.addArea(x, y, sprite.getFrameWidth(frame), sprite.getFrameHeight(frame), key);
	}

	/**
	 * A region of the frame's size: region d fires digit d.
	 */
	static void addSpriteButton(GameSprite sprite, int frame, int x, int y, int region, int type) {
		TouchInput.instance.setRegion(region, x, y, sprite.getFrameWidth(frame), sprite.getFrameHeight(frame), type);
	}

	static void updateView() {
		TouchInput.instance.refreshAreas();
	}

	// ---------------------------------------------------------------------------------------------
	// cinematic hooks
	// ---------------------------------------------------------------------------------------------

	/**
	 * scene >= 0 shows the cinematic letterbox, -1 hides it.
	 */
	static void showScene(int scene, int mode, boolean instant) {
		GameCanvas.scene = scene;
	}

	/**
	 * Fades out of play into the level's end.
	 */
	static void fadeOut() {
		// A fade already running is not restarted.
		if (fadeMode == 0) {
			fadeTo(4);
		}
	}

	/**
	 * An event of a cinematic sounds its effect.
	 */
	static void triggerEvent(int id) {
		playEffect(id);
	}

	static void setSwitch(int n, boolean on) {
		if (on) {
			switches |= 1 << n;
		} else {
			switches &= ~(1 << n);
		}
	}

	static void setMusic(int n) {
		stopAllSound();
		// A loop count of -1 repeats the music until it is closed.
		music = playSound(-1);
	}

	static void playEffect(int n) {
		if (effect != null) {
			// Only one effect plays at a time; the previous one is closed first.
			effect.close();
		}
		effect = playSound(1);
	}

	static void stopAllSound() {
		if (music != null) {
			music.close();
			music = null;
		}
		if (effect != null) {
			effect.close();
			effect = null;
		}
	}

	/**
	 * Plays the blank placeholder sound; without an audio device the game goes on silent.
	 */
	private static Player playSound(int loops) {
		try {
			Player player = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/blank.wav"), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
			return player;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * True when the ranges a..b and low..high meet.
	 */
	static boolean isInRange(int a, int b, int low, int high) {
		// Both ends are included, so 1..3 and 3..5 meet.
		return a <= high && low <= b;
	}

	/**
	 * A random number from low to high, both included.
	 */
	static int randomRange(int low, int high) {
		// high must be at least low, or nextInt gets a bound of 0 or less. For example, 2..4
		// yields 2, 3 or 4.
		return low + random.nextInt(high - low + 1);
	}

	/**
	 * Clears the prompt state when a prompt is answered.
	 */
	static void clearPromptState() {
		iconKey = 0;
		popupShown = false;
		PlayerState.iconKey = 0;
	}

	static void checkAssert(boolean ok, String message) {
		if (!ok) {
			logError(message);
		}
	}

	static void logError(String message) {
		System.out.println(message);
	}

	// ---------------------------------------------------------------------------------------------
	// geometry
	// ---------------------------------------------------------------------------------------------

	/**
	 * 1 when the segments cross, with hitX and hitY set to the crossing; -1 when they lie on one
	 * line and overlap; else 0.
	 */
	static int intersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// The cross products are taken in long so that large coordinates do not overflow. A d of 0
		// means the lines are parallel; a u of 0 as well means they lie on one line.
		long d = (long) (x2 - x1) * (y4 - y3) - (long) (y2 - y1) * (x4 - x3);
		long t = (long) (x3 - x1) * (y4 - y3) - (long) (y3 - y1) * (x4 - x3);
		long u = (long) (x3 - x1) * (y2 - y1) - (long) (y3 - y1) * (x2 - x1);
		if (d == 0) {
			if (u != 0) {
				return 0;
			}
			// Segments on one line overlap when both their x ranges and their y ranges meet.
			boolean xs = Math.max(Math.min(x1, x2), Math.min(x3, x4)) <= Math.min(Math.max(x1, x2), Math.max(x3, x4));
			boolean ys = Math.max(Math.min(y1, y2), Math.min(y3, y4)) <= Math.min(Math.max(y1, y2), Math.max(y3, y4));
			return xs && ys ? -1 : 0;
		}
		// Flipping all three signs lets t and u be tested against 0..d.
		if (d < 0) {
			d = -d;
			t = -t;
			u = -u;
		}
		if (t < 0 || t > d || u < 0 || u > d) {
			return 0;
		}
		// For example, (0, 0)-(10, 0) against (5, -5)-(5, 5) gives d 100 and t 50, so the hit is
		// at (5, 0).
		hitX = x1 + (int) ((x2 - x1) * t / d);
		hitY = y1 + (int) ((y2 - y1) * t / d);
		return 1;
	}

	static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	static void drawRect(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	static void drawTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	// ---------------------------------------------------------------------------------------------
	// drawing: no text, only state numbers, boxes and numbers
	// ---------------------------------------------------------------------------------------------

	protected void paint(Graphics g) {
		g.setColor(0x606080);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (currentState == 14 && ActorManager.path != null) {
			paintPlay(g);
		}
		g.setColor(0xFFFFFF);
		if (currentState == 7) {
			// The bar grows to 300 pixels over LOADING_FRAMES frames.
			g.fillRect(66, 200, 300 * stateFrames / LOADING_FRAMES, 8);
		} else if (currentState == 26) {
			g.drawString(HEROES[heroIndex][0] + " " + HEROES[heroIndex][1], screenWidth / 2, 110, Graphics.TOP | Graphics.HCENTER);
		} else if (currentState == 21) {
			g.drawRect(ScreenConfig.boardX, ScreenConfig.boardY, ScreenConfig.boardWidth, ScreenConfig.boardHeight);
		} else if (currentState == 12 || currentState == 13 || currentState == 15) {
			for (int i = 0; i < 30; i++) {
				int y = 76 + i * 20 - scrollY;
				// Only the rows inside the band from 70 to 140 are drawn.
				if (y > 70 && y < 140) {
					g.drawString(String.valueOf(i), screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		TouchInput touch = TouchInput.instance;
		for (int i = 0; i < touch.areaCount; i++) {
			int[] a = touch.areaData;
			boolean selected;
			if (menuFlag) {
				selected = dialogIndex == 1 - i;
			} else if (currentState == 14 || currentState == 21) {
				selected = pressStatus == i;
			} else {
				selected = selectedIndex == i;
			}
			g.setColor(0xFFFF80);
			if (selected) {
				// areaData holds 5 ints per area, starting with x, y, width and height.
				g.fillRect(a[i * 5], a[i * 5 + 1], a[i * 5 + 2], a[i * 5 + 3]);
				g.setColor(0x606080);
			} else {
				g.drawRect(a[i * 5], a[i * 5 + 1], a[i * 5 + 2], a[i * 5 + 3]);
			}
			g.drawString(String.valueOf(i), a[i * 5] + 3, a[i * 5 + 1] + 1, Graphics.TOP | Graphics.LEFT);
			if (currentState == 6 && !menuFlag && i < optionValues.length) {
				g.drawString(String.valueOf(optionValues[i]), a[i * 5] + a[i * 5 + 2] - 3, a[i * 5 + 1] + 1, Graphics.TOP | Graphics.RIGHT);
			}
		}
		paintSoftKey(g, 12, 0, leftSoftKey);
		paintSoftKey(g, 13, screenWidth - ScreenConfig.softKeyWidth, rightSoftKey);
		g.setColor(0xFFFFFF);
		g.drawString(String.valueOf(currentState), screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
		if (fadeMode == 1) {
			g.setColor(0);
			// The black grows down from the top by one FADE_FRAMES-th of the screen each frame.
			g.fillRect(0, 0, screenWidth, screenHeight * (FADE_FRAMES - fadeTimer) / FADE_FRAMES);
		}
	}

	private static void paintSoftKey(Graphics g, int region, int x, int label) {
		if (!TouchInput.instance.isRegionActive(region)) {
			return;
		}
		int y = screenHeight - ScreenConfig.softKeyHeight;
		g.setColor(0x80FF80);
		if (TouchInput.instance.isRegionHighlighted(region)) {
			g.fillRect(x, y, ScreenConfig.softKeyWidth, ScreenConfig.softKeyHeight);
		} else {
			g.drawRect(x, y, ScreenConfig.softKeyWidth - 1, ScreenConfig.softKeyHeight - 1);
		}
		if (label >= 0) {
			g.drawString(String.valueOf(label), x + ScreenConfig.softKeyWidth / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private static void paintPlay(Graphics g) {
		int index = 0;
		for (PathNode node = ActorManager.path; node != null; node = node.getNext(), index++) {
			if (!node.isEnabled()) {
				node.draw(g, ActorManager.cameraX, ActorManager.cameraY, index);
			}
		}
		for (int i = 0; i < ActorManager.actors.size(); i++) {
			ActorManager actor = (ActorManager) ActorManager.actors.elementAt(i);
			if (actor.sprite == null) {
				continue;
			}
			GameSprite sprite = actor.sprite;
			int x = actor.posX - ActorManager.cameraX;
			int y = actor.posY - ActorManager.cameraY;
			g.setColor(0xFFFFFF);
			if (actor.kind == ActorManager.WIDGET) {
				sprite.paint(g, sprite.getFrame(), x, y);
				g.drawString(String.valueOf(actor.stats[2]), x + 20, y + 12, Graphics.TOP | Graphics.HCENTER);
				// Presses left show only when more than one press was asked.
				if (actor.stats[0] > 1) {
					g.drawString(String.valueOf(actor.stats[1]), x + 37, y + 24, Graphics.TOP | Graphics.RIGHT);
				}
				// its time left, for the last 40 frames
				g.drawLine(x, y + 42, x + Math.min(actor.stats[3], 40), y + 42);
			} else {
				// Drawn centred on posX with the feet at posY, as in getCollisionBox.
				sprite.paint(g, sprite.getFrame(), x - sprite.getFrameWidth(0) / 2, y - sprite.getFrameHeight(0));
				g.drawString(String.valueOf(actor.kind), x, y - 16, Graphics.TOP | Graphics.HCENTER);
			}
		}
		if (TouchInput.DRAG) {
			g.setColor(0x8080FF);
			g.drawArc(TouchInput.baseX - TouchInput.barSize, TouchInput.baseY - TouchInput.barSize, TouchInput.barSize * 2, TouchInput.barSize * 2, 0, 360);
		}
		if (scene >= 0) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, 24);
			g.fillRect(0, screenHeight - 24, screenWidth, 24);
		}
	}
}
