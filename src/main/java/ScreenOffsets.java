/**
 * Offsets of the hero select's two arrow regions from their place at the screen's sides.
 */
interface ScreenOffsets {
	/**
	 * The x offsets have opposite signs, so both arrows move 10 pixels inward from their sides.
	 */
	static final int leftArrowOffsetX = 10;
	static final int leftArrowOffsetY = 0;
	static final int rightArrowOffsetX = -10;
	static final int rightArrowOffsetY = 0;
	static final int arrowHeightOffset = 30;
}
