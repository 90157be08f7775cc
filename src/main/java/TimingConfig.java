/**
 * Fixes the reference screen size, its halves and frame timings once, from GloftICEA.platformCode
 * as it stands when the interface is first initialised.
 */
interface TimingConfig {
	static final int screenWidth = defaultWidth();
	static final int screenHeight = defaultHeight();
	static final int halfWidth = TimingConfig.screenWidth >> 1;
	static final int halfHeight = TimingConfig.screenHeight >> 1;
	static final boolean timingAV = GameConfig.cfgF3;
	static final int timingEw = GloftICEA.platformCode;
	static final int frameRate = GloftICEA.platformCode;
	/**
	 * 1000 / 13 = 76, or 83 with code 12. A code of 0 would throw, so startApp must set it before
	 * this interface initialises.
	 */
	static final int frameTime = 1000 / TimingConfig.frameRate;
	static final int timingEz = 1000 / GloftICEA.platformCode;
	/**
	 * One and a half frames: 76 + 38 = 114.
	 */
	static final int timingEA = TimingConfig.frameTime + (TimingConfig.frameTime >> 1);
	/**
	 * About five eighths of a frame: 76 - 19 - 9 = 48.
	 */
	static final int timingEB = TimingConfig.frameTime - (TimingConfig.frameTime >> 2) - (TimingConfig.frameTime >> 3);

	/**
	 * Reference width and height of 432 × 240, whose halves are halfWidth and halfHeight.
	 */
	static int defaultWidth() {
		return 432;
	}

	static int defaultHeight() {
		return 240;
	}
}
