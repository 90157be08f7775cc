/*
 * Tests walking along a path. One test plays a level with held keys and checks where the hero
 * stops. The others build small PathNode chains by hand to check segment intersection, the nearest
 * hit by layer, and the result codes that moveAlong writes to out[2]. newLevel resets the node
 * pool, the switches and allLayers and makes a fresh player with a 20x40 box, since these tests
 * show the path code reading the player's layer and switch 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	/**
	 * Holds keyCode down until the hero stops; returns its x.
	 */
	private static int walkUntilStopped(int keyCode) {
		// The loop stops once a frame leaves x unchanged or the state leaves 14, so a walk that
		// ends the level also ends the loop; the x returned is the one read before the last frame.
		Emulator.game.keyPressed(keyCode);
		int x;
		do {
			x = ActorManager.player.posX;
			Emulator.frames(1);
		} while (ActorManager.player.posX != x && GameCanvas.currentState == 14);
		Emulator.game.keyReleased(keyCode);
		return x;
	}

	@Test
	public void theHeroWalksThePathStopsAtTheGateAndTheEndsAndTheLevelEnds() throws InterruptedException {
		Emulator.start();
		Emulator.startLevelSkippingIntro();
		int start = walkUntilStopped(52);
		// The hero stops at x 20 or past it by at most one WALK_SPEED step converted from fixed
		// point.
		assertTrue(start >= 20 && start - 20 <= ActorManager.fromFixed(ActorManager.WALK_SPEED));
		assertEquals(160, ActorManager.player.posY);
		// Walking with 54 stops at the gate at x 400 and y 130, with the hero on layer 1 and the
		// camera centred on it.
		assertEquals(400, walkUntilStopped(54));
		assertEquals(130, ActorManager.player.posY);
		assertEquals(1, ActorManager.player.properties[6]);
		assertEquals(400 - GameCanvas.screenWidth / 2, ActorManager.cameraX);
		// Switch 0 opens the gate; walking on starts a fade with fadeMode 1, which leads to state
		// 4, and a tap there returns to state 20.
		GameCanvas.setSwitch(0, true);
		walkUntilStopped(54);
		assertEquals(1, GameCanvas.fadeMode);
		Emulator.frames(GameCanvas.FADE_FRAMES + 1);
		assertEquals(4, GameCanvas.currentState);
		Emulator.tap(200, 100);
		assertEquals(20, GameCanvas.currentState);
	}

	/**
	 * Creates a node from a segment, its flags and its enabled flag, and returns the node object.
	 */
	private static PathNode node(int x1, int y1, int x2, int y2, int flags, boolean enabled) {
		return PathNode.get(PathNode.create(x1, y1, x2, y2, flags, enabled));
	}

	/**
	 * Links the nodes one after another behind a fresh head made by createSimple(0), and returns
	 * that head.
	 */
	private static PathNode chain(PathNode[] nodes) {
		PathNode head = PathNode.get(PathNode.createSimple(0));
		PathNode last = head;
		for (int i = 0; i < nodes.length; i++) {
			last.link(nodes[i]);
			last = nodes[i];
		}
		return head;
	}

	private static void newLevel() {
		PathNode.reset();
		GameCanvas.switches = 0;
		GameCanvas.allLayers = false;
		ActorManager.player = ActorManager.spawnActor(0, 0, 0);
		ActorManager.player.bounds = new int[] {0, 0, 20, 40};
	}

	@Test
	public void segmentsCrossOverlapOnOneLineOrMiss() {
		// Crossing diagonals return 1 and store the crossing (50, 50) in hitX and hitY;
		// overlapping pieces of one line return -1; collinear but apart, parallel, or ending short
		// of the other returns 0.
		assertEquals(1, GameCanvas.intersect(0, 0, 100, 100, 0, 100, 100, 0));
		assertEquals(50, GameCanvas.hitX);
		assertEquals(50, GameCanvas.hitY);
		assertEquals(-1, GameCanvas.intersect(0, 0, 100, 0, 50, 0, 150, 0));
		assertEquals(0, GameCanvas.intersect(0, 0, 100, 0, 150, 0, 200, 0));
		assertEquals(0, GameCanvas.intersect(0, 0, 100, 0, 0, 10, 100, 10));
		assertEquals(0, GameCanvas.intersect(0, 0, 100, 0, 50, 10, 50, 100));
	}

	@Test
	public void theNearestHitIsOnThePlayersLayerUnlessLayersAreIgnored() {
		newLevel();
		PathNode low = node(0, 100, 100, 100, 0, false);
		PathNode high = node(0, 50, 100, 50, 1024, false);
		PathNode head = chain(new PathNode[] {low, high});
		// A vertical probe at x 50 from y 0 to 200 meets both segments. On layer 0 with true
		// passed, only low matches, at y 100. On layer 1, flag 1024 makes high match. With false
		// passed, high is found at y 50 and pathLayer becomes 1. allLayers does the same with
		// true, and a probe at x 200 finds nothing.
		assertSame(low, head.findInRect(50, 0, 50, 200, true));
		assertEquals(100, GameCanvas.hitY);
		ActorManager.player.properties[6] = 1;
		assertSame(high, head.findInRect(50, 0, 50, 200, true));
		ActorManager.player.properties[6] = 0;
		assertSame(high, head.findInRect(50, 0, 50, 200, false));
		assertEquals(1, ActorManager.pathLayer);
		GameCanvas.allLayers = true;
		assertSame(high, head.findInRect(50, 0, 50, 200, true));
		assertNull(head.findInRect(200, 0, 200, 200, false));
	}

	@Test
	public void aWalkStepsOverSeparatorsStopsAtClosedGatesAndEndsAtTheChainsEnd() {
		newLevel();
		PathNode first = node(0, 0, 100, 0, 0, false);
		PathNode second = node(100, 0, 200, 0, 0, false);
		PathNode gate = node(200, 0, 300, 0, 16, false);
		chain(new PathNode[] {first, node(0, 0, 0, 0, 0, true), second, gate});
		int[] out = new int[3];
		// Moving at 5 << 8 from x 98 on first crosses the enabled zero-length separator into
		// second with code 0. From 198 on second, the gate with flag 16 stops the move at x 200
		// with code 2 while switch 0 is off. Once the switch is on, the same move enters the gate,
		// and from 298 on the gate the chain ends with null and code 1.
		assertSame(second, first.moveAlong(ActorManager.toFixed(98), 0, 5 << 8, out, false));
		assertEquals(0, out[2]);
		assertSame(second, second.moveAlong(ActorManager.toFixed(198), 0, 5 << 8, out, false));
		assertEquals(2, out[2]);
		assertEquals(ActorManager.toFixed(200), out[0]);
		GameCanvas.setSwitch(0, true);
		assertSame(gate, second.moveAlong(ActorManager.toFixed(198), 0, 5 << 8, out, false));
		assertNull(gate.moveAlong(ActorManager.toFixed(298), 0, 5 << 8, out, false));
		assertEquals(1, out[2]);
		// backward the head is stepped over too, so the chain ends there
		assertNull(first.moveAlong(ActorManager.toFixed(2), 0, 5 << 8, out, true));
		assertEquals(1, out[2]);
	}

	@Test
	public void resultCodesOfLayerStartsGatesOnTheWayAndLeftwardEnds() {
		newLevel();
		// Starting on a 1024 node gives code 3 forward and 4 backward; inside closed (4096 | 16)
		// at 150 gives 7; stop (4096) at 250 with speed 0 gives 5; leftward, which runs from x 400
		// down to 300, gives null and code 6 from 302, with out[1] holding 40 in fixed form.
		PathNode layer = node(0, 0, 100, 0, 1024, false);
		PathNode closed = node(100, 0, 200, 0, 4096 | 16, false);
		PathNode stop = node(200, 0, 300, 0, 4096, false);
		PathNode leftward = node(400, 0, 300, 0, 0, false);
		chain(new PathNode[] {layer, closed, stop, leftward});
		int[] out = new int[3];
		layer.moveAlong(ActorManager.toFixed(10), 0, 2 << 8, out, false);
		assertEquals(3, out[2]);
		layer.moveAlong(ActorManager.toFixed(10), 0, 2 << 8, out, true);
		assertEquals(4, out[2]);
		closed.moveAlong(ActorManager.toFixed(150), 0, 2 << 8, out, false);
		assertEquals(7, out[2]);
		stop.moveAlong(ActorManager.toFixed(250), 0, 0, out, false);
		assertEquals(5, out[2]);
		assertNull(leftward.moveAlong(ActorManager.toFixed(302), 0, 5 << 8, out, false));
		assertEquals(6, out[2]);
		assertEquals(ActorManager.toFixed(40), out[1]);
	}
}
