/**
 * Holds a fixed int table as a shared interface constant.
 */
interface FlagTable {
	static final int[] flagValues = new int[] {0, 0, 1, 2, 6, 0, 0, 2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 0, 2, 0, 2, 0, 1, 0, 4, 0, 4, 0, 0, 1, 3, 0, 1, 0, 0, 2};
}
