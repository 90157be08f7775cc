/**
 * Operand byte counts of the script opcodes 100 to 115, indexed by opcode - 100. An entry of -1
 * marks an opcode that PlayerState.step does not know, which load asserts on.
 */
interface CommandTable {
	/**
	 * Index k holds opcode 100 + k; for example, index 15 is opcode 115, with 4 bytes.
	 */
	static final int[] operandSizes = new int[] {-1, -1, 4, 2, 5, 6, 8, 22, -1, -1, -1, -1, 10, -1, -1, 4};
}
