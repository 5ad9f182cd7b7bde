/*
 * Runs the hug minigame. It holds the player's Bogus, the Borgus list and 16 Shake jitter sources
 * that other entities draw from. initImpl spawns the intro Title and the Background. reset clears
 * round state, rebuilds the shakes, snaps the camera and generates a new layout. Each step eases
 * the camera toward Bogus. back() runs the proximity checks and then draws the background.
 */
package mini.hug;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

import world.World;

public class Hug extends HMinigame {

	public static final float SIZE = .25F;
	
	/**
	 * Set in initImpl and cleared in dispose. Lightning, Title and Understanding read Hug.me while
	 * being constructed, so they may only be created while the minigame is live.
	 */
	public static Hug me;
	
	/**
	 * Entries are handed out at random by shake(). s[0] also supplies the camera and background
	 * jitter.
	 */
	public Shake[] s;
   
   // Sprites
    public final Sprite FLOWER = new Sprite("flower");
    public final Sprite SPEECH = new Sprite("speech");
    public final Sprite TEXT = new Sprite("text");
    public final Sprite BORGUS = new Sprite("borgus");
    public final Sprite HEART = new Sprite("heart");
    public final Sprite EXHAUST = new Sprite("heart");
    public final Sprite BIRGUS = new Sprite("birgus");
    private final Sprite background = new Sprite("background");
    private double xDist = 0, yDist = 0;
    
    // Nodes
    public Bogus bogus;
    public ArrayList<Borgus> borgus = new ArrayList<Borgus>();
    /**
     * Message indices already given out in rounds after the first, so that addBorgus gives each
     * Borgus a distinct message.
     */
    private ArrayList<Integer> claimed = new ArrayList<Integer>();
    
    public int SCORE = 0;
    public int ROUND = 0;
    
    private Camera2D camera;

    public Hug() {}

    public void initImpl() {
    	me = this;
        s = Shake.shake(16);
        HEART.setOrigin( Compass.SOUTH );
        BORGUS.setOrigin( Compass.SOUTH );
        new Title();
        viewY = 0;
        
        camera = getCamera2D();
        new Background();
    }

    public void stop() {
        Audio.stopMusic( 0 );
        // Stop background music
    }

    public void pitch( double pitch ) {
        Audio.musicFrequency = (float) pitch;
    }

    public void gain( double gain ) {
        Audio.musicVolume = (float) gain;
    }

    /**
     * bogus is nulled and xDist/yDist are zeroed before forceUpdate, so getBogus falls back to
     * (432, 243). The camera then snaps to s[0]'s offset alone: viewX = 432 + s[0].x - 432 + 0.
     * ROUND only grows here, so any reset turns off the round-0 paths in addBorgus and completed.
     */
    public void reset() {
    	
        pitch(1);
        gain(1);
        SCORE = 0;
        ROUND++;
        xDist = 0;
        yDist = 0;
        bogus = null;
        borgus.clear();
        borgus = new ArrayList<Borgus>();
        claimed.clear();
        claimed = new ArrayList<Integer>();
        s = null;
        
        list.destroyAll();
        s = Shake.shake( 16 );
        
        camera = getCamera2D();
        forceUpdate();
        generate();
        
    }

    public void addBogus() {
        bogus = new Bogus( 432, 243 );
    }

    /**
     * In round 0 the message cycles through 3 + size % 5, giving 3, 4, 5, 6, 7 and then 3 again.
     * In later rounds a random 0 to 7 is stepped forward, wrapping 7 to 0, until an unclaimed
     * index is found. The direction grows 45 degrees per existing Borgus, so eight of them ring
     * the centre. The constant converts degrees to radians.
     */
    public void addBorgus() {
        int message = (int) Calc.random( 8 );
        if( ROUND > 0 ) {
            while( claimed.contains(message) ) {
                message++;
                if( message > 7 ) {
                    message = 0;
                }
            }
            claimed.add(message);
        } else {
            message = 3 + ( borgus.size() % 5 );
        }
        double dir = 45 * borgus.size();
        borgus.add( new Borgus( 432 + Calc.dirX( 432, dir * 0.01745329238474369 ) , 243 + Calc.dirY( 243, dir * 0.01745329238474369 ) , message ) );
        Sound.playPitched( "growborgus", 0.254 );
    }

    /**
     * Picks a message from 0 to 2, skipping claimed ones the same way addBorgus does. This method
     * does not add its pick to claimed.
     */
    public void addSecretBorgus( double x, double y ) {
        int message = (int) Calc.random( 3 );
        while( claimed.contains( message ) ) {
                message++;
                if( message > 2 ) {
                    message = 0;
                }
        }
        borgus.add( new Borgus( x, y, message ) );
    }

    /**
     * Coordinates are truncated to int. With no Bogus, the centre (432, 243) is used.
     */
    public Point getBogus() {
    	if( bogus != null ) return new Point( (int) bogus.x, (int) bogus.y );
    	else return new Point( 432, 243 );
    }

    /**
     * 
     * @return whether or not near a borgus
     */
    public boolean runNearby() {
        Point p;
        boolean out = false;
        Borgus b;
        if( SCORE < 3 ) {
            p = getBogus();
            for( int i = 0; i < borgus.size(); i++ ) {
                b = borgus.get(i);
                if( !b.hug && !b.fuk ) {
                    if( b.hugMask.contains(p) ) {
                        b.hug();
                    } else if( b.speakMask.contains(p) ) {
                        if( !b.prev ) {
                            Sound.playPitched( "growborgus", 0.254 );
                        }
                        b.speak = true;
                        out = true;
                    }
                }
            }
            return out;
        }

        return out;
    }

    /**
     * Begins the theme
     */
    public void play() {
        Audio.playMusic( 0, 0, 1, "hug.ogg" );
    }
    
    /**
     * When not paused, the view eases toward Bogus's position minus the centre offset, using
     * Calc.approachDiv with divisor 8.
     */
    public void step() {
    	super.step();
    	if( !isPaused() ) {
    	    Point p = getBogus();
    	    viewX = Calc.approachDiv( viewX, p.x - 432, 8 );
    		viewY = Calc.approachDiv( viewY, p.y - 243, 8 );
    		camera.pos.set( viewX, viewY);
		}
    }
    
    /**
     * Stores how far the camera currently lags its target. forceUpdate adds this back, so a snap
     * keeps the offset.
     */
    public void rememberDistance() {
    	Point p = getBogus();
    	xDist = viewX - ( p.x - 432 );
    	yDist = viewY - ( p.y - 243 );
    }
    
    public void forceUpdate() {
    	Point p = getBogus();
    	viewX = p.x + s[0].x - 432 + xDist;
    	viewY = p.y + s[0].y - 243 + yDist;
    	camera.pos.set( viewX, viewY);
    }
    
    public void generate() {
    	new Generate();	
    } 
    
    public void dispose( boolean isGLThread ) {
        super.dispose( isGLThread );
        me = null;
    }
    
    public Shake shake() {
    	return s[ (int) Calc.random( 16 ) ];
    }

    @Override
    public int getFps() {
        return 60;
    }

    @Override
    public int getSps() {
        return 60;
    }
    
    /**
     * bogus.hug is set to 1 only when runNearby reports a speaking Borgus. The background is drawn
     * twice at scale 0.55: once at the view position and once displaced by s[0]. Both copies
     * rotate by s[0].z / 50.
     */
    public void back() {
    	if( bogus != null ) {
    		if( runNearby() ) {
    			bogus.hug = 1;
    		}
    	}
        
    	BogusCore.egl.setColor( ColorF.WHITE );
        BogusCore.egl.setAlpha( 1 );
        background.render( 0, 432+viewX, 243+viewY, 0.55F, 0.55F, (float) (s[0].z/50), ColorF.WHITE);
        background.render( 0, 432+s[0].x+viewX, 243+s[0].y+viewY, 0.55F, 0.55F, (float) (s[0].z/50), ColorF.WHITE);                
    }
    
    public void render() {
    	if( list != null ) list.render();
    }
	
	/**
	 * The secret flag is only added when no reset ever happened, that is when ROUND is still 0.
	 */
	public void completed() {
		if( ROUND == 0 ) World.HUG.store().addFlag("secret");
    }

}
