/*
 * Plays a sound a set number of times at random pitches with random gaps, then destroys itself.
 * The constructor plays the first strike at once, and step() counts the timer down and plays the
 * next one when it runs out. A strike count of 0 or 1 therefore plays exactly once.
 */
package mini.reanimate;

import audio.Audio;
import audio.Clip;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class Spam extends Entity {

	private final Clip sound;

	private int strikes;

	private int timer;

	private final int wait;

	public Spam( String sound, int strikes )
	{
		this( sound, strikes, 9 );
	}

	public Spam( String sound, int strikes, int wait )
	{
		super( 0, 0 );
		this.sound = Audio.getClip( sound );
		this.strikes = strikes;
		this.wait = wait;
		strike();
	}

	@Override
	public void
		step()
	{
		this.timer-=1;
		if ( this.timer <= 0 )
		{
			strike();
		}
	}

	private void
		strike()
	{
		sound.setSpeed( null, 0.5 + Calc.random( 1.5 ) );
		this.sound.play();
		// Waits 2 steps plus a random amount scaled by wait before the next strike.
		this.timer = 2 + (int)Calc.random( this.wait );
		this.strikes-=1;
		if ( this.strikes <= 0 )
		{
			destroy();
		}
	}

	@Override
	public void
		render()
	{
	}

}
