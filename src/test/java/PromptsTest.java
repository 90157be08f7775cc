import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PromptsTest {

	@BeforeClass
	public static void start() throws InterruptedException {
		Emulator.start();
	}

	private static ActorManager widget() {
		return ActorManager.player.getChild();
	}

	/**
	 * Taps the popup that the touch layout has set up by now; the click fires on the release.
	 */
	private static void tapPopup() {
		Emulator.frames(2);
		// Five pixels inside the popup icon, so the press lands on it.
		Emulator.press(TouchInput.iconPopUpX + 5, TouchInput.iconPopUpY + 5);
		Emulator.release(TouchInput.iconPopUpX + 5, TouchInput.iconPopUpY + 5);
	}

	@Test(timeout = 20000)
	public void theLevelsPromptsWaitForTheirKeysAndChainTheirCinematics() {
		Emulator.startLevelSkippingIntro();
		// key 5 held before the wait-for-key prompt comes shows its pressed frame
		Emulator.game.keyPressed(53);
		// Waits for the level's script to bring up the prompt, however many frames that takes.
		while (PlayerState.activeTrack < 0) {
			Emulator.frames(1);
		}
		Emulator.frames(1);
		// The key held before the prompt came shows at once on the widget as the pressed frame, 1.
		assertEquals(5, GameCanvas.iconKey);
		assertTrue(GameCanvas.popupShown);
		assertEquals(5, widget().stats[2]);
		assertEquals(1, widget().getAnimFrame());
		Emulator.game.keyReleased(53);
		Emulator.frames(1);
		assertEquals(0, widget().getAnimFrame());
		tapPopup();
		assertEquals(-1, PlayerState.activeTrack);

		// then a random digit, answered on its popup
		Emulator.frames(2);
		int digit = PlayerState.iconKey;
		assertTrue(digit >= 1 && digit <= 9);
		assertEquals(digit, widget().stats[2]);
		tapPopup();
		assertEquals(0, PlayerState.iconKey);
		assertTrue(ActorManager.isGateOpen());
		assertTrue(PlayerState.findById(130).isPlaying());

		// three presses of 2, counted down on the widget over the hero
		Emulator.frames(8);
		// stats[1] counts the presses still needed.
		assertEquals(3, widget().stats[1]);
		// The widget sits at least 40 pixels above the top of the hero's collision box.
		assertTrue(widget().posY + 40 <= ActorManager.player.getCollisionBox()[1]);
		Emulator.key(50);
		Emulator.key(50);
		assertEquals(1, widget().stats[1]);
		// the last press comes in the frame after a walk off the path's end asked to end the level
		GameCanvas.pendingEnd = true;
		Emulator.key(50);
		assertNull(widget());
		assertTrue(GameCanvas.hasKeyA);
	}

	private static PlayerState owner;

	private static int slotOf(int id) {
		for (int i = 0; i < 20; i++) {
			// Column 0 of each of the 20 rows holds the slot's id.
			if (PlayerState.slots[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	private static void newSlots() {
		Emulator.startLevelSkippingIntro();
		PlayerState.clearSlots();
		owner = PlayerState.findById(1);
	}

	@Test
	public void aSlotTakesTheFirstFreeRowDrawsKind0And11AndCapsItsCount() {
		newSlots();
		for (int i = 0; i < 30; i++) {
			PlayerState.clearSlots();
			// Kinds 0 and 11 draw a random digit from 1 to 9, so alternate them over many draws.
			PlayerState.addSlot(40, 0, i % 2 == 0 ? 0 : 11, 100, 0, 20, 0, 1);
			int kind = PlayerState.slots[0][2];
			assertTrue(kind >= 1 && kind <= 9);
		}
		// The count of 20 is capped at maxValue.
		assertEquals(ScreenConfig.maxValue, PlayerState.slots[0][5]);
		PlayerState.addSlot(41, 0, 3, 100, 0, 1, 0, 2);
		assertEquals(1, slotOf(41));
		// Frees owner 1's slots only. Row 0 is freed and 42 takes it, while 41, with owner 2,
		// keeps row 1.
		owner.releaseSlots(1, false);
		PlayerState.addSlot(42, 0, 3, 100, 0, 1, 0, 1);
		assertEquals(0, slotOf(42));
		assertEquals(1, slotOf(41));
	}

	@Test
	public void anAnsweredSlotIsReleasedAndAnExpiredOneOnlyCancelsItsWidget() {
		newSlots();
		// a press of 4 before the prompt shows, as walking with the keys makes, does not answer it
		ActorManager.setFlags(1 << 4);
		PlayerState.addSlot(50, 0, 4, 3, 0, 1, 0, 1);
		owner.updateSlots(1);
		assertEquals(4, widget().stats[2]);
		ActorManager.setFlags(1 << 4);
		ActorManager.frameCounter++;
		owner.updateSlots(1);
		assertNull(widget());
		assertEquals(-1, slotOf(50));

		PlayerState.addSlot(51, 0, 4, 3, 0, 1, 0, 1);
		owner.updateSlots(1);
		assertTrue(widget() != null);
		// After its 3 frames the slot expires: the widget goes and the flag is cleared, but row 0
		// is kept.
		ActorManager.frameCounter += 3;
		owner.updateSlots(1);
		assertNull(widget());
		assertEquals(0, slotOf(51));
		assertFalse(ActorManager.hasFlag(1 << 4));
	}
}
