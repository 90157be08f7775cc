/**
 * Mutable screen placement values in pixels. Many are paired x/y positions, and the negative ones
 * are offsets.
 */
class ScreenConfig {
	
	static int screenA = 50;
	static int screenB = 50;
	static int screenC = 75;
	static int screenD = -10;
	static int screenE = -10;
	static int screenF = 108;
	static int screenG = 406;
	static int screenH = 22;
	static int screenI = 322;
	static int screenJ = 200;
	static int screenK = 392;
	static int screenL = 392;
	static int screenM = 160;
	static int screenN = 9;
	
	/**
	 * Kept as bytes, so any new value has to stay within -128..127.
	 */
	static byte screenA2 = 3;
	static byte screenB2 = 3;
	
	static int screenO = 100;
	static int screenP = 122;
	static int screenQ = 200;
	static int screenR = 30;
	static int screenS = -20;
	static int screenT = 40;
	static int screenU = 172;
	static int screenV = 25;
	static int screenW = 50;
	static int screenX = 12;
	static int screenY = 330;
	static int screenZ = 30;
	static int screenUA = 35;
	static int screenUB = 216;
	static int screenUC = 220;
	static int screenUD = 108;

	static int screenUE = 60;
	static int screenUF = 324;
	static int screenUG = 45;
	static int screenUH = 108;
	static int screenUI = 145;
	static int screenUJ = 304;
	static int screenUK = 135;
	static int screenUL = 97;
	static int screenUM = 118;
	static int screenUN = 90;
	static int screenUO = 314;
	static int screenUP = 90;
	static int screenUQ = 216;
	static int screenUR = 180;
	static int screenUS = 120;
	static int screenUT = 200;
	static int screenUU = 50;
	static int screenUV = 145;
	static int screenUW = 80;
	static int screenUX = 100;
	static int screenUY = 325;
	static int screenUZ = 75;
	static int screenAa = 35;
	static int screenAb = 35;
	static int screenAc = 0;
	static int screenAd = 0;
	static int screenAe = 0;
	static int screenAf = 0;
	static int screenAg = 0;

	/**
	 * Places on the 432 x 240 screen of the touch layouts. The soft keys sit in the bottom corners.
	 */
	static int softKeyWidth = 60;
	static int softKeyHeight = 30;
	static int pauseIconX = 4;
	static int pauseIconY = 4;
	static int abilityIconX = 320;
	static int abilityIconY = 140;
	static int actionIconX = 376;
	static int actionIconY = 140;
	static int boardX = 66;
	static int boardY = 40;
	static int boardWidth = 300;
	static int boardHeight = 150;
	static int gridX = 66;
	static int gridY = 30;
	static int gridCellWidth = 90;
	static int gridCellHeight = 80;
	static int gridSpacing = 15;
	/**
	 * The directional pad: its half size, the border around it and the dead zone at its centre.
	 * padSlope is tan 22.5 degrees x 256, which splits each quadrant into three sectors; its
	 * square >> 8 has to stay within 1..255.
	 */
	static int padRadius = 50;
	static int padMargin = 10;
	static int padDeadZone = 10;
	static int padSlope = 106;
	/**
	 * The most presses a prompt can ask for.
	 */
	static int maxValue = 9;

}
