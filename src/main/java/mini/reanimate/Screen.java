/*
 * Base for the minigame's rooms: each one owns its own array of Shake offsets and a list of
 * sprites loaded by name. Reanimate drives the lifecycle, calling enter and leave from setLevel,
 * step on each unpaused tick, background and then foreground each frame, and bogusLand when
 * forwarded.
 */
package mini.reanimate;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

public abstract class Screen
{

	protected final Shake[] s;

	protected final Sprite[] sprite;

	public Screen( int shake, String... sprites )
	{
		this.s = new Shake[shake];
		for ( int i = 0; i < shake; i++ )
		{
			// Every shake is built with the same argument of 0.2.
			s[i] = new Shake( 0.2 );
		}
		sprite = new Sprite[sprites.length];
		for ( int i = 0; i < sprites.length; i++ )
		{
			sprite[i] = new Sprite( sprites[i] );
		}
	}

	public abstract void
		step();

	public abstract void
		enter();

	public abstract void
		leave();

	public abstract boolean
	// whether Bogus is drawn with a shadow
		background();

	public abstract void
		foreground();

	public abstract void
		bogusLand();

	protected boolean
		busy()
	{
		return Reanimate.me.BUSY;
	}

}
