/*
 * Runs a karaoke stage scene. Init loads a lighting shader and lyric blocks, sets up a camera, one
 * ball light and seven spot lights, starts the song, and creates a timeline entity whose alarms
 * run the light show and then the closing prompts. While the minigame is neither paused nor
 * frozen, each step adds 1/60 s to `time`, and lyric blocks use that clock to highlight the
 * characters already sung. The camera eases toward the goal set by a preset. Once it reaches that
 * goal, another preset is picked at random, and number keys pick presets directly. The timeline
 * keeps its own tick counter at 24 ticks per second and stops while `frozen` is set.
 */
package mini.karaoke;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.RendererListener;
import bogus.core.flow.ChangeMinigameException;
import bogus.settings.Settings;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import fenlanix.GoodLightingUtil;
import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;
import fenlanix.util.AudacityLabelProcessor;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;

import mini.breakout.Camera3D;
import mini.karaoke.intro.KaraokeBothSpawner;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.GLFont;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Karaoke extends HMinigame implements RendererListener {

    /**
     * Side length in pixels of the square RGB texture behind the `ball` framebuffer.
     */
    static final int BALL = 256;
    public final FramebufferObject ball;
    {
        // Runs at construction, before the constructor body, so a GL context must already be
        // current on this thread.
        int[] fboTex = new int[1];
        GL gl = BogusCore.egl.getGL();
        gl.glGenTextures( 1, fboTex, 0 );
        gl.glBindTexture( GL2.GL_TEXTURE_2D, fboTex[0] );
        // `ByteBuffer.allocate` is zero-filled, so the texture starts black; each row is 256*3 =
        // 768 bytes, a multiple of the default 4-byte unpack alignment, so the 196608-byte buffer
        // needs no row padding.
        gl.glTexImage2D( GL2.GL_TEXTURE_2D, 0, GL2.GL_RGB8, BALL, BALL, 0, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, ByteBuffer.allocate( BALL * BALL * 3 ) );
        gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR );
        gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR );
        gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE );
        gl.glTexParameteri( GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE );
        gl.glBindTexture( GL2.GL_TEXTURE_2D, 0 );

        ball = new FramebufferObject( BogusCore.egl, fboTex, null, BALL, BALL );
    }

	/**
	 * One renderer draws both the black outline passes and the highlighted pass of every lyric
	 * line.
	 */
	public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd").deriveFont(Font.PLAIN,20f), 1.3f, ColorF.WHITE, false);

	/**
	 * Characters not yet sung use the first color; characters already sung use the second.
	 */
	LyricProcessor lyricProcessor = new LyricProcessor(ColorF.WHITE, ColorF.BOGUSBLUE);

	/**
	 * Each entry is one block of lines closed by a "--" label; filled in `initImpl`.
	 */
	ArrayList<Lyric> lyrics = new ArrayList<Lyric>();

	/**
	 * Seconds since init, counted in steps; compared against the label start times in
	 * `Lyric.render`.
	 */
	private float time;

    /**
     * Set in `initImpl` and cleared in `dispose`; the timeline uses it to move the camera.
     */
    public static Karaoke me;
    
    public Camera3D camera;
    public ShaderProgram light;
    public ShaderProgram dither;
    {
        font.forceInitialization( BogusCore.egl );
    }

    public ObjModel bulb;

    /**
     * Light slots in the shader: slot 0 is the directional light set every step, slot 1 is
     * `ballLight`, and slots 2 to 8 are the seven spot lights.
     */
    private static final int LIGHTS = 9;

    private Light[] lightEntities;
    private Light ballLight;

    private Overlay overlay;

    public LinkedList<Tex> availableWorlds = new LinkedList<>();

    @Override
    public void render ()
    {
        // Rebinds the lighting program afterwards, so the program, light count and material are
        // current again after the superclass has drawn.
        super.render();
        useLight();
    }

    private void useLight ()
    {
        BogusCore.egl.useProgram( light );
        GoodLightingUtil.setNumLights( light, LIGHTS );
        GoodLightingUtil.setMaterial_Good( light, 200, ColorF.WHITE.getFloat(), ColorF.BLACK.getFloat() );
    }

    @SuppressWarnings("deprecation")
	@Override
    public void initImpl ()
    {
        me = this;

        // Loads the shots directory as content sprites; whether sizes are forced to powers of two
        // follows the settings.
        Global.addContentSprites( TextureLib.loadDir( Global.contentRelative( "/shots" ), Settings.settings.forcePOTS ) );

        // Collect loaded worlds that have a texture, in random order
        for ( World w : World.values )
        {
            if ( !w.hasBeenLoaded() ) continue;
            if ( !TextureLib.texExists(w.name()) ) continue;
            Tex t = TextureLib.tex( w.name() );
            // A coin flip sends each texture to the front or the back, so the order varies but is
            // not a uniform shuffle.
            if ( Math.random() > 0.5 )
            {
                availableWorlds.addFirst( t );
            }
            else
            {
                availableWorlds.addLast( t );
            }
        }

        bulb = ObjModel.get( BogusCore.egl, Global.contentRelative( "light.obj" ), null, null );
        // Removed again in `dispose`, so the renderer stops calling this object once the minigame
        // is gone.
        BogusCore.renderer.addRendererListener( this );
        light = GoodLightingUtil.load( "gouraudLighting.vert", LIGHTS, true );
        dither = Fenlanix.loadProgram( null, Global.fileRelative( "res/shaders/dither.frag" ) );
        useLight();
        canvasResized();

        new Stage();

        // Buffers for the block being read; every label, including "--", adds its start time, so a
        // block of n lines gets n+1 times.
        List<Float> times = new LinkedList<Float>();
        List<String> labels = new LinkedList<String>();
        // A "--" label ends the current lyric block
        AudacityLabelProcessor.process( Global.contentRelative( "lyrics.txt" ), (start, end, label) -> {
            // Example: "Hello" at 1.0, "world" at 2.5 and "--" at 4.0 give lines [Hello, world]
            // and times [1.0, 2.5, 4.0]; the last time is where the last line ends. Labels after
            // the final "--" never become a block.
            times.add( (float) start );

            if ( label.trim().equals( "--" ) )
            {
                lyrics.add( new Lyric( labels.toArray( new String[0] ), times.toArray( new Float[0] ) ) );
                times.clear();
                labels.clear();
            }
            else
            {
                labels.add( label );
            }
        } );

        // Z is up, with a 16:9 aspect, a 45 degree field of view and a depth range of 1 to 65536;
        // position and target are replaced right away by the preset on the next line.
        camera = new Camera3D( list, new V3D( 0, 10, 4 ), new V3D( 0, 0, 2 ), V3D.Z.clone(), BogusCore.panel, 16 / 9f, (float) ( Math.PI / 4 ), 1, 65536 );
        // `currentPreset` is still null here, so this call always applies and sets `posGoal` and
        // `lookatGoal` before the first step reads them.
        CamPreset.FRONT_STAGE.updateTo( this, true );
        camera.clearColor = ColorF.GRAY;
        BogusCore.egl.swapCullFace();
        BogusCore.egl.setCullFaceEnabled( true );
        // LEQUAL lets a fragment at exactly the stored depth pass, so geometry drawn twice at the
        // same depth still shows.
        BogusCore.egl.setDepthFunc( GL.GL_LEQUAL );
        BogusCore.egl.setDepthTestEnabled( true );

        overlay = new Overlay();

        // Seven spot lights: every slot except the directional light and the ball light.
        lightEntities = new Light[ LIGHTS - 2 ];
        ballLight = new Light( 1, new V3D( -3.5, 5.7, 7 ), new V3D( 0, -1, 2.75 ), ColorF.WHITE, (float) 0.1, (float) 0.1, 0.f, 0.00001f, 0.125f, 0f );
        // For i from 1 to 7, light slot i+1 hangs at x = -3.5+i (from -2.5 to 3.5) and starts
        // aimed at x = -7+2i, far behind the stage at z 20 or more.
        for ( int i = 1; i < LIGHTS - 1; i++ )
        {
            lightEntities[ i - 1 ] = new Light(
                    i + 1,
                    new V3D( -3.5 + i, 5.7, 7 ),
                    new V3D( -7 + i * 2, -2, 20 + Math.abs( Calc.fastSin( i ) ) ),
                    ColorF.BLUE,
                    0.2f, 0f, 0f, 0.125f, 0.125f, 0.01f );
        }

        // Entries 0 and 6 are the outer lights aimed at the stage. Entry 4 starts black with its
        // own target and cone, and the twitch and color sweeps below skip it.
        lightEntities[ 0 ].lookat.setGoal( new V3D( -2.0, 0.0, 1.0 ) );
        lightEntities[ 6 ].lookat.setGoal( new V3D( 2.0, 0.0, 1.0 ) );
        lightEntities[ 4 ].color.value = ColorF.BLACK;
        lightEntities[ 4 ].lookat.setGoal( new V3D( 0.0, -3, 4.0 ) );
        lightEntities[ 4 ].constantAttenuation.setGoal( 0.2f );
        lightEntities[ 4 ].coneBorder.setGoal( 0.25f );
        lightEntities[ 4 ].coneAngle.setGoal( 0.5f );

        // Light show timeline; alarms fire on the song-synced time below
        new MinEntity( HMinigame.me.list, new V2D() )  {

            Alarm twitch;
            Alarm flash;
            Alarm outro;
            // Tick counter that hides `Karaoke.time`; the `time >=` checks in the alarms compare
            // ticks, not seconds.
            float time = 0;

            // 24/60 = 0.4 ticks per step, so alarm delays are in ticks of 1/24 s; for example, 214
            // ticks is about 8.9 s and 4700 ticks about 195.8 s. Because this is below 1, a step
            // crosses at most one tick.
            final float increment = 24 / (float) Karaoke.this.getFps();
            int index = 0;
            private final ColorF borgusGreen = new ColorF( "#017250" );
            private final ColorF blue = new ColorF( "#003768" );
            private final ColorF yellow = new ColorF( "#666400" );
            private boolean black = true;
            private boolean beBlue = true;

            // Lights whose aim circles around a stored origin; `step` applies `spin` to each of
            // them on every step.
            private HashMap<Light, SpinProperty> toSpin = new HashMap<>();
            BiConsumer<Light, SpinProperty> spin =  ( light, prop ) -> {
                // A negative length puts the light on the opposite side of the same circle, which
                // is how paired lights turn against each other; a larger `timeDivisor` makes the
                // circle slower.
                light.lookat.setGoal( prop.origin.clone().add( Calc.dirX( prop.length, time / prop.timeDivisor ), Calc.dirY( prop.length, time / prop.timeDivisor ), 0 ) );
            };

            {
                // Every 10 ticks until tick 640, gives the next of the seven lights in turn a
                // small random cone angle, skipping entry 4.
                twitch = this.repeatAlarm( () -> 10, () -> {
                    if( time >= 640 )
                    {
                        twitch.destroy();
                    }
                    else
                    {
                        Light l = lightEntities[ index++ % 7 ];
                        if ( l != lightEntities[ 4 ] ) l.coneAngle.setGoal( 0.0625f + (float) Calc.random( 0.1 ) ) ;
                    }
                } );

                this.alarm( 214, () -> {
                    addSpinLight( lightEntities[ 0 ], 0.5, 12 );
                    addSpinLight( lightEntities[ 6 ], 0.5, 11 );
                } );

                // Each spinning light is removed before it is added again: removal puts its goal
                // back on the origin, and adding copies the current goal as the new origin, so the
                // new circle keeps the same center.
                this.alarm( 274, () -> {
                    removeSpinLight( lightEntities[ 0 ] );
                    removeSpinLight( lightEntities[ 6 ] );
                    addSpinLight( lightEntities[ 0 ], 0.125, 12 );
                    addSpinLight( lightEntities[ 6 ], 0.125, 11 );
                } );

                this.alarm( 304, () -> {
                    removeSpinLight( lightEntities[ 0 ] );
                    removeSpinLight( lightEntities[ 6 ] );
                } );

                // All lights except entry 4 change color, and the outer pair starts spinning again
                // with a wider circle.
                this.alarm( 682, () -> {
                    for ( Light l : lightEntities )
                    {
                        if ( l != lightEntities[ 4 ] ) l.color.setGoal( new ColorF( "#FF4F8C" ) );
                    }
                    addSpinLight( lightEntities[ 0 ], 0.7, 11 );
                    addSpinLight( lightEntities[ 6 ], 0.7, 10 );
                } );

                // Lowers `color.speed` on entry 4 so its change to the new color fades slowly.
                this.alarm( 835, () -> {
                    removeSpinLight( lightEntities[ 0 ] );
                    removeSpinLight( lightEntities[ 6 ] );
                    for ( Light l : lightEntities )
                    {
                        l.constantAttenuation.setGoal( 0.1f );
                    }
                    lightEntities[ 4 ].color.speed = 0.05f;
                    lightEntities[ 4 ].constantAttenuation.setGoal( 0.2f );
                    lightEntities[ 4 ].color.setGoal( new ColorF( "#124CB7" ) );
                } );

                this.alarm( 1250, () -> {
                    lightEntities[ 5 ].lookat.setGoal( new V3D( 0, 1.5, 1 ) );
                    lightEntities[ 5 ].color.setGoal( new ColorF( "#B53889" ) );
                } );

                this.alarm( 1680, () -> {
                    lightEntities[ 6 ].coneAngle.setGoal( 0f );
                    lightEntities[ 6 ].color.setGoal( ColorF.BLACK );
                } );

                // Gathers lights 1 to 3 around the current aim of light 6, each with a random
                // offset in x and y, and makes light 5 spin with the default radius.
                this.alarm( 2100, () -> {
                    V3D p = lightEntities[ 6 ].lookat.value.clone();
                    lightEntities[ 6 ].coneAngle.setGoal( 0.125f );
                    ColorF c = new ColorF( "#0056AD" );
                    for ( int i = 1; i <= 3; i++ )
                    {
                        lightEntities[ i ].lookat.setGoal( p.clone().add( Calc.rangedRandom( 0.5 ), Calc.rangedRandom( 0.5 ), 0 ) );
                        lightEntities[ i ].color.setGoal( c );
                        lightEntities[ i ].coneAngle.setGoal( 0.05f );
                    }

                    lightEntities[ 4 ].color.speed = 0.15f;
                    lightEntities[ 4 ].color.setGoal( new ColorF( "#AF0046" ) );

                    addSpinLight( lightEntities[ 5 ] );
                } );

                this.alarm( 2459, () -> {
                    removeSpinLight( lightEntities[ 5 ] );
                    lightEntities[ 5 ].color.setGoal( ColorF.BLACK );
                    for ( int i = 1; i <= 3; i++ )
                    {
                        lightEntities[ i ].color.setGoal( ColorF.BLACK );
                    }

                    lightEntities[ 4 ].color.speed = 0.8f;
                    // Every 3 ticks, entry 4 alternates between green and black until tick 2500.
                    // On that tick it goes black and the alarm destroys itself, then fades at the
                    // normal speed again.
                    flash = this.repeatAlarm( () -> 3, () -> {
                        boolean die = time >= 2500;
                        lightEntities[ 4 ].color.setGoal( !black && !die ? borgusGreen : ColorF.BLACK );
                        black = !black;
                        if ( die )
                        {
                            flash.destroy();
                            lightEntities[ 4 ].color.speed = 0.15f;
                        }
                    } );
                } );

                this.alarm( 2515, () -> {
                    lightEntities[ 4 ].color.setGoal( borgusGreen );
                    lightEntities[ 5 ].color.setGoal( ColorF.YELLOW );

                    ColorF deepMagenta = new ColorF( "#496D00" );
                    lightEntities[ 0 ].color.setGoal( deepMagenta );
                    lightEntities[ 6 ].color.setGoal( deepMagenta );
                    // Opposite signs make the two outer lights turn in opposite directions at the
                    // same rate.
                    addSpinLight( lightEntities[ 0 ], 0.25, 5 );
                    addSpinLight( lightEntities[ 6 ], -0.25, 5 );
                } );

                this.alarm( 2940, () -> {
                    removeSpinLight( lightEntities[ 0 ] );
                    removeSpinLight( lightEntities[ 6 ] );

                    ColorF dkBlue = new ColorF( "#003768" );
                    lightEntities[ 0 ].color.setGoal( dkBlue );
                    lightEntities[ 6 ].color.setGoal( dkBlue );
                    addSpinLight( lightEntities[ 0 ], -0.25, 5 );
                    addSpinLight( lightEntities[ 6 ], 0.25, 5 );
                    lightEntities[ 4 ].constantAttenuation.speed = 0.01f;
                    lightEntities[ 4 ].constantAttenuation.setGoal( 0.3f );
                    lightEntities[ 4 ].color.setGoal( new ColorF( "#38056B" ) );
                    for ( int i = 1; i <= 3; i++ )
                    {
                        Light l = lightEntities[ i ];
                        // Aims lights 1, 2 and 3 at x = -4, 0 and 4; odd and even lights spin in
                        // opposite directions around those points.
                        l.lookat.setGoal( new V3D( -4 + 4 * ( i - 1 ), 1.0, 1.0 ) );
                        l.coneAngle.setGoal( 0.2f );
                        addSpinLight( l, i % 2 == 0 ? -3 : 3, 15 );
                    }
                } );

                this.alarm( 3300, () -> {
                    for ( int i = 1; i <= 3; i++ )
                    {
                        lightEntities[ i ].color.setGoal( ColorF.BLACK );
                    }

                    // Replaces the earlier `flash`, which destroyed itself at tick 2500. The
                    // attenuation is also set directly on each run, so the flashes start at full
                    // strength without waiting for a fade.
                    flash = this.repeatAlarm( () -> 3, () -> {
                        lightEntities[ 4 ].constantAttenuation.setGoal( 0.2f );
                        lightEntities[ 4 ].constantAttenuation.value = 0.2f;
                        lightEntities[ 4 ].color.speed = 0.8f;
                        boolean die = time >= 3340;
                        lightEntities[ 4 ].color.setGoal( ( !black && !die ) ? ColorF.YELLOW : ColorF.BLACK );
                        black = !black;
                        if ( die )
                        {
                            flash.destroy();
                            lightEntities[ 4 ].color.speed = 0.15f;
                        }
                    } );
                } );

                this.alarm( 3336, () -> {
                    for ( int i = 1; i <= 3; i++ )
                    {
                        // The signs alternate by light index and are flipped when `beBlue` is
                        // false, so neighbouring lights turn against each other.
                        int length = ( ( i + ( beBlue ? 1 : 0 ) ) % 2 == 0 ) ? 2 : -2;
                        Light l = lightEntities[ i ];
                        removeSpinLight( l );
                        addSpinLight( l, length, 7.643f );
                        l.coneAngle.setGoal( 0.15f );
                    }

                    // Once every 24 ticks (once a second), the back lights 1 to 4 and the front
                    // lights 0, 5 and 6 swap blue and yellow.
                    outro = this.repeatAlarm( () -> 24, () -> {
                        ColorF back = ( beBlue ? blue : yellow );
                        ColorF front = ( beBlue ? yellow : blue );

                        for ( int i = 1; i <= 4; i++ )
                        {
                            lightEntities[ i ].color.setGoal( back );
                        }

                        lightEntities[ 0 ].color.setGoal( front );
                        lightEntities[ 5 ].color.setGoal( front );
                        lightEntities[ 6 ].color.setGoal( front );
                        beBlue = !beBlue;
                    } );
                } );

                // Stops the color swap and the outer spins; lights 1 to 3 stay in `toSpin` and
                // keep turning while they fade to black.
                this.alarm( 4145, () -> {
                    outro.destroy();
                    for ( int i = 1; i <= 3; i++ )
                    {
                        lightEntities[ i ].color.setGoal( ColorF.BLACK );
                    }

                    removeSpinLight( lightEntities[ 0 ] );
                    removeSpinLight( lightEntities[ 6 ] );
                } );

                this.alarm( 4400, () -> {
                    for ( Light l : lightEntities )
                    {
                        l.color.setGoal( ColorF.BLACK );
                    }
                    ballLight.color.setGoal( ColorF.BLACK );
                    KaraokeBothSpawner.win.award();
                } );

                this.alarm( 4500, () -> {
                    // `byPlayer` is passed as true, so the camera switches even to a player-only
                    // preset. The callback given to the overlay sets the kill flag and raises the
                    // counters.
                    CamPreset.BORGUS.updateTo( Karaoke.me, true );
                    overlay.ask( 0, () -> {
                        borgusKilled = true;
                        KaraokeBothSpawner.killedBorgus.add();
                        Graveyard.incrementMassGrave( Killable.BORGUS );
                    });
                } );

                this.alarm( 4600, () -> {
                    CamPreset.DRUMMER.updateTo( Karaoke.me, true );
                    overlay.ask( 1, () -> {
                        drummerKilled = true;
                        KaraokeBothSpawner.killedDrummer.add();
                        Graveyard.incrementMassGrave( Killable.DRUMMER );
                    });
                } );

                this.alarm( 4700, () -> {
                    // Thrown out of the alarm, through the entity's step, to leave this minigame
                    // for the credits world.
                    throw new ChangeMinigameException( World.CREDITS );
                } );
            }

            // Default spin: radius 2 and time divisor 30, centered on the light's current aim
            // goal.
            private void addSpinLight (Light l)
            {
                toSpin.put( l, new SpinProperty( l.lookat.goal.clone(), 2, 30 ) );
            }

            private void addSpinLight (Light l, double length, float timeDivisor)
            {
                toSpin.put( l, new SpinProperty( l.lookat.goal.clone(), length, timeDivisor ) );
            }

            // The light must be in `toSpin`; otherwise `get` returns null and reading `origin`
            // throws.
            private void removeSpinLight (Light l)
            {
                l.lookat.setGoal( toSpin.get( l ).origin );
                toSpin.remove( l );
            }

            class SpinProperty
            {
                /**
                 * A copy of the aim goal taken when spinning starts; `removeSpinLight` returns the
                 * light to it.
                 */
                public final V3D origin;
                public final double length;
                public final float timeDivisor;
                public SpinProperty (V3D origin, double length, float timeDivisor)
                {
                    this.origin = origin;
                    this.length = length;
                    this.timeDivisor = timeDivisor;
                }
            }

            @Override
            public void step ()
            {
                // Spins are applied even while frozen, but `time` does not move then, so each goal
                // stays where it was.
                toSpin.forEach( spin );
                if ( !Karaoke.this.frozen )
                {
                    // Alarms only advance when the timeline crosses a whole tick
                    int prev = (int) time;
                    time += increment;
                    // Alarms and other superclass behaviour run once per whole tick, not once per
                    // step.
                    if ( prev != (int) time )
                    {
                        super.step();
                    }
                }
            }
        };



        // Started at the end of init, so the song starts from the same point as both clocks, which
        // are zero here.
        Audio.play( "rabbit habit", null, 0.8, null, 1 );
    }

    @Override
    public void dispose( boolean isGLThread )
    {
        BogusCore.renderer.removeRendererListener( this );
        me = null;
        if ( isGLThread )
        {
            // GL objects may only be deleted on the GL thread, so the ball framebuffer is freed
            // only when this is called there.
            ball.dispose( BogusCore.egl );
        }
        super.dispose( isGLThread );
    }

    @Override
    public void step ()
    {
        if ( !frozen )
        {
            // `values` has ten presets, so keys 0 to 9 each select one; `byPlayer` true also
            // allows the player-only presets.
            for ( int i = 0; i < 10; i++ )
            {
                if ( Input.checkFrameKey( KeyEvent.VK_0 + i ) )
                    values[ i ].updateTo( this, true );
            }
        }

        // Resets slot 0 every step to a weak white light shining straight down.
        GoodLightingUtil.setDirectionalLight( light, 0, new V3D( 0, 0, -1 ), ColorF.WHITE, 0.2f );
        super.step();
        if ( !isPaused() && !frozen )
        {
            time += 1f / getFps();
            camera.pos.accelerateTowards( posGoal, stupidSpeed );
            camera.lookat.accelerateTowards( lookatGoal, stupidSpeed );
            // Once the camera reaches its offset goal, presets are tried at random. `updateTo`
            // returns false for the current preset and for player-only ones, so the loop repeats
            // until another preset accepts.
            if ( camera.pos.equals( posGoal ) )
            {
                boolean b = false;
                while ( !b )
                {
                    b = Calc.choose( values ).updateTo( this, false );
                }
            }
        }
    }

    /**
     * Set by the overlay callbacks at the end of the song.
     */
    public boolean drummerKilled = false;
    public boolean borgusKilled = false;
    /**
     * While set, stops number-key camera changes, the `time` clock, camera easing and the
     * timeline's ticks.
     */
    public boolean frozen = false;

    @Override
    public void completed ()
    {
    }

    @Override
    public void canvasResized ()
    {
    }

    public void renderText()
    {
        // Every block is passed the clock and decides for itself whether it is visible.
        for ( Lyric l : lyrics )
        {
            l.render( time );
        }
    }

    @Override
    public int getFps() { return 60; }

    @Override
    public int getSps() { return 60; }

    /**
     * Colors the sung part of a line; `processString` stores a state that `getColor` reads, so it
     * must be called right before the render that uses it.
     */
    class LyricProcessor implements GLFont.ColorProducer
    {

        private final ColorF back;
        private final ColorF passed;
        private int passedIndex;

        public LyricProcessor( ColorF back, ColorF passed )
        {
            this.back = back;
            this.passed = passed;
        }

        public String processString ( String string, float amount )
        {
            // Example: "hello" at amount 0.5 gives (int)(1 + 2.5) = 3, so "hel" is shown as sung.
            // An amount of 0 or less marks nothing, and an amount of 1 marks the whole line.
            passedIndex = (int) ( amount > 0 ? (int) ( 1 + string.length() * amount ) : 0 );
            return string;
        }

        @Override
        public ColorF getColor( CharSequence str, int lineNumber, int charPos )
        {
            return charPos < passedIndex ? passed : back;
        }

    }

    class Lyric
    {
        private final String[] lines;
        private final Float[] times;

        private Lyric( String[] lines, Float[] times )
        {
            this.lines = lines;
            this.times = times;
        }

        public void render( float time )
        {
            // Shown from the start of the first line up to the closing "--" time; `times` always
            // has one more entry than `lines` because the parser adds the "--" start.
            if ( time < times[ 0 ] || time > times[ lines.length ] )
                return;

            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();
            // Lines are placed and scaled around a fixed point; the 20-unit step between lines is
            // also doubled by this scale.
            mv.translated( 432, 400, 0 );
            mv.scalef( 2, 2, 1 );
            for ( int i = 0; i < lines.length; i++ )
            {
                font.setColor( ColorF.BLACK );
                // Four black copies moved one unit left, up, right and down form an outline around
                // the colored text drawn over them.
                for ( int x = 0; x < 4; x++ )
                {
                    mv.push();
                    mv.translated( (
                            x == 0 ? -1 : ( x == 2 ? 1 : 0 ) ),
                            ( x == 1 ? -1 : ( x == 3 ? 1 : 0 ) ),
                            0 );
                    font.render( BogusCore.egl, lines[ i ], 0, 0, Compass.CENTER );
                    mv.pop();
                }
                // Progress through line i, clamped to 0..1. For example, a line from 1.0 to 2.5 at
                // time 1.75 gives 0.75/1.5 = 0.5.
                float amount = Math.min( 1, Math.max( ( time - times[ i ] ) / ( times[ i + 1 ] - times[ i ] ), 0 ) );
                font.setColorProducer( lyricProcessor );
                font.render( BogusCore.egl, lyricProcessor.processString( lines[ i ], amount ), 0, 0, Compass.CENTER );
                mv.translated( 0, 20, 0 );
            }
            mv.pop();
        }
    }


    private static final boolean FREE_CAMERA = false;

    /**
     * Fixed camera views. Their order in `values()` sets the number key for each: key 0 is
     * FRONT_STAGE and key 9 is STAGE_RIGHT. AUDIENCE and TOP can only be chosen by the player.
     */
    enum CamPreset
    {
        FRONT_STAGE ( new V3D( 0,  10,      4 ),        new V3D( 0,   0,      2 ), false ),
        CLOSE_LOW   ( new V3D( 0,  5,       1 ),        new V3D( 0,   0,      2 ), false ),
        AUDIENCE    ( new V3D( 0, -2,       6 ),        new V3D( 0,   3,      2 ), true  ),
        DRUMMER     ( new V3D(-5,  2,       2 ),        new V3D(-1,   0,      2 ), false ),
        BORGUS      ( new V3D( 1,  4,       1 ),        new V3D( 2,   0,      2 ), false ),
        FAR         ( new V3D( 0,  17,      5 ),        new V3D( 0,   0,      2 ), false ),
        BALL        ( new V3D( 2,  4,       2 ),        new V3D( 0,  -1,      3 ), false ),
        TOP         ( new V3D( 0,  3,       8 ),        new V3D( 0,   1,      2 ), true  ),
        STAGE_LEFT  ( new V3D( -1, 4, 2.707106781186548 ), new V3D( 2,  -5, 1.7071067811865475 ), false  ),
        STAGE_RIGHT ( new V3D( 2,  4, 2.707106781186548 ), new V3D( -2, -5, 1.7071067811865475 ), false  ),
        ;

        private final V3D pos;
        private final V3D lookat;
        private final boolean playerOnly;

        private CamPreset ( V3D pos, V3D lookat, boolean playerOnly )
        {
            this.pos = pos;
            this.lookat = lookat;
            this.playerOnly = playerOnly;
        }


        public static V3D getRandomAdjust()
        {
            // A random direction scaled to length 0.25, so each goal lies a short distance off the
            // preset point.
            return new V3D( Calc.rangedRandom( 1 ), Calc.rangedRandom( 1 ), Calc.rangedRandom( 1 ) ).normalize().multiply( 0.25 );
        }

        /**
         * Moves the camera straight to the exact preset, then sets goals offset by a small random
         * amount so the camera keeps drifting. Returns true only if the preset changed.
         */
        public boolean updateTo ( Karaoke k, boolean byPlayer )
        {
            if( FREE_CAMERA ) return false;

            if ( k.currentPreset != this && ( byPlayer || !playerOnly ) )
            {
                k.camera.pos = this.pos.clone();
                k.camera.lookat = this.lookat.clone();

                k.posGoal = this.pos.clone().add( getRandomAdjust() );
                k.lookatGoal = this.lookat.clone().add( getRandomAdjust() );

                k.currentPreset = this;
                return true;
            }

            return false;
        }

    }





    /**
     * At 60 fps, `speedMult` is 0.5 and `speedDiv` is 2, so per-step speeds tuned for 30 fps are
     * halved.
     */
    protected final float speedMult = 30 / (float) getFps();
    protected final float speedDiv = getFps() / (float) 30;
    /**
     * 0.0005 * 0.5 = 0.00025 per step at 60 fps; this is the easing rate for camera position and
     * target.
     */
    private final double stupidSpeed = 0.0005 * speedMult;



    /**
     * Indexed by number key in `step` and sampled at random when the camera reaches its goal.
     */
    private final CamPreset[] values = CamPreset.values();

    /**
     * Null until the first `updateTo`, which `initImpl` makes before any step.
     */
    public V3D posGoal;
    public V3D lookatGoal;
    public CamPreset currentPreset;

}
