/*
 * Right-hand room where the three flowers, the coin slot and the flame are handled. step() checks
 * the hotspots in a fixed order, and the labelled break ends the check after the first click acts,
 * so one click does at most one thing. background() draws the scene and its removable props in
 * layers, handing each drawn element the next Shake through shakeCounter so they jitter
 * independently; foreground() reuses the counter where background() left it, so it must be drawn
 * after background() in the same frame. At most ten of the eleven shakes are used: four background
 * frames, the display, the flame, three flowers and the foreground.
 */
package mini.reanimate;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.euclidian.Compass;

public class Right extends Screen
{

	private final float SCALE = 1.025f;

	private int shakeCounter = 0;

	private final ClickableRectangle[] PETAL = {	new ClickableRectangle(   93, 103, 59, 75 ),
												new ClickableRectangle(  333, 28, 44, 52 ),
												new ClickableRectangle(  615, 98, 72, 39 ), };

	private final ClickableRectangle INSERT = new ClickableRectangle( 581, 276, 70, 29 );

	private final ClickableRectangle FLAME = new ClickableRectangle( 520, 321, 125, 63 );

	private final ClickableRectangle LEFT = new ClickableRectangle( 5, 18, 67, 432 );

	private final Sticker fg = new Sticker( new Sprite( "rightfg", Compass.SOUTHWEST ), 0, 485 );

	private final Sticker disp = new Sticker( new Sprite( "rightdisp", Compass.NORTHWEST ), 483, 106 );

	private final Sticker flame = new Sticker( new Sprite( "rightflam", Compass.NORTHWEST ), 548, 338 );

	private final Sticker[] flower = {	new Sticker( new Sprite( "rightflower1", Compass.NORTHWEST ), 96, 110 ),
										new Sticker( new Sprite( "rightflower2", Compass.NORTHWEST ), 336, 27 ),
										new Sticker( new Sprite( "rightflower3", Compass.NORTHWEST ), 622, 101 ), };

	public Right()
	{
		super( 11, "right" );
	}

	@Override
	public void
		bogusLand()
	{
	}

	public void
		kill()
	{
		sprite[0].texture.destroy( BogusCore.egl );
		sprite[0] = null;
	}

	@Override
	public void
		step()
	{
		// Leaving L after a successful click skips every later hotspot for this tick.
		L: if ( !busy() )
		{
			for ( int i = 0; i < 3; i++ )
			{
				// Each flower can be taken once; taking one adds a petal, flies the petal icon
				// from the mouse, and plays a burst of sounds.
				if ( !Reanimate.me.gotPetal[i] && PETAL[i].moused() )
				{
					Reanimate.me.setMouse( 2 );
					if ( PETAL[i].clicked() )
					{
						Reanimate.me.gotPetal[i] = true;
						Reanimate.me.petals += 1;
						Reanimate.me.point( Reanimate.me.pPetals );
						// The number of plays grows with the count, so the third petal gives 5 + 3
						// = 8 plays.
						new Spam(	"petalget", 5 + Reanimate.me.petals );
						Reanimate.me.BOGUS.dance( 60 );
						break L;
					}
				}
			}
			// Inserting the money clears it and sets spentMoney, which makes the flame available
			// below.
			if ( Reanimate.me.money && INSERT.moused() )
			{
				Reanimate.me.setMouse( Reanimate.me.sMoney );
				if ( INSERT.clicked() )
				{
					Reanimate.me.money = false;
					Reanimate.me.spentMoney = true;
					new Spam(	"use", 5 );
					Sound.playPitched(	"flamebuy" );
					break L;
				}
			}
			// The flame can be taken only after paying and only once.
			if ( Reanimate.me.spentMoney && !Reanimate.me.flame && FLAME.moused() )
			{
				Reanimate.me.setMouse( 2 );
				if ( FLAME.clicked() )
				{
					Reanimate.me.flame = true;
					Reanimate.me.BOGUS.jump();
					Reanimate.me.point( Reanimate.me.pFlame );
					new Spam(	"get", 5 );
					Sound.playPitched(	"flameequip" );
					break L;
				}
			}
			// The strip along the left edge sends Bogus back toward the left room.
			if ( LEFT.moused() )
			{
				Reanimate.me.setMouse( 1 );
				if ( LEFT.clicked() )
				{
					Reanimate.me.BOGUS.left();
					break L;
				}
			}
		}
	}

	@Override
	public void
		enter()
	{
		// Track 4 plays in this room only once the money has been found, while leave always turns
		// it off.
		if ( Reanimate.me.gotMoney ) Reanimate.me.on( 4 );
	}

	@Override
	public void
		leave()
	{
		Reanimate.me.off( 4 );
	}

	public void
		scene(	Sprite sprite,
				int img,
				double x,
				double y
			)
	{
		// Each call uses the next shake and advances the counter, so draw order decides which
		// shake an element gets.
		sprite.render(	img, x + s[shakeCounter].x, y + s[shakeCounter].y, SCALE, SCALE, 0 );
		shakeCounter++;
	}

	public void
		scene(	Sprite sprite,
				int img
			)
	{
		// Draws the sprite at the default position of (432, 243).
		scene(	sprite, img, 432, 243 );
	}

	public void
		scene(	int img
			)
	{
		scene(	sprite[0], img );
	}

	@Override
	public boolean
		background()
	{
		// Reset every frame so the same elements get the same shakes, as long as the set of drawn
		// props stays the same.
		shakeCounter = 0;
		// bg
		for ( int i = 0; i < 4; i++ )
		{
			// Frames 0 to 3 of the room sprite are stacked as the background layers.
			scene(	i );
		}
		// disp
		disp.render( s[shakeCounter] );
		shakeCounter++;
		// flame
		if ( Reanimate.me.spentMoney && !Reanimate.me.flame )
		{
			flame.render( s[shakeCounter] );
			shakeCounter++;
		}
		// petals
		for ( int i = 0; i < 3; i++ )
		{
			if ( !Reanimate.me.gotPetal[i] )
			{
				flower[i].render( s[shakeCounter] );
				shakeCounter++;
			}
		}
		return true;
	}

	@Override
	public void
		foreground()
	{
		// Takes the first shake after the last prop drawn by background(), so its shake shifts
		// when a prop disappears.
		fg.render( s[shakeCounter] );
	}

}
