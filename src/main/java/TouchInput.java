/**
 * Turns raw touch events into simulated key presses and releases on the game canvas, using three
 * kinds of touch target: fifteen fixed key regions, up to twenty rectangular areas that each carry
 * a key code, and up to twenty ID-sorted buttons, one of which forms a virtual directional pad.
 * onPress, onDrag and onRelease only store the latest point and phase, and nothing reaches the
 * game until updateTouchFrame runs, which must be called once per update. That method first counts
 * down any delayed press and releases keys clicked in the previous update. On a page change it
 * wipes every target, then runs the current page's setup method (again whenever a refresh has been
 * requested) followed by that page's update method. The update methods hit-test the stored cursor
 * and call pressKey and releaseKey, which forward to a static canvas reference. Much state is
 * shared through static fields here and on GameCanvas, and getInstance lazily creates one shared
 * instance.
 */
public class TouchInput {
	/**
	 * Sentinel for "no touch point"; resetTouchState and the constructor park the cursor here, far
	 * outside any rectangle that starts at a non-negative coordinate, so every hit test fails.
	 */
	final static int POINT_BASE = -9999;
	/**
	 * Capacity of the button table: buttonData holds 20 records of 6 ints (120 ints), and
	 * addButton drops a new ID once all 20 slots are taken.
	 */
	final static int REGION_BUFF_COUNT = 20;

	/** Dialog mode seen at the last update of state 23 */
	static int lastDialogMode = -1;
	/**
	 * Soft key labels cached by updateSoftKeyLabels; setupState14 and setupState21 reset both to
	 * -1 so the next comparison reports a change unless both canvas labels are themselves -1.
	 */
	int lastLeftSoftKey = -1;
	int lastRightSoftKey = -1;
	/**
	 * Position handed to the popup button by showIconPopup; it starts at -1, -1.
	 */
	static int iconPopUpX = -1;
	static int iconPopUpY = -1;
	/**
	 * Snapshot compared by updateState14; when any of these four differs from the live canvas or
	 * player value, the state-14 areas are cleared and rebuilt on the next update.
	 */
	static boolean lastPopupShown = false;
	static int lastPlayerIconKey = -1;
	static int lastIconKey = -1;
	static int lastHeroSubtype = -1;
	/**
	 * Read from the canvas when the class loads and shared by the update methods of states 6, 8,
	 * 9, 11, 20, 22, 23, 25 and 28; each requests a refresh when the menu flag flips, and
	 * whichever sees the flip first records it.
	 */
	static boolean lastMenuFlag = GameCanvas.menuFlag;

	/**
	 * Page, tab and page type from the previous update; stateChangedCheck rewrites them on a
	 * change, so by the time updateTouchFrame dispatches on previousState it holds the current
	 * page.
	 */
	int previousState = -1;
	int previousTabIndex = -1;
	int previousPageType = -1;
	boolean stateChanged = true;

	/** Regions whose key has to be released on the next update */
	private boolean[] pendingRelease = new boolean[15];
	/**
	 * Set whenever markPendingRelease flags a row, so updateTouchFrame skips the release loop on
	 * updates with nothing to release.
	 */
	private boolean hasPendingRelease = false;

	/** Delayed press: counts frames down before the press is performed */
	boolean delayActive = false;
	/**
	 * Updates left before the delayed press fires; updateTouchFrame decrements it and fires once
	 * it drops below zero.
	 */
	int delayFrames = -1;
	/**
	 * Which delayed press to run: 1 runs runDelayedRegionPress, 2 runs runDelayedAreaPress; any
	 * other value fires nothing.
	 */
	int delayMode = 0;

	/**
	 * When set, the next updateTouchFrame reruns the current page's setup without the full reset a
	 * page change does; needRedraw records which of the two triggered the setup, false for a page
	 * change and true for a refresh alone.
	 */
	boolean refreshRequested = false;
	boolean needRedraw = false;

	// Field data: for each entry: X,Y,Width,Height,KeyCode,State,Type,Delay
	private int[][] keyDataBase = {
			{
				-1, -1, -1, -1, 48, 0, 0, 0
			}, {
				-1, -1, -1, -1, 49, 0, 0, 0
			}, {
				-1, -1, -1, -1, 50, 0, 0, 0
			}, {
				-1, -1, -1, -1, 51, 0, 0, 0
			}, {
				-1, -1, -1, -1, 52, 0, 0, 0
			}, {
				-1, -1, -1, -1, 53, 0, 0, 0
			}, {
				-1, -1, -1, -1, 54, 0, 0, 0
			}, {
				-1, -1, -1, -1, 55, 0, 0, 0
			}, {
				-1, -1, -1, -1, 56, 0, 0, 0
			}, {
				-1, -1, -1, -1, 57, 0, 0, 0
			}, // number keys
			{
				-1, -1, -1, -1, 35, 0, 0, 0
			}, // #
			{
				-1, -1, -1, -1, 42, 0, 0, 0
			}, // *
			{
				-1, -1, -1, -1, -6, 0, 0, 0
			}, // soft key 1
			{
				-1, -1, -1, -1, -7, 0, 0, 0
			}, // soft key 2
			{
				-1, -1, -1, -1, 56, 0, 0, 0
			}
	};

	/**
	 * Saved by updateRegions for runDelayedRegionPress: the row to press, the state written back
	 * when flag bit 2 is set, and the flags (1 drops the touch, 2 writes the state, 4 schedules
	 * the release); updateRegions always stores 7, so all three happen.
	 */
	int delayedRegion = -1;
	int delayedState = -1;
	int delayedFlags = 0;
	/**
	 * Row clicked most recently and how many updateRegions calls its highlight lasts; setHighlight
	 * sets the timer to 1 and tickHighlight clears both at the start of the next call.
	 */
	int highlightedRegion = -1;
	int highlightTimer = 0;

	// Area data: for each entry: X,Y,Width,Height,KeyCode
	int areaCount;
	/**
	 * Five ints per area (x, y, width, height, key code) packed in the order of addArea, so area
	 * n's key code sits at n * 5 + 4; 100 ints hold the 20 areas addArea allows.
	 */
	int[] areaData = new int[100];
	/**
	 * Index of the area under the last press or drag, or -1; a release only clicks when it lands
	 * on this same area.
	 */
	int pressedArea;
	/**
	 * When positive, an area click is deferred by this many updates; clearAreas resets it to 0.
	 */
	int areaDelay = 0;
	/**
	 * Key code saved for runDelayedAreaPress.
	 */
	int delayedAreaKey = 0;

	// Field data: for each entry: ID,X,Y,Width,Height,flags

	/** List of active buttons - to add, call addButton() method */
	private int[] buttonData = new int[REGION_BUFF_COUNT * 6];
	/** Number of buttons added */
	private int buttonCount = 0;
	/**
	 * Touch phase last handled by updateButtons; starting at -9999 rather than -1 makes the first
	 * idle call clear every pressed flag once.
	 */
	private int lastTouchState = -9999;
	/**
	 * Point last passed to updateButtons; keyCodeCheck measures the pad direction from it, not
	 * from the cursor.
	 */
	private int touchX = POINT_BASE;
	private int touchY = POINT_BASE;
	/**
	 * Slot position, not the ID, of the button under a press or drag this update, or -1;
	 * updateButtons resets it on each call that has buttons to check.
	 */
	private int pressedIndex = -1;
	/**
	 * pressedIndex as seen by the previous update; updateTouchFrame compares the two to notice the
	 * touch moving off a button.
	 */
	private int lastPressedIndex = -1;
	/**
	 * ID, not the slot position, of the button under a release, or -1.
	 */
	private int releasedIndex = -1;

	/**
	 * Flags set by setSoftKeyVisibility and turned into regions 12 and 13 by updateSoftKeys;
	 * softKeyMode moves soft key 1 to a zero-size region at the top-left corner.
	 */
	private boolean softKey1On = false;
	private boolean softKey2On = false;
	private boolean softKeyMode = false;

	/**
	 * addButton sets this bit on every record it writes; its second search reuses the first slot
	 * where the bit is clear, and updateButtons only checks records with both this bit and
	 * BUTTON_FLAG_UPDATE set.
	 */
	final static int BUTTON_FLAG_REMOVE = 0x01;
	/**
	 * Set together with BUTTON_FLAG_REMOVE by addButton.
	 */
	final static int BUTTON_FLAG_UPDATE = 0x02;
	/**
	 * Marks the record under the current press or drag; isButtonPressed reads it, and
	 * updateButtons clears it when the touch ends or moves to another record.
	 */
	final static int BUTTON_FLAG_BUTTON = 0x04;
	/** Field indices */
	final static int BUTTON_FIELD_ID = 0;
	/**
	 * Offsets within each 6-int record; record i starts at i * 6.
	 */
	final static int BUTTON_FIELD_X = 1;
	final static int BUTTON_FIELD_Y = 2;
	final static int BUTTON_FIELD_WIDTH = 3;
	final static int BUTTON_FIELD_HEIGHT = 4;
	final static int BUTTON_FIELD_FLAGS = 5;

	/** Half size of the directional pad */
	public static final int barSize = ScreenConfig.padRadius;
	/** Minimum distance from the pad center before a direction is registered */
	public static final int minDist = ScreenConfig.padDeadZone;
	/** Extra border around the directional pad */
	public static final int extraSize = ScreenConfig.padMargin;
	/** Center of the directional pad */
	public static final int baseX = barSize + extraSize;
	/**
	 * The pad centre is measured from the bottom of the screen.
	 */
	public static final int baseY = GameCanvas.screenHeight - barSize - extraSize;
	/**
	 * Splits each pad quadrant into sectors: CORNER_DIST is ringSize squared over 256, so the
	 * limits derived below are squared slopes in 8.8 fixed point, where 256 stands for 1.0. The
	 * magnitude of ringSize must lie from 16 to 255, since a CORNER_DIST or AXIS_DIST of 0 divides
	 * by zero when the class loads.
	 */
	public static final int ringSize = ScreenConfig.padSlope;
	/** Key codes for the direction sectors, three per quadrant */
	public static final int[] DIRECTSECTORIZED = {
			54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54
	};
	/**
	 * Pad centre used by keyCodeCheck, identical to baseX and baseY.
	 */
	public static final int ORIGIN_X = baseX;
	public static final int ORIGIN_Y = baseY;
	/**
	 * Example with ringSize 128: CORNER_DIST = 16384 >> 8 = 64 and AXIS_DIST = 256 - 64 = 192.
	 */
	public static final int CORNER_DIST = ringSize * ringSize >> 8;
	public static final int AXIS_DIST = 256 - CORNER_DIST;
	/** Slope limits between the straight and the diagonal sectors */
	public static final int CHECK_DIST = (CORNER_DIST << 8) / AXIS_DIST;
	/**
	 * Continuing the example, CHECK_DIST = 16384 / 192 = 85 and CHECK_DIST2 = 49152 / 64 = 768, a
	 * squared slope of about 0.33 and 3.0, so a touch within about 30 degrees of an axis counts as
	 * straight and one between about 30 and 60 degrees as diagonal.
	 */
	public static final int CHECK_DIST2 = (AXIS_DIST << 8) / CORNER_DIST;

	/**
	 * Static, so every instance shares it; setDragEnabled sets it and the page-change reset clears
	 * it, and while it is false updateDirectionalPad and releaseDirectionalPad do nothing.
	 */
	public static boolean DRAG = false;
	/**
	 * keyCodeWrite is the direction computed from the latest touch; keyCodeRead is the key the pad
	 * currently holds in mode 0, kept so a change of direction releases the old key before
	 * pressing the new one.
	 */
	public static int keyCodeWrite = -1;
	public static int keyCodeRead = -1;
	/**
	 * 0 holds a direction key for as long as the pad is touched through updateDirectionalPad; any
	 * other value makes releaseDirectionalPad click the final direction instead.
	 */
	public static int dragMode = -1;        //ドラック監視の場合、この変数は 0 を使用する
	/**
	 * When true, keyCodeCheck drops the diagonal sector and splits each quadrant in two.
	 */
	public static boolean sector = false;

	/**
	 * Area index of the first state-14 press for player kind 8; a press on a different area
	 * cancels the action, and processClick and processCancel reset it to -1.
	 */
	int keyId = -1;
	/** State in which region handling is locked after a click */
	static int lockedScreen = -1;
	/**
	 * Area index recorded by processClick on pages 8 and 12; a click on any page other than 6, 14,
	 * 21 and 25 resets it to -1, while those four leave it alone.
	 */
	int selectedKey = -1;

	/**
	 * Canvas that pressKey and releaseKey forward to; being static, the last constructed instance
	 * decides it for all.
	 */
	private static GameCanvas game;

	private int lastPressX = POINT_BASE;
	private int lastPressY = POINT_BASE;
	/** 2 = pressed, 0 = dragged, 1 = released, -1 = none */
	private int touchPhase = -1;

	public static TouchInput instance;

	/**
	 * Touch point every hit test uses; set by the touch callbacks through makePoint and parked at
	 * POINT_BASE by resetTouchState.
	 */
	public int cursorX;
	public int cursorY;

	/**
	 * Only the latest point and phase are stored, so if a press and a release both arrive between
	 * two updates, the next update sees only the release, phase 1, at the release point.
	 */
	void onPress(int x, int y)
	{
		lastPressX = x;
		lastPressY = y;

		int[] point = makePoint(x, y);

		cursorX = point[0];
		cursorY = point[1];

		touchPhase = 2;
	}


	/**
	 * Phase 1 marks a release; areas and type 1 regions click on it, and type 0 regions let their
	 * key go.
	 */
	void onRelease(int x, int y)
	{
		lastPressX = x;
		lastPressY = y;

		int[] point = makePoint(x, y);

		cursorX = point[0];
		cursorY = point[1];

		touchPhase = 1;
	}


	/**
	 * Phase 0 marks a drag; hit tests treat it like a press, except that type 2 regions only
	 * highlight and do not fire.
	 */
	void onDrag(int x, int y)
	{
		lastPressX = x;
		lastPressY = y;

		int[] point = makePoint(x, y);

		cursorX = point[0];
		cursorY = point[1];

		touchPhase = 0;
	}

	/**
	 * Two hold-type regions sending 56: row 8 over the screen left of the soft key column and row
	 * 14 over that column above the soft key. Arriving from page 27 or 17 offers only soft key 1;
	 * any other previous page offers only soft key 2.
	 */
	void setupState15()
	{
		setRegion(8, 0, 0, GameCanvas.screenWidth - ScreenConfig.softKeyWidth, GameCanvas.screenHeight, 0);
		setRegion(14, GameCanvas.screenWidth - ScreenConfig.softKeyWidth, 0, ScreenConfig.softKeyWidth, GameCanvas.screenHeight - ScreenConfig.softKeyHeight, 0);
		if (GameCanvas.prevState != 27 && GameCanvas.prevState != 17)
		{
			setSoftKeyVisibility(false, true);
		}
		else
		{
			setSoftKeyVisibility(true, false);
		}
	}

	void updateState15()
	{
		updateRegionsAtCursor();
	}

	/**
	 * One full-screen area with key -6, the code of row 12 (soft key 1), so tapping anywhere
	 * clicks it.
	 */
	void setupState27()
	{
		addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
	}

	void updateState27()
	{
		updateAreasAtCursor();
	}

	/**
	 * With a menu open, regions are switched off and either a full-screen -6 area (dialog mode 0)
	 * or the canvas dialog buttons take input, with no soft keys; otherwise the areas are emptied
	 * and both soft keys are shown.
	 */
	void setupState23()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			deactivateAllRegions();
			if (GameCanvas.dialogMode == 0)
			{
				addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
			}
			else
			{
				GameCanvas.addDialogButtons();
			}
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			setSoftKeyVisibility(true, true);
		}
	}

	/**
	 * The menu flag and dialog mode are polled each update; a change requests a refresh, so
	 * setupState23 runs again on the next update, not this one, because updateTouchFrame has
	 * already passed its setup check.
	 */
	void updateState23()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
			// Recording the dialog mode here too keeps the check below from requesting a second
			// refresh for the same transition.
			lastDialogMode = GameCanvas.dialogMode;
		}
		if (lastDialogMode != GameCanvas.dialogMode)
		{
			requestRefresh();
			lastDialogMode = GameCanvas.dialogMode;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	void setupState29()
	{
		addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
	}

	void updateState29()
	{
		updateAreasAtCursor();
	}

	/**
	 * Menu open: dialog buttons only and no soft keys; otherwise the canvas menu buttons with soft
	 * key 2.
	 */
	void setupState25()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			GameCanvas.addDialogButtons();
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			GameCanvas.addMenuButtons(11, 53);
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState25()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Areas are rebuilt only while a menu is open; with the menu closed this setup changes
	 * nothing.
	 */
	void setupState22()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			GameCanvas.addDialogButtons();
		}
	}

	void updateState22()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateAreasAtCursor();
	}

	/**
	 * The pause button, key -6, is always added. With no popup, an icon key of 1 to 9 disables the
	 * pad, and any other value registers the pad, enables drag and adds the hero and keypad
	 * buttons. With the popup showing, the pad is off and a popup button is added for each of the
	 * player's and the canvas's icon keys that lies in 1 to 9, so two may appear. The soft key
	 * cache is cleared last so updateState14 re-evaluates the labels.
	 */
	void setupState14()
	{
		GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 10, ScreenConfig.pauseIconX, ScreenConfig.pauseIconY, -6);
		if (GameCanvas.menuFlag && GameCanvas.showKeypad)
		{
			addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
		}
		if (!GameCanvas.popupShown)
		{
			// 48 + iconKey lies in 49..57 exactly when iconKey lies in 1..9; updateState14 repeats
			// this test to decide whether buttons and pad are polled.
			if (48 + GameCanvas.iconKey > 48 && 48 + GameCanvas.iconKey <= 57)
			{
				setDragEnabled(false);
			}
			else
			{
				resetDirectionalPad();
				setDragEnabled(true);
				addHeroAbilityButtons();
				addHeroActionButtons();
				addKeypadButtons();
			}
		}
		else
		{
			setDragEnabled(false);
			if (48 + PlayerState.iconKey > 48 && 48 + PlayerState.iconKey <= 57)
			{
				deactivateAllRegions();
				showIconPopup(48 + PlayerState.iconKey);
			}
			if (48 + GameCanvas.iconKey > 48 && 48 + GameCanvas.iconKey <= 57)
			{
				deactivateAllRegions();
				showIconPopup(48 + GameCanvas.iconKey);
			}
		}
		lastLeftSoftKey = -1;
		lastRightSoftKey = -1;
	}

	/**
	 * Returns false and changes nothing while both labels match the cache. Otherwise soft key 1
	 * stays hidden in every branch and soft key 2 is shown exactly when the right label is not -1;
	 * updateSoftKeys applies this at once because callers run after the dispatcher's own
	 * updateSoftKeys call. Returning true lets updateState4 rebuild its areas.
	 */
	boolean updateSoftKeyLabels()
	{
		if (lastLeftSoftKey == GameCanvas.leftSoftKey && lastRightSoftKey == GameCanvas.rightSoftKey)
		{
			return false;
		}
		lastLeftSoftKey = GameCanvas.leftSoftKey;
		lastRightSoftKey = GameCanvas.rightSoftKey;
		if (lastLeftSoftKey != -1 && lastRightSoftKey != -1)
		{
			setSoftKeyVisibility(false, true);
		}
		else if (lastLeftSoftKey != -1)
		{
			setSoftKeyVisibility(false, false);
		}
		else if (lastRightSoftKey != -1)
		{
			setSoftKeyVisibility(false, true);
		}
		else
		{
			setSoftKeyVisibility(false, false);
		}
		updateSoftKeys();
		return true;
	}

	/**
	 * Adds at most one ability button at the ability icon position, always sending key 53: kind 0
	 * always gets one, kind 8 unless the hero subtype is 25, kind 18 unless it is 19, and kind 4
	 * and all other kinds get none. Each branch logs the kind to standard output.
	 */
	void addHeroAbilityButtons()
	{
		switch (ActorManager.player.kind)
		{
			case 0:
				System.out.println("ACTOR_HEROMIKISAYAKA, ActorManager.player.kind = " + ActorManager.player.kind);
				GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 12, ScreenConfig.abilityIconX, ScreenConfig.abilityIconY, 53);
				break;
			case 4:
				System.out.println("ACTOR_HERO_SCRAT, ActorManager.player.kind = " + ActorManager.player.kind);
				break;
			case 8:
				System.out.println("ACTOR_MANNY, ActorManager.player.kind = " + ActorManager.player.kind);
				if (GameCanvas.heroSubtype != 25)
				{
					GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 16, ScreenConfig.abilityIconX, ScreenConfig.abilityIconY, 53);
				}
				break;
			case 18:
				System.out.println("ACTOR_SID, ActorManager.player.kind = " + ActorManager.player.kind);
				if (GameCanvas.heroSubtype != 19)
				{
					GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 14, ScreenConfig.abilityIconX, ScreenConfig.abilityIconY, 53);
				}
				break;
			default:
				System.out.println("ActorManager.player.kind = " + ActorManager.player.kind);
				break;
		}
	}

	/**
	 * Adds at most one action button at the action icon position: kind 0 sends 50, kind 8 sends 56
	 * unless the subtype is 25, kind 18 sends 48, and other kinds get none.
	 */
	void addHeroActionButtons()
	{
		switch (ActorManager.player.kind)
		{
			case 0:
				GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 18, ScreenConfig.actionIconX, ScreenConfig.actionIconY, 50);
				break;
			case 8:
				if (GameCanvas.heroSubtype != 25)
				{
					GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 25, ScreenConfig.actionIconX, ScreenConfig.actionIconY, 56);
				}
				break;
			case 18:
				GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 21, ScreenConfig.actionIconX, ScreenConfig.actionIconY, 48);
				break;
			default:
				break;
		}
	}

	/**
	 * Nine keypad buttons on a grid whose cell is the size of frame (0, 0) of sprite 19: a top row
	 * at keypadY / 2 in columns 0 to 4 (keys 42, 49, 51, 55, 57) and a second row one cell lower
	 * in columns 1 to 4 (keys 50, 52, 54, 56). With keypadX 10 and a 20-pixel cell the top row
	 * sits at x 10, 30, 50, 70 and 90.
	 */
	void addKeypadButtons()
	{
		if (GameCanvas.showKeypad)
		{
			int cellWidth = GameCanvas.sprites[19].getFrameWidth(GameCanvas.sprites[19].getFrameIndex(0, 0));
			int cellHeight = GameCanvas.sprites[19].getFrameHeight(GameCanvas.sprites[19].getFrameIndex(0, 0));
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 0 * cellWidth, GameCanvas.keypadY / 2, 42);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 1 * cellWidth, GameCanvas.keypadY / 2, 49);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 2 * cellWidth, GameCanvas.keypadY / 2, 51);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 3 * cellWidth, GameCanvas.keypadY / 2, 55);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 4 * cellWidth, GameCanvas.keypadY / 2, 57);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 1 * cellWidth, GameCanvas.keypadY / 2 + cellHeight, 50);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 2 * cellWidth, GameCanvas.keypadY / 2 + cellHeight, 52);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 3 * cellWidth, GameCanvas.keypadY / 2 + cellHeight, 54);
			GameCanvas.addSpriteButton(GameCanvas.sprites[19], 0, GameCanvas.keypadX + 4 * cellWidth, GameCanvas.keypadY / 2 + cellHeight, 56);
		}
	}

	/**
	 * Takes a key code in 49..57 and passes key - 48, the icon index 1 to 9, to the popup button
	 * at iconPopUpX, iconPopUpY.
	 */
	void showIconPopup(int key)
	{
		if (GameCanvas.hudSprites[0] != null)
		{
			GameCanvas.hudSprites[0].getFrameWidth(12);
			GameCanvas.hudSprites[0].getFrameHeight(12);
		}
		System.out.println("s_IconPopUpX = " + iconPopUpX + ", s_IconPopUpY = " + iconPopUpY);
		GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 12, iconPopUpX, iconPopUpY, key - 48, 1);
	}

	/**
	 * Empties the areas at once; the current page's setup refills them on the next update.
	 */
	void refreshAreas()
	{
		clearAreas();
		requestRefresh();
	}

	/**
	 * HUD and soft key labels are updated first. A change in the popup, either icon key or the
	 * hero subtype clears the areas now and rebuilds them next update, so no area responds for the
	 * rest of this one; buttons are not cleared because setupState14 re-adds them and addButton
	 * overwrites records with the same ID. Buttons and pad are polled only under the same
	 * condition setupState14 used to register them.
	 */
	void updateState14()
	{
		GameCanvas.updateTouchHud();
		updateSoftKeyLabels();
		if (lastPopupShown != GameCanvas.popupShown || lastPlayerIconKey != PlayerState.iconKey
				|| lastIconKey != GameCanvas.iconKey || lastHeroSubtype != GameCanvas.heroSubtype)
		{
			clearAreas();
			requestRefresh();
			lastPopupShown = GameCanvas.popupShown;
			lastPlayerIconKey = PlayerState.iconKey;
			lastIconKey = GameCanvas.iconKey;
			lastHeroSubtype = GameCanvas.heroSubtype;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
		if (!GameCanvas.popupShown && (48 + GameCanvas.iconKey <= 48 || 48 + GameCanvas.iconKey > 57))
		{
			updateButtonsAtCursor();
			updateDirectionalPad();
		}
	}

	/**
	 * Pause button plus row 5, key 53, as a click-on-release region over the board.
	 */
	void setupState21()
	{
		GameCanvas.addSpriteButton(GameCanvas.hudSprites[0], 10, ScreenConfig.pauseIconX, ScreenConfig.pauseIconY, -6);
		setRegion(5, ScreenConfig.boardX, ScreenConfig.boardY, ScreenConfig.boardWidth, ScreenConfig.boardHeight, 1);
		lastLeftSoftKey = -1;
		lastRightSoftKey = -1;
	}

	void updateState21()
	{
		updateSoftKeyLabels();
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Row 4 (key 52) on the left and row 6 (key 54) on the right, both click-on-release, 1.5 soft
	 * key widths wide and vertically centred: with screen height 320 and soft key height 40 their
	 * top is 160 - 20 = 140 plus the per-side offset.
	 */
	void setupState26()
	{
		setRegion(4, ScreenOffsets.leftArrowOffsetX,
				(GameCanvas.screenHeight >> 1) - (ScreenConfig.softKeyHeight >> 1) + ScreenOffsets.leftArrowOffsetY,
				ScreenConfig.softKeyWidth * 3 / 2, ScreenConfig.softKeyHeight + ScreenOffsets.arrowHeightOffset, 1);
		setRegion(6, GameCanvas.screenWidth - ScreenConfig.softKeyWidth * 3 / 2 + ScreenOffsets.rightArrowOffsetX,
				(GameCanvas.screenHeight >> 1) - (ScreenConfig.softKeyHeight >> 1) + ScreenOffsets.rightArrowOffsetY,
				ScreenConfig.softKeyWidth * 3 / 2, ScreenConfig.softKeyHeight + ScreenOffsets.arrowHeightOffset, 1);
		setSoftKeyVisibility(false, true);
	}

	void updateState26()
	{
		updateRegionsAtCursor();
	}

	/**
	 * The full-screen key-53 area depends on the cached right label, which on a page change still
	 * holds the previous value; updateState4 then sees the new label, clears the areas and has
	 * this setup rerun with the current one on the next update.
	 */
	void setupState4()
	{
		if (GameCanvas.sideMenuEnabled && GameCanvas.sideMenuOpen)
		{
			setRegion(8, 0, 0, GameCanvas.screenWidth - ScreenConfig.softKeyWidth, GameCanvas.screenHeight, 0);
		}
		if (lastRightSoftKey == -1)
		{
			addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 53);
		}
	}

	void updateState4()
	{
		if (updateSoftKeyLabels())
		{
			clearAreas();
			requestRefresh();
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Like setupState23 while a menu is open; without one it adds the canvas menu and option
	 * buttons and soft key 2.
	 */
	void setupState6()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			deactivateAllRegions();
			if (GameCanvas.dialogMode == 0)
			{
				addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
			}
			else
			{
				GameCanvas.addDialogButtons();
			}
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			GameCanvas.addMenuButtons(5, 53);
			GameCanvas.addOptionButtons();
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState6()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Soft keys stay hidden whether the dialog or the list buttons are shown.
	 */
	void setupState11()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			GameCanvas.addDialogButtons();
		}
		else
		{
			clearAreas();
			GameCanvas.addListButtons();
		}
		setSoftKeyVisibility(false, false);
	}

	void updateState11()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateAreasAtCursor();
	}

	/**
	 * Scroll buttons with soft key 2; setupState12 does the same for page 12.
	 */
	void setupState13()
	{
		GameCanvas.addScrollButtons();
		setSoftKeyVisibility(false, true);
	}

	void updateState13()
	{
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	void setupState12()
	{
		GameCanvas.addScrollButtons();
		setSoftKeyVisibility(false, true);
	}

	void updateState12()
	{
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Without a menu, six key-53 areas in a 2 x 3 grid; the area index later passed to processDown
	 * is row * 3 + column, the order they are added. With gridX 10, cell width 60 and spacing 5,
	 * column 2 starts at 10 + 120 + 10 = 140.
	 */
	void setupState9()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			if (GameCanvas.dialogMode == 0)
			{
				addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
			}
			else
			{
				GameCanvas.addDialogButtons();
			}
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			for (int row = 0; row < 2; row++)
			{
				for (int column = 0; column < 3; column++)
				{
					addArea(ScreenConfig.gridX + ScreenConfig.gridCellWidth * column + ScreenConfig.gridSpacing * column,
							ScreenConfig.gridY + ScreenConfig.gridCellHeight * row + ScreenConfig.gridSpacing * row,
							ScreenConfig.gridCellWidth, ScreenConfig.gridCellHeight, 53);
				}
			}
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState9()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	void setupState10()
	{
		GameCanvas.addMenuButtons(4, 53);
		setSoftKeyVisibility(false, true);
	}

	void updateState10()
	{
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Same pattern as setupState20 and setupState28, differing only in the first argument to
	 * addMenuButtons.
	 */
	void setupState8()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			if (GameCanvas.dialogMode == 0)
			{
				addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
			}
			else
			{
				GameCanvas.addDialogButtons();
			}
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			GameCanvas.addMenuButtons(9, 53);
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState8()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Page 7 gets no targets; after the page-change reset only updateSoftKeys runs, and both soft
	 * keys are then hidden.
	 */
	void setupState7()
	{
	}

	void updateState7()
	{
	}

	void setupState28()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			GameCanvas.addDialogButtons();
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			GameCanvas.addMenuButtons(12, 53);
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState28()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	void setupState20()
	{
		if (GameCanvas.menuFlag)
		{
			clearAreas();
			GameCanvas.addDialogButtons();
			setSoftKeyVisibility(false, false);
		}
		else
		{
			clearAreas();
			GameCanvas.addMenuButtons(6, 53);
			setSoftKeyVisibility(false, true);
		}
	}

	void updateState20()
	{
		if (lastMenuFlag != GameCanvas.menuFlag)
		{
			requestRefresh();
			lastMenuFlag = GameCanvas.menuFlag;
		}
		updateRegionsAtCursor();
		updateAreasAtCursor();
	}

	/**
	 * Adds dialog buttons only while a menu is open; updateState3 polls areas but never requests a
	 * refresh.
	 */
	void setupState3()
	{
		if (GameCanvas.menuFlag)
		{
			GameCanvas.addDialogButtons();
		}
	}

	void updateState3()
	{
		updateAreasAtCursor();
	}

	/**
	 * Full-screen area that clicks key 53 on release.
	 */
	void setupState5()
	{
		addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 53);
	}

	void updateState5()
	{
		updateAreasAtCursor();
	}

	/**
	 * Full-screen area that clicks key -6, soft key 1, on release.
	 */
	void setupState17()
	{
		addArea(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -6);
	}

	void updateState17()
	{
		updateAreasAtCursor();
	}

	/**
	 * With the cursor at POINT_BASE and the phase at -1, updateRegions and updateAreas return
	 * early and updateButtons clears its pressed flags, so a touch already consumed triggers
	 * nothing later in this update or the next.
	 */
	public void resetTouchState()
	{
		cursorX = POINT_BASE;
		cursorY = POINT_BASE;

		lastPressX = POINT_BASE;
		lastPressY = POINT_BASE;

		touchPhase = -1;
	}


	/**
	 * Detects if screen has changed
	 */
	private boolean stateChangedCheck()
	{

		// As written the tab index and page type are both -1, so only a change of
		// GameCanvas.currentState counts as a new screen; the first call reports a change unless
		// currentState is -1.
		int currentPage = getPage();
		int currentTabIndex = getTabIndex();
		int currentPageType = getPageType();

		if ((currentPage != previousState)
				|| (currentPageType != previousPageType)
				|| (currentTabIndex != previousTabIndex))
		{
			previousState = currentPage;
			previousTabIndex = currentTabIndex;
			previousPageType = currentPageType;
			return true;
		} else return false;

	}


	/**
	 * Perform all touch updates for the current state
	 * 
	 * Must be called once per update
	 */
	public void updateTouchFrame()
	{
		GameCanvas.isUpdate = true;

		// A page lock set by processClick lasts until the page changes or a menu opens; while it
		// holds, region and area handling ignore input.
		if (lockedScreen > -1 && (lockedScreen != getPage() || GameCanvas.menuFlag))
		{
			lockedScreen = -1;
		}

		// a delayed press is pending: count down and skip the rest of the update
		if (delayActive)
		{
			// With a delay of 3 the counter goes 2, 1, 0, -1, so the press fires on the fourth
			// update; during the wait and on the firing update nothing else is processed, and the
			// release scheduled by the press runs on the update after.
			delayFrames--;

			if (delayFrames < 0)
			{
				delayActive = false;
				if (delayMode == 1)
				{
					runDelayedRegionPress();

				} else if (delayMode == 2)
				{
					runDelayedAreaPress();
				}
			}
			return;
		}

		// release keys pressed by a click during the last update
		if (hasPendingRelease)
		{
			hasPendingRelease = false;
			for (int i = 0; i < 15; i++)
			{
				if (pendingRelease[i])
				{
					releaseKey(keyDataBase[i][4]);
					// A clicked key is therefore held for exactly one update; clearing the phase
					// keeps the touch that caused the click from being handled again.
					touchPhase = -1;
					pendingRelease[i] = false;
				}
			}
		}

		// On a new screen every target, the soft keys and the pad are cleared and the canvas input
		// reset before the new page's setup runs; the touch is dropped first so a finger from the
		// old screen cannot hit the new screen's controls.
		stateChanged = stateChangedCheck();
		if (stateChanged)
		{
			/* remove all touch keys */
			resetTouchState();
			clearAreas();
			clearRegionData();
			clearButtons();
			noopButtonUpdate();
			resetGameInput();
			setSoftKeyVisibility(false, false);
			deactivateAllRegions();
			setDragEnabled(false);
		}

		// Pages without a case, such as 16, 18, 19 or 24, get no touch handling at all, since the
		// reset above also turned the pad off.
		switch (previousState)
		{
			// Every case follows this sequence: on a page change or refresh the setup runs,
			// needRedraw records which caused it, and updateSoftKeys turns the setup's soft key
			// choice into regions 12 and 13; then the page's update method polls the touch.
			case 3:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState3();
					updateSoftKeys();
				}
				updateState3();
				// pressedIndex and releasedIndex are written by updateButtons, which only
				// state 14 calls. In the other states these checks only ever see the values left
				// over from it.
				if (lastPressedIndex != pressedIndex)
				{
					// When the pressed button changes away from a previous one,
					// releaseDirectionalPad runs; in a nonzero drag mode it clicks the direction
					// under the last touch point, and a button release below does the same before
					// being consumed.
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 4:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState4();
					updateSoftKeys();
				}
				updateState4();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 5:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState5();
					updateSoftKeys();
				}
				updateState5();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 6:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState6();
					updateSoftKeys();
				}
				updateState6();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 7:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState7();
					updateSoftKeys();
				}
				updateState7();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 8:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState8();
					updateSoftKeys();
				}
				updateState8();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 9:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState9();
					updateSoftKeys();
				}
				updateState9();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 10:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState10();
					updateSoftKeys();
				}
				updateState10();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 11:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState11();
					updateSoftKeys();
				}
				updateState11();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 12:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState12();
					updateSoftKeys();
				}
				updateState12();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 13:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState13();
					updateSoftKeys();
				}
				updateState13();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 14:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState14();
					updateSoftKeys();
				}
				updateState14();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 15:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState15();
					updateSoftKeys();
				}
				updateState15();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 17:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState17();
					updateSoftKeys();
				}
				updateState17();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 20:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState20();
					updateSoftKeys();
				}
				updateState20();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 21:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState21();
					updateSoftKeys();
				}
				updateState21();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 22:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState22();
					updateSoftKeys();
				}
				updateState22();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 23:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState23();
					updateSoftKeys();
				}
				updateState23();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 25:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState25();
					updateSoftKeys();
				}
				updateState25();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 26:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState26();
					updateSoftKeys();
				}
				updateState26();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 27:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState27();
					updateSoftKeys();
				}
				updateState27();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 28:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState28();
					updateSoftKeys();
				}
				updateState28();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			case 29:
				if (stateChanged || refreshRequested)
				{
					if (stateChanged)
					{
						needRedraw = false;
					}
					else if (refreshRequested)
					{
						needRedraw = true;
					}
					refreshRequested = false;
					setupState29();
					updateSoftKeys();
				}
				updateState29();
				if (lastPressedIndex != pressedIndex)
				{
					if (lastPressedIndex >= 0)
					{
						releaseDirectionalPad();
					}
					lastPressedIndex = pressedIndex;
				}
				if (releasedIndex >= 0)
				{
					releaseDirectionalPad();
					releasedIndex = -1;
				}
				break;
			default:
				break;
		}
		// On page 14 the pad was usually updated already inside updateState14; this second call
		// finds the same touch and direction and so presses nothing new.
		if (DRAG)
		{
			updateDirectionalPad();
		}
		GameCanvas.isUpdate = false;
	}


	/**
	 * Only sets a flag; the setup reruns inside the next updateTouchFrame.
	 */
	public void requestRefresh()
	{
		refreshRequested = true;
	}

	/** Marks the region with the given key code for release on the next update */
	private void markPendingRelease(int key)
	{
		// Only the first row with a matching code is flagged, so key 56, shared by rows 8 and 14,
		// always marks row 8; a code absent from the table is not released by this path.
		for (int i = 0; i < 15; i++)
		{
			if (keyDataBase[i][4] == key)
			{
				hasPendingRelease = true;
				pendingRelease[i] = true;
				break;
			}
		}
	}

	/**
	 * Runs when the countdown expires; flags 1, 2 and 4 repeat what an immediate click does: drop
	 * the touch, restore the row's state and release the key next update.
	 */
	private void runDelayedRegionPress()
	{
		int region = this.delayedRegion;
		pressKey(keyDataBase[region][4]);
		if ((delayedFlags & 1) != 0)
		{
			resetTouchState();
		}
		if ((delayedFlags & 2) != 0)
		{
			keyDataBase[region][5] = delayedState;
		}
		if ((delayedFlags & 4) != 0)
		{
			markPendingRelease(keyDataBase[region][4]);
		}
	}

	/**
	 * Row state is 0 inactive, 1 active and idle, 2 currently touched; any positive value counts
	 * as active.
	 */
	public boolean isRegionActive(int region)
	{
		return keyDataBase[region][5] > 0;
	}

	public void deactivateRegion(int region)
	{
		keyDataBase[region][5] = 0;
	}

	/**
	 * Activates a row with state 1 and a type (0 hold, 1 click on release, 2 click on press),
	 * keeping its key code and delay; region must lie from 0 to 14.
	 */
	public void setRegion(int region, int x, int y, int width, int height, int type)
	{
		keyDataBase[region][0] = x;
		keyDataBase[region][1] = y;
		keyDataBase[region][2] = width;
		keyDataBase[region][3] = height;
		keyDataBase[region][5] = 1;
		keyDataBase[region][6] = type;
	}

	public void setRegionDefault(int region, int x, int y, int width, int height)
	{
		setRegion(region, x, y, width, height, 1);
	}

	public void deactivateAllRegions()
	{
		for (int i = 0; i < keyDataBase.length; i++)
		{
			deactivateRegion(i);
		}
	}

	public void updateRegionsAtCursor()
	{
		updateRegions(cursorX, cursorY);
	}

	public void updateRegions(int x, int y)
	{
		if (lockedScreen > -1 && lockedScreen == getPage())
		{
			return;
		}
		// The highlight ticks down before the phase check, so it fades after one update even when
		// no touch arrives.
		tickHighlight();
		if (touchPhase == -1)
		{
			return;
		}
		boolean handled = false;
		// Rows are scanned from 14 down to 0 and only the first containing row is handled, so
		// higher rows win overlaps. Bounds are inclusive on every side: with setupState15's layout
		// the line y = screenHeight - softKeyHeight lies in both row 14 and soft key row 13, and
		// row 14 takes it.
		for (int region = keyDataBase.length - 1; region >= 0; region--)
		{
			int type = keyDataBase[region][6];
			// On pages 20 and 28 the whole pass stops while fading or bound for page 14, leaving
			// every row as it was.
			if ((GameCanvas.currentState == 20 || GameCanvas.currentState == 28)
					&& (GameCanvas.fadeMode == 1 || GameCanvas.nextState == 14))
			{
				return;
			}
			if (isRegionActive(region))
			{
				switch (type)
				{
					case 0:
						// key is held while the region is touched
						if (!handled && x >= keyDataBase[region][0] && x <= keyDataBase[region][0] + keyDataBase[region][2]
								&& y >= keyDataBase[region][1] && y <= keyDataBase[region][1] + keyDataBase[region][3])
						{
							handled = true;
							// Lifting the finger inside releases the key and drops the touch; rows
							// scanned after this one still test the old coordinates but skip the
							// hit because handled is set.
							if (touchPhase == 1)
							{
								releaseKey(keyDataBase[region][4]);
								touchPhase = -1;
								keyDataBase[region][5] = 1;
								resetTouchState();
								break;
							}
							if (touchPhase != 2 && touchPhase != 0)
							{
								break;
							}
							// The key is pressed only on entering state 2, so holding or dragging
							// inside does not repeat the press.
							if (keyDataBase[region][5] != 2)
							{
								pressKey(keyDataBase[region][4]);
							}
							setHighlight(region);
							keyDataBase[region][5] = 2;
							break;
						}
						// A row that is not hit, because the finger moved out, another row won the
						// overlap or the release landed elsewhere, lets its key go if it was held.
						if (keyDataBase[region][5] == 2)
						{
							releaseKey(keyDataBase[region][4]);
						}
						keyDataBase[region][5] = 1;
						break;
					case 1:
						// key is clicked on release
						if (!handled && x >= keyDataBase[region][0] && x <= keyDataBase[region][0] + keyDataBase[region][2]
								&& y >= keyDataBase[region][1] && y <= keyDataBase[region][1] + keyDataBase[region][3])
						{
							handled = true;
							// The key fires only on a release inside; with a positive delay the
							// click is deferred and the touch kept until runDelayedRegionPress
							// drops it.
							if (touchPhase == 1)
							{
								if (keyDataBase[region][7] > 0)
								{
									delayActive = true;
									delayMode = 1;
									delayFrames = keyDataBase[region][7];
									delayedRegion = region;
									delayedState = 1;
									delayedFlags = 7;
									break;
								}
								pressKey(keyDataBase[region][4]);
								resetTouchState();
								keyDataBase[region][5] = 1;
								markPendingRelease(keyDataBase[region][4]);
								setHighlight(region);
								break;
							}
							if (touchPhase != 2 && touchPhase != 0)
							{
								break;
							}
							// Pressing or dragging inside only highlights; sliding out before the
							// release sets state 1 below, which cancels the click.
							setHighlight(region);
							keyDataBase[region][5] = 2;
							break;
						}
						keyDataBase[region][5] = 1;
						break;
					case 2:
						// key is clicked on press
						if (!handled && x >= keyDataBase[region][0] && x <= keyDataBase[region][0] + keyDataBase[region][2]
								&& y >= keyDataBase[region][1] && y <= keyDataBase[region][1] + keyDataBase[region][3])
						{
							handled = true;
							// Fires on the press itself, after which the dropped touch makes the
							// phase check below end the case without a highlight; a delayed press
							// keeps phase 2 and highlights. A drag into the row, phase 0, only
							// highlights and never fires.
							if (touchPhase == 2)
							{
								if (keyDataBase[region][7] > 0)
								{
									delayActive = true;
									delayMode = 1;
									delayFrames = keyDataBase[region][7];
									delayedRegion = region;
									delayedState = 1;
									delayedFlags = 7;
								}
								else
								{
									pressKey(keyDataBase[region][4]);
									resetTouchState();
									markPendingRelease(keyDataBase[region][4]);
									keyDataBase[region][5] = 1;
								}
							}
							if (touchPhase != 2 && touchPhase != 0)
							{
								break;
							}
							setHighlight(region);
							keyDataBase[region][5] = 2;
							break;
						}
						keyDataBase[region][5] = 1;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * True while the finger is on the row, or for the one update after a click while its state is
	 * back to 1.
	 */
	public boolean isRegionHighlighted(int region)
	{
		return keyDataBase[region][5] == 2 || region == highlightedRegion && keyDataBase[region][5] == 1 && highlightTimer > 0;
	}

	/**
	 * Zeros every column except the key code: position, state (so all rows go inactive), type
	 * (back to hold) and delay.
	 */
	public void clearRegionData()
	{
		for (int i = 0; i < keyDataBase.length; i++)
		{
			for (int j = 0; j < keyDataBase[i].length; j++)
			{
				if (j != 4)
				{
					keyDataBase[i][j] = 0;
				}
			}
		}
	}

	private void setHighlight(int region)
	{
		this.highlightedRegion = region;
		highlightTimer = 1;
	}

	private void tickHighlight()
	{
		if (highlightTimer > 0)
		{
			highlightTimer--;
			if (highlightTimer == 0)
			{
				highlightedRegion = -1;
			}
		}
	}

	/**
	 * While the current state is 20 the canvas selection and dialog indices are kept, so clearing
	 * the areas there leaves the selected item; in any other state both return to -1.
	 */
	public void clearAreas()
	{
		areaCount = 0;
		pressedArea = -1;
		areaDelay = 0;
		if (GameCanvas.currentState != 20)
		{
			GameCanvas.selectedIndex = -1;
			GameCanvas.dialogIndex = -1;
		}
	}

	/**
	 * A 21st area is dropped silently. With two areas already added, the third goes to offsets 10
	 * to 14, its key code at 14.
	 */
	public void addArea(int x, int y, int width, int height, int key)
	{
		if (areaCount < 20)
		{
			int offset = areaCount * 5;
			areaData[offset + 0] = x;
			areaData[offset + 1] = y;
			areaData[offset + 2] = width;
			areaData[offset + 3] = height;
			areaData[offset + 4] = key;
			areaCount++;
		}
	}

	public int updateAreasAtCursor()
	{
		return updateAreas(cursorX, cursorY);
	}

	/**
	 * Areas are tested in the order added and the first hit wins, the reverse of updateRegions;
	 * left and top edges are inclusive, right and bottom exclusive. Returns the hit area, or -1
	 * when nothing is hit, the page is locked or no touch is pending.
	 */
	public int updateAreas(int x, int y)
	{
		if (lockedScreen > -1 && lockedScreen == getPage())
		{
			return -1;
		}
		if (touchPhase == -1)
		{
			return -1;
		}
		int hitArea = -1;
		int offset = 0;
		for (int area = 0; area < areaCount; area++)
		{
			int areaX = areaData[offset + 0];
			int areaY = areaData[offset + 1];
			int areaWidth = areaData[offset + 2];
			int areaHeight = areaData[offset + 3];
			offset += 5;
			if (x >= areaX && y >= areaY && x < areaX + areaWidth && y < areaY + areaHeight)
			{
				hitArea = area;
				break;
			}
		}
		if (hitArea >= 0)
		{
			switch (touchPhase)
			{
				// Each press or drag update over an area makes it the pressed one and calls
				// processDown again, so processDown runs on every update the finger is down, not
				// once.
				case 0:
				case 2:
					pressedArea = hitArea;
					processDown(hitArea);
					break;
				case 1:
					// A release clicks only over the area last pressed or dragged, and re-tests
					// the cursor with strict bounds, so a release exactly on that area's left or
					// top edge does not click; releasing over another area drops the touch without
					// a click.
					if (pressedArea == hitArea)
					{
						int areaX = areaData[hitArea * 5 + 0];
						int areaY = areaData[hitArea * 5 + 1];
						int areaWidth = areaData[hitArea * 5 + 2];
						int areaHeight = areaData[hitArea * 5 + 3];
						if (cursorX > areaX && cursorY > areaY && cursorX < areaX + areaWidth && cursorY < areaY + areaHeight)
						{
							processClick(hitArea);
							if (areaDelay > 0)
							{
								delayActive = true;
								delayMode = 2;
								delayFrames = areaDelay;
								delayedAreaKey = areaData[hitArea * 5 + 4];
								break;
							}
							// The key is pressed now and, through the pending release, let go at
							// the start of the next update, which also clears the phase.
							pressKey(areaData[hitArea * 5 + 4]);
							markPendingRelease(areaData[hitArea * 5 + 4]);
						}
						break;
					}
					resetTouchState();
					break;
				default:
					break;
			}
		}
		else if (pressedArea >= 0)
		{
			// Leaving every area while one is pressed forgets it and lets the page undo its press
			// state through processCancel.
			pressedArea = hitArea;
			processCancel();
		}
		return hitArea;
	}

	/**
	 * Runs after the countdown; its release follows one update later.
	 */
	void runDelayedAreaPress()
	{
		pressKey(delayedAreaKey);
		markPendingRelease(delayedAreaKey);
	}

	/**
	 * Add a button, or replace the one with the same ID
	 * 
	 * @param id
	 *            button id
	 * @param x
	 *            x-position for button
	 * @param y
	 *            y-position for button
	 * @param width
	 *            button width
	 * @param height
	 *            button height
	 */
	public void addButton(int id, int x, int y, int width, int height)
	{
		/* Find entry with matching ID, or first free entry */
		int index = -1;
		// Slot choice: a record with the same ID is overwritten, else the first record whose
		// BUTTON_FLAG_REMOVE bit is clear, else a new slot while fewer than 20 are used; with none
		// free the button is dropped. Writing resets the flags, clearing any pressed mark.
		int count = 0;

		for (int i = 0; i < buttonCount; i++)
		{
			if (buttonData[count + BUTTON_FIELD_ID] == id)
			{
				index = i;
				break;
			}
			count += 6;
		}

		if (index == -1)
		{
			count = 0;
			for (int i = 0; i < buttonCount; i++)
			{
				if ((buttonData[count + BUTTON_FIELD_FLAGS] & BUTTON_FLAG_REMOVE) == 0)
				{
					index = i;
					break;
				}
				count += 6;
			}
		}
		if (index == -1)
		{
			if (buttonCount < REGION_BUFF_COUNT)
			{
				index = buttonCount;
				buttonCount++;
			}
		}
		if (index >= 0)
		{
			count = index * 6;
			buttonData[count + BUTTON_FIELD_ID] = id;
			buttonData[count + BUTTON_FIELD_X] = x;
			buttonData[count + BUTTON_FIELD_Y] = y;
			buttonData[count + BUTTON_FIELD_WIDTH] = width;
			buttonData[count + BUTTON_FIELD_HEIGHT] = height;
			buttonData[count + BUTTON_FIELD_FLAGS] = BUTTON_FLAG_UPDATE | BUTTON_FLAG_REMOVE;
		}
		/* Sort IDs to allow binary search */
		sortButtons();
	}


	/**
	 * Clear all buttons
	 */
	public void clearButtons()
	{
		// The records stay in the array but become unreachable, and addButton writes over them.
		buttonCount = 0;

	}

	/**
	 * With no buttons it returns at once, leaving pressedIndex and releasedIndex as they were.
	 */
	public void updateButtons(int x, int y)
	{
		if (buttonCount == 0)
		{
			return;
		}

		int count = 0;

		this.touchX = x;
		this.touchY = y;

		this.pressedIndex = -1;
		this.releasedIndex = -1;

		switch (touchPhase)
		{
			case -1:
				// The lastTouchState guard clears the pressed flags once when the touch ends
				// rather than on every idle update.
				if (lastTouchState != -1)
				{
					lastTouchState = -1;
					for (int i = 0; i < buttonCount; i++)
					{
						buttonData[count + BUTTON_FIELD_FLAGS] &= ~BUTTON_FLAG_BUTTON;

						count = count + 6;
					}
				}
				break;

			case 0:
			case 2:
			{
				lastTouchState = touchPhase;

				boolean found = false;

				// Records are in ascending ID order, so where eligible buttons overlap the lowest
				// ID is marked pressed and every later record is cleared.
				for (int i = 0; i < buttonCount; i++)
				{
					if ((buttonData[count + BUTTON_FIELD_FLAGS] & BUTTON_FLAG_REMOVE) != 0 && (buttonData[count + BUTTON_FIELD_FLAGS] & BUTTON_FLAG_UPDATE) != 0)
					{
						int fieldX = buttonData[count + BUTTON_FIELD_X];
						int fieldY = buttonData[count + BUTTON_FIELD_Y];
						int fieldW = buttonData[count + BUTTON_FIELD_WIDTH];
						int fieldH = buttonData[count + BUTTON_FIELD_HEIGHT];
						if (found)
						{
							buttonData[count + BUTTON_FIELD_FLAGS] &= ~BUTTON_FLAG_BUTTON;
						}
						else if (isInsideRect(x, y, fieldX, fieldY, fieldW, fieldH))
						{
							buttonData[count + BUTTON_FIELD_FLAGS] |= BUTTON_FLAG_BUTTON;
							found = true;
							this.pressedIndex = i;
						}
						else
						{
							buttonData[count + BUTTON_FIELD_FLAGS] &= ~BUTTON_FLAG_BUTTON;
						}
					}

					count += 6;
				}
				break;
			}
			case 1:
				lastTouchState = touchPhase;
				// A release reports the ID of the first eligible button under the point and clears
				// every pressed flag, which makes isButtonPressed(10000) false and lets
				// updateDirectionalPad release a held direction.
				for (int i = 0; i < buttonCount; i++)
				{
					if (this.releasedIndex < 0 && (buttonData[count + BUTTON_FIELD_FLAGS] & BUTTON_FLAG_REMOVE) != 0 && (buttonData[count + BUTTON_FIELD_FLAGS] & BUTTON_FLAG_UPDATE) != 0
							&& isInsideRect(x, y, buttonData[count + BUTTON_FIELD_X], buttonData[count + BUTTON_FIELD_Y], buttonData[count + BUTTON_FIELD_WIDTH], buttonData[count + BUTTON_FIELD_HEIGHT]))
					{
						this.releasedIndex = buttonData[count + BUTTON_FIELD_ID];
					}
					buttonData[count + BUTTON_FIELD_FLAGS] &= ~BUTTON_FLAG_BUTTON;

					count = count + 6;
				}
				// Dropping the touch after a button release keeps the same release from reaching
				// later hit tests or the next update.
				if (this.releasedIndex >= 0)
				{
					resetTouchState();
				}
				break;
			default:
				break;
		}
	}


	public void updateButtonsAtCursor()
	{
		updateButtons(cursorX, cursorY);
	}

	/**
	 * Check if a specific button is pressed.
	 * 
	 * @param id
	 *            the id of the button
	 * 
	 * @return true if it is pressed
	 */
	public boolean isButtonPressed(int id)
	{
		// An ID not in the table reports false.
		return hasButtonFlag(id, BUTTON_FLAG_BUTTON);
	}

	/**
	 * Exchange sort into ascending ID order, swapping whole 6-int records through temp; 20 records
	 * need at most 190 comparisons. Records move, so a slot position such as pressedIndex holds
	 * only until the next addButton.
	 */
	private void sortButtons()
	{
		int count = 0;
		int[] temp = new int[6];
		for (int i = 0; i < (buttonCount - 1); i++)
		{
			int count2 = count + 6;
			for (int j = i + 1; j < buttonCount; j++)
			{
				if (buttonData[count + BUTTON_FIELD_ID] > buttonData[count2 + BUTTON_FIELD_ID])
				{
					System.arraycopy(buttonData, count, temp, 0, 6);
					System.arraycopy(buttonData, count2, buttonData, count, 6);
					System.arraycopy(temp, 0, buttonData, count2, 6);
				}
				count2 += 6;
			}
			count += 6;
		}
	}

	/**
	 * Binary search that depends on the ascending ID order kept by sortButtons; a match returns
	 * its slot position.
	 */
	private int findButtonIndex(int id)
	{
		int minimum = 0;
		int maximum = buttonCount;
		while (maximum > minimum)
		{
			int i = minimum + ((maximum - minimum) >> 1);
			if (id > buttonData[i * 6 + BUTTON_FIELD_ID])
			{
				minimum = i;
			} else if (id >= buttonData[i * 6 + BUTTON_FIELD_ID])
			{
				return i;
			} else
			{
				maximum = i;
			}
		}
		return (-1);
	}

	private boolean hasButtonFlag(int id, int flags)
	{
		int entry = findButtonIndex(id);
		if (entry < 0)
		{
			return false;
		}
		return (buttonData[entry * 6 + BUTTON_FIELD_FLAGS] & flags) != 0;
	}

	public void noopButtonUpdate()
	{
	}

	/** Sets the regions of the two soft keys */
	private void updateSoftKeys()
	{
		/* SOFT1 */
		if (!softKeyMode)
		{
			// setRegionDefault gives type 1, so both soft keys click on release, sending -6 for
			// row 12 and -7 for row 13.
			if (softKey1On)
			{
				setRegionDefault(12, 0, GameCanvas.screenHeight - ScreenConfig.softKeyHeight, ScreenConfig.softKeyWidth, ScreenConfig.softKeyHeight);
			} else
			{
				deactivateRegion(12);
			}
		} else
		{
			// In center mode soft key 1 is a zero-size region at the top-left corner; region
			// bounds are inclusive, so it still matches the single point (0, 0). Turning soft key
			// 1 off also leaves center mode.
			if (softKey1On)
			{
				setRegionDefault(12, 0, 0, 0, 0);
			} else
			{
				deactivateRegion(12);
				setCenterSoftMode(false);
			}
		}
		/* SOFT2 */
		if (softKey2On)
		{
			// Soft key 2 sits at the bottom-right corner, mirroring soft key 1.
			setRegionDefault(13, GameCanvas.screenWidth - ScreenConfig.softKeyWidth, GameCanvas.screenHeight - ScreenConfig.softKeyHeight, ScreenConfig.softKeyWidth, ScreenConfig.softKeyHeight);
		} else
		{
			deactivateRegion(13);
		}
	}

	public void setCenterSoftMode(boolean centerSoftMode)
	{
		this.softKeyMode = centerSoftMode;
	}

	/**
	 * Only stores the flags; updateSoftKeys applies them.
	 */
	public void setSoftKeyVisibility(boolean softKey1On, boolean softKey2On)
	{
		this.softKey1On = softKey1On;
		this.softKey2On = softKey2On;
	}

	/**
	 * Strict on all four edges: a button at x 10 with width 20 accepts x from 11 to 29.
	 */
	private boolean isInsideRect(int x, int y, int rectX, int rectY, int rectWidth, int rectHeight)
	{
		return x > rectX && y > rectY && x < rectX + rectWidth && y < rectY + rectHeight;
	}

	public void resetDirectionalPad()
	{
		setupDirectionalPad(0);
	}

	/**
	 * Clears the pad state and registers ID 10000 as a square around the pad centre, but does not
	 * enable drag; setupState14 calls setDragEnabled(true) afterwards. With barSize 40 and
	 * extraSize 10 the centre is (50, screenHeight - 50) and the square spans x 0 to 100, touching
	 * the left and bottom edges. A negative extraSize is left out of the square's size.
	 */
	public void setupDirectionalPad(int mode)
	{
		DRAG = false;
		keyCodeWrite = -1;
		keyCodeRead = -1;
		dragMode = mode;
		sector = false;
		if (extraSize < 0)
		{
			addButton(10000, baseX - barSize, baseY - barSize, barSize << 1, barSize << 1);
		} else
		{
			addButton(10000, baseX - barSize - extraSize, baseY - barSize - extraSize, (barSize + extraSize) << 1, (barSize + extraSize) << 1);
		}
	}

	//押してるとき
	public void updateDirectionalPad()
	{
		if (!DRAG)
		{
			return;
		}

		// In mode 0, while the pad button is pressed the held key follows the direction, releasing
		// the old key before pressing the new; a dead-zone result of -9999 releases without
		// pressing. Once the pad is no longer pressed every held key is let go.
		if ((DRAG == true) && (dragMode == 0))
		{
			if (isButtonPressed(10000))
			{
				keyCodeWrite = keyCodeCheck();
				if (keyCodeRead != keyCodeWrite)
				{
					if (keyCodeRead >= 0)
					{
						releaseKey(keyCodeRead);
						keyCodeRead = -1;
					}
					if (keyCodeWrite >= 0)
					{
						keyCodeRead = keyCodeWrite;
						pressKey(keyCodeWrite);
					}
				}
			} else
			{
				if (keyCodeWrite >= 0)
				{
					releaseKey(keyCodeWrite);
				}
				if (keyCodeRead >= 0)
				{
					releaseKey(keyCodeRead);
				}
				keyCodeWrite = -1;
				keyCodeRead = -1;
			}
		}
	}

	//離したとき
	public void releaseDirectionalPad()
	{
		if (!DRAG)
		{
			return;
		}

		if ((DRAG == true) && (dragMode != 0))
		{
			// In a nonzero mode the direction under the last touch point is clicked once and
			// released on the next update; in every mode keyCodeWrite is then cleared, so
			// mapKeyToDirection returns 0.
			keyCodeWrite = keyCodeCheck();
			if (keyCodeWrite >= 0)
			{
				pressKey(keyCodeWrite);
				markPendingRelease(keyCodeWrite);
			}
		}
		keyCodeWrite = -1;
	}

	public void setDragEnabled(boolean enabled)
	{
		DRAG = enabled;
	}

	/*
	 * Calculate the key code of the direction from the pad origin to the last touch point (see DIRECTSECTORIZED)
	 */
	public int keyCodeCheck()
	{
		// Offsets from the pad centre with y growing downward; the three branches rotate the point
		// by 180, 90 or 270 degrees into the quadrant x >= 0, y >= 0, and dir selects that
		// quadrant's three entries in DIRECTSECTORIZED.
		int y = touchY - ORIGIN_Y;
		int x = touchX - ORIGIN_X;

		int dir = 0;
		/* Rotate into the first quadrant */
		if ((x < 0) && (y < 0))
		{
			dir = 6;
			x = -x;
			y = -y;
		} else if (x < 0)
		{
			dir = 3;
			int t = -x;
			x = y;
			y = t;
		} else if (y < 0)
		{
			dir = 9;
			int t = -y;
			y = x;
			x = t;
		}

		// The dead zone is a square: both offsets below minDist return -9999, which callers treat
		// as no key.
		if ((x < minDist) && (y < minDist))
		{
			return (-9999);
		}
		if (x != 0)
		{
			// slope is y / x scaled by 256 and slope2 its square, also scaled by 256. For x 100, y
			// 50, slope is 128 and slope2 64, under 85 in the ringSize-128 example, giving entry
			// dir; for x equal to y slope2 is 256, giving the diagonal dir + 1.
			int slope = (y << 8) / x;
			int slope2 = slope * slope >> 8;
			if (!sector)
			{
				if (slope2 <= CHECK_DIST)
				{
					return (DIRECTSECTORIZED[dir]);
				}
				if (slope2 <= CHECK_DIST2)
				{
					return (DIRECTSECTORIZED[dir + 1]);
				}
				return (DIRECTSECTORIZED[dir + 2]);
			}
			// Without diagonals the split falls halfway between the two limits: 85 + (683 >> 1) =
			// 426 in the example, about 52 degrees from the x axis rather than 45.
			if (slope2 <= CHECK_DIST + ((CHECK_DIST2 - CHECK_DIST) >> 1))
			{
				return (DIRECTSECTORIZED[dir]);
			}
			return (DIRECTSECTORIZED[dir + 2]);
		}
		// An x of 0 after rotation puts the point on the y axis, so it gets entry dir + 2.
		return (DIRECTSECTORIZED[dir + 2]);
	}

	/**
	 * The direction of the current pad key
	 * 
	 * @return int direction
	 */
	public int mapKeyToDirection()
	{
		// Maps the pad's current key code to 1 to 8; every other code, including 53 and the
		// dead-zone -9999, gives 0.
		switch (keyCodeWrite)
		{
			case 49:
				return 8;
			case 50:
				return 1;
			case 51:
				return 2;
			case 52:
				return 7;
			case 54:
				return 3;
			case 55:
				return 6;
			case 56:
				return 5;
			case 57:
				return 4;
		}
		return 0;
	}

	public int[] makePoint(int x, int y)
	{
		// A new two-element array on every call, with no scaling or offset applied.
		return new int[] { x, y };
	}

	public int getPage()
	{
		return GameCanvas.currentState;
	}

	public int getTabIndex()
	{
		return -1;
	}

	public int getPageType()
	{
		return -1;
	}

	/**
	 * Records the code as the canvas's last key before forwarding the press.
	 */
	public void pressKey(int k)
	{
		GameCanvas.lastKeyCode = k;
		game.keyPressed(k);
	}

	public void resetGameInput()
	{
		GameCanvas.resetInput();
	}

	public void releaseKey(int k)
	{
		game.keyReleased(k);
		// Releasing key 53 in state 20 with a selection other than 9, or in state 28 with one
		// other than 5, also sets the canvas pendingReset flag.
		if ((k == 53) && (((GameCanvas.currentState == 20) && (GameCanvas.selectedIndex != 9)) || ((GameCanvas.currentState == 28) && (GameCanvas.selectedIndex != 5))))
		{
			GameCanvas.pendingReset = true;
		}
	}

	/**
	 * Handle area pressed
	 * 
	 * @param k
	 *            index of the touched area
	 */
	public void processDown(int k)
	{
		// k is the area index, which mapKeyCode returns unchanged; in a dialog area 0 selects
		// dialog index 1 and any other area selects 0.
		switch (getPage())
		{
			case 3:
			case 8:
			case 11:
			case 12:
			case 13:
			case 22:
			case 23:
			{
				if (GameCanvas.menuFlag)
				{
					GameCanvas.dialogIndex = (mapKeyCode(k) == 0) ? 1 : 0;
				}
				else
				{
					GameCanvas.selectedIndex = mapKeyCode(k);
				}
				GameCanvas.needRepaint = true;
			}
				break;
			case 6:
			case 25:
			{
				if (GameCanvas.menuFlag)
				{
					GameCanvas.dialogIndex = (mapKeyCode(k) == 0) ? 1 : 0;
				}
				else if (GameCanvas.inputMode == 1 || GameCanvas.inputMode == 3)
				{
					GameCanvas.selectedIndex = mapKeyCode(k);
				}
				GameCanvas.needRepaint = true;
			}
				break;
			case 14:
			{
				// While the player is locked only area 0 updates pressStatus.
				if (!PlayerState.isLocked() || k == 0)
				{
					GameCanvas.pressStatus = mapKeyCode(k);
				}

				switch (ActorManager.player.kind)
				{
					case 0:
					case 18:
					{
						// For kinds 0 and 18, area 2 without either key, or area 1 for subtype 19,
						// picks a key from the player's charge and bonus state and stores it as
						// area 2's key code (areaData[14] = 2 * 5 + 4), so area 2's later release
						// click sends that key; otherwise area 1 presses area 1's key (areaData[9]
						// = 1 * 5 + 4). processDown runs every update the finger is down, so these
						// presses repeat.
						if (GameCanvas.pressStatus == 2 && !GameCanvas.hasKeyA && !GameCanvas.hasKeyB || GameCanvas.heroSubtype == 19 && GameCanvas.pressStatus == 1)
						{
							if (ActorManager.player.isCharged())
							{
								areaData[14] = 49;
							}
							else if (ActorManager.player.hasBonus())
							{
								areaData[14] = 51;
							}
							else
							{
								areaData[14] = 48;
							}
							pressKey(areaData[14]);
							break;
						}
						if (GameCanvas.pressStatus == 1)
						{
							pressKey(areaData[9]);
						}
					}
						break;

					case 8:
					{
						// For kind 8 the first area touched is remembered; touching a different
						// one cancels the action and schedules area 1's key for release.
						if (keyId == -1)
						{
							keyId = GameCanvas.pressStatus;
						}
						else if (keyId != GameCanvas.pressStatus)
						{
							// another area was touched: cancel the action
							keyId = -1;
							GameCanvas.pressStatus = -1;
							markPendingRelease(areaData[9]);
							break;
						}

						if (GameCanvas.pressStatus == 2)
						{
							pressKey(areaData[14]);
							break;
						}
						if (GameCanvas.pressStatus == 1)
						{
							pressKey(areaData[9]);
						}
					}
						break;
					default:
						break;
				}
			}
				break;
			case 20:
			{
				GameCanvas.listScrolling = false;
				GameCanvas.listFlinging = false;
				// The page is 20 here and currentState is what getPage returned, so this reduces
				// to fadeMode != 1 && nextState != 14; otherwise the touch only stops the list
				// scrolling.
				if (GameCanvas.currentState != 20 && GameCanvas.currentState != 28 || GameCanvas.fadeMode != 1 && GameCanvas.nextState != 14)
				{
					if (GameCanvas.menuFlag)
					{
						GameCanvas.dialogIndex = (mapKeyCode(k) == 0) ? 1 : 0;
					}
					GameCanvas.previousSelectedIndex = GameCanvas.selectedIndex;
					// Areas beyond listItemCounts[0] select lastListIndex instead of their own
					// index.
					if (k > GameCanvas.listItemCounts[0])
					{
						GameCanvas.selectedIndex = mapKeyCode(GameCanvas.lastListIndex);
					}
					else
					{
						GameCanvas.selectedIndex = mapKeyCode(k);
					}
					GameCanvas.needRepaint = true;
					break;
				}
				return;
			}
			case 21:
			{
				GameCanvas.pressStatus = mapKeyCode(k);
			}
				break;
			case 28:
			{
				GameCanvas.listScrolling = false;
				GameCanvas.listFlinging = false;
				if (GameCanvas.currentState != 20 && GameCanvas.currentState != 28 || GameCanvas.fadeMode != 1 && GameCanvas.nextState != 14)
				{
					if (GameCanvas.menuFlag)
					{
						GameCanvas.dialogIndex = (mapKeyCode(k) == 0) ? 1 : 0;
					}
					GameCanvas.previousSelectedIndex = GameCanvas.selectedIndex;
					// With listItemCounts[1] of 12, areas 0 to 3 select themselves and every other
					// area selects lastListIndex; a count of 0 always selects lastListIndex.
					if (k <= GameCanvas.listItemCounts[1] - 9 && GameCanvas.listItemCounts[1] != 0)
					{
						GameCanvas.selectedIndex = mapKeyCode(k);
					}
					else
					{
						GameCanvas.selectedIndex = mapKeyCode(GameCanvas.lastListIndex);
					}
					GameCanvas.needRepaint = true;
					break;
				}
				return;
			}
			default:
			{
				GameCanvas.selectedIndex = mapKeyCode(k);
			}
				break;
		}
	}

	/**
	 * Handle area clicked
	 * 
	 * @param k
	 *            index of the touched area
	 */
	public void processClick(int k)
	{
		int page = getPage();

		switch (page)
		{
			case 6:
			case 25:
			{
				// On pages 6 and 25 in input mode 1 or 3 a click locks the page, and area and
				// region input is ignored until updateTouchFrame lifts the lock.
				if (GameCanvas.inputMode != 1 && GameCanvas.inputMode != 3)
				{
					break;
				}
				lockedScreen = page;
			}
				break;
			case 8:
			case 12:
			{
				selectedKey = mapKeyCode(k);
			}
				break;
			case 14:
			case 21:
			{
				// For subtype 19 a click on area 1 schedules the release of area 2's stored key,
				// the key processDown pressed for it.
				if (GameCanvas.heroSubtype == 19 && k == 1)
				{
					markPendingRelease(areaData[14]);
				}
				keyId = -1;
				GameCanvas.pressStatus = -1;
			}
				break;
			default:
			{
				selectedKey = -1;
			}
				break;
		}
	}

	/**
	 * Handle touch leaving the pressed area
	 */
	public void processCancel()
	{
		switch (getPage())
		{
			case 3:
			case 6:
			case 8:
			case 11:
			case 12:
			case 13:
			case 20:
			case 22:
			case 23:
			case 25:
			case 28:
			{
				if (GameCanvas.menuFlag)
				{
					GameCanvas.dialogIndex = -1;
				}
				else
				{
					GameCanvas.selectedIndex = -1;
				}
				GameCanvas.needRepaint = true;
			}
				break;
			case 14:
			{
				switch (ActorManager.player.kind)
				{
					case 0:
					case 18:
					{
						// Releases whichever key processDown was pressing for the finger's area,
						// area 2's stored key or area 1's key, scheduled for the next update.
						if ((2 == GameCanvas.pressStatus) && (!GameCanvas.hasKeyA && !GameCanvas.hasKeyB))
						{
							markPendingRelease(areaData[14]);
							break;
						}
						if (1 == GameCanvas.pressStatus)
						{
							markPendingRelease(areaData[9]);
						}
					}
						break;
					case 8:
					{
						keyId = -1;
						if (1 == GameCanvas.pressStatus)
						{
							markPendingRelease(areaData[9]);
						}
					}
						break;
					default:
						break;
				}

				// pressStatus returns to -1 for every player kind.
				GameCanvas.pressStatus = -1;
			}
				break;
			case 21:
			{
				GameCanvas.pressStatus = -1;
			}
				break;
			default:
			{
				GameCanvas.selectedIndex = -1;
			}
				break;
		}
	}


	/**
	 * Identity mapping, so area indices pass through unchanged.
	 */
	public int mapKeyCode(int keyCode)
	{
		return keyCode;
	}


	public int getSelectedKey()
	{
		return selectedKey;
	}


	public void setSelectedKey(int k)
	{
		selectedKey = k;
	}

	public TouchInput(GameCanvas g)
	{
		// The canvas goes into a static field, so constructing another instance redirects the key
		// events of every instance.
		game = g;
		cursorX = POINT_BASE;
		cursorY = POINT_BASE;
	}

	/**
	 * Creates the instance on the first call; later calls return it and ignore g.
	 */
	public static TouchInput getInstance(GameCanvas g)
	{
		if (instance == null)
		{
			instance = new TouchInput(g);
		}
		return instance;
	}

}
