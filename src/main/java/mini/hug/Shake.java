/*
 * Produces a jitter offset that other entities add to their draw positions. Each step random-walks
 * x and y by Calc.rangedRandom(spd). Alarms 0 and 1 periodically pull x or y back toward zero with
 * divisor 2.5. Alarm 2 re-rolls z, which callers use as a rotation.
 */
package mini.hug;

import fenlanix.deprecated.Entity;

import owg.util.Calc;

public class Shake extends Entity {
	
	public double spd, z = 0;
	public static final double DEFAULT = .075;
	
	public Shake() {
		this( DEFAULT );
	}
	
	public Shake( double speed ) {
		super( 0, 0, 3 );
		spd = speed;
		// Random first delays of 1 to 35 steps keep instances from pulling back in sync.
		alarm[0] = 1 + (int) Calc.random( 35 );
		alarm[1] = 1 + (int) Calc.random( 35 );
		alarm[2] = 1 + (int) Calc.random( 35 );
	}
	
	public static Shake[] shake( int amount, double speed ) {
		 Shake[] out = new Shake[amount];
		 for( int i=0; i<amount; i++ ) {
			 out[i] = new Shake( speed );
		 }
		 return out;
	}
	
	public static Shake[] shake( int amount ) {
		return shake( amount, DEFAULT );
	}
	
	public void alarmEvent( int i ) {
		if( i == 0 ) x = Calc.approachDiv( x, 0, 2.5 );
		else if( i == 1 ) y = Calc.approachDiv( y, 0, 2.5 );
		else z = Calc.rangedRandom( .75 );
		
		// x and y re-arm after 1 to 35 steps. z re-arms after 25 to 50 steps.
		if( i < 2 ) alarm[i] = 1 + (int) Calc.random( 35 );
		else alarm[2] = 25 + (int) Calc.random( 26 );
	}
	
	public void step() {
		x += Calc.rangedRandom( spd );
		y += Calc.rangedRandom( spd );
		alarmStep();
	}
	
	public void render() {
		
	}

}
