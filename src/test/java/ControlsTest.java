/*
 * Checks the touch controls of play: the pause icon, the pad that maps touch points to digit keys,
 * the action areas each hero gets, and the lock that blocks areas during an intro. Areas are read
 * straight from TouchInput.areaData, five ints per area with the key code last. They are pressed
 * either through Emulator taps or by calling processDown and updateButtons directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ControlsTest {
	private static TouchInput touch;

	@BeforeClass
	public static void start() throws InterruptedException {
		Emulator.start();
		touch = TouchInput.instance;
	}

	/**
	 * Collects the fifth int of each area's record, its key code, in area order.
	 */
	private static int[] areaKeys() {
		int[] keys = new int[touch.areaCount];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = touch.areaData[i * 5 + 4];
		}
		return keys;
	}

	@Test
	public void thePauseIconPausesAndThePadWalksTheHero() {
		// The intro is skipped so the pad is not locked; the pause tap gives state 10, and the
		// first of four items returns to state 14.
		Emulator.startLevelSkippingIntro();
		Emulator.tap(20, 20);
		assertEquals(10, GameCanvas.currentState);
		Emulator.tap(200, Emulator.itemY(0, 4));
		assertEquals(14, GameCanvas.currentState);
		int x = ActorManager.player.posX;
		// A press 40 px right of the pad centre holds game key 12; a drag to 2 px from the centre
		// lets the key go, and a drag back holds it again without a new press.
		Emulator.press(TouchInput.baseX + 40, TouchInput.baseY);
		assertTrue(GameCanvas.isKeyHeld(12));
		// into the dead zone and back out into the same sector
		TouchInput.instance.onDrag(TouchInput.baseX + 2, TouchInput.baseY);
		Emulator.frames(1);
		assertFalse(GameCanvas.isKeyHeld(12));
		TouchInput.instance.onDrag(TouchInput.baseX + 40, TouchInput.baseY);
		Emulator.frames(1);
		assertTrue(GameCanvas.isKeyHeld(12));
		Emulator.frames(5);
		// Five frames with the key held move the hero right.
		assertTrue(ActorManager.player.posX > x);
		Emulator.release(TouchInput.baseX + 40, TouchInput.baseY);
		assertFalse(GameCanvas.isKeyHeld(12));
	}

	@Test
	public void eachHeroOfTheHeroSelectGetsItsButtons() {
		// Expected key codes for six heroes in select order; each pass starts a level, reads the
		// areas, then returns to state 26 and taps the right arrow at (377, 130). Afterwards the
		// first of state 6's five items gives a layout of 3 + 9 = 12 areas.
		int[][] keys = {{-6, 53, 50}, {-6}, {-6, 53, 56}, {-6}, {-6, 53, 48}, {-6, 48}};
		Emulator.enter(26);
		for (int hero = 0; hero < keys.length; hero++) {
			Emulator.startLevelSkippingIntro();
			assertArrayEquals(keys[hero], areaKeys());
			Emulator.enter(26);
			Emulator.tap(377, 130);
		}
		Emulator.enter(6);
		Emulator.tap(200, Emulator.itemY(0, 5));
		Emulator.startLevelSkippingIntro();
		assertEquals(3 + 9, touch.areaCount);
	}

	@Test
	public void theActionOfHeroes0And18ChoosesItsKeyFromChargeBonusAndItems() {
		Emulator.startLevelSkippingIntro();
		ActorManager hero = ActorManager.player;
		// For each flag state the key of area 2, at areaData[14] (2 * 5 + 4), becomes 49 when
		// charged, 51 with the bonus and 48 with neither, and that key is also held as its game
		// key.
		int[] flags = {ActorManager.CHARGED, ActorManager.BONUS, 0};
		int[] expected = {49, 51, 48};
		for (int i = 0; i < flags.length; i++) {
			hero.removeCapFlag(ActorManager.CHARGED | ActorManager.BONUS);
			hero.addCapFlag(flags[i]);
			touch.processDown(2);
			assertEquals(expected[i], touch.areaData[14]);
			assertTrue(GameCanvas.isKeyHeld(GameCanvas.gameKey(expected[i])));
			GameCanvas.resetInput();
		}
		// With hasKeyA set, an area key of 50 is kept rather than chosen again; the flag is
		// cleared afterwards for later tests.
		GameCanvas.hasKeyA = true;
		touch.areaData[14] = 50;
		touch.processDown(2);
		assertEquals(50, touch.areaData[14]);
		GameCanvas.hasKeyA = false;
	}

	@Test
	public void whileTheControlsAreLockedOnlyThePauseAreaChangesPressStatus() {
		// Without the skip the intro keeps the controls locked; pressStatus is set to -1 so a
		// change shows. Area 1 leaves it unchanged, while area 0 sets it to 0.
		Emulator.startLevel();
		assertTrue(PlayerState.isLocked());
		GameCanvas.pressStatus = -1;
		touch.processDown(1);
		assertEquals(-1, GameCanvas.pressStatus);
		touch.processDown(0);
		assertEquals(0, GameCanvas.pressStatus);
	}

	/**
	 * Feeds in a point relative to the pad centre and returns the key code the pad picks, or -9999
	 * for none.
	 */
	private static int sectorAt(int dx, int dy) {
		touch.updateButtons(TouchInput.baseX + dx, TouchInput.baseY + dy);
		return touch.keyCodeCheck();
	}

	@Test
	public void thePadSplitsEachQuadrantIntoSectorsAroundADeadZone() {
		Emulator.startLevelSkippingIntro();
		// With sector off, the points give 54, 57, 56, 49 and 50, and (5, -5) gives -9999. With
		// sector on, (40, 30) gives 54 and (20, 40) gives 56. Sector is switched off again
		// afterwards.
		TouchInput.sector = false;
		assertEquals(54, sectorAt(40, 0));
		assertEquals(57, sectorAt(40, 40));
		assertEquals(56, sectorAt(0, 40));
		assertEquals(49, sectorAt(-40, -40));
		assertEquals(50, sectorAt(5, -40));
		assertEquals(-9999, sectorAt(5, -5));
		TouchInput.sector = true;
		assertEquals(54, sectorAt(40, 30));
		assertEquals(56, sectorAt(20, 40));
		TouchInput.sector = false;
	}
}
