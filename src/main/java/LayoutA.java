interface LayoutA {
	static final int layoutAA5 = 202 + GameConfig.cfgBd;
	static final int layoutAB = 23 + GameConfig.cfgBe;
	/**
	 * Subtraction binds tighter than the shift, so this centres a block of width layoutAA5. With a
	 * 432-wide screen: (432 - 202) >> 1 = 115.
	 */
	static final int layoutAC = GameCanvas.screenWidth - LayoutA.layoutAA5 >> 1;
	static final int layoutAEt = GameConfig.cfgAJ;
}
