/**
 * The halves use >> 1, which rounds down: 20 gives 10, and an odd 21 would also give 10.
 */
interface HalfSizeConfig {
	static final int halfSizeCu = GameConfig.cfgC;
	static final int halfSizeCv = GameConfig.cfgD;
	static final int halfSizeCw = HalfSizeConfig.halfSizeCu >> 1;
	static final int halfSizeCx = HalfSizeConfig.halfSizeCv >> 1;
}
