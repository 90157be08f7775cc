/*
 * Runs the MIDlet through MicroEmulator's Headless host and reads ActorManager.frameCounter to
 * tell whether the game loop runs across start, pause, restart and destroy. It polls up to 50
 * times at 100 ms for state 7 to give way to 29, then checks that pauseApp stops frames and that
 * startApp resumes them with the same GameCanvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class GameStartTest {

	/**
	 * Counts the frames the game's own thread runs during a real sleep; 0 means the loop is
	 * stopped.
	 */
	private static int framesAfter(int millis) throws InterruptedException {
		int before = ActorManager.frameCounter;
		Thread.sleep(millis);
		return ActorManager.frameCounter - before;
	}

	@Test
	public void theHostStartsPausesResumesAndEndsTheLoop() throws InterruptedException {
		Headless.main(new String[] {"--usesystemclassloader", "GloftICEA", "--propertiesjad", "GloftICEA.jad"});
		assertEquals(13, GloftICEA.platformCode);
		assertTrue(framesAfter(500) > 3);
		for (int i = 0; i < 50 && GameCanvas.currentState == 7; i++) {
			Thread.sleep(100);
		}
		assertEquals(29, GameCanvas.currentState);
		assertEquals(7, GameCanvas.prevState);

		GameCanvas game = GloftICEA.game;
		GloftICEA.instance.pauseApp();
		Thread.sleep(200);
		assertEquals(0, framesAfter(400));
		// a device that does not define the platform gets the other code
		System.clearProperty("microedition.platform");
		// With microedition.platform cleared, startApp still yields platform code 13 and keeps the
		// same game object.
		GloftICEA.instance.startApp();
		assertEquals(13, GloftICEA.platformCode);
		assertSame(game, GloftICEA.game);
		assertTrue(framesAfter(400) > 2);

		// After destroyApp, no frames are counted over 400 ms.
		GloftICEA.instance.destroyApp(true);
		Thread.sleep(200);
		assertEquals(0, framesAfter(400));
	}
}
