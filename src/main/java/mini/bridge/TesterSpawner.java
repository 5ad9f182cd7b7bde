/*
 * Places a spawner that hides itself on start and keeps itself registered with the Bridge
 * singleton while alive. begin creates a TestWorm at the spawner's position and arms alarm slot 0
 * with the delay; when that slot triggers, the worm's move flag is set if the worm still exists.
 * end clears the pending alarm and destroys the worm.
 */
package mini.bridge;

import mini.owg.OwgEntity2D;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class TesterSpawner extends OwgEntity2D implements Placeable2D, Startable2D
{
	/**
	 * Value loaded into alarm slot 0 by begin; zero releases the worm at once inside begin itself.
	 */
	final Property<Short> delay = new Property<>((short)0);
	
	TestWorm tester;
	
	public TesterSpawner(InstanceList list, V2D pos)
	{
		super(list, pos, 0, 1);
		
		Bridge.instance().registerIndividual(this);
		
		texture = TextureLib.tex("spawner");
		xScale = 0.5f;
		yScale = 0.5f;
		
		tester = null;
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		Bridge.instance().unregisterIndividual(this);
	}
	
	@Override
	public void revive()
	{
		super.revive();
		Bridge.instance().registerIndividual(this);
	}
	
	@Override
	protected void alarmTriggered(int index)
	{
		if (index == 0 && !tester.isDestroyed())
		{
			tester.move = true;
		}
	}
	
	@Override
	public void start()
	{
		setVisible(false);
	}
	
	public void begin()
	{
		tester = new TestWorm(list, pos.clone());
		alarm[0] = delay.get();
		if (alarm[0] == 0)
		{
			alarmTriggered(0);
		}
	}
	
	public void end()
	{
		alarm[0] = 0;
		
		if (tester != null)
		{
			if (!tester.isDestroyed())
			{
				tester.destroy();
			}
			tester = null;
		}
	}
}
