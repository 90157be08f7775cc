/**
 * Fixes two offsets, 10 + cfgZ and 2 + cfgDg, at initialisation.
 */
interface GameConstantsA {
	static final int offsetA = 10 + GameConfig.cfgZ;
	static final int offsetB = 2 + GameConfig.cfgDg;
}
