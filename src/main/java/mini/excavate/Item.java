/*
 * Lists every item kind with its display name, icon texture region and placement action. Each
 * constant chooses one of the constructors: a sprite texture, a single terrain cube, four cubes
 * chosen by facing, or a custom name function. Block items get their icon from the cube's terrain
 * tile and are placed by writing the cube's ordinal into the chunk. Names can depend on a UID, so
 * a chest-like item reports the name of the specific chest it stands for.
 */
package mini.excavate;

import mini.excavate.chunkobjects.BedObject;
import mini.excavate.chunkobjects.BoxObject;
import mini.excavate.chunkobjects.ChestObject;
import mini.excavate.chunkobjects.DoorObject;
import mini.excavate.chunkobjects.FenceObject;
import mini.excavate.chunkobjects.FlowerObject;
import mini.excavate.chunkobjects.FridgeObject;
import mini.excavate.chunkobjects.GlassObject;
import mini.excavate.chunkobjects.PaintingObject;
import mini.excavate.cubes.Cube;

public enum Item {
	DOOR("Door", "sprDoor", (c, x, y, z, u, d) ->  new DoorObject(c, new Point3(x, y, z), d)),
	DIRT("Dirt", Cube.DIRT),
	GRASS("Grass", Cube.GRASS),
	GRAVEL("Gravel", Cube.GRAVEL),
	STONE("Stone", Cube.STONE),
	COBBLESTONE("Cobblestone", Cube.COBBLESTONE),
	SAND("Sand", Cube.SAND),
	PLANK("Plank", Cube.PLANK),
	BRICK("Brick", Cube.BRICK),
	TRUNK("Wood", Cube.TRUNK),
	TABLE("Crafting Table", Cube.TABLE),
	CHEST("Chest", (e, u) -> {
		// A UID of -1 means no specific chest, so the generic name is used; any other UID is
		// looked up through `getChestByUID`.
		if (u == -1) return "Chest";
		else {
			return e.getChestByUID(u).getName();
		}
	}, Cube.CHEST_N, (c, x, y, z, u, d) ->  new ChestObject(c, new Point3(x, y, z), u, d)),
	FURNACE("Furnace", Cube.FURNACE_E, Cube.FURNACE_N, Cube.FURNACE_W, Cube.FURNACE_S),
	IRON("Iron", Cube.IRON),
	GOLD("Gold", Cube.GOLD),
	DIAMOND("Diamond", Cube.DIAMOND),
	BOX("Box", "sprBox", (c, x, y, z, u, d) -> new BoxObject(c, new Point3(x, y, z), d)),
	FRIDGE("Fridge", (e, u) -> {
		if (u == -1) return "Fridge";
		else {
			return e.getChestByUID(u).getName();
		}
	}, "sprFridge", (c, x, y, z, u, d) ->  new FridgeObject(FridgeObject.FRIDGE_ID, c, new Point3(x, y, z), u, d)),
	BED("Bed", "sprBed", (c, x, y, z, u, d) -> new BedObject(BedObject.LOW_ID, c, new Point3(x, y, z), d)),
	ROSE("Rose", "sprRose", (c, x, y, z, u, d) -> new FlowerObject(FlowerObject.ROSE_ID, c, new Point3(x, y, z))),
	TULIP("Tulip", "sprTulip", (c, x, y, z, u, d) -> new FlowerObject(FlowerObject.TULIP_ID, c, new Point3(x, y, z))),
	FENCE("Fence", "sprFence", (c, x, y, z, u, d) -> new FenceObject(c, new Point3(x, y, z))),
	LEAVES("Leaves", Cube.LEAVES),
	WHITE_GLASS("Glass", "sprGlass", (c, x, y, z, u, d) -> new GlassObject(c, new Point3(x, y, z), (byte)0)),
	/**
	 * Tinted glass stores `d + 1`, keeping 0 for plain glass.
	 */
	COLORED_GLASS("Tinted Glass", "sprTintedGlass", (c, x, y, z, u, d) -> new GlassObject(c, new Point3(x, y, z), (byte) (d + 1))),
	LOCKER("Locker", (e, u) -> {
		if (u == -1) return "Locker";
		else {
			return e.getChestByUID(u).getName();
		}
	}, "sprLocker", (c, x, y, z, u, d) -> new FridgeObject(FridgeObject.LOCKER_ID, c, new Point3(x, y, z), u, d)),
	PAINTING1("eGG Man", "sprPainting1", (c, x, y, z, u, d) -> new PaintingObject(PaintingObject.PAINTING1_ID, c, new Point3(x, y, z), d)),
	PAINTING2("Sandworm", "sprPainting2", (c, x, y, z, u, d) -> new PaintingObject(PaintingObject.PAINTING2_ID, c, new Point3(x, y, z), d));

	/** Known from textures, not subject to scaling. */
	public static final int SPR_DIM_PX = 8;
	
	private final String genericName;
	private final ItemName name;
	
	public final String texture;
	public final float tx0, ty0, tx1, ty1;
	
	/** This handles what happens when the item is actively put somewhere. */
	public final ItemPlacement placer;
	
	/**
	 * Fixed-name sprite items ignore the UID when naming.
	 */
	Item(String name, String sprite, ItemPlacement placer) {
		this(name, (ex, u)->name, sprite, placer);
	}
	
	Item(String genericName, ItemName name, String sprite, ItemPlacement placer) {
		this.genericName = genericName;
		this.name = name;
		this.texture = sprite;
		// Sprite icons use almost the whole texture, inset equally on every edge.
		this.tx0 = 0.00625f;
		this.ty0 = 0.00625f;
		this.tx1 = 0.99375f;
		this.ty1 = 0.99375f;
		this.placer = placer;
	}
	
	Item(String name, Cube type) {
		// Plain blocks ignore the UID and direction and always place the same cube.
		this(name, (ex, u)->name, type, (c, x, y, z, u, d)->c.set(x, y, z, type.ordinal(), null));
	}
	
	Item(String name, Cube e, Cube n, Cube w, Cube s) {
		this(name, (ex, u)->name, n, new ItemPlacement() {
			final int[] dirs;
			{
				// Indexed by direction `d`: 0 east, 1 north, 2 west, 3 south. The icon uses the
				// north cube.
				dirs = new int[]{e.ordinal(), n.ordinal(), w.ordinal(), s.ordinal()};
			}
			
			@Override
			public void placeItem(Chunk ch, int xx, int yy, int zz, long u, int d) throws PlacementException {
				ch.set(xx, yy, zz, dirs[d], null);
			}});
	}
	
	Item(String genericName, ItemName name, Cube displayType, ItemPlacement placer) {
		this.genericName = genericName;
		this.name = name;
		this.texture = "terrain";
		final byte[] sprite = displayType.impl.getSprite(3);
		// Terrain is read as a 16x16 tile grid, with the byte taken as unsigned and the tile inset
		// slightly; e.g. column 2 gives tx0 0.12578125 and tx1 0.18671875.
		this.tx0 = (sprite[0]&0xFF)*(1/16f) + 0.00078125f;
		this.ty0 = (sprite[1]&0xFF)*(1/16f) + 0.00078125f;
		this.tx1 = tx0 + 1/16f - 0.0015625f;
		this.ty1 = ty0 + 1/16f - 0.0015625f;
		this.placer = placer;
	}
	
	public String getName(Excavate ex, long u) {
		return name.getName(ex, u);
	}
	
	public String getGenericName() {
		return genericName;
	}
	
}
