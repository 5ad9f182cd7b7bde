package world;

import audio.Audio;
import audio.Clip;

import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Supplier;

import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * Award tied to a world, stored as a flag under its key, which shows a notification on first
 * award.
 */
public class Medal extends StoreEntryDecorator
{
	public static enum Value
	{
		/**
		 * Each value's name is used both as its texture name and as its sound name.
		 */
		SMALL("-medal small"), NORMAL("-medal normal"), LARGE("-medal large");
		private final String resourceName;
		
		private Value(String textureName)
		{
			this.resourceName = textureName;
		}
		
		Tex texture()
		{
			return TextureLib.tex(resourceName);
		}
		
		Clip clip()
		{
			return Audio.getClip(resourceName);
		}
	}
	
	public final String title;
	
	public final Medal.Value value;
	
	private Supplier<String> detail;
	
	protected Medal(Supplier<World> world, Function<StoreEntryDecorator, Object> key, String title, Medal.Value value)
	{
		// The store is looked up lazily because the world is only available through the supplier.
		super(() -> world.get().store(), key);
		this.world = world;
		this.title = title;
		this.value = value;
		
		// Every constructed medal is queued until it is claimed for a world.
		UNASSOCIATED_MEDALS.add(this);// we add this here so it is only called exactly once
	}
	
	/**
	 * @return whether or not this medal is already awarded
	 */
	public boolean isAwarded()
	{
		return getStore().hasFlag(getKey());
	}
	
	/**
	 * award the medal, which does nothing if the medal is already awarded
	 * @return false if the medal is already awarded, otherwise true
	 */
	public boolean award()
	{
		// store it, and if it was not stored already then do the side effects/notifications
		if(getStore().addFlag(getKey()))
		{
			// Detail text is evaluated now, so it captures the score at the time of the award.
			Notification notification = new Notification(value.texture(), title, hasDetail() ? detail.get() : null, 5000);
			
			notification.runLater = () -> // play the sound once the notification is displayed
			{
				Clip clip = value.clip();
				// The sound starts .375 in rather than at its beginning.
				clip.setPosition(null, .375d);
				clip.play();
			};
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sets the detail supplier for this.
	 * @param detail the detail supplier to set
	 * @return this medal, for chaining
	 */
	public Medal setDetail(Supplier<String> detail)
	{
		this.detail = detail;
		return this;
	}
	
	/**
	 * Sets the detail for this.
	 * @param detail the detail to set
	 * @return this medal, for chaining
	 */
	public Medal setDetail(String detail)
	{
		return setDetail(() -> detail);
	}
	
	public boolean hasDetail()
	{
		if(detail != null)
			return true;
		else
			return false;
	}
	
	public String getDetail()
	{
		// Throws if no detail was set; check hasDetail first.
		return detail.get();
	}
	
	/**
	 * the {@link Medal}s that have not yet been associated with a {@link World}. medals are added upon construction.
	 */
	static final Queue<Medal> UNASSOCIATED_MEDALS = new LinkedList<>();
	
	private final Supplier<World> world;
	
	World getAssociatedWorld()
	{
		return world.get();
	}
}
