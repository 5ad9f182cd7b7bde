package world;

import java.lang.reflect.Field;
import java.util.function.Function;
import java.util.function.Supplier;

import owg.util.ReflectionUtil;

/**
 * decorators that help readability/conciseness when creating a more complex/'fatter' minigame spawner.
 * 
 */
public class MinigameSpawnerInitializationContext
{
	private final DetailedMinigameSpawner spawner;
	private final Supplier<World> worldSupplier;
	private final Supplier<Store> storeSupplier;
	
	MinigameSpawnerInitializationContext(DetailedMinigameSpawner spawner)
	{
		this.spawner = spawner;
		// Suppliers defer getAssociatedWorld, which cannot yet be relied on while the spawner is
		// still being constructed.
		worldSupplier = () -> spawner.getAssociatedWorld();
		storeSupplier = () -> spawner.getAssociatedWorld().store();
	}
	
	public Medal medal(String title)
	{
		return medal(title, Medal.Value.NORMAL);
	}
	
	public Medal medal(String title, Medal.Value value)
	{
		// The key is worked out later from the spawner field holding this medal, so the result
		// must be assigned to a field.
		return new Medal(worldSupplier, keyByReflection(), title, value);
	}
	
	/**
	 * Creates a medal and manually specifies the key
	 * rather than inferring the key by reflection.
	 * @param key the key of the medal
	 * @param title the title of the medal
	 * @param value the value of the medal
	 * @return the medal
	 */
	public Medal medal(Object key, String title, Medal.Value value)
	{
		return new Medal(worldSupplier, m -> key, title, value);
	}
	
	/**
	 * The equivalent of calling {@link #score} with {@code s -> Integer.toString(s.intValue())}.
	 * @param score the counter which counts up to/down from the target
	 * @param medal the medal to award if the score reaches the value
	 * @param target the value that deals with the requirement
	 */
	public void scoreWithReadableIntCounter(ScoreableCounter score, Medal medal, double target)
	{
		score(score, medal, target, s -> Integer.toString(s.intValue()));
	}
	
	/**
	 * Give the medal as well as set the detail of the medal
	 * to a string which describes the current score and target.
	 * @param score the counter which counts up to/down from the target
	 * @param medal the medal to award if the score reaches the value
	 * @param target the value that deals with the requirement
	 * @param readableCounter the readable form of the counter
	 */
	public void score(ScoreableCounter score, Medal medal, double target, Function<Double, String> readableCounter)
	{
		// Checked on every accepted change, and award() ignores repeats, so passing the target
		// again is harmless.
		score.addListener(value ->
		{
			if(score.achievedTargetScore(value, target))
				medal.award();
		});
		
		medal.setDetail(() ->
		{
			final StringBuffer buffer = new StringBuffer();
			// Produces for example "HIGH: 42, TARGET: 50" for an increasing counter.
			buffer.append(score.getScoreName());
			buffer.append(": ");
			buffer.append(readableCounter.apply(score.value()));
			buffer.append(", TARGET: ");
			buffer.append(readableCounter.apply(target));
			return buffer.toString();
		});
	}
	
	public Flag flag()
	{
		return new Flag(storeSupplier, keyByReflection());
	}
	
	public Flag flag(Object key)
	{
		return new Flag(storeSupplier, f -> key);
	}
	
	public Counter counter()
	{
		return new Counter(storeSupplier, keyByReflection());
	}
	
	public Counter counter(Object key)
	{
		return new Counter(storeSupplier, c -> key);
	}
	
	public IncreasingCounter increasingCounter()
	{
		return new IncreasingCounter(storeSupplier, keyByReflection());
	}
	
	public IncreasingCounter increasingCounter(Object key)
	{
		return new IncreasingCounter(storeSupplier, c -> key);
	}
	
	public DecreasingCounter decreasingCounter()
	{
		return new DecreasingCounter(storeSupplier, keyByReflection());
	}
	
	public DecreasingCounter decreasingCounter(Object key)
	{
		return new DecreasingCounter(storeSupplier, c -> key);
	}
	
	/**
	 * The key is the name of the spawner field whose value is this same object; the first match is
	 * cached.
	 */
	private Function<StoreEntryDecorator, Object> keyByReflection()
	{
		return new Function<StoreEntryDecorator, Object>()
		{
			private String name;
			
			@Override
			public String apply(StoreEntryDecorator item)
			{
				if(name != null)
					return name;
				
				Field[] fields = ReflectionUtil.getFields(spawner.getClass());
				for(int i = 0; i < fields.length; i++)
				{
					Field field = fields[i];
					// Only fields whose declared type could hold the item are read.
					if(field.getType().isAssignableFrom(item.getClass()))
					{
						field.setAccessible(true);
						
						try
						{
							if(field.get(spawner) == item)
							{
								name = field.getName();
								break;
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				
				// Stays null when no field holds the item, and the search repeats on the next
				// call.
				return name;
			}
		};
	}
}
