/**
 * Every constant here is fixed the first time the interface is used, so GloftICEA.platformCode (12
 * or 13) must be set before that.
 */
interface TimingConfig {
	static final int timingN = defaultN();
	static final int timingO = defaultO();
	static final int timingP = TimingConfig.timingN >> 1;
	static final int timingQ = TimingConfig.timingO >> 1;
	static final boolean timingAV = GameConfig.cfgF3;
	static final int timingEw = GloftICEA.platformCode;
	static final int timingEx = GloftICEA.platformCode;
	/**
	 * Frame time in ms. At 13 fps it is 1000 / 13 = 76, and at 12 fps it is 83.
	 */
	static final int timingEy = 1000 / TimingConfig.timingEx;
	static final int timingEz = 1000 / GloftICEA.platformCode;
	/**
	 * 1.5 × frame time: 76 + 38 = 114 ms at 13 fps.
	 */
	static final int timingEA = TimingConfig.timingEy + (TimingConfig.timingEy >> 1);
	/**
	 * About 5/8 of a frame: 76 - 19 - 9 = 48 ms at 13 fps.
	 */
	static final int timingEB = TimingConfig.timingEy - (TimingConfig.timingEy >> 2) - (TimingConfig.timingEy >> 3);

	/**
	 * Reference width and height of 432 × 240, whose halves are timingP and timingQ.
	 */
	static int defaultN() {
		return 432;
	}

	static int defaultO() {
		return 240;
	}
}
