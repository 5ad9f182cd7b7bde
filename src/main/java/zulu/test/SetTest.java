/*
 * Checks IOrderHashSet behaviour with assertions, which run only when the JVM enables them, then
 * times filling, lookup and removal on LinkedHashSet, HashSet and IOrderHashSet in turn. Lookups
 * and removals reuse one cached Key object per value, so the timed loops allocate no keys.
 */
package zulu.test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import owg.util.Calc;
import owg.util.data.IOrderHashSet;

public class SetTest
{
	public static final int MAX_KEY = 1000000;

	static class Key implements Comparable<Key>
	{
		private final int value;

		Key(int value) {
			this.value = value;
		}

		@Override
		public int compareTo(Key o)
		{
			return Integer.compare(value, o.value);
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Key key = (Key) o;
			return value == key.value;
		}

		@Override
		public int hashCode()
		{
			// The hash is the value itself, so keys 0 to 999999 have distinct hashes.
			return value;
		}
	}

	private final static Key[] KEYS_CACHE = new Key[MAX_KEY];

	static
	{
		for (int i = 0; i < MAX_KEY; ++i)
			KEYS_CACHE[i] = new Key(i);
	}

	/**
	 * Valid only for 0 to MAX_KEY-1; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static Key of(int value)
	{
		return KEYS_CACHE[value];
	}

	private int mapSize = MAX_KEY;

	public static void main(String[] args) throws Exception
	{
		IOrderHashSet<String> fug = new IOrderHashSet<String>();
		for (int i = 0; i < 61; i++)
		{
			fug.add("HECK" + i);
		}
		fug.add("chicks");
		fug.add("dicks");
		for (int i = 0; i < 1000; i += 37)
		{
			fug.add("SMECKLE" + i);
		}
		
		assert !fug.remove("HECK-1");//Cant remove nonexistent
		assert fug.remove("HECK0");
		assert fug.remove("SMECKLE999");
		assert fug.remove("chicks");

		assert fug.contains("HECK1");
		assert !fug.contains("HECK0");
		assert !fug.contains("chicks");
		assert fug.contains("dicks");
		// Adds 61 HECK strings, 2 plain ones and 28 SMECKLE strings (0 to 999 by 37) for 91; less
		// the three removals that gives 88.
		assert fug.size() == 26 + 62 : fug.size()+" should be "+(26+62);

		System.out.println(Calc.join(fug.toArray(new String[]
		{}), "\n"));
		System.out.println();
		System.out.println("Size: " + fug.size());
		System.out.println("Buckets: " + fug.getNumBuckets());
		System.out.println("Worst bucket: " + fug.getWorstBucketLoad());
		System.out.println();
		
		fug.retainAll(Arrays.asList("HECK1","HECK2","SMECKLE0","SMECKLE37"));
		
		Iterator<String> it = fug.iterator();
		while(it.hasNext())
			System.out.println(it.next());
		// After the loop this removes the last element returned; with insertion order kept that is
		// SMECKLE37, leaving 3.
		it.remove();
		assert fug.size() == 3;//Must have removed the correct elements, then
		assert !fug.contains("SMECKLE37");
		System.out.println();
		
		it = fug.descendingIterator();
		int hem = 0;
		while(it.hasNext())
		{
			System.out.println(it.next());
			// Descending order is SMECKLE0, HECK2, HECK1, so the second element, HECK2, is
			// removed.
			if(hem == 1)
				it.remove();
			hem++;
		}
		assert fug.size() == 2;
		assert !fug.contains("HECK2");
		assert fug.pollFirst().equals("HECK1");
		assert fug.pollLast().equals("SMECKLE0");
		assert fug.isEmpty();
		assert fug.pollFirst() == null;
		assert fug.pollLast() == null;
		
		System.out.println();
		System.out.println("SUCC");
		new SetTest();
	}

	private Set<Key> set;

	public SetTest() throws Exception
	{
		set = new LinkedHashSet<Key>(mapSize);
		test();
		set = new HashSet<Key>(mapSize);
		test();
		set = new IOrderHashSet<Key>(mapSize);
		test();
	}

	void test()
	{
		// Elapsed time covers filling plus both timed loops.
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < mapSize; ++i)
			set.add(of(i));

		int cycles = 10_000_000;
		timeMapGet(cycles);

		cycles = 2000000;
		// The first million removals empty the set; the remaining million hit absent keys.
		timeMapRem(cycles);
		System.out.println(set.getClass().getSimpleName() + " completed in " + (System.currentTimeMillis() - t0) + "ms");
	}

	void timeMapGet(int reps)
	{
		for (int i = 0; i < reps; ++i)
			set.contains(of(i % mapSize));
	}

	void timeMapRem(int reps)
	{
		for (int i = 0; i < reps; ++i)
			set.remove(of(i % mapSize));
	}
}
