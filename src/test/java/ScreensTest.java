/*
 * Walks the menu screens through taps and keys on the emulated game and checks the state reached,
 * the touch areas laid out and the scroll and option values. Some tests call TouchInput's onPress,
 * onRelease and updateTouchFrame directly instead of Emulator.tap, so the update on which a region
 * fires can be counted. From the loading state 7, taps reach 29, 27, 15 and then 8 in turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest {
	private static TouchInput touch;

	@BeforeClass
	public static void start() throws InterruptedException {
		Emulator.start();
		touch = TouchInput.instance;
	}

	@Test
	public void fromTheStartTapsReachTheMainMenuAndBack() {
		// The loading state runs LOADING_FRAMES plus two frames before it gives way to 29.
		Emulator.enter(7);
		Emulator.frames(GameCanvas.LOADING_FRAMES + 2);
		assertEquals(29, GameCanvas.currentState);
		Emulator.tap(200, 100);
		assertEquals(27, GameCanvas.currentState);
		Emulator.tap(200, 100);
		assertEquals(15, GameCanvas.currentState);
		// after 27 the left soft key goes on
		Emulator.tap(20, 225);
		// (20, 225) is the left soft key's corner; the first of nine items leads to 26, and (410,
		// 225) leads back to 8.
		assertEquals(8, GameCanvas.currentState);
		Emulator.tap(200, Emulator.itemY(0, 9));
		assertEquals(26, GameCanvas.currentState);
		Emulator.tap(410, 225);
		assertEquals(8, GameCanvas.currentState);
	}

	@Test
	public void theQuitDialogClosesOnNoAndEndsTheMidletOnYes() {
		Emulator.enter(8);
		// On 8, key -7 opens a dialog with two areas: (290, 145) closes it and keeps state 8,
		// while (140, 145) sets gameState to -1, which is then put back to 0 for later tests.
		Emulator.key(-7);
		assertTrue(GameCanvas.menuFlag);
		assertEquals(2, touch.areaCount);
		Emulator.tap(290, 145);
		assertFalse(GameCanvas.menuFlag);
		assertEquals(8, GameCanvas.currentState);
		Emulator.key(-7);
		Emulator.tap(140, 145);
		assertEquals(-1, Emulator.game.gameState);
		Emulator.game.gameState = 0;
	}

	@Test
	public void listsAndTheGridStartALevel() {
		Emulator.enter(28);
		// On 28, item 5 of twelve leads to 11.
		Emulator.tap(200, Emulator.itemY(5, 12));
		assertEquals(11, GameCanvas.currentState);
		// Each of 20, 28 and 9 starts a level from item 1 of six, or from (100, 60) on 9's grid: a
		// fade with fadeMode 1 heads for 14, and after FADE_FRAMES the state is 14 with a player
		// spawned, where it had been set to null before.
		int[] starters = {20, 28, 9};
		for (int i = 0; i < starters.length; i++) {
			ActorManager.player = null;
			Emulator.enter(starters[i]);
			Emulator.tap(starters[i] == 9 ? 100 : 200, starters[i] == 9 ? 60 : Emulator.itemY(1, 6));
			assertEquals(1, GameCanvas.fadeMode);
			assertEquals(14, GameCanvas.nextState);
			Emulator.frames(GameCanvas.FADE_FRAMES);
			assertEquals(14, GameCanvas.currentState);
			assertFalse(GameCanvas.pendingReset);
			assertTrue(ActorManager.player != null);
		}
	}

	@Test
	public void theHeroSelectsArrowsChangeTheHero() {
		Emulator.enter(26);
		// Three taps of the right arrow give subtype 25, one tap of the left arrow at (50, 130)
		// gives 0, and the level then spawns a player of kind 8.
		for (int i = 0; i < 3; i++) {
			Emulator.tap(377, 130);
		}
		assertEquals(25, GameCanvas.heroSubtype);
		Emulator.tap(50, 130);
		assertEquals(0, GameCanvas.heroSubtype);
		Emulator.startLevel();
		assertEquals(8, ActorManager.player.kind);
	}

	@Test
	public void scrollScreensScroll() {
		Emulator.enter(12);
		// On 12 a tap low on the screen scrolls to 8 and one near the top back to 0; on 15 a held
		// press reaches 40 within its frames, and the value stays after release.
		Emulator.tap(200, 175);
		assertEquals(8, GameCanvas.scrollY);
		Emulator.tap(200, 40);
		assertEquals(0, GameCanvas.scrollY);
		// 15's press regions scroll while they are held
		Emulator.enter(15);
		Emulator.press(100, 100);
		Emulator.frames(4);
		assertEquals(40, GameCanvas.scrollY);
		Emulator.release(100, 100);
		Emulator.frames(4);
		assertEquals(40, GameCanvas.scrollY);
	}

	@Test
	public void optionRowsAndArrowsChangeTheirValuesAndAClickLocksTheScreen() {
		// the first frame of 6 still holds the main menu's nine areas
		Emulator.enter(8);
		Emulator.press(200, Emulator.itemY(4, 9));
		Emulator.release(200, Emulator.itemY(4, 9));
		// The click on item 4 of nine reaches state 6 within eight frames; a paint into a 432x240
		// image and two frames follow before the first of five rows is clicked.
		for (int i = 0; i < 8 && GameCanvas.currentState != 6; i++) {
			Emulator.frames(1);
		}
		assertEquals(6, GameCanvas.currentState);
		assertEquals(9, touch.areaCount);
		Emulator.game.paint(Image.createImage(432, 240).getGraphics());
		Emulator.frames(2);
		Emulator.press(200, Emulator.itemY(0, 5));
		Emulator.release(200, Emulator.itemY(0, 5));
		// The click locks the touch screen to 6 at once; four frames later showKeypad is on, the
		// state is back to 8 and the lock is -1.
		assertEquals(6, TouchInput.lockedScreen);
		Emulator.frames(4);
		assertTrue(GameCanvas.showKeypad);
		assertEquals(8, GameCanvas.currentState);
		assertEquals(-1, TouchInput.lockedScreen);
		// the arrows set the selected row
		Emulator.enter(6);
		// After key -2, the left arrow at (30, 100) turns showKeypad off and the right arrow at
		// (400, 100) turns it on again, staying in state 6.
		Emulator.key(-2);
		Emulator.tap(30, 100);
		assertFalse(GameCanvas.showKeypad);
		Emulator.tap(400, 100);
		assertTrue(GameCanvas.showKeypad);
		assertEquals(6, GameCanvas.currentState);
	}

	@Test
	public void aPressRegionHeldStaysPressedAndIsReleasedOffIt() {
		Emulator.enter(15);
		// A press region on 15 holds game key 14 while the point stays inside it, including after
		// a drag to (120, 110).
		touch.onPress(100, 100);
		touch.updateTouchFrame();
		assertTrue(GameCanvas.isKeyHeld(14));
		touch.onDrag(120, 110);
		touch.updateTouchFrame();
		assertTrue(GameCanvas.isKeyHeld(14));
		// the soft key's region lies above it and takes the point
		touch.onDrag(400, 225);
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(14));
	}

	@Test
	public void clickAndPressRegionsFireOnReleaseAndOnPressAndLetGoOnTheNextUpdate() {
		Emulator.enter(15);
		// Region 11 is added at (200, 20), 40x40, with mode 2. The soft key at (410, 225) holds
		// key 19 only on the update after release. The new region holds 16 on the update after the
		// press and lets go on the next.
		touch.setRegion(11, 200, 20, 40, 40, 2);
		touch.onPress(410, 225);
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(19));
		touch.onRelease(410, 225);
		touch.updateTouchFrame();
		assertTrue(GameCanvas.isKeyHeld(19));
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(19));
		touch.onPress(210, 30);
		touch.updateTouchFrame();
		assertTrue(GameCanvas.isKeyHeld(16));
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(16));
	}

	@Test
	public void anAreaClicksOnlyWhenReleasedInTheAreaItWentDownInAfterItsDelay() {
		Emulator.enter(8);
		// Pressing item 0 selects it, but a release over item 1 leaves no delay running and key 11
		// never held. Released on item 0, key 11 is held only on the fourth update after the
		// release and dropped on the fifth.
		touch.onPress(200, Emulator.itemY(0, 9));
		touch.updateTouchFrame();
		assertEquals(0, GameCanvas.selectedIndex);
		touch.onRelease(200, Emulator.itemY(1, 9));
		touch.updateTouchFrame();
		touch.updateTouchFrame();
		assertFalse(touch.delayActive);
		assertFalse(GameCanvas.isKeyHeld(11));

		touch.onPress(200, Emulator.itemY(0, 9));
		touch.updateTouchFrame();
		touch.onRelease(200, Emulator.itemY(0, 9));
		touch.updateTouchFrame();
		touch.updateTouchFrame();
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(11));
		touch.updateTouchFrame();
		assertTrue(GameCanvas.isKeyHeld(11));
		touch.updateTouchFrame();
		assertFalse(GameCanvas.isKeyHeld(11));
	}

	@Test
	public void theSoftKeysFollowTheirLabels() {
		// During the intro the right soft key reads LABEL_SKIP and region 13 is active.
		// updateSoftKeyLabels returns false while no label has changed, and true once the right
		// label goes to -1, which disables 13. A left label of 0 leaves 12 inactive, and it is
		// reset to -1 afterwards.
		Emulator.startLevel();
		assertEquals(GameCanvas.LABEL_SKIP, GameCanvas.rightSoftKey);
		assertTrue(touch.isRegionActive(13));
		assertFalse(touch.updateSoftKeyLabels());
		GameCanvas.rightSoftKey = -1;
		assertTrue(touch.updateSoftKeyLabels());
		assertFalse(touch.isRegionActive(13));
		GameCanvas.leftSoftKey = 0;
		touch.updateSoftKeyLabels();
		assertFalse(touch.isRegionActive(12));
		assertFalse(touch.isRegionActive(13));
		GameCanvas.leftSoftKey = -1;
	}
}
