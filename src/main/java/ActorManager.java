import java.util.Vector;

/**
 * One actor of the level: the hero, the camera, a prompt widget or a cinematic's helper. The
 * statics hold the actor list, the camera, the flag word that digit keys set, and the geometry the
 * path uses, in fixed point with 8 fractional bits.
 */
public class ActorManager {
	/**
	 * Actor kinds below zero never clash with the hero kinds that HEROES hands out, which are 0
	 * and up.
	 */
	static final int CAMERA = -1;
	static final int WIDGET = -2;
	// handleCommand: the player waits for the digit key a (a wait-for-key prompt)
	static final int COMMAND_PROMPT = 30;
	// cap flags that the hero's action button reads
	static final int CHARGED = 0x10;
	static final int BONUS = 0x20;
	// one walk step, in fixed point
	static final int WALK_SPEED = 3 << 8;

	static Vector actors = new Vector();
	static ActorManager player;
	// the camera actor that target-1 cinematic tracks move
	static ActorManager cameraActor;
	// the camera's top left
	static int cameraX;
	static int cameraY;
	static int frameCounter;
	// the head of the level's path
	static PathNode path;
	static int pathLayer;
	static int tileSize = 256;
	// the flag word: bit d is set by digit key d; FAST_FORWARD runs a cinematic to its end once its
	// prompt is answered
	static final int FAST_FORWARD = 1 << 16;
	private static int flags;

	int id;
	int kind;
	int posX;
	int posY;
	// x1, y1, x2, y2
	int[] bounds = new int[4];
	// index 6 is the path layer
	int[] properties = new int[8];
	int flags3;
	// widgets: presses asked, presses left, digit, frames left
	int[] stats = new int[4];
	// default animation, (animation << 16) | frame; 0xFADEBEAD for none
	int defaultAnimation = 0xFADEBEAD;
	GameSprite sprite;
	// set by a cinematic on each frame it drives the actor; the actor's own walk waits for a frame
	boolean held;
	private int capFlags;
	private int pendingX = -1;
	private int pendingY = -1;
	private int bodyHeight = -1;
	private ActorManager child;
	private PathNode node;

	static int toFixed(int value) {
		return value << 8;
	}

	static int fromFixed(int value) {
		return value >> 8;
	}

	/**
	 * Integer length of (dx, dy). The squares are taken in long, since fixed-point values overflow
	 * int when squared.
	 */
	static int distance(int dx, int dy) {
		// Math.sqrt works on a double and can land one off for large squares, so the two loops
		// correct the root to the exact floor. For example, (3, 4) gives 5 and (1, 1) gives 1.
		long square = (long) dx * dx + (long) dy * dy;
		long root = (long) Math.sqrt(square);
		while (root * root > square) {
			root--;
		}
		while ((root + 1) * (root + 1) <= square) {
			root++;
		}
		return (int) root;
	}

	/**
	 * The whole degree whose polarOffset points nearest to (dx, dy).
	 */
	static int angleOf(int dx, int dy) {
		int best = 0;
		// Any dot product beats the start value, so (0, 0) returns angle 0. On a tie the lower
		// angle is kept, since only a strictly larger dot replaces it.
		long bestDot = Long.MIN_VALUE;
		for (int angle = 0; angle < GameCanvas.fullAngle; angle++) {
			int[] xy = polarOffset(1024, angle);
			long dot = (long) xy[0] * dx + (long) xy[1] * dy;
			if (dot > bestDot) {
				bestDot = dot;
				best = angle;
			}
		}
		return best;
	}

	/**
	 * The point d away at angle degrees; y grows downward.
	 */
	static int[] polarOffset(int d, int angle) {
		double radians = Math.toRadians(angle);
		// The casts truncate toward zero, so a length of 1024 at 45 degrees gives 724, 724.
		return new int[] {(int) (d * Math.cos(radians)), (int) (d * Math.sin(radians))};
	}

	/**
	 * True when the segment crosses the box bounds (x1, y1, x2, y2); hitX and hitY are set to the
	 * middle of the part inside. The segment is clipped in steps of 1/1024 of its length.
	 */
	static boolean segmentInRect(int x1, int y1, int x2, int y2, int[] bounds) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// Each pair (p, q) belongs to one edge of the box. Where p is 0 the segment runs parallel
		// to that edge and is outside when q is below 0.
		int[] p = {-dx, dx, -dy, dy};
		int[] q = {x1 - bounds[0], bounds[2] - x1, y1 - bounds[1], bounds[3] - y1};
		long enter = 0;
		long leave = 1024;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
				continue;
			}
			// t is a fraction of the segment in 1/1024 steps. Edges with p below 0 raise the entry
			// and the others lower the exit.
			long t = (long) q[i] * 1024 / p[i];
			if (p[i] < 0) {
				enter = Math.max(enter, t);
			} else {
				leave = Math.min(leave, t);
			}
		}
		if (enter > leave) {
			return false;
		}
		// Addition binds before the shift, so this is the mean. For example, x from 0 to 100
		// against a box from 25 to 75 enters at 256 and leaves at 768, so middle is 512 and hitX
		// is 50.
		long middle = enter + leave >> 1;
		GameCanvas.hitX = x1 + (int) (dx * middle >> 10);
		GameCanvas.hitY = y1 + (int) (dy * middle >> 10);
		return true;
	}

	/**
	 * Gates open with switch 0.
	 */
	static boolean isGateOpen() {
		return (GameCanvas.switches & 1) != 0;
	}

	static void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
	}

	static boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}

	static void setFlags(int mask) {
		flags |= mask;
	}

	static void clearFlags(int mask) {
		flags &= ~mask;
	}

	/**
	 * True when a bit of mask is set; the bits are cleared unless keep.
	 */
	static boolean consumeFlags(int mask, boolean keep) {
		boolean set = hasFlag(mask);
		if (!keep) {
			clearFlags(mask);
		}
		return set;
	}

	static ActorManager findActor(int id) {
		for (int i = 0; i < actors.size(); i++) {
			ActorManager actor = (ActorManager) actors.elementAt(i);
			if (actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	static ActorManager spawnActor(int type, int x, int y) {
		ActorManager actor = new ActorManager();
		actor.kind = type;
		actor.setPosXY(x, y);
		actors.addElement(actor);
		return actor;
	}

	/**
	 * Cinematic opcode 104: the cinematics wait between min and max frames, and with fastForward
	 * the cinematic runs to its end once its prompt is answered.
	 */
	static void setDuration(int min, int max, boolean fastForward) {
		GameCanvas.delayTimer = GameCanvas.randomRange(min, max);
		if (fastForward) {
			setFlags(FAST_FORWARD);
		}
	}

	void setPosXY(int x, int y) {
		posX = x;
		posY = y;
	}

	void setTileX(int x) {
		posX = x;
	}

	void setTileY(int y) {
		posY = y;
	}

	/**
	 * Moves the actor by cells of tileSize (fixed point).
	 */
	void moveToCell(int cellX, int cellY) {
		// With tileSize at 256 a cell is one unit: cellX 2 gives 2 * 256 >> 8 = 2.
		setPosXY(posX + fromFixed(cellX * tileSize), posY + fromFixed(cellY * tileSize));
	}

	/**
	 * The spot a cinematic left the actor on, which flushPendingMove puts it on; -1, -1 for none.
	 */
	void setPendingMove(int x, int y) {
		pendingX = x;
		pendingY = y;
	}

	/**
	 * Puts the actor on its pending spot and lets it stand on the path again from there.
	 */
	void flushPendingMove() {
		// -1, -1 means no pending spot. Any other pair moves the actor, even when only one of the
		// two is set.
		if (pendingX != -1 || pendingY != -1) {
			setPosXY(pendingX, pendingY);
		}
		setPendingMove(-1, -1);
		// The actor may now be off its old node, so the next walk searches the path again.
		node = null;
	}

	void setHeld(boolean held) {
		this.held = held;
	}

	void addCapFlag(int mask) {
		capFlags |= mask;
	}

	void removeCapFlag(int mask) {
		capFlags &= ~mask;
	}

	boolean hasCapFlag(int mask) {
		return (capFlags & mask) != 0;
	}

	boolean isCharged() {
		return hasCapFlag(CHARGED);
	}

	boolean hasBonus() {
		return hasCapFlag(BONUS);
	}

	void clearAll() {
		flags3 = 0;
		capFlags = 0;
		setPendingMove(-1, -1);
	}

	void resetAnimation(int animation) {
		sprite.setFrame(sprite.getFrameIndex(animation, 0));
	}

	/**
	 * Shows frame of the animation packed in the high half of animation, as defaultAnimation keeps
	 * it.
	 */
	void changeAnimation(int current, int animation, int frame) {
		sprite.setFrame(sprite.getFrameIndex(animation >> 16, frame));
	}

	void setAnimation(int frame) {
		sprite.setFrame(frame);
	}

	int getAnimFrame() {
		return sprite.getFrame();
	}

	/**
	 * The height of the actor's box; -1 gives its sprite's height.
	 */
	void setBodyHeight(int height) {
		bodyHeight = height;
	}

	int[] getCollisionBox() {
		int width = sprite.getFrameWidth(sprite.getFrame());
		// A body height of 0 counts as set; only a negative value falls back to the frame's
		// height.
		int height = bodyHeight >= 0 ? bodyHeight : sprite.getFrameHeight(sprite.getFrame());
		// Fills the shared bounds array and returns it, so code that reads bounds must call this
		// first. The box is centred on posX with the feet at posY. For example, width 24 at x 100
		// spans 88 to 112. An odd width loses one to the halving.
		bounds[0] = posX - width / 2;
		bounds[1] = posY - height;
		bounds[2] = posX + width / 2;
		bounds[3] = posY;
		return bounds;
	}

	/**
	 * How far the actor stands below the path under it, 0 when there is none.
	 */
	int probeOffset() {
		PathNode found = path.findNearest(this, 40, 40);
		// Reads the hitY that findNearest leaves behind.
		return found == null ? 0 : posY - GameCanvas.hitY;
	}

	/**
	 * Sets the actor on the path below it, on the layer it finds there.
	 */
	private void standOnPath() {
		PathNode found = path.findNearest(this, 40, 40);
		if (found != null) {
			node = found;
			posY = GameCanvas.hitY;
			properties[6] = pathLayer;
		}
	}

	/**
	 * One walk step along the path, backward when reversed. Returns moveAlong's code, or -1
	 * when there is no path under the actor. The actor stays where it is at an end of the path and
	 * before a closed gate.
	 */
	int walk(boolean reversed) {
		if (node == null) {
			standOnPath();
			if (node == null) {
				return -1;
			}
		}
		int[] out = new int[3];
		PathNode next = node.moveAlong(toFixed(posX), toFixed(posY), WALK_SPEED, out, reversed);
		// With no next node, or with code 7, the position and the node stay as they were.
		if (next != null && out[2] != 7) {
			setPosXY(fromFixed(out[0]), fromFixed(out[1]));
			node = next;
			// Snaps posY onto the path at the new spot and takes that spot's layer.
			standOnPath();
		}
		return out[2];
	}

	/**
	 * Cinematic opcode 115: one walk step toward x along the path.
	 */
	void tryMoveTo(int x, int y) {
		// Steps only while farther than one step of 3 units, so the actor does not jitter around
		// x. For example, posX 100 toward 102 does not move.
		if (Math.abs(x - posX) > fromFixed(WALK_SPEED)) {
			walk(x < posX);
		}
	}

	/**
	 * Returns 1 when the command is taken. Command 20 asks whether the actor keeps its animation
	 * when a cinematic lets go of it; it does not.
	 */
	int handleCommand(int command, int a, int b, int c, ActorManager sender) {
		if (command == COMMAND_PROMPT) {
			// The widget gets timeout -1, and tickChild only counts down values above 0, so this
			// prompt never runs out.
			PlayerState.activeTrack = a;
			player.setChild(player.createWidgetAbove(a, -1));
			return 1;
		}
		return 0;
	}

	/**
	 * Event 22: a cinematic let go of the actor, which goes back to its first animation.
	 */
	void dispatchEvent(int event) {
		if (event == 22) {
			resetAnimation(0);
		}
	}

	void destroyActor() {
		actors.removeElement(this);
	}

	void setChild(ActorManager child) {
		this.child = child;
	}

	/**
	 * The prompt widget shown beside the actor, or null.
	 */
	ActorManager getChild() {
		return child;
	}

	void confirmChild() {
		dropChild();
	}

	void cancelChild() {
		dropChild();
	}

	private void dropChild() {
		// Callers must hold a child; the prompt key is cleared together with it.
		child.destroyActor();
		child = null;
		PlayerState.iconKey = 0;
	}

	/**
	 * A frame of the widget: its time runs down, and it shows its pressed frame while its digit key
	 * is held.
	 */
	void tickChild() {
		// The count stops at 0.
		if (child.stats[3] > 0) {
			child.stats[3]--;
		}
		child.setAnimation(GameCanvas.overlayPanel.isActive(child.stats[2]) ? 1 : 0);
	}

	ActorManager createWidgetAbove(int key, int timeout) {
		// Refreshes bounds before bounds[1] is read below.
		getCollisionBox();
		ActorManager widget = createWidget(key, timeout);
		// Centred over the actor, two rowOffsets above the top of its box.
		widget.setPosXY(posX - widget.sprite.getFrameWidth(0) / 2, bounds[1] - GameConfig.rowOffset * 2 - widget.sprite.getFrameHeight(0));
		return widget;
	}

	ActorManager createWidgetLeft(int key, int timeout) {
		getCollisionBox();
		ActorManager widget = createWidget(key, timeout);
		// To the left of the box, with its bottom on the actor's feet.
		widget.setPosXY(bounds[0] - GameConfig.rowOffset * 2 - widget.sprite.getFrameWidth(0), posY - widget.sprite.getFrameHeight(0));
		return widget;
	}

	private ActorManager createWidget(int key, int timeout) {
		// spawnActor adds the widget to the actor list, so paintPlay draws it until destroyActor.
		ActorManager widget = spawnActor(WIDGET, 0, 0);
		widget.sprite = new GameSprite(2, 40, 40);
		widget.stats[2] = key;
		widget.stats[3] = timeout;
		PlayerState.iconKey = key;
		// the prompt counts only the presses of its key made while it shows
		clearFlags(1 << key);
		return widget;
	}
}
