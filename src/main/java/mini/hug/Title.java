/*
 * Plays the intro on four alarms. Alarm 0 grows hearts one anti-diagonal at a time over a 10 by 6
 * grid. Alarm 1 reveals five instruction lines. Alarm 2, at step 600, starts the music and clears
 * both lists. Alarm 3, 86 steps later, asks Hug to generate the level.
 */
package mini.hug;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Title extends Entity {

	private static final Sprite HEART = new Sprite( "heart" );
	private static final Sprite TEXT = new Sprite( "instructions" );

	private int xAt = 0;

	private ArrayList<ArrayList<Heart>> heart = new ArrayList<ArrayList<Heart>>();
	private ArrayList<Text> text = new ArrayList<Text>();

	private double animation;

	/**
	 * Delays before instruction lines two to five, indexed by textShow - 1.
	 */
	private int[] timer = { 76, 41, 46, 33 };
	private int textShow = 0;

	private final double tSc = .4, tX = 432, tY = 81, tInc = 81;

	public Title() {
		super( 0, 0, 5 );
		alarm[0] = 15;
		alarm[1] = 90;
		alarm[2] = 600;
		alarm[3] = alarm[2] + 86;
	}

	public void alarmEvent( int i ) {
		// The next delay uses xAt before it is incremented: 18 - xAt^1.2, floored at 5. For
		// example, xAt = 1 gives 17. Once a diagonal comes back empty, after xAt 14, alarm 0 is no
		// longer re-armed. The bg1 to bg4 sounds cycle with xAt.
		if( i == 0 ) {
			ArrayList<Heart> h = getHeartFromXAt();
			if( h.size() != 0 ) {
				Sound.playPitched( "bg" + ( xAt % 4 + 1 ), 0.006 );
				heart.add( h );
				alarm[0] = (int) Math.max( 5, 18 - Math.pow( xAt, 1.2 ) );
			}
			xAt++;
		} else if( i == 1 ) {
			if( textShow == 0 ) Sound.play( "narrate instructions" );
			Sound.playPitched( "instruction" );
			// Lines are stacked 81 apart starting at y = 81, so line five sits at 405. After the
			// fifth line, alarm 1 stops re-arming.
			text.add( new Text( tX, tY + tInc * textShow, textShow ) );
			textShow++;
			if( textShow < 5 ) alarm[1] = timer[textShow - 1];
		} else if( i == 2 ) {
			Hug.me.play();
			heart.clear();
			text.clear();
		} else if( i == 3 ) {
			Hug.me.generate();
		}
	}

	public void step() {
		for( ArrayList<Heart> l : heart ) {
			for( Heart h : l ) {
				h.step();
			}
		}

		for( Text t : text ) {
			t.step();
		}


		animation += .08;
		alarmStep();
	}

	public void render() {
		for( ArrayList<Heart> l : heart ) {
			for( Heart h : l ) {
				h.render( animation );
			}
		}

		for( Text t : text ) {
			t.render();
		}
	}

	/**
	 * Collects the cells with column + row = xAt, keeping only columns up to 9 and rows up to 5.
	 * For example, xAt = 12 skips columns 12 to 10 and yields (9,3), (8,4) and (7,5).
	 */
	private ArrayList<Heart> getHeartFromXAt() {
		ArrayList<Heart> out = new ArrayList<Heart>();
		for( int x = xAt, y = 0; x >= 0 && y <= 5; x--, y++ ) {
			if( x <= 9 ) out.add( new Heart( getX(x), getY(y) ) );
		}
		return out;
	}

	/**
	 * Cell centres are half a cell in from the edge. Ten columns of 86.4 span 864.
	 */
	private double getX( int x ) {
		return 43.2 + x * 86.4;
	}

	private double getY( int y ) {
		return 40.5 + y * 81;
	}

	/**
	 * Scale starts at 0 and eases toward 1 with divisor 4 on each step call.
	 */
	private class Grow {

		protected double x, y, scale;

		public Grow( double x, double y ) {
			this.x = x;
			this.y = y;
			this.scale = 0;
		}

		public void step() {
			scale = Calc.approachDiv( scale, 1, 4 );
		}

	}

	private class Text extends Grow {

		private int i;
		private Shake s = Hug.me.shake();

		public Text( double x, double y, int image ) {
			super( x, y );
			i = image;
		}

		public void render() {
			// Drawn twice as wide as tall.
			TEXT.render( i, x + s.x, y + s.y, (float) ( tSc * scale ) * 2, (float) (tSc * scale ), (float) (s.z / 20), ColorF.WHITE );
		}

	}


	private class Heart extends Grow {

		private double i, m;
		private Shake s = Hug.me.shake();

		public Heart( double x, double y ) {
			super( x, y );
			i = Calc.random( 4 );
			m = 1 + Calc.rangedRandom( .2 );
		}

		public void render( double animation ) {
			// The frame is a random start phase in [0, 4), plus the shared animation times a
			// per-heart speed factor, wrapped modulo 4.
			HEART.render( ( i + animation * m ) % 4, x + s.x, y + s.y, (float) ( .5 * scale), (float) ( .5 * scale ), (float) (s.z / 20), ColorF.WHITE );
		}

	}

}
