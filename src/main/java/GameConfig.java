/**
 * Holds tunable integers and flags as mutable static fields, read by the layout, half-size, timing
 * and offset interfaces. Some fields are sums or products of other fields. These, and every
 * interface constant built from a field here, are worked out once during initialisation, so a
 * later write changes only the field itself.
 */
class GameConfig {
	
	static int cfgA = 100;
	static int cfgB = 100;
	/**
	 * HalfSizeConfig reads cfgC, and so do cfgAW, cfgBG and cfgBH below. Each takes a copy at
	 * initialisation, so a later write to cfgC does not reach them.
	 */
	static int cfgC = 20;
	/**
	 * HalfSizeConfig halves this by shift, giving 20 >> 1 = 10.
	 */
	static int cfgD = 20;
	static int cfgE = 0;
	static int cfgF = 1;
	static int cfgG = 1;
	static int cfgH = 1;
	static int cfgI = 1;
	static int cfgJ = 1;
	
	static int cfgK = 1;
	static int cfgL = 1;
	static int cfgM = 1;
	static int cfgN = 1;
	static int cfgO = 1;
	static int cfgP = 1;
	static int cfgQ = 1;
	static int cfgR = 130;
	static int cfgS = 88;
	static int cfgT = 2;
	static int cfgU = 3;
	
	/**
	 * Evaluates to -79.
	 */
	static int cfgV = -37 -42;
	/**
	 * Evaluates to 142.
	 */
	static int cfgW = 71 + 71;
	static int cfgX = -73;
	/**
	 * Added to 10 to form GameConstantsA.offsetA, which stays 10 while this is 0.
	 */
	static int cfgY = 0;
	static int cfgZ = 0;
	static int cfgUA = 160;
	static int cfgUB = -65;
	static int cfgUC = 160;
	static int cfgUD = -35;
	static int cfgUE = 67;
	static int cfgUF = -38;
	static int cfgUG = -73;
	static int cfgUH = 0;
	static int cfgUI = 0;
	static int cfgUJ = 27;
	static int cfgUK = 0;
	static int cfgUL = 0;
	static int cfgUM = 0;
	static int cfgUN = 0;
	static int cfgUO = -15;
	static int cfgUP = 80;
	static int cfgUQ = 15;
	static int cfgUR = 0;
	static int cfgUS = -190;
	static int cfgUT = -65;
	static int cfgUU = -38;
	static int cfgUV = -10;
	static int cfgUW = 165;
	static int cfgUX = 5;
	static int cfgUY = -80;
	static int cfgUZ = -63;
	static int cfgAa = -25;
	static int cfgAb = -65;
	static int cfgAc = 80;
	static int cfgAd = -47;
	static int cfgAe = 0;
	static int cfgAf = 160;
	static int cfgAg = 35;
	static int cfgAh = 15;
	static int cfgAi = 365;
	static int cfgAj = 145;
	static int cfgAk = 20;
	
	static int cfgAl = 210;
	static int cfgAm = 100;
	static int cfgAn = 210;
	static int cfgAo = 185;
	static int cfgAp = 210;
	/**
	 * Evaluates to 280.
	 */
	static int cfgAq = 205 + 75;
	static int cfgAr = 210;
	static int cfgAs = 0;
	static int cfgAt = 0;
	static int cfgAu = 0;
	static int cfgAv = 0;
	static int cfgAw = 0;
	static int cfgAx = 0;
	static int cfgAy = 0;
	static int cfgAz = 0;
	
	
	static boolean cfgA2 = false;
	static boolean cfgB2 = false;
	static boolean cfgC2 = false;
	static boolean cfgD3 = false;
	
	static int cfgAA = 3;
	static int cfgAB = 230;
	static int cfgAC = 370;
	static int cfgAD = 15;
	static int cfgAE = 40;
	/**
	 * Evaluates to 105.
	 */
	static int cfgAF = 35 + 70;
	static int cfgAG = 0;
	static int cfgAH = 0;
	static int cfgAI = 0;
	/**
	 * Copied into LayoutA.layoutAEt when that interface initialises.
	 */
	static int cfgAJ = 200;
	static int cfgAK = 0;
	static int cfgAL = -60;
	static int cfgAM = -70;
	static int cfgAN = 0;
	static int cfgAO = 45;
	static int cfgAP = 400;
	/**
	 * Evaluates to 110.
	 */
	static int cfgAQ = 88 + 22;
	static int cfgAR = 112;
	/**
	 * Evaluates to 63.
	 */
	static int cfgAS = 32 + 31;
	static int cfgAT = 112;
	static int cfgAU = 161;
	/**
	 * Evaluates to 155.
	 */
	static int cfgAV = 110 + 45;
	/**
	 * cfgC is declared above, so it already holds 20 here and this is 60. A qualified forward
	 * reference to a field declared lower would read that field's default 0 instead.
	 */
	static int cfgAW = GameConfig.cfgC * 3;
	static int cfgAX = 0;
	static int cfgAY = 45;
	static int cfgAZ = 200;
	static int cfgBa = -65;
	static int cfgBb = 85;
	static int cfgBc = -30;
	
	/**
	 * Added to 202 for LayoutA.layoutAA5, and cfgBe below is added to 23 for layoutAB.
	 */
	static int cfgBd = 0;
	static int cfgBe = 0;
	static int cfgBf = 0;
	static int cfgBg = 0;
	static int cfgBh = 0;
	static int cfgBi = 220;
	static int cfgBj = 2;
	static int cfgBk = 0;
	static int cfgBl = 60 + 65;
	static int cfgBm = 25 + 26;
	static int cfgBn = 60 + 63;
	static int cfgBo = 56 + 53;
	static int cfgBp = 60 + 63;
	static int cfgBq = 161;
	static int cfgBr = 80 + 189;
	static int cfgBs = 18 + 28;
	static int cfgBt = 34 + 130;
	static int cfgBu = 0;
	static int cfgBv = 216;
	static int cfgBw = 120;
	static int cfgBx = 17 + 18;
	static int cfgBy = 88 + 80;
	static int cfgBz = 30 + 29;
	static int cfgBA = 42 + 72;
	static int cfgBB = 34 + 41;
	static int cfgBC = 65 + 140;
	static int cfgBD = 235;
	static int cfgBE = 0;
	static int cfgBF = 0;
	/**
	 * Both this and cfgBH are 20 x 4 = 80.
	 */
	static int cfgBG = GameConfig.cfgC * 4;
	static int cfgBH = GameConfig.cfgC * 4;
	static int cfgBI = 162;
	static int cfgBJ = 0;
	static int cfgBK = 0;
	static int cfgBL = 162;
	static int cfgBM = 7;
	static int cfgBN = 0;
	static int cfgBO = -7;
	/**
	 * Evaluates to -10.
	 */
	static int cfgBP = -13 + 3;
	static int cfgBQ = 100;
	static int cfgBR = 0;
	static int cfgBS = 0;
	static int cfgBT = 0;
	static int cfgBU = 0;
	/**
	 * Evaluates to -30.
	 */
	static int cfgBV = -10 - 20;
	static int cfgBW = 0;
	
	static int cfgBX = 7;
	static int cfgBY = 6 + 17;
	static int cfgBZ = 6 + 11;
	static int cfgCa = 52;
	static int cfgCb = 6 + 17;
	static int cfgCc = 0;
	static int cfgCd = 6 + 11;
	static int cfgCe = 0;
	static int cfgCf = 0;
	static int cfgCg = 0;
	static int cfgCh = 90;
	static int cfgCi = 0;
	static int cfgCj = 20;
	static int cfgCk = 0;
	static int cfgCl = 926;
	static int cfgCm = 1159;
	static int cfgCn = 0;
	static int cfgCo = 0;
	static int cfgCp = 0;
	static int cfgCq = 0;
	static int cfgCr = 0;
	static int cfgCs = 0;
	static int cfgCt = 0;
	static int cfgCu = 0;
	static int cfgCv = 0;
	static int cfgCw = 0;
	static int cfgCx = 0;
	static int cfgCy = 0;
	
	/**
	 * LayoutB.layoutBF is 40 plus this, so 40.
	 */
	static int cfgCz = 0;
	static int cfgCA = 0;
	/**
	 * LayoutB.layoutBEE is 230 plus this, so 310.
	 */
	static int cfgCB = 80;
	/**
	 * Added to screenHeight - 20 for LayoutB.layoutBI, which makes layoutBK 40 plus this value.
	 */
	static int cfgCC = 0;
	/**
	 * Copied into LayoutB.layoutBG, and cfgCE below into layoutBEu.
	 */
	static int cfgCD = 36;
	static int cfgCE = 9;
	static int cfgCF = 2 + 2;
	static int cfgCG = 96;
	/**
	 * Evaluates to -9.
	 */
	static int cfgCH = 1 - 10;
	static int cfgCI = 0;
	static int cfgCJ = -42;
	static int cfgCK = -75 + 0;
	static int cfgCL = 20;
	static int cfgCM = 320;
	static int cfgCN = 15;
	static int cfgCO = 30;
	/**
	 * Reads cfgCN, declared just above, giving 15 + 12 = 27.
	 */
	static int cfgCP = GameConfig.cfgCN + 12;
	static int cfgCQ = 20;
	static int cfgCR = 70;
	static int cfgCS = 25;
	
	/**
	 * Copied into LayoutB.layoutBD, and cfgCU (36) into layoutBE.
	 */
	static int cfgCT = 4;
	static int cfgCU = 9 + 27;
	static int cfgCV = 0;
	static int cfgCW = 0;
	static int cfgCX = -15;
	static int cfgCY = -15;
	static int cfgCZ = 13 + 22;
	static int cfgDa = 0;
	static int cfgDb = 53;
	static int cfgDc = 400;
	static int cfgDd = 320;
	static int cfgDe = 320;
	static int cfgDf = 70;
	/**
	 * Added to 2 to form GameConstantsA.offsetB.
	 */
	static int cfgDg = 0;
	static int cfgDh = 40;
	/**
	 * Evaluates to 50; LayoutB.layoutBM is screenWidth minus this.
	 */
	static int cfgDi = 47 + 3;
	/**
	 * LayoutB.layoutBEC is 200 plus this, so 350.
	 */
	static int cfgDj = 150;
	/**
	 * Evaluates to 10, added to half the screen height for LayoutB.layoutBED.
	 */
	static int cfgDk = 24 - 14;
	
	static int cfgDl = 0;
	static int cfgDm = 0;
	static int cfgDn = 0;
	static int cfgDo = 0;
	static int cfgDp = 0;
	static int cfgDq = 0;
	static int cfgDr = -15;
	static int cfgDs = 70;
	static int cfgDt = -40;
	static int cfgDu = 0;
	static int cfgDv = 0;
	static int cfgDw = -40;
	static int cfgDx = 90;
	static int cfgDy = 0;
	/**
	 * Evaluates to 120, as do cfgDF and cfgDI.
	 */
	static int cfgDz = 170 - 50;
	static int cfgDA = 0;
	static int cfgDB = 0;
	static int cfgDC = 0;
	static int cfgDD = 0;
	static int cfgDE = 0;
	static int cfgDF = 170 - 50;
	static int cfgDG = 0;
	static int cfgDH = 0;
	static int cfgDI = 170 - 50;
	static int cfgDJ = 0;
	static int cfgDK = 15;
	static int cfgDL = 15;
	static int cfgDM = 0;
	static int cfgDN = 0;
	static int cfgDO = 0;
	static int cfgDP = 0;
	static int cfgDQ = 0;
	static int cfgDR = 0;
	static int cfgDS = 0;
	
	static int cfgDT = 0;
	static int cfgDU = 0;
	static int cfgDV = 0;
	static int cfgDW = 0;
	static int cfgDX = -20;
	static int cfgDY = -10;
	static int cfgDZ = 0;
	static int cfgEa = -180;
	static int cfgEb = 0;
	static int cfgEc = 0;
	static int cfgEd = 165;
	static int cfgEe = -205;
	static int cfgEf = 185;
	static int cfgEg = -195;
	static int cfgEh = -60;
	static int cfgEi = 0;
	static int cfgEj = 70;
	static int cfgEk = 500;
	static int cfgEl = 2000;
	static int cfgEm = 20;
	
	
	static boolean cfgE2 = true;
	/**
	 * Copied into TimingConfig.timingAV.
	 */
	static boolean cfgF3 = true;
	
	
	static int cfgEn = 0;
	static int cfgEo = 0;
	static int cfgEp = -5;
	static int cfgEq = 0;
	static int cfgEr = 0;
	static int cfgEs = 700;
	static int cfgEt = 17;
	static int cfgEu = 17;
	static int cfgEv = 15;
	static int cfgEw = 20;
	static int cfgEx = 25;
	static int cfgEy = 20;
	/**
	 * Gap in pixels between an actor's box and the prompt widget shown beside it.
	 */
	static int rowOffset = 4;

}
