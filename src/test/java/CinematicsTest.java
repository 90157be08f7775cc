/*
 * Drives cinematic playback through PlayerState in the emulated game. It checks a level's intro
 * against the level's own scripts, and cinematics 10 to 13 against a test script. The level test
 * steps whole frames and watches the camera, the gate and the hero. The other tests load
 * /test-cinematics.txt through loadTestScripts and then call PlayerState.updateAll directly, so
 * that each update can be counted. All tests share static game state, so each one sets up what it
 * reads before it asserts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class CinematicsTest {

	/**
	 * Runs once for the class; Emulator.start boots the game only while GloftICEA.game is still
	 * null, so test classes in the same JVM share one running game.
	 */
	@BeforeClass
	public static void start() throws InterruptedException {
		Emulator.start();
	}

	/**
	 * The id is looked up again on each call, so the result always reflects the current playing
	 * flag.
	 */
	private static boolean playing(int id) {
		return PlayerState.findById(id).isPlaying();
	}

	@Test
	public void aLevelsStartPlaysTheIntroWhichSkipsChainsAndRestarts() {
		Emulator.game.initialize();
		Emulator.startLevel();
		// Right after the fade a scene is set and the controls are locked; the loop below expects
		// the end of cinematic 1 to undo both.
		assertTrue(GameCanvas.scene >= 0);
		assertTrue(PlayerState.isLocked());
		int camera = ActorManager.cameraX;
		boolean gateOpened = false;
		int farthest = camera;
		// Steps one frame at a time until cinematic 1 stops, recording whether the gate was ever
		// open and the farthest camera x; the gate must open during the intro and be shut at its
		// end, and the camera must have reached 184.
		while (playing(1)) {
			Emulator.frames(1);
			gateOpened |= ActorManager.isGateOpen();
			farthest = Math.max(farthest, ActorManager.cameraX);
		}
		assertTrue(gateOpened);
		assertFalse(ActorManager.isGateOpen());
		assertEquals(184, farthest);
		// At the end the hero stands at x 80, the scene is cleared to -1, and cinematic 2 has been
		// chained.
		assertEquals(80, ActorManager.player.posX);
		assertEquals(-1, GameCanvas.scene);
		assertTrue(playing(2));

		// restart from the pause menu: the intro plays again from its start
		Emulator.tap(20, 20);
		// After the pause tap at (20, 20), the third of four items leads to state 22, and (140,
		// 145) is where ScreensTest's quit dialog answers yes; the restart then waits out the fade
		// plus two frames.
		Emulator.tap(200, Emulator.itemY(2, 4));
		assertEquals(22, GameCanvas.currentState);
		Emulator.tap(140, 145);
		Emulator.frames(GameCanvas.FADE_FRAMES + 2);
		assertTrue(playing(1));
		assertFalse(playing(2));
		// The hero is back at x 40, and the cinematic 2 chained earlier has stopped.
		assertEquals(40, ActorManager.player.posX);

		// the skip runs it to its end at once, without its events or its chain
		Emulator.key(-7);
		// One press of -7 ends cinematic 1 at once: the hero jumps to its end position 80, but the
		// gate stays shut and cinematic 2 does not start.
		assertFalse(playing(1));
		assertEquals(80, ActorManager.player.posX);
		assertFalse(ActorManager.isGateOpen());
		assertFalse(playing(2));
		assertEquals(-1, GameCanvas.scene);
	}

	/**
	 * The actor with id 7 that the test scripts move; loadTestScripts sets it.
	 */
	private static ActorManager actor;

	/**
	 * Enters state 29, loads the test scripts and rebuilds the actor list from nothing, so only
	 * the camera actor and actor 7 exist; actor 7 gets a two-frame 10x10 GameSprite, and switches
	 * and delayTimer are zeroed so each test reads only what its own script sets.
	 */
	private static void loadTestScripts() throws IOException {
		Emulator.enter(29);
		PlayerState.load(GameCanvas.readScript("/test-cinematics.txt"));
		ActorManager.actors.removeAllElements();
		ActorManager.cameraActor = ActorManager.spawnActor(ActorManager.CAMERA, 0, 0);
		actor = ActorManager.spawnActor(0, 0, 0);
		actor.id = 7;
		actor.sprite = new GameSprite(2, 10, 10);
		GameCanvas.switches = 0;
		GameCanvas.delayTimer = 0;
	}

	@Test
	public void theLoadLayoutFollowsTheOperandSizes() throws IOException {
		// Reads the operand size of each op from 100 to 115, with -1 for ops that have no size;
		// script 13 is then played for ten updates and must leave switches at 0xc0, bits 6 and 7.
		int[] sizes = new int[16];
		for (int op = 100; op < 116; op++) {
			sizes[op - 100] = PlayerState.lookupSize(op);
		}
		assertArrayEquals(new int[] {-1, -1, 4, 2, 5, 6, 8, 22, -1, -1, -1, -1, 10, -1, -1, 4}, sizes);
		loadTestScripts();
		ActorManager.player = actor;
		PlayerState.play(13, 0);
		for (int i = 0; i < 10; i++) {
			PlayerState.updateAll();
		}
		assertEquals(0xc0, GameCanvas.switches);
	}

	@Test
	public void keyframesLandExactlyAndAFinishChainsTheNext() throws IOException {
		loadTestScripts();
		PlayerState.play(10, 0);
		// Cinematic 10 with flags 0 moves actor 7 from x 0 to 100 in steps of exactly 25, one step
		// per update, and sets y to 50.
		int[] x = new int[5];
		for (int i = 0; i < 5; i++) {
			PlayerState.updateAll();
			x[i] = actor.posX;
		}
		assertArrayEquals(new int[] {0, 25, 50, 75, 100}, x);
		assertEquals(50, actor.posY);
		// Two more updates set switch value 8 while cinematic 11 is still idle.
		PlayerState.updateAll();
		PlayerState.updateAll();
		assertEquals(8, GameCanvas.switches);
		assertFalse(playing(11));
		// 10 finishes, and 11, after it in the list, starts and steps in the same update
		PlayerState.updateAll();
		// The third update ends 10; 11 comes after it in the list, so it starts and runs in that
		// same update, adding 16 for a total of 24.
		assertTrue(playing(11));
		assertEquals(8 | 16, GameCanvas.switches);
	}

	@Test
	public void theSkipRunsASkippablePartToItsEndWithoutEventsOrChain() throws IOException {
		loadTestScripts();
		// Played with flag 2, cinematic 10 reaches a pause on its first update.
		PlayerState.play(10, 2);
		PlayerState.updateAll();
		assertTrue(PlayerState.isAnyPaused());
		// The skip key is held for one frame and released, and a single update then finishes 10: x
		// lands on 100 but switches stay 0, and the next update shows that 11 was not chained.
		Emulator.game.keyPressed(-7);
		Emulator.frames(1);
		Emulator.game.keyReleased(-7);
		PlayerState.updateAll();
		assertFalse(playing(10));
		assertEquals(100, actor.posX);
		assertEquals(0, GameCanvas.switches);
		PlayerState.updateAll();
		assertFalse(playing(11));
	}

	@Test
	public void aFinishedCinematicRefusesToStartUnlessFlag8ResetIt() throws IOException {
		loadTestScripts();
		// Flags 8 | 2 start cinematic 12, which sets scene 5; four updates run it out, leaving
		// switches at 32 and scene at -1.
		PlayerState.play(12, 8 | 2);
		assertEquals(5, GameCanvas.scene);
		for (int i = 0; i < 4; i++) {
			PlayerState.updateAll();
		}
		assertEquals(32, GameCanvas.switches);
		assertEquals(-1, GameCanvas.scene);
		// a skip runs it to its end once, though the reset takes its finished flag away again
		PlayerState.play(12, 8 | 2);
		// A second start with flag 8 plays 12 again even though it has finished, and the skip ends
		// it within one update.
		Emulator.game.keyPressed(-7);
		Emulator.frames(1);
		Emulator.game.keyReleased(-7);
		PlayerState.updateAll();
		assertFalse(playing(12));
		// Flags 0 start it once more here; only after these four updates end it normally is a
		// start with flags 0 refused.
		PlayerState.play(12, 0);
		assertTrue(playing(12));
		for (int i = 0; i < 4; i++) {
			PlayerState.updateAll();
		}
		assertFalse(playing(12));
		PlayerState.play(12, 0);
		assertFalse(playing(12));
	}
}
