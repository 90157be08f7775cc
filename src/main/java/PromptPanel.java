/**
 * The prompt panel: it remembers which digit keys are held down, so that an actor waiting on the
 * prompt of a digit can show its pressed frame while that key is down.
 */
class PromptPanel {
	private int heldDigits;

	/**
	 * The digit is a bit index. Java masks int shift counts to five bits, so only 0 to 31 are
	 * distinct.
	 */
	void setHeld(int digit, boolean held) {
		if (held) {
			heldDigits |= 1 << digit;
		} else {
			heldDigits &= ~(1 << digit);
		}
	}

	/**
	 * True while the digit key of prompt track is held.
	 */
	boolean isActive(int track) {
		// Reads the same bit that setHeld wrote for that digit.
		return (heldDigits & 1 << track) != 0;
	}
}
