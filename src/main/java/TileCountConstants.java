/**
 * Takes TileMapData's length, 75, once at initialisation.
 */
interface TileCountConstants {
	static final int tileCount = TileMapData.tileMap.length;
}
