/*
 * Screen where the player types B, O, R, G, U and S to write the letters one stroke at a time.
 * progress counts finished letters from 0 to 6, and its fractional part tracks the stroke under
 * way. A matching key starts a 100-step stroke that adds 0.01 per step, and the total is then
 * rounded to the next whole letter. After the sixth letter a 180-step timer runs and then switches
 * to the LEFT screen. Textures load on the first enter and are destroyed on leave; enter also
 * hides Bogus and sets BUSY, and leave undoes both and marks the writing as done.
 */
package mini.reanimate;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.event.KeyEvent;

import owg.util.euclidian.Compass;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;

public class Writing extends Screen
{

	/**
	 * The whole part is the index of the next letter to write, and the fraction is the share of
	 * the current stroke done.
	 */
	private float progress;

	private int count = 0;

	private final Letter[] letter = {	Letter.B, Letter.O, Letter.R, Letter.G, Letter.U, Letter.S };

	/**
	 * Parallel to letter: combo[k] is the key that starts letter[k].
	 */
	private final short[] combo = {	KeyEvent.VK_B, KeyEvent.VK_O, KeyEvent.VK_R, KeyEvent.VK_G, KeyEvent.VK_U, KeyEvent.VK_S };

	private boolean stickVisible = false;

	private int timer;

	private Caption[] captions = new Caption[] {	new Caption( "makeenterings","I SHOULD MAKE ENTERINGS OF THE\nNAME OF MY DECEASED BROTHER" ),
													new Caption( "borgus3","BORGUS... BORGUS... BORGUS..." )
	};

	private int speak = 0;

	private int speakTimer = 60;

	private int keyWait;

	private double keyImg = 0;

	private Sprite writing;

	private Sprite stick;

	private Sprite keyboard;

	private Tex writingTex;

	private Tex stickTex;

	private Tex keyboardTex;

	public Writing()
	{
		// Three shakes: 0 for the page and letters, 1 for the stick, and 2, tripled, for the
		// keyboard hint.
		super( 3 );
		// Steps until the keyboard hint appears, which happens only if nothing has been written by
		// then.
		keyWait = 330;
	}

	@Override
	public void
		step()
	{
		if ( this.progress < 6 )
		{
			// A key press counts only between strokes, and only the key for the letter at the
			// whole part of progress.
			if ( !stickVisible && Input.checkFrameKey( combo[(int) this.progress] ) )
			{
				// During a stroke music tracks 2 and 3 take over; calling enter() when the stroke
				// ends switches back to track 1.
				Reanimate.me.off( 0 );
				Reanimate.me.off( 1 );
				Reanimate.me.on( 2 );
				Reanimate.me.on( 3 );
				stickVisible = true;
				// The number of plays equals the letters already written, so the first two letters
				// both play once.
				new Spam(	"soft", (int) this.progress );
				Sound.playPitched(	"beginwrite" );
				count = 0;
			}
			if ( stickVisible )
			{
				count+=1;
				// Starting at 2.0, a hundred steps of 0.01 end near 3.0, and the rounding below
				// snaps it to exactly 3 so the equality checks work.
				this.progress+= 0.01f;
				if ( count >= 100 )
				{
					count = 0;
					this.progress = Math.round(	this.progress );
					stickVisible = false;
					Sound.playPitched(	"endwrite" );
					// Restores the resting music and BUSY; the textures are already loaded, so
					// they are not loaded again.
					enter();
					if ( this.progress == 6 )
					{
						this.timer = 180;
						new Spam(	"soft", 40, 4 );
						Sound.play(	"complete writing" );
					}
				}
			}
		}
		else
		{
			// Runs only after all six letters; at 60 steps per second this is about three seconds.
			this.timer-=1;
			if ( this.timer <= 0 )
			{
				Reanimate.me.setLevel( Reanimate.me.LEFT );
			}
		}
		speakTimer-=1;
		// The two captions alternate every 480 steps, starting after 60, and stop once three
		// letters are written.
		if ( speakTimer <= 0 && this.progress < 3 )
		{
			captions[speak].play();
			if ( speak == 0 )
			{
				speak = 1;
			}
			else
			{
				speak = 0;
			}
			speakTimer = 480;
		}
		keyWait-=1;
		// Fires only at the exact step where keyWait hits zero, and only if nothing has been
		// typed; the counter keeps going below zero afterward.
		if ( keyWait == 0 && this.progress == 0 )
		{
			new Spam(	"keyboard", 5 );
		}
		// Wraps keyImg within [0, 2) to pick the keyboard hint frame, which changes about every 33
		// steps.
		keyImg+=0.03;
		if ( keyImg >= 2 )
		{
			keyImg-=2;
		}
	}

	@Override
	public void
		enter()
	{
		// Loaded only on the first entry; the null check skips the load on later calls, including
		// the one made at the end of each stroke.
		if ( this.writingTex == null )
		{
			writingTex = TextureLib.loadTexture(	Global.contentRelative( "/load/writing.png" ),
													1,
													1,
													false,
													false,
													Settings.settings.forcePOTS,
													false,
													false,
													false,
													TextureCompression.DXT3,
													"writing"
													);
			stickTex = TextureLib.loadTexture(	Global.contentRelative( "/load/stick.png" ),
												1,
												1,
												true,
												false,
												Settings.settings.forcePOTS,
												false,
												false,
												false,
												TextureCompression.DXT3,
												"stick"
												);
			keyboardTex = TextureLib.loadTexture(	Global.contentRelative( "/load/keyboard_pre_2.png" ),
													2,
													1,
													true,
													false,
													Settings.settings.forcePOTS,
													false,
													false,
													false,
													TextureCompression.DXT3,
													"keyboard"
													);
			Global.addContentSprite( TextureLib.tex( "writing" ) );
			Global.addContentSprite( TextureLib.tex( "stick" ) );
			Global.addContentSprite( TextureLib.tex( "keyboard" ) );
			writing = new Sprite( writingTex );
			stick = new Sprite( stickTex, Compass.NORTHWEST );
			keyboard = new Sprite( keyboardTex );
		}
		Reanimate.me.BOGUS.invisible();
		Reanimate.me.off( 0 );
		Reanimate.me.on( 1 );
		Reanimate.me.off( 2 );
		Reanimate.me.off( 3 );
		// Hides the cursor and makes every room's busy() return true while writing.
		Reanimate.me.BUSY = true;
	}

	@Override
	public void
		leave()
	{
		writing = null;
		stick = null;
		keyboard = null;
		writingTex.destroy( BogusCore.egl );
		stickTex.destroy( BogusCore.egl );
		keyboardTex.destroy( BogusCore.egl );
		Reanimate.me.BOGUS.visible();
		Reanimate.me.written = true;
		Reanimate.me.BUSY = false;
		Reanimate.me.stick = false;
	}

	@Override
	public boolean
		background()
	{
		writing.render(	0, 432 + s[0].x, 243 + s[0].y, 1.01f, 1.01f, 0 );
		for ( int i = 0; i < 6; i++ )
		{
			// Each letter gets progress minus its index, so at 2.4 letter 2 gets 0.4, earlier
			// letters get values above 1, and later letters get negative values.
			letter[i].render(	119 + s[0].x + 100 * i, 149 + s[0].y, 1, 1, this.progress - i );
		}
		if ( stickVisible && this.progress < 6 )
		{
			// Places the stick at the point that matches the current stroke fraction on the
			// current letter, offset by 6 pixels and by 100 pixels per letter; a null point skips
			// the stick.
			Point p = letter[(int) this.progress].getPointByPercent(	this.progress % 1 );
			if ( p != null )
			{
				stick.render(	0, p.x + s[1].x - 6 + 119 + 100 * (int) this.progress, p.y + s[1].y - 6 + 149 );
			}
		}
		// The keyboard hint shows only before the first letter and after the wait has run out.
		if ( this.progress == 0 && keyWait <= 0 )
		{
			keyboard.render( keyImg, 432 + s[2].x * 3, 243 + s[2].y * 3 );
		}
		return true;
	}

	@Override
	public void
		foreground()
	{
	}

	@Override
	public void
		bogusLand()
	{
	}

}
