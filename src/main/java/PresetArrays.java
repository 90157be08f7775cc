/**
 * Holds preset int tables as interface constants: five stage ids, then sixteen-entry tables paired
 * by index. stageWidthsAlt differs from stageWidths only at indexes 6 and 11, and every
 * stageScales entry is 100.
 */
interface PresetArrays {
	static final int[] stageIds = new int[] {3, 7, 19, 29, 38};
	static final int[] stageWidths = new int[] {200, 170, 190, 200, 550, 500, 230, 200, 9, 380, 180, 385, 450, 250, 100, 100};
	static final int[] stageWidthsAlt = new int[] {200, 170, 190, 200, 550, 500, 280, 200, 9, 380, 180, 425, 450, 250, 100, 100};
	static final int[] stageHeights = new int[] {180, 180, 300, 240, 300, 420, 450, 150, 150, 150, 80, 90, 90, 90, 0, 0};
	static final int[] stageHeightsAlt = new int[] {120, 135, 255, 180, 210, 345, 375, 105, 75, 240, 110, 150, 150, 165, 0, 0};
	static final int[] stageScales = new int[] {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
}
