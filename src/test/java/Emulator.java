import org.microemu.app.Headless;

/**
 * Starts GloftICEA in MicroEmulator inside the test's JVM, as the host does, then pauses its loop
 * so that the test runs the frames itself through GameCanvas.frame.
 */
class Emulator {
	static GameCanvas game;

	static GameCanvas start() throws InterruptedException {
		// The host starts only once per JVM, and later test classes reuse its running game.
		if (GloftICEA.game == null) {
			Headless.main(new String[] {"--usesystemclassloader", "GloftICEA", "--propertiesjad", "GloftICEA.jad"});
		}
		game = GloftICEA.game;
		// Stops the game's own loop so that only the test drives frames. The sleep lets the loop
		// thread see the pause first.
		game.pause();
		Thread.sleep(200);
		return game;
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.frame();
		}
	}

	static void press(int x, int y) {
		TouchInput.instance.onPress(x, y);
		frames(1);
	}

	static void release(int x, int y) {
		TouchInput.instance.onRelease(x, y);
		frames(1);
	}

	/**
	 * A tap, and the frames a menu's delayed click takes to fire and act.
	 */
	static void tap(int x, int y) {
		press(x, y);
		release(x, y);
		// Four frames let a menu's delayed click fire and its action run.
		frames(4);
	}

	static void key(int keyCode) {
		game.keyPressed(keyCode);
		frames(1);
		game.keyReleased(keyCode);
		frames(2);
	}

	static void enter(int state) {
		// Clears a dialog left open by an earlier test, which would otherwise take the input.
		GameCanvas.menuFlag = false;
		GameCanvas.changeState(state);
		frames(2);
	}

	/**
	 * The middle of item i of a menu of count items.
	 */
	static int itemY(int i, int count) {
		// Items share the height between the top 20 pixels and the soft key bar. With a 240-high
		// screen, a 20-high bar and 4 items, each is 49 high and item 0 centres at 44.
		int height = (GameCanvas.screenHeight - ScreenConfig.softKeyHeight - 24) / count;
		return 20 + i * height + height / 2;
	}

	/**
	 * Starts a level from list 20 and runs the fade into play.
	 */
	static void startLevel() {
		enter(20);
		tap(200, itemY(0, 6));
		frames(GameCanvas.FADE_FRAMES + 2);
	}

	/**
	 * Starts a level and skips its intro, so the controls are free.
	 */
	static void startLevelSkippingIntro() {
		startLevel();
		key(-7);
	}
}
