/**
 * Holds a fixed table of 75 shorts, whose length TileCountConstants uses as the tile count.
 */
interface TileMapData {
	static final short[] tileMap = new short[] {17, -1, -1, 22, 17, -1, -1, -1, 0, -1, -1, 5, 1, 2, 5, 4, -1, 6, 7, 8, 11, -1, -1, -1, 10, 5, 13, 13, 12, -1, 12, 16, 14, -1, -1, 18, 20, -1, -1, 24, 23, 25, 27, 27, -1, 3, 11, 27, 3, 60, -1, 27, 32, -1, 34, 5, 31, 4, 36, 40, -1, 16, 45, 43, 13, 5, 13, 48, -1, -1, -1, 47, 16, 55, -1};
}
