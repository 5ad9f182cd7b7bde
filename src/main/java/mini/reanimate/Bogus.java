/*
 * Character for the reanimate scene, driven by calls from its Reanimate owner (mom). Each action
 * (left, right, jump, dance, flameDance, walk, flame) swaps current to a sprite/animation pair
 * through anim, which restarts that animation and sets mom.BUSY. complete() returns to standing,
 * restores the stored facing, and clears BUSY only while toCancel is true. step moves the
 * character and applies gravity toward goalY. It reports landings through mom.bogusLand, carries a
 * walk across the 864-wide boundary between mom's LEFT and RIGHT levels, and counts down dances.
 * complete() is called on landing, on reaching a walk target, and when a dance ends, so mom learns
 * each action has finished through BUSY.
 */
package mini.reanimate;

import audio.Audio;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Bogus {

	private Animation aStand;
	private Animation aDance;
	private Animation aJump;
	private Animation aWalk;
	private Animation aFlame;

    private Reanimate mom;
	private final double SPEED = 4;
	private double goalY = 400;
	/**
	 * Stopping x for a leftward walk in the LEFT level; rightX (235) is the stop for a rightward
	 * walk in the RIGHT level.
	 */
	private final double leftX = 470;
	private final double rightX = 235;
	/**
	 * Base scale 0.4; render doubles it, so the body is drawn at 0.8.
	 */
	private float scale = 2*.2f;
	public float xscale = 1;
	
	private double x = 470;
	private double y = goalY;
	private double hspeed = 0;
	private double vspeed = 0;

	private final Pair<Sprite,Animation> stand;
	private final Pair<Sprite,Animation> dance;
	private final Pair<Sprite,Animation> jump;
	private final Pair<Sprite,Animation> walk;
	private final Pair<Sprite,Animation> flame;
	private final Pair<Sprite,Animation> flameDance;

	private Pair<Sprite,Animation> current;
	
	private Shake bodyShake = new Shake();
	private Shake shadowShake = new Shake();
	
	private boolean visible = true;
	
	private Sprite shadow = new Sprite("bogusshadow");

	private boolean goRight;
	private boolean goLeft;
	private int goCounter;

	private int danceTimer;
	private int danceCounter;
	
	/**
	 * Facing saved by jump and restored by complete, so a landing returns to the pre-jump
	 * direction.
	 */
	private float storedXscale = 1;
	
	/**
	 * When false, complete leaves mom.BUSY set, so mom stays blocked after the action ends.
	 */
	public boolean toCancel = true;
	
	/**
	 * Extra frame time for walk frames 1 to 7, symmetric around frame 4. render reuses it as a
	 * vertical bob: addY = 8 - 25*value, e.g. 4.25 for frame 1 and 8 for frame 4.
	 */
	private final float[] shit = new float[]{.15f,.1f,.07f,0f,.07f,.1f,.15f};
	
	public Bogus(Reanimate mother) {
		aStand = new Animation(new Subimage(0,100));

		aFlame = new Animation(new Subimage(0,100,-1f));

	    // The dance plays intro frames 0 to 2 once, then loops. Halfway through the loop the frame
	    // xscale flips from 1 to -1 to mirror the dancer, and frame 7 has duration 0, so it is
	    // passed after one step.
	    aDance = new Animation(
		    new Animation(new Subimage(0,.3),new Subimage(1,.3),new Subimage(2,.3)),
		    new Animation(new Subimage(3,.3,1f),new Subimage(4,.3),new Subimage(5,.3),new Subimage(6,.4),new Subimage(5,.3),new Subimage(4,.3),new Subimage(5,.3),new Subimage(6,.4),new Subimage(7,0),new Subimage(3,.3,-1f),new Subimage(4,.3),new Subimage(5,.3),new Subimage(6,.4),new Subimage(5,.3),new Subimage(4,.3),new Subimage(5,.3),new Subimage(6,.4),new Subimage(7,0)));
		aDance.setSpeed(1.6f);

		ArrayList<Subimage> temp = new ArrayList<Subimage>();

		// Walk frames 1 to 7, e.g. frame 1 lasts 0.3 + 0.15 = 0.45.
		for(int i = 1; i < 8; i++)
			temp.add(new Subimage(i,.3+shit[i-1]));

		aWalk = new Animation(temp);

		aWalk.setSpeed(1.5f);

		ArrayList<Subimage> uemp = new ArrayList<Subimage>();

        // Jump frames rise 0 to 5, hold 6 for longer, then return 5 to 0. At speed 7.2 each frame
        // passes after one step, and since looping is off it holds frame 0 until landing.
        for(int i = 0; i < 6; i++)
			uemp.add(new Subimage(i,.5));
		uemp.add(new Subimage(6,1.5));
		for(int i = 5; i > -1; i--)
			uemp.add(new Subimage(i,.5));

		aJump = new Animation(uemp);
	    aJump.setLooping(false);
		aJump.setSpeed(7.2f);
	
	    mom = mother;
	
	    // stand and walk share the "walk" sprite, and flameDance shares the aDance animation
	    // object with dance, so both reuse the same frame state.
	    stand = new Pair<Sprite,Animation>(new Sprite("walk",Compass.SOUTH),aStand);
	    dance = new Pair<Sprite,Animation>(new Sprite("randydance",Compass.SOUTH),aDance);
	    flameDance = new Pair<Sprite,Animation>(new Sprite("randydanceflame",Compass.SOUTH),aDance);
	    jump = new Pair<Sprite,Animation>(new Sprite("jump",Compass.SOUTH),aJump);
	    walk = new Pair<Sprite,Animation>(new Sprite("walk",Compass.SOUTH),aWalk);
	    flame = new Pair<Sprite,Animation>(new Sprite("flamethrow",Compass.SOUTH),aFlame);
	    current = stand;
	}
	
	public void step(){
	    x+=hspeed;
	    y+=vspeed;
	    // Gravity of 0.9 applies only above goalY. A jump at vspeed -14 peaks after about 15.6
	    // steps.
	    if(y<goalY)
	        vspeed+=.9;
	    else{
	        vspeed = 0;
	        // After a fall y overshoots goalY, so this runs once per landing: snap to the ground,
	        // notify mom, finish the action. setPosition moves goalY with y, so a teleport doesn't
	        // count as a landing.
	        if(y!=goalY){
	            Sound.playPitched("jumpland");
	            y = goalY;
	            mom.bogusLand();
	            complete();
	        }
	    }
	    if(goRight || goLeft){
	        goCounter++;
	        // A step sound every 45 steps while walking.
	        if(goCounter%45==0)
	            Sound.playPitched("step");
	   }
	    if(goRight){
	        if(mom.level==mom.LEFT){
	            if(x>=864){
	                mom.setLevel(mom.RIGHT);
	                // Wraps x into the new level's coordinates, e.g. 866 becomes 2, so the walk
	                // continues across the screen change.
	                x-=864;
	            }
	        }else{
	            if(x>=rightX){
	                x = rightX;
	                hspeed = 0;
	                Sound.playPitched("step");
	                goRight = false;
	                complete();
	            }
	         }
	    }else if(goLeft){
	        if(mom.level==mom.RIGHT){
	            if(x<=0){
	                mom.setLevel(mom.LEFT);
	                x+=864;
	            }
	        }else{
	            if(x<=leftX){
	                x = leftX;
	                hspeed = 0;
	                Sound.playPitched("step");
	                goLeft = false;
	                complete();
	            }
	         }
	      }
	      if(danceTimer>0){
	          danceTimer--;
	          // Dance sound on counter values 0, 30, 60 and so on. danceCounter is never reset, so
	          // the cadence carries over between dances.
	          if(danceCounter%30==0)
	              Sound.playPitched("randydance");
	          danceCounter++;
	          // A dance ends through complete only when the timer runs out here; jump zeroes the
	          // timer instead, so the jump's landing does the completing.
	          if(danceTimer==0)
	              complete();
	      }
	      current.b.step();
	}
	
	public void setPosition(double x, double y){
	    this.x = x;
	    this.y = y;
	    goalY = y;
	}
	
	public void visible(){
	    visible = true;
	}
	
	public void invisible(){
	  visible = false;
	}
	
	public void left(){
	    goLeft = true;
	    hspeed = -SPEED;
	    xscale = -1f;
	    walk();
	}
	
	public void right(){
	    goRight = true;
	    hspeed = SPEED;
	    xscale = 1f;
	    walk();
	}
	
	public void jump(){
	    storedXscale = xscale;
	    danceTimer = 0;
	    Sound.playPitched("jump");
        // Cuts the looping dance audio so it doesn't play during the jump.
        Audio.getClip("randydance").stop();
	    vspeed = -14;
	    anim(jump);
	}
	
    public void dance(int length){
        danceTimer = length;
        anim(dance);
   }
	
    public void flameDance(int length){
        danceTimer = length;
        anim(flameDance);
   }

	public void walk(){
	    Sound.playPitched("step");
	    goCounter = 0;
	    anim(walk);
	}
	
	public void flame(){
	    anim(flame);
	}
	
	private void anim(Pair<Sprite,Animation> pair){
	    // The animation is reset before switching, so every action starts from its first frame.
	    pair.b.reset();	
	    current = pair;
	    mom.BUSY = true;
	}
	
    public void setScale(float scale){
        this.scale = scale;
    }

	public void render(boolean drawShadow){
	    if(visible){
	        if(drawShadow){
	            // The shadow sits at goalY, the ground line, so it stays on the floor while Bogus
	            // is in the air.
	            shadow.render(0,x+shadowShake.x,goalY+shadowShake.y,scale,scale,0f);
	        }

            double addY = 0;

            int img = current.b.getSubimage();

            if(current==walk){
               // img - 1 indexes shit because walk frames are numbered 1 to 7.
               addY = 8 + shit[img-1]*-25;
            }

            // Horizontal scale combines the facing, the frame's own xscale (dance mirroring,
            // flame's -1) and the doubled base scale.
            current.a.render(img,x+bodyShake.x,y+bodyShake.y+addY,xscale*current.b.getXscale()*scale*2f,scale*2f,0f,ColorF.WHITE);
	    }
	}
	
	public void complete(){
	    current = stand;
	    xscale = storedXscale;
	    if(toCancel)
	        mom.BUSY = false;
	}
}
