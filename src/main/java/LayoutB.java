/**
 * Builds screen-relative layout constants from GameCanvas dimensions and GameConfig offsets, once,
 * when the interface is first initialised.
 */
interface LayoutB {
	static final int layoutBD = GameConfig.cfgCT;
	static final int layoutBE = GameConfig.cfgCU;
	static final int layoutBF = 40 + GameConfig.cfgCz;
	static final int layoutBG = GameConfig.cfgCD;
	static final int layoutBEu = GameConfig.cfgCE;
	static final int layoutBEv = GameCanvas.screenWidth - 20;
	static final int layoutBH = GameCanvas.screenHeight - 60;
	static final int layoutBI = GameCanvas.screenHeight - 20 + GameConfig.cfgCC;
	/**
	 * Subtraction binds before the shift, so this is (W - (W - 20)) >> 1 = 10 for any screen width
	 * W.
	 */
	static final int layoutBJ = GameCanvas.screenWidth - LayoutB.layoutBEv >> 1;
	static final int layoutBK = LayoutB.layoutBI - LayoutB.layoutBH;
	/**
	 * Equals layoutBK minus 30, which is 10 + cfgCC, so 10 with the current config.
	 */
	static final int layoutBL = LayoutB.layoutBI - LayoutB.layoutBH - 10 - 20;
	static final int layoutBM = GameCanvas.screenWidth - GameConfig.cfgDi;
	static final int layoutBEC = 200 + GameConfig.cfgDj;
	static final int layoutBED = (GameCanvas.screenHeight >> 1) + GameConfig.cfgDk;
	static final int layoutBEE = 230 + GameConfig.cfgCB;
}
