/*
 * Runs the reanimation minigame: it holds the inventory and progress flags that every room reads
 * through the static `me`, steps the current Screen each tick, fades a bank of looping music
 * tracks toward per-track goals, and draws the room, the caption box, the inventory HUD and the
 * cursor. initImpl must run first, because it publishes `me`, builds the screens and the music
 * arrays, and enters the first screen. setLevel pairs leave on the old screen with enter on the
 * new one. Each step resets the cursor to frame 4 with no sprite override, so a screen has to call
 * setMouse on every tick it wants a different cursor. Sixteen Shake offsets make the caption, HUD
 * and cursor jitter independently.
 */
package mini.reanimate;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Reanimate extends
		HMinigame
{

	public Tex sand = TextureLib.tex( "sanddrawing" );

	/**
	 * Set in initImpl and cleared in dispose, so it is null before init and after disposal;
	 * screens read and change the shared game state through it.
	 */
	public static Reanimate me;

	public final Sprite inventory = new Sprite( "inventory" );

	public final Sprite click = new Sprite( "click" );

	public final Sprite mouse = new Sprite( "mouse" );

	public final Sprite sStick = new Sprite( "sstick" );

	public final Sprite sPetals = new Sprite( "sflower" );

	public final Sprite sMoney = new Sprite( "money" );

	public final Sprite sFlame = new Sprite( "sflame" );

	/**
	 * Centre of the inventory bar; the four item slots sit at x offsets of -96, -32, +32 and +96,
	 * so the stick slot is at (336, 454).
	 */
	private final Point inventoryPosition = new Point( 432, 454 );

	private final Font myFont = TTFFontRenderer.getFont( "georgiai" ).deriveFont( Font.PLAIN, 24 );

	private final TTFFontRenderer font = new TTFFontRenderer( this.myFont, new ColorF( 1, 1, 1, 0.78f ), true );

	private final Point captionPosition = new Point( 432, 96 );

	private final ColorF darkdark = new ColorF( ColorF.rgbToFloat( 0x353535 ) );

	private String caption = "";

	/**
	 * Counts down once per step; the caption is drawn only while it is above zero.
	 */
	private int captionTimer = 0;

	/**
	 * Exactly sixteen entries are used by front(): 0 to 5 for the caption box corners, 6 to 8 for
	 * the caption text, 9 and 14 for the two inventory layers, 10 to 13 for the item icons and 15
	 * for the cursor.
	 */
	private ArrayList<Shake> s = new ArrayList<Shake>();

	public boolean stick = false;

	public boolean gotStick = false;

	/**
	 * Also picks the petal icon frame as petals - 1, so counts 1 to 3 show frames 0 to 2.
	 */
	public int petals = 0;

	public int petalsPlaced = 0;

	public boolean gotMoney = false;

	public boolean spentMoney = false;

	public boolean money = false;

	public boolean flame = false;

	public boolean written = false;

	/**
	 * One flag per flower in the Right room, set once when that flower is picked so it cannot be
	 * taken twice.
	 */
	public boolean[] gotPetal = new boolean[3];

	public boolean HUD = true;

	public Screen level = null;

	public Left LEFT;

	public Right RIGHT;

	public Writing WRITING;

	public Flame FLAME;

	public Only ONLY;

	public Bogus BOGUS;

	/**
	 * Frame of the default cursor sprite; 4 is the resting value restored every step, and screens
	 * set 1 or 2 over hotspots.
	 */
	private int mouseImage = 4;

	private Sprite mouseSprite = null;

	/**
	 * While true the cursor is hidden and Screen.busy() reports true, so the rooms ignore clicks.
	 */
	public boolean BUSY = false;

	/**
	 * scale sizes the inventory bar, while scal sizes the item icons inside it.
	 */
	private final float scale = 0.5f;
	private final float scal = 0.4f;

	/**
	 * Live icon positions: point() snaps one to the mouse, and step() pulls it back toward its
	 * home copy, so a newly gained item flies into its slot.
	 */
	public PPoint pStick = new PPoint( (int) ( this.inventoryPosition.x - 96 ), this.inventoryPosition.y );
	public PPoint pPetals = new PPoint( (int) ( this.inventoryPosition.x - 32 ), this.inventoryPosition.y );
	public PPoint pMoney = new PPoint( (int) ( this.inventoryPosition.x + 32 ), this.inventoryPosition.y );
	public PPoint pFlame = new PPoint( (int) ( this.inventoryPosition.x + 96 ), this.inventoryPosition.y );

	/**
	 * Home positions are separate objects made by getLocation, so moving the live points never
	 * moves these.
	 */
	private final PPoint pgStick = this.pStick.getLocation();
	private final PPoint pgPetals = this.pPetals.getLocation();
	private final PPoint pgMoney = this.pMoney.getLocation();
	private final PPoint pgFlame = this.pFlame.getLocation();

	@Override
	public
			void
			initImpl()
	{
		// Published before the screens are built and the first setLevel, because enter methods
		// such as those of Right and Writing reach the game state through me.
		me = this;
		this.font.forceInitialization( BogusCore.egl );
		BogusCore.egl.setBlendMode( BlendMode.NORMAL_PRE );

		this.click.setOrigin( Compass.NORTHWEST );
		this.mouse.setOrigin( Compass.NORTHWEST );

		for ( int i = 0; i < 16; i++ )
		{
			this.s.add( new Shake() );
		}

		this.LEFT = new Left();
		this.RIGHT = new Right();
		this.WRITING = new Writing();
		this.FLAME = new Flame();
		this.ONLY = new Only();
		this.BOGUS = new Bogus( this );
		// The two extra clips follow the four numbered tracks, at indices 4 and 5; Right.enter
		// turns on track 4.
		Clip[] temp = { Audio.getClip( "musicr" ), Audio.getClip( "musicl" ) };
		this.music = new Clip[4 + temp.length];
		this.volume = new double[this.music.length];
		this.goal = new double[this.music.length];
		for ( int i = 0; i < 4; i++ )
		{
			this.music[i] = Audio.getClip( "music" + i );
			this.volume[i] = 0;
			this.goal[i] = 0;
		}
		for ( int i = 0; i < temp.length; i++ )
		{
			this.music[4 + i] = temp[i];
			this.volume[i] = 0;
			this.goal[i] = 0;
		}
		// Every track starts playing and looping at once; whether a track can be heard is governed
		// only by fading its volume toward its goal.
		for ( Clip m : this.music )
		{
			m.setLooping( true );
			m.play();
		}
		// Only track 0 starts with a goal of full volume.
		on( 0 );

		this.camera = getCamera2D();
		new Background();
		new Foreground();
		setLevel( this.ONLY );
	}

	public void
			bogusLand()
	{
		// Forwards to whichever screen is current.
		this.level.bogusLand();
	}

	/**
	 * Mutable point with double coordinates, used for the item icons' eased positions.
	 */
	public class PPoint
	{

		public double x, y;

		public PPoint( double x, double y )
		{
			this.x = x;
			this.y = y;
		}

		public PPoint
				getLocation()
		{
			return new PPoint( this.x, this.y );
		}

	}

	public
			void
			on( int i )
	{
		// Sets only the target; step() eases the actual volume toward it.
		this.goal[i] = 1;
	}

	public
			void
			off( int i )
	{
		this.goal[i] = 0;
	}

	private Clip[] music;

	private double[] volume;

	private double[] goal;

	private Camera2D camera;

	public
			void
			stop()
	{
		for ( Clip m : this.music )
		{
			m.stop();
		}
	}

	public
			void
			pitch( double p )
	{
		for ( Clip m : this.music )
		{
			m.setSpeed( null, p );
		}
	}

	public
			void
			point( PPoint p )
	{
		// Snaps the point to the mouse; the approach calls in step() then draw it back toward its
		// slot.
		p.x = Input.mouseX;
		p.y = Input.mouseY;
	}

	public
			void
			approach( PPoint p, PPoint q )
	{
		// Moves both coordinates of p toward q through Calc.approachDiv with a divisor of 7;
		// step() calls it each tick for every icon.
		p.x = Calc.approachDiv( p.x, q.x, 7 );
		p.y = Calc.approachDiv( p.y, q.y, 7 );
	}

	public
			void
			setLevel( Screen s )
	{
		if ( this.level != null )
		{
			this.level.leave();
		}
		// Requested after the old screen's leave and before the new screen's enter.
		System.gc();
		this.level = s;
		this.level.enter();
	}

	public
			void
			setMouse( int mouse )
	{
		this.mouseImage = mouse;
	}

	public
			void
			setMouse( Sprite mouse )
	{
		this.mouseSprite = mouse;
	}

	@Override
	public
			void
			step()
	{
		// The icons are eased back first, before the base step and the level logic.
		approach( this.pStick, this.pgStick );
		approach( this.pPetals, this.pgPetals );
		approach( this.pMoney, this.pgMoney );
		approach( this.pFlame, this.pgFlame );
		super.step();
		for ( int i = 0; i < this.music.length; i++ )
		{
			// Eases each track's volume toward its goal with a divisor of 10, stores it back into
			// volume, and passes the same value to the clip.
			this.music[i].setPosition( null, this.volume[i] = Calc.approachDiv( this.volume[i], this.goal[i], 10 ) );
		}
		// Reset before the level steps, so only a setMouse call made during this tick's level step
		// shows up when front() draws the cursor.
		this.mouseImage = 4;
		this.mouseSprite = null;
		// While paused the level and Bogus stand still, but music keeps fading and the caption
		// timer keeps counting down.
		if ( this.level != null && !isPaused() )
		{
			this.level.step();
			this.BOGUS.step();
		}
		if ( this.captionTimer > 0 )
		{
			this.captionTimer -= 1;
		}
	}

	@Override
	public void
			completed()
	{
	}

	public void
			back()
	{
		BogusCore.egl.clearScreen( ColorF.LTGRAY );
		// Screen.background returns whether Bogus is drawn with a shadow; with no level the shadow
		// stays on.
		boolean able = level != null;
		boolean shadow = true;
		if ( able ) shadow = level.background();
		this.BOGUS.render( shadow );
	};

	public void
			front()
	{
		if ( this.level != null )
		{
			this.level.foreground();
		}

		if ( this.captionTimer > 0 )
		{
			BogusCore.egl.setColor( this.darkdark );
			BogusCore.egl.setAlpha( 0.6f );
			// The box is padded by 16 pixels on each side of the text.
			double w = this.font.getStringWidth( this.caption ) + 32;
			double h = this.font.getStringHeight( this.caption ) + 32;
			// Three overlapping rectangles at 0.6 alpha, each taking its top-left offset from
			// shake 2i and its bottom-right from shake 2i+1, so the box edges wobble.
			for ( int i = 0; i < 3; i++ )
			{
				Shape.drawRectangle( (float) ( this.captionPosition.x - w / 2 + this.s.get( i * 2 ).x ),
						(float) ( this.captionPosition.y - h / 2 + this.s.get( i * 2 ).y ),
						(float) ( this.captionPosition.x + w / 2 + this.s.get( i * 2 + 1 ).x ),
						(float) ( this.captionPosition.y + h / 2 + this.s.get( i * 2 + 1 ).y ) );
			}
			BogusCore.egl.setColor( ColorF.WHITE );
			// The caption is drawn three times with shakes 6, 7 and 8, which blurs it slightly.
			for ( int i = 0; i < 3; i++ )
			{
				this.font.begin();
				font.draw( this.caption, (float) ( this.captionPosition.x + this.s.get( 6 + i ).x ),
						(float) ( this.captionPosition.y + this.s.get( 6 + i ).y ), Compass.CENTER );
				this.font.end();
			}
		}
		BogusCore.egl.setColor( ColorF.WHITE );
		if ( this.HUD )
		{
			// Frame 1 of the bar is drawn beneath frame 0, each with its own shake.
			this.inventory.render( 1, this.inventoryPosition.x + this.s.get( 14 ).x, this.inventoryPosition.y
					+ this.s.get( 14 ).y, this.scale, this.scale, 0 );

			this.inventory.render( 0, this.inventoryPosition.x + this.s.get( 9 ).x, this.inventoryPosition.y
					+ this.s.get( 9 ).y, this.scale, this.scale, 0 );

			if ( this.stick )
			{
				this.sStick.render( 0, this.pStick.x + this.s.get( 10 ).x, this.pStick.y + this.s.get( 10 ).y,
						this.scal, this.scal, 0 );
			}
			if ( this.petals > 0 )
			{
				this.sPetals.render( this.petals - 1, this.pPetals.x + this.s.get( 11 ).x,
						this.pPetals.y + this.s.get( 11 ).y, this.scal, this.scal, 0 );
			}
			if ( this.money )
			{
				this.sMoney.render( 0, this.pMoney.x + this.s.get( 12 ).x, this.pMoney.y + this.s.get( 12 ).y,
						this.scal, this.scal, 0 );
			}
			if ( this.flame )
			{
				this.sFlame.render( 0, this.pFlame.x + this.s.get( 13 ).x, this.pFlame.y + this.s.get( 13 ).y,
						this.scal, this.scal, 0 );
			}
		}
		if ( !this.BUSY )
		{
			Sprite m = this.mouse;
			int i = this.mouseImage;
			// Holding button 1 swaps in the click sprite, but only when no screen has chosen
			// another cursor frame this step.
			if ( i == 4 && Input.checkButton( 1 ) )
			{
				m = this.click;
				i = 0;
			}
			if ( this.mouseSprite != null )
			{
				m = this.mouseSprite;
				i = 0;
				// The petal cursor shows the current petal count frame; with no petals held it
				// falls back to the default cursor at frame 4.
				if ( m == this.sPetals )
				{
					i = this.petals - 1;
					if ( i < 0 )
					{
						m = this.mouse;
						i = 4;
					}
				}
			}
			m.render( i, Input.mouseX + this.s.get( 15 ).x, Input.mouseY + this.s.get( 15 ).y );
		}
	};

	@Override
	public void render()
	{
		super.render();
	}

	public
			void
			caption( String caption, int captionTimer )
	{
		// Both values are replaced outright, so a new caption cuts off the old one; at 60 steps
		// per second a timer of 120 shows it for two seconds.
		this.caption = caption;
		this.captionTimer = captionTimer;
	}

	@Override
	public void dispose( boolean isGLThread )
	{
		this.s = null;
		super.dispose( isGLThread );
		this.sand = null;
		me = null;
	}

	@Override
	public int
			getFps()
	{
		// Drawing and stepping both run at 60 per second, so step counts elsewhere map directly to
		// seconds at that rate.
		return 60;
	}

	@Override
	public int
			getSps()
	{
		return 60;
	}

}
