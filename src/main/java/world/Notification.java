package world;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import owg.util.opengl.Tex;

/**
 * a notification is the visual bubble that briefly stays on screen when something such as receiving a medal happens
 *
 */
public class Notification
{
	private static final List<Notification> NOTIFICATIONS = new LinkedList<>();
	
	public final Tex icon;
	public final String heading;
	public final String body;
	public Runnable runLater;
	
	public Notification(Tex icon, String heading, String body, float lifeMillis)
	{
		this.icon = icon;
		this.heading = heading;
		this.body = body;
		this.lifeMillis = lifeMillis;
		// Every notification registers itself; nothing shows it unless getNotifications is polled.
		NOTIFICATIONS.add(this);
	}
	
	private boolean isExpired()
	{
		if(lifeUnit() >= 1)
			return true;
		else
			return false;
	}
	
	/**
	 * The number of times that {@link #lifeUnit} has been called on this.
	 * <p>0- Wait for the rendering thread to catch up.</p>
	 * <p>1- Set the start time. Run any side effects right now.</p>
	 * <p>2 and above- Normal life. Return based on {@link #lifeMillis}</p>
	 */
	private int checks = 0;
	
	private long startMillis;
	
	private final float lifeMillis;
	
	/**
	 * Gets the life unit for this, from 0 to 1 by a linear scale based on
	 * {@link #lifeMillis}.
	 * @return the life unit
	 */
	public float lifeUnit()
	{
		checks++;
		// The first poll returns 0 and does not start the clock.
		if(checks < 2)// wait for a render thread to catch up
			return 0;
		if(checks == 2)// run side effects once the rendering thread has caught up, that ensures they will appear on screen
		{
			startMillis = System.currentTimeMillis();
			if(runLater != null)
				runLater.run();
			return 0;
		}
		else
			return (float) (System.currentTimeMillis() - startMillis) / lifeMillis;
	}
	
	public static List<Notification> getNotifications()
	{
		// Expiry checking calls lifeUnit, so each poll here also advances every notification's
		// check count.
		for(Iterator<Notification> it = NOTIFICATIONS.iterator(); it.hasNext();)
			if(it.next().isExpired())
				it.remove();
		
		return Collections.unmodifiableList(NOTIFICATIONS);
	}
}
