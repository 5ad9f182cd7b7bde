/*
 * Runs the Borgus-estate level: each step() spawns cars into two opposite lanes of road over the
 * loaded chunks and knocks the player back on contact, while resetObjectives() builds the primary
 * and secondary objective trees. The trees are flattened into objectivesFlat, and the event,
 * listener and completion methods all iterate that list, so resetObjectives() must run before any
 * of them. Objective progress is saved and loaded through dumpObjectivesState and
 * readObjectivesState, which share one framed layout.
 */
package mini.excavate;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import owg.util.data.property.PropertyListener;
import owg.util.euclidian.V3D;

public class RobbingBorgus {
	/**
	 * Distance along y between consecutive cars in a lane; also the offset used to continue a lane
	 * from its last tracked car.
	 */
	public static final int CAR_SPACING = 11;
	Excavate ex;
	long time;
	/**
	 * Cars moving toward +y (direction 1) and toward -y (direction 3); the last element of each
	 * list marks where the next spawn in that lane starts.
	 */
	LinkedList<Car> upCars = new LinkedList<>(), dnCars = new LinkedList<>();
	
	Objective primaryObjectives = null, secondaryObjectives = null;
	public Objective selectedObjective;
	ArrayList<Objective> objectivesFlat;
	
	public RobbingBorgus(Excavate ex) {
		this.ex = ex;
		this.time = 0;
	}
	
	public ChunkGen createChunkGen() {
		return new BSGen();
	}
	
	public void step() {
		++time;
		purge(upCars);
		purge(dnCars);
		
		// Truncates the player's y to a multiple of 24, e.g. y=50 gives y0=48; the lane checks
		// below probe chunks at x=-48.
		int y0 = 24*(int)(ex.player.pos.y()/24);
		if (ex.grid.getChunk(-48, y0) != null) {
			int yU, yD;
			// With an empty lane, the scan walks down in steps of 24 while a chunk exists just
			// below, so up cars start at the low end of the loaded run.
			if (upCars.isEmpty()) {
				yU = y0;
				while (ex.grid.getChunk(-48, yU-1) != null) {
					yU -= 24;
				}
			} else {
				yU = (int)upCars.getLast().pos.y() + CAR_SPACING;
			}
			if (dnCars.isEmpty()) {
				// Starts at the last row of the player's 24-row band (48 gives 71) and scans
				// upward, so down cars start at the high end of the loaded run.
				yD = y0+24-1;
				while (ex.grid.getChunk(-48, yD+1) != null) {
					yD += 24;
				}
			} else {
				// Continues the lane from its last car, so later steps only add cars where newly
				// loaded chunks extend the road.
				yD = (int)dnCars.getLast().pos.y() - CAR_SPACING;
			}
			
			int z = 24/2;
			int xD = -31;
			// Fills the down lane at x=-31 while chunks exist, e.g. yD=71 places cars at 71, 60,
			// 49 and so on until an unloaded row is reached.
			while (ex.grid.getChunk(xD, yD) != null) {
				Car c;
				// About 8 in 9 spawns are one car of random type 0 to 3; otherwise a type 5 and
				// type 4 pair straddles the slot, and only the car assigned to c goes into the
				// list.
				if (Math.random() < 8/9.0) {
					c = new Car(ex, new V3D(xD, yD, z), (int)(4*Math.random()), 3);
				} else {
					new Car(ex, new V3D(xD, yD+1, z), 5, 3);
					c = new Car(ex, new V3D(xD, yD-1, z), 4, 3);
				}
				dnCars.add(c);
				yD -= CAR_SPACING;
			}
			int xU = -26;
			while (ex.grid.getChunk(xU, yU) != null) {
				Car c;
				if (Math.random() < 8/9.0) {
					c = new Car(ex, new V3D(xU, yU, z), (int)(4*Math.random()), 1);
				} else {
					c = new Car(ex, new V3D(xU, yU+1, z), 4, 1);
					new Car(ex, new V3D(xU, yU-1, z), 5, 1);
				}
				upCars.add(c);
				yU += CAR_SPACING;
			}
		}
		
		// Collision tests only run while the player's x is within the road strip between -33 and
		// -24.
		if (ex.player.pos.x() < -24 && ex.player.pos.x() > -33) {
			for (Car c : upCars) {
				test(ex.player, c, (byte)1);
			}
			for (Car c : dnCars) {
				test(ex.player, c, (byte)-1);
			}
		}
	}
	
	/**
	 * Checks overlap of the player's height span with the car's z range of plus or minus 1 and a
	 * horizontal square of half-width 1 plus the player radius; on a hit the player is set on the
	 * car's top, thrown along xThrow (+x for up cars, -x for down cars) at a quarter of the base
	 * vector, and stunned.
	 */
	private void test(Player player, Car c, byte xThrow) {
		if ((player.pos.z()+player.height > c.pos.z()-1) && (player.pos.z() < c.pos.z() + 1)
			&& Math.abs(player.pos.x()-c.pos.x()) < 1 + player.radius
			&& Math.abs(player.pos.y()-c.pos.y()) < 1 + player.radius)
		{
			player.pos.z(c.pos.z() + 1);
			player.speed.set(xThrow, -xThrow*.5, .5).multiply(.25);
			player.stun();
		}
	}

	private void purge(LinkedList<Car> cars) {
		// Uses the iterator's remove so destroyed cars can be dropped during the walk without a
		// concurrent modification error.
		for (Iterator<Car> it = cars.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
	}

	public V3D getPlayerStartPos() {
		// Lies inside the property rectangle (x 2 to 21, y 26 to 45) used by resetObjectives.
		return new V3D(12.5, 36.5, 6);
	}
	
	/**
	 * Creates new Objective instances each call, so listeners added by addCompletionListener to an
	 * earlier tree are not on the new one.
	 */
	public void resetObjectives() {
		Rectangle property = new Rectangle(2, 26, 20, 20);

		primaryObjectives = new Objective(ex, null, true, (String) null, "Primary Objectives", "Complete all the sub-objectives to win.");
		primaryObjectives.awardOnCompleteMedal = ExcavateSpawner.win;
		
		Objective collectionObjectives = new Objective(ex, primaryObjectives, true, "sprMine", "Mine Blocks", "Collect blocks to build your house out of. Borrow some blocks from the estate of your good friend and brother Borgus if need be.");
		new CollectionObjective(ex, collectionObjectives, true, Item.BRICK, 32, property, 7);
		new CollectionObjective(ex, collectionObjectives, true, Item.PLANK, 32, property, 7);
		new CollectionObjective(ex, collectionObjectives, true, Item.DIAMOND, 10, property, 7);
		new CollectionObjective(ex, collectionObjectives, true, Item.BED, 1, property, 7);

		Objective placementObjectives = new Objective(ex, primaryObjectives, true, "sprHouse", "Build house", "Place the blocks on top of your property (the area covered by gravel, where you started), and build a great house to replace your old one.");
		new PlacementObjective(ex, placementObjectives, true, Item.BRICK, 32, property, 7, " on your property.");
		new PlacementObjective(ex, placementObjectives, true, Item.PLANK, 32, property, 7, " on your property.");
		new PlacementObjective(ex, placementObjectives, true, Item.DIAMOND, 10, property, 7, " on your property.");
		new PlacementObjective(ex, placementObjectives, true, Item.BED, 1, property, 7, " on your property.");
		
		new Objective(ex, primaryObjectives, true, Item.BED, "Go to bed", "Interact with a bed that is on your property, and enjoy a well-deserved nap.") {
			public void playerSleeping(Chunk ch, int xx, int yy, int zz, boolean sleeping) { 
				int x = ch.getWorldX() + xx;
				int y = ch.getWorldY() + yy;
				// Converts chunk-local to world coordinates; completion follows the sleeping flag,
				// so waking on the property sets it back to false.
				if (x >= property.x && y >= property.y && x < property.x + property.width && y < property.y + property.height) {
					isComplete.set(sleeping);
				}
			}
		};
	
		secondaryObjectives = new Objective(ex, null, false, (String) null, "Secondary Objectives", "Complete the sub-objectives to earn bonus medals.");
		
		Objective placeEggManObjective = new PlacementObjective(ex, secondaryObjectives, false, Objective.Failability.NO, Item.PAINTING1, 1, new Rectangle(-1, -25, 50, 26), 0, " on Borgus' property to repay him for his generosity.");
		placeEggManObjective.awardOnCompleteMedal = ExcavateSpawner.eggmanPlaced;
		
		Objective goldObjective = new Objective(ex, secondaryObjectives, false, Item.GOLD, "Bling", "Furnish your house with gold.");
		goldObjective.awardOnCompleteMedal = ExcavateSpawner.bling;
		new CollectionObjective(ex, goldObjective, false, Objective.Failability.MAYBE, Item.GOLD, 20, property, 7);
		new PlacementObjective(ex, goldObjective, false, Objective.Failability.MAYBE, Item.GOLD, 20, property, 7, " on your property.");

		Objective doggObjective = new Objective(ex, secondaryObjectives, false, "sprDogg", "Rescue dassdoggs", "9 of your dassdoggs have been missing since Borgus' last Cardboard Boxware party. You suspect they are stowed away on his property. Recover 9 cardboard boxes.");
		doggObjective.awardOnCompleteMedal = ExcavateSpawner.rescueDassdoggs;
		new CollectionObjective(ex, doggObjective, false, Objective.Failability.MAYBE, Item.BOX, 9, property, 7);
		new PlacementObjective(ex, doggObjective, false, Objective.Failability.MAYBE, Item.BOX, 9, property, 7, " on your property.");
		
		Objective skyscraperObjective = new Objective(ex, secondaryObjectives, false, "sprSkyscraper", "Skyscraper", "Build your house as tall as possible, so that it touches the highest possible point.") {
			public void itemPlaced(ItemLoc dst, ItemWithUID item, int n) {
				if (dst instanceof ItemLoc.VoxelLoc) {
					ItemLoc.VoxelLoc vdst = (ItemLoc.VoxelLoc)dst;
					int x = vdst.ch.getWorldX() + vdst.xx;
					int y = vdst.ch.getWorldY() + vdst.yy;
					if (x >= property.x && y >= property.y && x < property.x + property.width && y < property.y + property.height) {
						// Completes once any voxel at height 47 or above is placed on the
						// property; nothing in this class resets it to false afterwards.
						if (vdst.zz >= 47) {
							isComplete.set(true);
						}
					}
				}
			}
		};
		skyscraperObjective.awardOnCompleteMedal = ExcavateSpawner.skyscraper;
		
		selectedObjective = primaryObjectives;
		
		objectivesFlat = new ArrayList<>();
		flatten(primaryObjectives);
		flatten(secondaryObjectives);
	}

	/**
	 * Pre-order walk: each parent is listed before its sub-objectives.
	 */
	private void flatten(Objective obj) {
		objectivesFlat.add(obj);
		for (Objective o : obj.getSubObjectives()) {
			flatten(o);
		}
	}

	public Objective[] getObjectives() {
		return new Objective[]{primaryObjectives, secondaryObjectives};
	}
	
	public void itemAcquired(ItemLoc src, ItemWithUID item, int n) {
		for (Objective obj : objectivesFlat) {
			obj.itemAcquired(src, item, n);
		}
	}
	
	public void itemPlaced(ItemLoc dst, ItemWithUID item, int n) {
		for (Objective obj : objectivesFlat) {
			obj.itemPlaced(dst, item, n);
		}
	}
	
	public void playerSleeping(Chunk ch, int xx, int yy, int zz, boolean sleeping) {
		for (Objective obj : objectivesFlat) {
			obj.playerSleeping(ch, xx, yy, zz, sleeping);
		}
	}

	public double getPlayerStartAngleH() {
		return (float)Math.PI/2;
	}
	
	public double getPlayerStartAngleV() {
		return (float)Math.PI/8;
	}

	public PlayerInventory getPlayerStartInventory() {
		PlayerInventory inv = new PlayerInventory();
		inv.add(new ItemWithUID(Item.PAINTING1), 1);
		return inv;
	}

	/**
	 * Rebuilds fresh trees first and then reads saved state into them; the layout is the class
	 * simple name, the count 2, '{', primary then secondary state, and '}', and any mismatch
	 * throws IOException.
	 */
	public void readObjectivesState(DataInputStream dis, short version) throws IOException {
		resetObjectives();
		
		String name = dis.readUTF();
		String match = getClass().getSimpleName();
		if (!name.equals(match)) {
			throw new IOException("Expected: "+match+", got: "+name);
		}
		
		int size = dis.readInt();
		if (size != 2) {
			throw new IOException("Expected: "+2+", got: "+size);
		}
		
		char c;
		if ((c = dis.readChar()) != '{') {
			throw new IOException("Expected: "+"{"+", got: "+c);
		}
		primaryObjectives.read(dis, version);
		secondaryObjectives.read(dis, version);
		if ((c = dis.readChar()) != '}') {
			throw new IOException("Expected: "+"}"+", got: "+c);
		}
	}

	public void dumpObjectivesState(DataOutputStream dos) throws IOException {
		dos.writeUTF(getClass().getSimpleName());
		dos.writeInt(2);
		dos.writeChar('{');
		primaryObjectives.dump(dos);
		secondaryObjectives.dump(dos);
		dos.writeChar('}');
	}

	public void addCompletionListener(PropertyListener<Boolean> l) {
		for (Objective obj : objectivesFlat) {
			obj.isComplete.addListener(l);
		}
	}

	/**
	 * Returns true when no objective flagged primary in the flattened list is incomplete;
	 * secondary objectives are created with false and never block.
	 */
	public boolean arePrimaryObjectivesComplete() {
		for (Objective obj : objectivesFlat) {
			if (obj.isPrimary && !obj.isComplete.get()) return false;
		}
		return true;
	}
}
