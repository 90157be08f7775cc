/**
 * Holds a fixed table of ints as an interface constant, shared by every class that implements or
 * names EventTable.
 */
interface EventTable {
	/**
	 * Only the array reference is final, so a write to an element changes the table for every
	 * reader.
	 */
	static final int[] eventData = new int[] {0, 1, 0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 4, 1, 0, 5, 1, 0, 6, 1, 0, 7, 1, 0, 8, 1, 0, 9, 1, 0, 13, 1, 0, 11, 2, 1, 12, 2, 2, 13, 2, 2, 14, 4, 2, 15, 4, 1, 16, 3, 2, 17, 2, 2, 18, 2, 2, 30, 4, 1, 20, 3, 2, 21, 2, 2, 22, 3, 2, 23, 2, 1, 24, 2, 1, 25, 2, 1, 26, 2, 1, 27, 2, 1, 28, 2, 1, 29, 2, 2, 30, 2, 1, 30, 4, 1, 30, 4, 1, 33, 3, 2, 34, 2, 1, 35, 2, 1, 36, 4, 1, 37, 2, 1, 38, 2, 1, 39, 3, 2, 40, 3, 2, 41, 4, 1, 42, 3, 2};
}
