package mini.excavate.cubes;

import mini.excavate.Item;

/**
 * Every cube type. The ordinal is what chunks store per cell (one byte, AIR is 0) and the class id
 * of a cube's chunk object. Chunk.genModel and the voxel pass draw cells from 0x20 up: air and the
 * cubes drawn as objects come first, the unused values up to 0x1F are air, the voxel cubes follow.
 * Sprites are tile coordinates on the 16x16 terrain atlas, per side in the order top, bottom, +X
 * (east), -Y (north), -X (west), +Y (south); items show the north side.
 */
public enum Cube {
	AIR(new AirImpl()),
	DOOR(new DoorImpl()),
	BOX(new BoxImpl()),
	/**
	 * Item is read when the supplier is called, not when Cube is initialised.
	 */
	FRIDGE(new FridgeImpl(() -> Item.FRIDGE, 4)),
	LOCKER(new FridgeImpl(() -> Item.LOCKER, 4)),
	BED_LOW(new BedImpl()),
	BED_HIGH(new BedImpl()),
	ROSE(new FlowerImpl(() -> Item.ROSE)),
	TULIP(new FlowerImpl(() -> Item.TULIP)),
	FENCE(new FenceImpl()),
	GLASS(new GlassImpl()),
	PAINTING1(new PaintingImpl(() -> Item.PAINTING1)),
	PAINTING2(new PaintingImpl(() -> Item.PAINTING2)),
	/**
	 * These placeholders keep BEDROCK at ordinal 0x20. Chunks store ordinals, so inserting or
	 * reordering constants changes what stored cells read as.
	 */
	UNUSED_13(new AirImpl()), UNUSED_14(new AirImpl()), UNUSED_15(new AirImpl()), UNUSED_16(new AirImpl()), UNUSED_17(new AirImpl()),
	UNUSED_18(new AirImpl()), UNUSED_19(new AirImpl()), UNUSED_20(new AirImpl()), UNUSED_21(new AirImpl()), UNUSED_22(new AirImpl()),
	UNUSED_23(new AirImpl()), UNUSED_24(new AirImpl()), UNUSED_25(new AirImpl()), UNUSED_26(new AirImpl()), UNUSED_27(new AirImpl()),
	UNUSED_28(new AirImpl()), UNUSED_29(new AirImpl()), UNUSED_30(new AirImpl()), UNUSED_31(new AirImpl()),
	BEDROCK(new BedrockImpl()),
	STONE(new StoneImpl(() -> Item.COBBLESTONE, s(1, 0), 3, "rock")),
	DIRT(new BasicCubeImpl(() -> Item.DIRT, s(2, 0), 1, "dirt")),
	GRASS(new BasicCubeImpl(() -> Item.GRASS, sides(s(0, 0), s(2, 0), s(3, 0)), 1.2, "dirt")),
	GREENER_GRASS(new BasicCubeImpl(() -> Item.GRASS, sides(s(8, 2), s(2, 0), s(6, 2)), 1.2, "dirt")),
	GRAVEL(new BasicCubeImpl(() -> Item.GRAVEL, s(3, 1), 1.2, "gravel")),
	SAND(new BasicCubeImpl(() -> Item.SAND, s(2, 1), 1, "sand")),
	COBBLESTONE(new BasicCubeImpl(() -> Item.COBBLESTONE, s(0, 1), 3, "rock")),
	PLANK(new BasicCubeImpl(() -> Item.PLANK, s(4, 0), 2, "plank")),
	BRICK(new BasicCubeImpl(() -> Item.BRICK, s(7, 0), 4, "rock")),
	TRUNK(new BasicCubeImpl(() -> Item.TRUNK, sides(s(5, 1), s(5, 1), s(4, 1)), 2.5, "plank")),
	LEAVES(new LeavesImpl()),
	/**
	 * Front faces direction 1, north, the side items show.
	 */
	TABLE(new BasicCubeImpl(() -> Item.TABLE, faced(s(11, 2), s(4, 0), s(12, 3), s(11, 3), 1), 2.5, "plank")),
	IRON(new BasicCubeImpl(() -> Item.IRON, s(1, 2), 5, "rock")),
	GOLD(new BasicCubeImpl(() -> Item.GOLD, s(0, 2), 5, "rock")),
	DIAMOND(new BasicCubeImpl(() -> Item.DIAMOND, s(2, 3), 8, "rock")),
	/**
	 * Directions 0..3 run E, N, W, S, as the names do. For example, CHEST_N puts its front in slot
	 * 3, the -Y wall.
	 */
	CHEST_E(chest(0)),
	CHEST_N(chest(1)),
	CHEST_W(chest(2)),
	CHEST_S(chest(3)),
	FURNACE_E(furnace(0)),
	FURNACE_N(furnace(1)),
	FURNACE_W(furnace(2)),
	FURNACE_S(furnace(3));

	public final CubeImpl impl;
	/** The ordinal as a chunk cell value. */
	public final byte byteValue;

	private Cube(CubeImpl impl) {
		this.impl = impl;
		// An ordinal above 127 would be stored as a negative byte.
		this.byteValue = (byte) ordinal();
	}

	/**
	 * Tile column and row on the 16x16 atlas; each fits in a byte.
	 */
	private static byte[] s(int x, int y) {
		return new byte[] { (byte) x, (byte) y };
	}

	/** Top, bottom and the same sprite on all four walls. */
	private static byte[][] sides(byte[] top, byte[] bottom, byte[] wall) {
		// The four wall slots share one array, so changing its contents changes every wall. faced
		// replaces a slot instead.
		return new byte[][] { top, bottom, wall, wall, wall, wall };
	}

	/** Like sides, with the front sprite on the wall facing direction 0..3 (E, N, W, S). */
	private static byte[][] faced(byte[] top, byte[] bottom, byte[] wall, byte[] front, int direction) {
		byte[][] r = sides(top, bottom, wall);
		// Walls follow the sides order +X, -Y, -X, +Y, which is E, N, W, S.
		r[2 + direction] = front;
		return r;
	}

	private static CubeImpl chest(int direction) {
		return new ChestImpl(() -> Item.CHEST, faced(s(9, 1), s(9, 1), s(10, 1), s(11, 1), direction), direction, 2.5, "plank");
	}

	private static CubeImpl furnace(int direction) {
		return new DeviceCubeImpl(() -> Item.FURNACE, "furnace", faced(s(14, 3), s(14, 3), s(13, 2), s(12, 2), direction), direction, 3.5, "rock");
	}
}
