package world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MedalRepository
{
	/**
	 * a cache of the sorted medals by world so we don't have to waste time
	 * or memory doing this that frequently since the membership of the world does not change and it is relatively easy to store
	 * the order never changes ({large medals, then medium medals, then small medals})
	 */
	private static final Map<World, List<Medal>> cachedSortedWorldMedals = new HashMap<>();
	
	/**
	 * Shared scratch buckets make getSortedMedals non-reentrant and not thread-safe.
	 */
	private static final List<Medal> tempMedals1 = new ArrayList<>();
	private static final List<Medal> tempMedals2 = new ArrayList<>();
	private static final List<Medal> tempMedals3 = new ArrayList<>();
	
	private MedalRepository() {}
	
	/**
	 * Sort the medals for display purposes in the following order (large, normal, small). All medals are added, since they are associated with the world.
	 * @param world the world whose medals are sorted
	 * @return a list of medals in the following order (large, medium, small)
	 */
	public static List<Medal> getSortedMedals(World world)
	{
		if(cachedSortedWorldMedals.containsKey(world))
			return cachedSortedWorldMedals.get(world);
		
		tempMedals1.clear();
		tempMedals2.clear();
		tempMedals3.clear();
		
		Iterator<Medal> iterator = world.getMedals().iterator();
		
		while(iterator.hasNext())
		{
			Medal medal = iterator.next();
			switch(medal.value)
			{
				case LARGE:
					tempMedals1.add(medal);
					break;
				case NORMAL:
					tempMedals2.add(medal);
					break;
				case SMALL:
					tempMedals3.add(medal);
					break;
				default:
					break;
			}
		}
		
		// Copies are made so the cached list does not share the scratch buckets.
		final List<Medal> result = new ArrayList<>(tempMedals1);
		result.addAll(tempMedals2);
		result.addAll(tempMedals3);
		// The cached list itself is returned to callers, so changes they make alter every later
		// result.
		cachedSortedWorldMedals.put(world, result);
		return result;
	}
	
	/**
	 * Count the number of small, medium, and large medals (in that order) from an iterable of medals.
	 * @param medals the medals
	 * @return a new {@link MedalCount} object with the counts
	 */
	public static MedalCount getMedalCount(Iterable<Medal> medals)
	{
		int smallMedalCount = 0;
		int mediumMedalCount = 0;
		int largeMedalCount = 0;
		
		Iterator<Medal> iterator = medals.iterator();
		
		while(iterator.hasNext())
		{
			Medal medal = iterator.next();
			switch(medal.value)
			{
				case SMALL:
					smallMedalCount++;
					break;
				case NORMAL:
					mediumMedalCount++;
					break;
				case LARGE:
					largeMedalCount++;
					break;
				default:
					break;
			}
		}
		
		return new MedalCount(smallMedalCount, mediumMedalCount, largeMedalCount);
	}
	
	/**
	 * Convert a {@link MedalCount} to an integer number of half medals. The value is roughly equivalent to the number of small medals the user has.
	 * @param medalCount the number of small, medium, and large medals
	 * @return the halfcount of medals
	 */
	public static int asHalfMedals(MedalCount medalCount)
	{
		// Weights 1, 2, 4, e.g. 3 small, 1 normal and 2 large give 3 + 2 + 8 = 13.
		return medalCount.smallMedalCount + medalCount.mediumMedalCount * 2 + medalCount.largeMedalCount * 4;// the weight of small medals
	}
}
