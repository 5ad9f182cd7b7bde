/*
 * Static helpers that find a world's title card image and count or collect medals. All medal
 * queries go through World.getMedals, so each one also distributes any pending unassociated
 * medals.
 */
package world;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class WorldUtils {
	public static File getTitleCardFile(final World world) {
		assert world != null;
		
		// Builds res/content/<constant name>/title.png under Global.fileRelative; the file's
		// existence is not checked.
		File f = Global.fileRelative("res");
		f = new File(f, "content");
		f = new File(f, world.toString());
		f = new File(f, "title.png");
		return f;
	}
	
	public static Collection<Medal> getAllAwardedMedals() {
		// Calls getMedals on every world, then keeps only awarded medals, in World.values order.
		return Arrays.stream(World.values).flatMap(WorldUtils::getAwardedMedals).collect(Collectors.toList());
	}
	
	public static Stream<Medal> getAwardedMedals(final World world) {
		return world.getMedals().stream().filter(Medal::isAwarded);
	}
	
	public static int countAwardedMedals(final World world) {
		int count = 0;
		for (final Medal medal : world.getMedals()) {
			if (medal.isAwarded()) ++count;
		}
		return count;
	}
	
	public static int countUnawardedMedals(final World world) {
		// Derived by subtraction: 5 medals with 3 awarded gives 2.
		return world.getMedals().size() - countAwardedMedals(world);
	}
	private WorldUtils() {}
}
