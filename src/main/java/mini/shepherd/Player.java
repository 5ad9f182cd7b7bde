/*
 * Drives the first-person player: each step it reads WASD and the mouse to move and turn the
 * camera, turns clicks into grabbing, throwing or interacting with the current selection, runs
 * verse recitation and its bonus timer, and watches mission status so changes raise sliding
 * notices. Timed effects are queued in numbered alarm slots and resolved in alarmEvent, whose
 * branches end hand animations, advance the intro, clear the score popup, spawn the bed and start
 * the ending. render draws the HUD in an 864 by 486 overlay: hands, held items, messages,
 * objectives, score and the intro and ending fades. Hand owns each hand's model and animation, and
 * DelayedMission is the countdown used both to assign missions late and to time notices.
 */
package mini.shepherd;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.ArrayList;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

import world.Global;

public class Player extends Entity
{
	private final Sprite points;
	private final Sprite goodShepherd;
	private final Sprite review;
	private final Sprite positiveCheckbox;
	private final Sprite negativeCheckbox;
	private final Sprite objectives;
	private final Sprite updatedObjective;
	private final Sprite newObjective;
	private final Sprite help;
	private final Sprite helpbad;
	private final Sprite cursor;
	private final Sprite speech;
	private final Sprite versebutton;
	private final Sprite recite;
	
	/**
	 * Every rectangle in this list is drawn in the HUD colour on each render call, before the
	 * cursor.
	 */
	public ArrayList<Rectangle> rect;
	
	private static final boolean DISABLE_HUD = false;
	
	/**
	 * Vertical look angle, kept between zAngleMin and zAngleMax by the mouse handling in step;
	 * goals reads it to raise or lower the look target's height.
	 */
	public float zAngle;
	private float zAngleMin;
	private float zAngleMax;
	private Robot robot;
	/**
	 * The g-prefixed values are the look target one unit ahead of the player for the current
	 * angles; the others ease toward them each step and feed the camera's lookat.
	 */
	private double toX, toY, toZ, gToX, gToY, gToZ;
	
	/**
	 * Walking speed, eased toward 10 while a move key is held and set back to 0 otherwise.
	 */
	private double spd;
	
	/**
	 * Shared animation definitions. Hand keeps a reference to the one it was given, so alarmEvent
	 * can tell which is playing by comparing identity with these constants.
	 */
	private final Animation
	REST = new Animation(0,6),
	GRAB = new Animation(7),
	THROW = new Animation(9,11,Animation.Style.STOP),
	PET = new Animation(12,20),
	WAVE = new Animation(21,28,Animation.Style.STOP);
	
	public Hand left,right;
	
	/**
	 * Item in each hand, or null for an empty hand; getHeld, setHeld, hold and itemThrown are what
	 * read and write these.
	 */
	private ItemType heldLeft,heldRight;
	
	/**
	 * While true, step blocks walking, mouse look and clicks, and reduceIcon shows no icons; alarm
	 * 2 clears it.
	 */
	public boolean petting;
	
	/**
	 * Remembered by wave so alarm 3 knows which hand to return to REST.
	 */
	private Hand waveHand;
	/**
	 * Speech bubble slide. message sets both to 184; alarm 4 drops goal to 0, and step then lowers
	 * at by 16 per step, so the bubble leaves after 12 steps (184 to -8).
	 */
	private double goal,at;
	
	//Declaration of the selectable who sent the message
	private Selectable messageSource;
	//Declaration of the message
	private String message;
	
	//Verse display state
	private int verseShow;
	
	/**
	 * Horizontal slide of the two verse buttons, from 0 to 1, multiplied by 80 px in render.
	 */
	private double btnA,btnB;
	/**
	 * Scale of the two recite images; each grows toward 1 only while its verse is showing.
	 */
	private double recA,recB;
	
	/**
	 * Pulse scales for the bonus starburst. Alarms 7 and 8 set them to 1.5, and step eases them
	 * back toward 1.
	 */
	private float bonusSize;
	private float additionalSize;
	/**
	 * Points granted on the next recitation; its sign picks the bonus colours and help sprite.
	 * Zero means no bonus is pending.
	 */
	private int reciteBonus;
	
	private int score;
	
	private boolean showHelp,first;
	
	/**
	 * Missions assigned so far; contains checks keep duplicates out.
	 */
	private ArrayList<Mission> missions;
	/**
	 * Countdowns of missions that assignMissionWithDelay will hand to assignMission when they
	 * expire.
	 */
	private ArrayList<DelayedMission> delays;
	/**
	 * New-objective banners. Their missions are already in missions, so when a countdown ends
	 * assignMission does nothing and the banner simply goes away.
	 */
	private ArrayList<DelayedMission> displays;
	/**
	 * Status of each mission from the previous step, compared against the current one to spot
	 * changes.
	 */
	private ArrayList<Status> status;
	/**
	 * Side notices for missions whose status changed, each living statusLifespan steps.
	 */
	private ArrayList<DelayedMission> statusDisplays;
	/**
	 * Notice lifetime in steps; the first statusIn and last statusOut steps of it are the slide in
	 * and slide out in render.
	 */
	private final int statusLifespan = 250;
	private final int statusIn = 10, statusOut = 10;
	
	/**
	 * Objectives review is open; toggled by O, and it blocks walking, mouse look, clicks and
	 * recitation.
	 */
	private boolean viewing;
	/**
	 * Open amount of the review panel, moved 0.1 per step, so it opens or closes fully in 10
	 * steps.
	 */
	private float viewMission;

	/**
	 * Intro stage, raised by alarm 9 from 0 to 4; stage 4 starts the game.
	 */
	private int introPhase;
	private float alphaPic,alphaA,alphaB;

	/**
	 * Full-screen overlay colour. Its alpha fades out after the intro and rises again once the
	 * ending begins.
	 */
	private final ColorF.ColorFMutable color;
	/**
	 * Scripted event
	 */
	public Entity cutscene;
	/**
	 * Score badge scale; score sets it to 1.6 and step eases it back toward 1.
	 */
	private float scoreScale;
	/**
	 * Running sum of recent score changes shown beside the badge; null hides it, and alarm 10
	 * clears it 120 steps after the last change.
	 */
	private Integer scoreAddition;
	/**
	 * Makes sure the bed is scheduled only once.
	 */
	private boolean bedded;
	
	/**
	 * Set by endSequence; it switches the overlay from fading out to fading in and hides the intro
	 * text.
	 */
	private boolean beginEnd;
	
	private Ending ending;
	
	/**
	 * Walking distance between footstep sounds; untilStep counts it down by the current speed.
	 */
	private final double refill = 240;
	private double untilStep = refill;

	public Player(double x, double y)
	{
		// The Entity is made with 13 as its third argument, and the HUD draws above others through
		// the depth set below.
		super(x, y, 13);
		
		this.points = new Sprite("points");
		this.goodShepherd = new Sprite("the good shepherd");
		this.review = new Sprite("reviewbutton");
		this.positiveCheckbox = new Sprite("positivecheckbox");
		this.negativeCheckbox = new Sprite("negativecheckbox");
		this.objectives = new Sprite("objectives");
		// The same image is built twice. This copy, with its WEST argument, is the one render uses
		// for the sliding status notices.
		this.updatedObjective = new Sprite("newobjective", Compass.WEST);
		this.newObjective = new Sprite("newobjective");
		this.help = new Sprite("help", Compass.SOUTHWEST);
		this.helpbad = new Sprite("helpbad",Compass.SOUTHWEST);
		this.cursor = new Sprite("cursor");
		this.speech = new Sprite("speech", Compass.SOUTH);
		this.versebutton = new Sprite("versebutton",Compass.EAST);
		this.recite = new Sprite("recite");
		this.rect = new ArrayList<Rectangle>();
		this.zAngle = 0;
		// Limits for zAngle, in radians.
		this.zAngleMin = -.785398163397448309610f;
		this.zAngleMax = 1.2566370614359172953850573f;
		this.spd = 0;

		this.petting = false;
		this.heldLeft = null;
		this.heldRight = null;
		this.messageSource = null;
		this.message = null;
		
		this.verseShow = 0;
		this.btnA = 0;
		this.btnB = 0;
		this.recA = 0;
		this.recB = 0;
		this.bonusSize = 1;
		this.additionalSize = 1;
		this.reciteBonus = 0;
		this.first = true;
		
		this.score = 0;
		
		this.showHelp = true;
		
		this.missions = new ArrayList<Mission>();
		this.delays = new ArrayList<DelayedMission>();
		this.displays = new ArrayList<DelayedMission>();
		this.status = new ArrayList<Status>();
		this.statusDisplays = new ArrayList<DelayedMission>();
		this.viewing = false;
		this.viewMission = 0;
		
		this.introPhase = 0;
		this.alphaPic = 0;
		this.alphaA = 0;
		this.alphaB = 0;
		
		this.color = new ColorF.ColorFMutable(ColorF.BOGUSBLUE);
		this.scoreScale = 1;
		
		this.scoreAddition = null;
		
		this.bedded = false;
		
		this.beginEnd = false;
		
		setDepth(-1000);
		
		// Both hands come from one armature file and one model file. The right hand gets soft
		// copies bound to its own armature b, so each hand's pose is computed on a separate
		// armature.
		Armature a = Armature.get(Global.contentRelative("hand.bvh"));
		ObjModel m = ObjModel.get(BogusCore.egl, Global.contentRelative("hand.obj"), a, null);
		left = new Hand(m,a);
		Armature b = a.softCopy();
		right = new Hand(m.softCopy(b, null),b);
		
		// Each hand starts REST at a slightly random speed, so the two idle loops drift out of
		// step.
		left.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		right.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		
		// Starting facing, in radians, used by goals and by movement.
		angle = 1.5707963267948966192313216916398f;
		
		try
		{
			// If Robot cannot be made, the exception is printed and robot stays null.
			robot = new Robot();
		}
		catch (AWTException e)
		{e.printStackTrace();}
		
		// Copies the goal into the eased target at once so the camera does not sweep to its first
		// look target.
		goals(getZ());
		toX = gToX;
		toY = gToY;
		toZ = gToZ;
		
		// Recentres the pointer so the first mouse offset read in step is not a jump; alarm 9 then
		// starts the intro after 10 steps.
		Fenlanix.centerMouse(robot);
		alarm[9] = 10;
	}
	
	/**
	 * Sets the scripted event that is currently running.
	 * @param e
	 */
	public void setCutscene(Entity e)
	{cutscene = e;}
	
	/**
	 * Ends the scripted event and ends petting at once through the alarm 2 handler. The slot is
	 * then set to -1, as is done elsewhere when a pending event is cancelled.
	 */
	public void endCutscene()
	{
		cutscene = null;
		alarmEvent(2);
		alarm[2] = -1;
	}

	/**
	 * Puts an item in a hand with the grab pose at speed 0. Unlike setHeld it does not throw out a
	 * current item or play a sound.
	 */
	public void hold(ItemType item, Hand hand)
	{
		hand.setAnimation(GRAB, 0);
		if(hand == left)
			heldLeft = item;
		else
			heldRight = item;
	}

	/**
	 * Places the look goal one unit ahead along angle on the ground plane, with its height offset
	 * taken from zAngle on top of z.
	 */
	public void goals(double z)
	{
		gToX = x + Calc.dirX(1, angle);
		gToY = y + Calc.dirY(1, angle);
		gToZ = z + Calc.dirY(1, zAngle);
	}

	/**
	 * Eye height is the terrain height under the player plus 100.
	 */
	public double getZ()
	{
		return Shepherd.me.getZ((float) x,(float) y) + 100;
	}
	
	public float getRadius()
	{
		return 60f;
	}
	
	public ColorF frontColor(boolean bad)
	{
		return (bad?Shepherd.GORE:Shepherd.YELLOW1);
	}
	
	public ColorF backColor(boolean bad)
	{
		return (bad?Shepherd.BLOOD:Shepherd.TEXT_SHADOW);
	}
	
	public Sprite checkbox(boolean bad)
	{
		return (bad?negativeCheckbox:positiveCheckbox);
	}
	
	/**
	 * Returns a direction relative to the facing, plus speed 1 when any of W, A, S, D is held,
	 * else direction 0 and speed 0. The four keys add unit vectors, so W+D gives a diagonal; step
	 * adds angle to the direction.
	 */
	public Pair<Double,Double> getDirSpeed()
	{
		double dir = 0, spd = 0;
		
		boolean l = Input.checkKey('A');
		boolean r = Input.checkKey('D');
		boolean u = Input.checkKey('W');
		boolean d = Input.checkKey('S');
		if(l||r||u||d)
		{
			spd = 1;
			V2D temp = new V2D(0,0);
			if(u) temp.add(0,-1);
			if(l) temp.add(-1,0);
			if(r) temp.add(1,0);
			if(d) temp.add(0,1);
			dir = Calc.dir(0, 0, temp.x(), temp.y()) - Math.PI/2;
		}
		return new Pair<Double,Double>(dir,spd);
	}

	/**
	 * Moves the player to an absolute position and shifts both look targets by the same delta, so
	 * the view direction is unchanged and does not ease.
	 */
	public void adjustPosition(double newX, double newY)
	{
		double addX = newX - x, addY = newY - y;
		x += addX;
		y += addY;
		toX += addX;
		toY += addY;
		gToX += addX;
		gToY += addY;
	}

	/**
	 * Pitched sounds are silenced while a scripted event runs.
	 */
	public void sound(String sound)
	{
		if(cutscene == null)
			Sound.playPitched(sound);
	}

	/**
	 * Alarm dispatcher. Slots 0 to 3 return hands to REST only if the timed animation is still
	 * playing, so a newer animation is not cut off.
	 */
	@Override
	public void alarmEvent(int i)
	{
		if(i==0)
		{
			if(left.getAnimation() == THROW)
				left.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		}
		else if(i==1)
		{
			if(right.getAnimation() == THROW)
				right.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		}
		else if(i==2)
		{
			petting = false;
			if(left.getAnimation() == PET)
				left.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
			if(right.getAnimation() == PET)
				right.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		}
		else if(i==3)
		{
			if(waveHand.getAnimation() == WAVE)
				waveHand.setAnimation(REST, (float) (0.035 + Calc.rangedRandom(0.005)));
		}
		else if(i==4)
		{
			sound("close");
			goal = 0;
		}
		else if(i==5)
		{
			// Ends the verse and flips which verse the next R press plays, so motto1 and motto2
			// take turns.
			verseShow = 0;
			first = !first;
		}
		else if(i==6)
		{
			// Bonus window expired without a recitation: the pending bonus is dropped.
			if(reciteBonus!=0)
			{
				sound("bonus lost");
				reciteBonus = 0;
			}
		}
		else if(i==7)
		{
			// Announces a pending bonus and starts the pulse loop of alarm 8.
			if(reciteBonus!=0)
			{
				sound("bonus alert");
				bonusSize = 1.5f;
				alarm[8] = 30;
			}
		}
		else if(i==8)
		{
			// Slot 8 re-arms itself every 30 steps while a bonus is pending, so the starburst
			// keeps pulsing until the bonus is cashed or lost.
			if(reciteBonus!=0)
			{
				sound("notify");
				additionalSize = 1.5f;
				alarm[8] = 30;
			}
		}
		else if(i==9)
		{
			// Intro timeline: 10 steps, then stage 1 (picture fades in), 60 later stage 2 (motto
			// sound, first line), 84 later stage 3 (second line), 260 later stage 4 starts the
			// game.
			introPhase++;
			if(introPhase==1)
				alarm[9] = 60;//Fade in good shepherd
			else if(introPhase==2)
			{
				if(cutscene == null)
					Sound.play("motto");
				alarm[9] = 84;
			}
			else if(introPhase==3)
				alarm[9] = 260;
			else if(introPhase==4)
				Shepherd.me.startGame();
		}
		else if(i==10)
		{
			scoreAddition = null;
		}
		else if(i==11)
		{
			// Fired 60 steps after the bedtime condition in step is first met.
			new Bed(-1000,1000);
		}
		else if(i==12)
		{
			Shepherd.me.gameEnding = true;
			ending = new Ending();
		}
	}

	/**
	 * Per-step update. Until the game starts only alarms and the intro or ending fades run; the
	 * HUD fade and mission checks at the end run in both states.
	 */
	@Override
	public void step()
	{
		if(Shepherd.me.gameStarted)
		{
			Pair<Double,Double> dirSpd = getDirSpeed();
			if((!petting)&&(!viewing)&&(cutscene == null)&&(dirSpd.b > 0))
			{
				double dir = dirSpd.a + angle;
				// Speed eases up toward 10 over several steps instead of jumping.
				spd = Calc.approachDiv(spd, 10, 7);
				
				//If the player can move there, move there
				double addX = Calc.dirX(spd, dir);
				double addY = Calc.dirY(spd, dir);
				
				//X
				if(Shepherd.me.insideBounds(addX+x))
				{
					x += addX;
					toX += addX;
					gToX += addX;
				}
				
				//Y
				if(Shepherd.me.insideBounds(addY+y))
				{
					y += addY;
					toY += addY;
					gToY += addY;
				}
				
				// Footsteps follow distance walked: at full speed 10, one plays about every 24
				// steps.
				untilStep -= spd;
				if(untilStep <= 0)
				{
					Sound.playPitched("step");
					untilStep = refill;
				}
			}
			else
			{
				// Stopping resets the footstep counter so the next walk begins with a full
				// interval.
				spd = 0;
				untilStep = refill;
			}
			if(!Shepherd.me.insideBounds(x))
				Shepherd.me.limitToBounds(x);
			if(!Shepherd.me.insideBounds(y))
				Shepherd.me.limitToBounds(y);
			
			// Pushes the player out of overlaps, using the 60 radius.
			Shepherd.me.pushCollidedDogg(this, getRadius(), true);

			double z = getZ();
			if(cutscene == null)
				Shepherd.me.cam.pos.set(x, y, z);
			
			if(!viewing && cutscene==null)
			{
				//Rotate player according to mouse position
				Point offset = Fenlanix.centerMouse(robot);
				if((!petting)&&(offset.x!=0 || offset.y!=0))
				{
					// Example: offset.x 40 at sensitivity 1 gives 15, so moveX is -15 and angle
					// drops by 15/180 radians. Each axis is capped at 96 before dividing, and
					// zAngle is clamped after the change.
					float scale = 0.375f * Settings.settings.mouseSensitivity;
					float moveX = -Math.max(-96.0f, Math.min(96.0f, offset.x * scale));
					float moveY = Math.max(-96.0f, Math.min(96.0f, offset.y * scale));
					angle = (float) Calc.cyclic(angle + moveX/180.0, 0, 2*Math.PI);
					zAngle = (float) Math.max(zAngleMin, Math.min(zAngleMax, zAngle + moveY/140.0));
				}
			}
			
			
			// The goal is recomputed after turning, and the eased targets lag it, which smooths
			// the view. The lookat uses the goal height directly, not the eased toZ.
			goals(z);
			toX = Calc.approachDiv(toX, gToX, 1.5);
			toY = Calc.approachDiv(toY, gToY, 1.5);
			toZ = Calc.approachDiv(toZ, gToZ, 1.1);
			
			if(cutscene==null)
				Shepherd.me.cam.lookat.set(toX,toY,gToZ);
			
			if(!petting && (!viewing)&&(cutscene==null))
			{
				// Button 1 acts with the left hand, button 3 with the right; see hand.
				if(Input.checkFrameButton(1))
					hand(left);
				if(Input.checkFrameButton(3))
					hand(right);
			}
			
			if(!viewing && Input.checkFrameKey('R')&&(cutscene == null))
			{
				// R only works while no verse is showing; alarm 5 sets verseShow back to 0 when
				// the motto clip's length has passed.
				if (verseShow == 0)
				{
					verseShow = 1;
					// Stops the petting sound so it does not overlap the verse.
					Audio.getClip("pet").stop();
					if(first)
					{
						Sound.play("motto1");
						alarm[5] = 94;
					}
					else
					{
						Sound.play("motto2");
						alarm[5] = 190;
					}
					// Both buttons slide off and both recite images collapse to zero scale before
					// the chosen one grows.
					btnA = 0;
					btnB = 0;
					recA = 0;
					recB = 0;
					// Reciting while a bonus is pending cashes it into the score and cancels its
					// expiry, alert and pulse alarms.
					if(reciteBonus!=0)
					{
						score(reciteBonus);
						alarm[6] = -1;
						alarm[7] = -1;
						alarm[8] = -1;
						reciteBonus = 0;
					}
				}
			}
			
			if(Input.checkFrameKey('O')&&(cutscene==null))
			{
				viewing = !viewing;
				if(viewing)
					sound("view objectives");
				else
					sound("hide objectives");
			}
			
			if (verseShow == 0)
			{
				// With a bonus pending the buttons are snapped fully on screen so the bonus
				// starburst sits beside them.
				if(reciteBonus == 0)
				{
					btnA = Calc.approachDiv(btnA, 1, 10);
					btnB = Calc.approachDiv(btnB, 1, 15);
				}
				else
				{
					btnA = 1;
					btnB = 1;
				}
				recA = Calc.approachDiv(recA, 0, 2);
				recB = Calc.approachDiv(recB, 0, 3);
			}
			else if(verseShow == 1)
			{
				//Bring up the verse for selected button
				if(first)
				{
					recA = Calc.approachDiv(recA, 1, 3);
				}
				else
				{
					recB = Calc.approachDiv(recB, 1, 3);
				}
			}
			
			left.step();
			right.step();
			
			// Alarms are frozen while a scripted event runs, so hand, message and bonus timers
			// wait for it to end.
			if(cutscene==null)
				alarmStep();
			
			if(at>goal)
				at-=16;
			bonusSize = Calc.approachDiv(bonusSize, 1, 4);
			additionalSize = Calc.approachDiv(additionalSize, 1, 4);
			
			//Remove finished delayed missions
			ArrayList<DelayedMission> remove = new ArrayList<DelayedMission>();
			for(DelayedMission d: delays)
				if(d.step())
					remove.add(d);
			for(DelayedMission d: remove)
				delays.remove(d);
			
			remove = new ArrayList<DelayedMission>();
			for(DelayedMission d: displays)
				if(d.step())
					remove.add(d);
			for(DelayedMission d: remove)
				displays.remove(d);
			
			// A mission with no entry from last step, such as one just assigned, also counts as
			// changed, so it gets a notice and a sound at once.
			ArrayList<Status> newStatus = new ArrayList<Status>();
			for(Mission m: missions)
			{
				Status s = m.getStatus();
				newStatus.add(s);
				boolean isEquivalent = false;
				for(Status t: status)
					if(t.mission == m)
					{
						isEquivalent = t.equals(s);
						break;
					}
				if(!isEquivalent)
				{
					DelayedMission found = null;
					// If the mission already has a notice showing, its countdown is set to 240
					// instead of adding a second one. That is past the slide-in range, so the
					// notice stays fully shown without sliding in again.
					if((found = getDelayedByMission(statusDisplays, m))!=null)
						found.delay = statusLifespan - statusIn;
					else
						statusDisplays.add(new DelayedMission(m, statusLifespan));
					missionProgress(m);
				}
			}
			status.clear();
			for(Status s: newStatus)
				status.add(s);
			
			remove = new ArrayList<DelayedMission>();
			for(DelayedMission d: statusDisplays)
				if(d.step())
					remove.add(d);
			for(DelayedMission d: remove)
				statusDisplays.remove(d);

			if(viewing)
				viewMission = Math.min(1, viewMission + 0.1f);
			else
				viewMission = Math.max(0, viewMission - 0.1f);
		}
		else
		{
			alarmStep();
			if(!beginEnd)
			{
				if(introPhase > 0)
					alphaPic = Math.min(1, alphaPic + 0.02f);
				if(introPhase > 1)
					alphaA = Math.min(1, alphaA + 0.05f);
				if(introPhase > 2)
					alphaB = Math.min(1, alphaB + 0.05f);
			}
			else
			{
				alphaA = 0;
				alphaB = 0;
				alphaPic = 0;
				color.setAlpha(Math.min(1, color.getAlpha() + 0.035f));
			}
		}
		
		//Intro transparency
		if((!beginEnd) && introPhase > 3)
		{
			color.setAlpha(Math.max(0, color.getAlpha() - 0.01f));
		}
		
		scoreScale = Calc.approachDiv(scoreScale, 1, 6);
		
		// These calls repeat on every step while their condition holds.
		if(Mission.SLAY_YOUR_DOGGS.getProgress() >= 9)
			ShepherdSpawner.killedHalf.add();
		boolean slainAll = Mission.SLAY_YOUR_DOGGS.completed();
		if(slainAll)
			ShepherdSpawner.killedAll.add();
		
		//If completed all first two, just go
		if(!bedded && ((Mission.FEED_YOUR_DOGGS.completed() && Mission.PET_YOUR_DOGGS.completed())
				|| slainAll))
		{
			bedded = true;
			alarm[11] = 60;
		}
	}
	
	/**
	 * Chooses the completion sound when exactlyCompleted is true, else the progress sound.
	 */
	public void missionProgress(Mission m)
	{
		if(m.exactlyCompleted())
			sound("objective complete");
		else
			sound("objective progress");
	}
	
	/**
	 * Linear search by mission identity; returns the first match or null.
	 */
	public DelayedMission getDelayedByMission(ArrayList<DelayedMission> d, Mission m)
	{
		for(DelayedMission i: d)
			if(i.mission == m)
				return i;
		return null;
	}
	
	/**
	 * Grants or adds to the pending bonus, with an expiry of time steps plus whatever remains of a
	 * verse now playing. Example: bonus(50, 300) with alarm 5 at 40 gives alarm 6 = 340 and the
	 * alert in 40 steps; with no verse running the alert fires now.
	 */
	public void bonus(int bonus, int time)
	{
		int start = time;
		time += Math.max(0, alarm[5]);
		reciteBonus += bonus;
		alarm[6] = time;
		if(time != start)
		{
			alarm[7] = time-start;
		}
		else
		{
			alarmEvent(7);
		}
	}
	
	/**
	 * Adds to the score and to the popup sum, which 120 quiet steps later alarm 10 clears.
	 * Reaching -175 or lower calls evil on every such change.
	 */
	public void score(int amount)
	{
		scoreScale = 1.6f;
		if(scoreAddition == null)
			scoreAddition = amount;
		else
			scoreAddition += amount;
		
		if(amount < 0)
			Sound.playPitched("negative score");
		
		alarm[10] = 120;
		score += amount;
		ShepherdSpawner.setScore(score);
		if(score <= -175)
			Shepherd.me.evil();
	}
	
	public int score()
	{return score;}

	public ItemType getHeld(Hand hand)
	{
		if(hand == right)
			return heldRight;
		return heldLeft;
	}

	/**
	 * Any item already in the hand is thrown out first. By the time the slot is overwritten expel
	 * has emptied it, so nothing is lost silently.
	 */
	public void setHeld(Hand hand, ItemType item)
	{
		ItemType i = getHeld(hand);
		if(i != null)
			expel(hand);
		
		if(hand == left)
			heldLeft = item;
		else
			heldRight = item;
		hand.setAnimation(GRAB, 1,0.5f);
		sound("get");
	}

	/**
	 * Throws the held item straight ahead. angle is turned from radians into degrees for
	 * setDirSpeed, at speed 20 with a small upward zspeed.
	 */
	public void expel(Hand hand)
	{
		V3D pos = getThrowVector(hand);
		Item i = new Item(getHeld(hand),pos.x(),pos.y(),pos.z());
		i.setDirSpeed(angle*57.295780181f,20);
		i.zspeed = 1;
		itemThrown(hand);
	}

	/**
	 * Caller must make sure the selection is a Targetable, as hand checks before calling.
	 */
	public void throwAtTarget(Hand hand)
	{
		V3D pos = getThrowVector(hand);
		new Item(getHeld(hand),pos.x(),pos.y(),pos.z(),(Targetable) Shepherd.me.selection);
		itemThrown(hand);
	}

	/**
	 * Empties the slot and plays the throw pose. Alarm 0 or 1 returns that hand to REST after 30
	 * steps.
	 */
	public void itemThrown(Hand hand)
	{
		if(hand == right)
			heldRight = null;
		else
			heldLeft = null;
		
		hand.setAnimation(THROW,0.45f,0.8f);
		
		if(hand == left)
			alarm[0] = 30;
		else
			alarm[1] = 30;
		sound("throw");
	}

	/**
	 * Spawn point 25 units to the side of the facing for that hand (left adds 1.5 to the angle,
	 * right subtracts 1.5), 40 below eye height, adjusted by the current pitch.
	 */
	public V3D getThrowVector(Hand hand)
	{
		double dir = angle + ((hand==left)?1.5:-1.5);
		return new V3D(x + Calc.dirX(25,dir),y + Calc.dirY(25,dir),getZ() - 40 + ((zAngle < 0)?(zAngle*-8):zAngle) * 8);
	}

	/**
	 * Click logic. Holding with nothing selected throws forward; holding at a targetable selection
	 * throws at it; otherwise an item snatched from the selection is swapped with the one held;
	 * failing that the selection's interaction is used. An empty hand only snatches or interacts.
	 */
	public void hand(Hand hand)
	{
		if(getHeld(hand)!=null)
		{
			if(Shepherd.me.selection == null)
				expel(hand);
			else
				if((Shepherd.me.selection instanceof Targetable) && ((Targetable) Shepherd.me.selection).isTargetable())
					throwAtTarget(hand);
				else
				{
					ItemType i = Shepherd.me.selection.snatchItem();
					if(i!=null)
					{
						Shepherd.me.stealSelection();
						expel(hand);
						setHeld(hand,i);
					}
					else if(Shepherd.me.selection.interactionStyle() != null)
						Shepherd.me.selection.interact(hand);
				}
		}
		else if(Shepherd.me.selection!=null)
		{
			ItemType i = Shepherd.me.selection.snatchItem();
			if(i != null)
			{
				Shepherd.me.stealSelection();
				setHeld(hand, i);
			}
			else if(Shepherd.me.selection.interactionStyle() != null)
				Shepherd.me.selection.interact(hand);
		}
	}

	/**
	 * Petting lasts 175 steps; alarm 2 then clears petting and lowers any hand still in PET.
	 */
	public void pet(Hand hand)
	{
		hand.setAnimation(PET,0.3f);
		petting = true;
		alarm[2] = 175;
		sound("scratch");
	}

	/**
	 * The wave pose is reset by alarm 3 after 30 steps, only if that hand is still waving.
	 */
	public void wave(Hand hand)
	{
		hand.setAnimation(WAVE,0.3f,0.3f);
		waveHand = hand;
		alarm[3] = 30;
	}
	
	/**
	 * Adds the mission once, with a sound and a new-objective banner that lasts statusLifespan
	 * steps.
	 */
	public void assignMission(Mission mission)
	{
		if(!missions.contains(mission))
		{
			sound("new objective");
			missions.add(mission);
			displays.add(new DelayedMission(mission, statusLifespan));
		}
	}
	
	/**
	 * The contains check only prevents scheduling an already assigned mission. A mission scheduled
	 * twice is still assigned only once, because assignMission checks again.
	 */
	public void assignMissionWithDelay(Mission mission, int delay)
	{
		if(!missions.contains(mission))
			delays.add(new DelayedMission(mission, delay));
	}
	
	//Show message
	public void message(Hand hand, Selectable source, String message)
	{
		sound("message");
		
		messageSource = source;
		// source must not be null. Newlines in the title become spaces, so the text reads: Title
		// says:, a blank line, then the quoted message.
		this.message = new StringBuilder(messageSource.getTitle().replace('\n', ' ')).append(" says:\n\n\"").append(message).append("\"").toString();
		if(hand != null)
			wave(hand);
		at = 184;
		goal = at;
		// The bubble's hold time uses the raw message length, not the formatted text: 20
		// characters keep it up for 240 steps before alarm 4 slides it away.
		alarm[4] = 120 + message.length()*6;
	}

	/**
	 * Icon for a hand's cursor. It follows hand: held item icon when nothing is selected or the
	 * target is targetable, else the selection's interaction icon, else none. Petting hides both
	 * icons.
	 */
	public Icon reduceIcon(Hand hand)
	{
		if(petting) return null;
		ItemType i = getHeld(hand);
		Icon s = null;
		if(i != null)
			s = i.getIcon();
		if(Shepherd.me.selection == null)
			return s;
		else if((Shepherd.me.selection instanceof Targetable) && ((Targetable) Shepherd.me.selection).isTargetable() && s != null)
		{
			return i.getIcon();
		}
		else if(Shepherd.me.selection.interactionStyle() != null)
		{
			return Shepherd.me.selection.interactionStyle().icon;
		}
		return null;
	}
	
	/**
	 * Stops gameplay updates at once; step then fades the overlay in, and alarm 12 creates the
	 * ending 30 steps later.
	 */
	public void endSequence()
	{
		beginEnd = true;
		Shepherd.me.gameStarted = false;
		alarm[12] = 30;
	}
	
	@Override
	public void destroy()
	{
		robot = null;
		super.destroy();
	}
	
	/**
	 * Skipped entirely during scripted events. Otherwise attributes and both matrices are saved
	 * and reset to an 864 by 486 screen projection with y pointing down; all of these are restored
	 * at the end.
	 */
	@Override
	public void render()
	{
		if(cutscene == null)
		{
			BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.projectionMatrix().push();
			
			Rectangle r = BogusCore.egl.getViewport();
			BogusCore.egl.resetAttribs(-1L);
			BogusCore.egl.setViewport(r);
			
			BogusCore.egl.modelviewMatrix().identity();
			BogusCore.egl.projectionMatrix().identity();
			BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
			
			//Render HUD elements
			BogusCore.egl.setColor(ColorF.BOGUSBLUE);
			for(Rectangle rr: rect)
				graphics.Shape.drawRectangle(rr);
			
			BogusCore.egl.setColor(ColorF.WHITE);
			cursor.render(0, 432, 243);

			Icon i = reduceIcon(left);
			if(i!=null)
				i.render(400, 243, 1,1);

			i = reduceIcon(right);
			if(i!=null)
				i.render(464, 243, 1,-1);
			
			// The bubble's y is 670 minus at: at 184 puts it at 486, and as at falls to 0 it moves
			// down off the bottom. The text is placed 150 above the bubble, drawn first as a 2 px
			// shadow.
			if(at > 0)
			{
				speech.render(0, 432, 670-at, 1,1,0,ColorF.WHITE);
				
				if(messageSource != null && message != null)
				{
					Shepherd.me.messageFont.setColor(Shepherd.TEXT_SHADOW);
					Shepherd.me.messageFont.renderConstrained(BogusCore.egl, message, 234, 670-(int)at-150+2, Compass.NORTHWEST, 400);
					Shepherd.me.messageFont.setColor(messageSource.getTitleColor());
					Shepherd.me.messageFont.renderConstrained(BogusCore.egl, message, 232, 670-(int)at-150, Compass.NORTHWEST, 400);
				}
			}
			
			//Positions for hands
			float time = (float)Shepherd.me.angle*2;
			float leftY = 6*Calc.fastCos(time);
			float rightY = 6*Calc.fastSin(time);
			
			//Render hands
			BogusCore.egl.setDepthTestEnabled(true);
			float s = 80f;

			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(110, 500+leftY, 0);
			// The negative x scale mirrors the shared hand model into a left hand.
			BogusCore.egl.modelviewMatrix().scalef(-s, s, 0.5f);
			BogusCore.egl.modelviewMatrix().rotatef(1.570796327f, 1, 0, 0);
			left.render();
			BogusCore.egl.modelviewMatrix().pop();
	
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(750, 500+rightY, 0);
			BogusCore.egl.modelviewMatrix().scalef(s, s, 0.5f);
			BogusCore.egl.modelviewMatrix().rotatef(1.570796327f, 1, 0, 0);
			right.render();
			BogusCore.egl.modelviewMatrix().pop();
			
			//Render items
			s = 60;
			if(heldLeft!=null)
			{
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translated(150, 370+leftY, 0);
				BogusCore.egl.modelviewMatrix().scalef(-s, s, 0.2f);
				BogusCore.egl.modelviewMatrix().rotatef(1.570796327f, 1, 0, 0);
				BogusCore.egl.modelviewMatrix().rotatef((float) Shepherd.me.angle, 0, 0, 1);
				heldLeft.renderModel();
				BogusCore.egl.modelviewMatrix().pop();
			}
	
			if(heldRight!=null)
			{
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translated(710, 370+rightY, 0);
				BogusCore.egl.modelviewMatrix().scalef(-s, s, 0.2f);
				BogusCore.egl.modelviewMatrix().rotatef(1.570796327f, 1, 0, 0);
				BogusCore.egl.modelviewMatrix().rotatef((float) Shepherd.me.angle, 0, 0, 1);
				heldRight.renderModel();
				BogusCore.egl.modelviewMatrix().pop();
			}
			
			//Now we want to overlay stuff
			BogusCore.egl.setDepthTestEnabled(false);
			
			//Render objective stuff in priority
			if(!viewing)
			{
				for(int j = 0; j < displays.size(); j++)
				{
					// Banners stack 70 px apart from y 40; the small sine offsets per index keep
					// them from wobbling together.
					int y = 40 + j * 70;
					DelayedMission d = displays.get(j);
					
					newObjective.render(0, 362 + Calc.fastSin(((float)Shepherd.me.angle * 8) + j), y + Calc.fastSin(((float)Shepherd.me.angle * 7) + j - 0.5f), 1, 0.5f, 0, ColorF.WHITE);
					BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().translated(352 + Calc.fastCos(((float)Shepherd.me.angle * 9) + (j * 2)), y + Calc.fastSin(((float)Shepherd.me.angle * 8) + (j * 2) - 0.6f), 0);
					BogusCore.egl.modelviewMatrix().scalef(0.7f, 0.7f, 1);
					String t = d.mission.getNewTitle();
					Shepherd.me.missionFont.setColor(backColor(d.mission.requiredForNegativeCompletion));
					Shepherd.me.missionFont.render(BogusCore.egl, t, 2, 2, Compass.CENTER);
					Shepherd.me.missionFont.setColor(frontColor(d.mission.requiredForNegativeCompletion));
					Shepherd.me.missionFont.render(BogusCore.egl, t, 0, 0, Compass.CENTER);
					BogusCore.egl.modelviewMatrix().pop();
				}
				
				int x = 864;
				//Render objectives updates
				float mult;
				for(int j = 0; j < statusDisplays.size(); j++)
				{
					DelayedMission d = statusDisplays.get(j);
					int y = 40 + j * 70;
					// Notice slide: during the first 10 steps of its 250 the multiplier rises 0 to
					// 1, and in the last 10 it falls to 0. Example: delay 245 gives 0.5, so x =
					// 864 - 100 = 764.
					if(d.delay > (statusLifespan - statusIn))
						mult = (statusLifespan - d.delay) / ((float)statusIn);
					else if(d.delay < statusOut)
						mult = d.delay / ((float)statusOut);
					else
						mult = 1;
					int p = (int) (x-(200f*mult));
					updatedObjective.render(0, p, y, 0.4f, 0.5f, 0, ColorF.WHITE);
					
					//Checkbox
					checkbox(d.mission.requiredForNegativeCompletion).render(d.mission.completed() ? 1 : 0, p + 15, y, 0.4f, 0.4f, 0, ColorF.WHITE);
					
					//Text
					String text = Shepherd.me.messageFont.getConstrainedText(d.mission.getTitle(), 200, null);
					Shepherd.me.statusFont.setColor(backColor(d.mission.requiredForNegativeCompletion));
					Shepherd.me.statusFont.render(BogusCore.egl, text, p + 41, y + 1, Compass.WEST);
					Shepherd.me.statusFont.setColor(frontColor(d.mission.requiredForNegativeCompletion));
					Shepherd.me.statusFont.render(BogusCore.egl, text, p + 40, y, Compass.WEST);
				}
				
				//Review button
				review.render(0, 820, 243 + Calc.fastCos((float) Shepherd.me.angle+0.55f) * 5.5, 1,1,0,ColorF.WHITE);
				review.render(1, 820, 243 + Calc.fastCos((float) Shepherd.me.angle+0.66f) * 4.8, 1,1,0,ColorF.WHITE);
			}
			
			//Render recite bonus
			if((reciteBonus != 0) && (verseShow == 0))
			{
				// Both pulse factors multiply, so the alert and notify pulses together can reach
				// 1.5 x 1.5 of the base scale.
				float mult = bonusSize * additionalSize;
				Shepherd.me.starburst.render(0, (btnA * 80) - 32, 243, 0.5f*mult, 0.5f*mult, (float) Shepherd.me.angle, reciteBonus > 0 ? Shepherd.TEXT_SHADOW : Shepherd.BLOOD);
				Shepherd.me.starburst.render(1, (btnA * 80) - 32, 243, 0.4f*mult, 0.4f*mult, -(float) Shepherd.me.angle, reciteBonus > 0 ? Shepherd.YELLOW1 : Shepherd.GORE);
				if(showHelp)
				{
					double len = 8 + Calc.fastSin((float) Shepherd.me.angle * 8) * 8;
					Sprite bonusHelp = (reciteBonus > 0) ? help : helpbad;
					bonusHelp.render(0, (btnA * 80) + Calc.dirX(len, 0.75), 213 + Calc.dirY(len, 0.75), bonusSize, bonusSize, 0, ColorF.WHITE);
				}
			}
			versebutton.render(0, btnA * 80, 243f + Calc.fastSin((float) Shepherd.me.angle+0.5f) * 5f, 1,1,0,ColorF.WHITE);
			versebutton.render(1, btnB * 80, 243f + Calc.fastSin((float) Shepherd.me.angle+0.6f) * 5f, 1,1,0,ColorF.WHITE);
			
			float xx,yy;
			xx = 432;
			yy = 243;
			
			// The two recite images jiggle 4 px around screen centre along perpendicular offsets;
			// their scale is recA or recB, so a hidden verse is drawn at zero size.
			recite.render(1, xx+Calc.dirX(4, Shepherd.me.angle), yy+Calc.dirY(4, Shepherd.me.angle), (float)recA,(float)recA,0,ColorF.WHITE);
			recite.render(0, xx-Calc.dirY(4, Shepherd.me.angle), yy-Calc.dirX(4, Shepherd.me.angle), (float)recB,(float)recB,0,ColorF.WHITE);
			
			if(viewMission > 0)
			{
				//Render objectives view
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translated(432 + Calc.fastCos((float) Shepherd.me.angle * 8), 243 + Calc.fastCos((float) Shepherd.me.angle * 8.15f), 0);
				// The panel grows from the centre to half scale as viewMission goes from 0 to 1.
				BogusCore.egl.modelviewMatrix().scalef(viewMission * 0.5f, viewMission * 0.5f, 1);
				objectives.render(0, 0, 0, 1.5f,1.5f, 0, ColorF.WHITE);
				int xxx = -410,yyy = -299;
				for(Mission m: missions)
				{
					checkbox(m.requiredForNegativeCompletion).render(m.completed() ? 1 : 0, xxx - 40, yyy, 0.7f, 0.7f, 0, ColorF.WHITE);
					
					String title = m.getReviewTitle();
					float width = Shepherd.me.missionFont.getStringWidth(title) + 10;
					BogusCore.egl.setColor(backColor(m.requiredForNegativeCompletion));
					graphics.Shape.drawRectangle(true, xxx, yyy - 15, width, 40);
					BogusCore.egl.setColor(frontColor(m.requiredForNegativeCompletion));
					graphics.Shape.drawRectangle(true, xxx - 5, yyy - 20, width, 40);
					Shepherd.me.missionFont.setColor(backColor(m.requiredForNegativeCompletion));
					Shepherd.me.missionFont.render(BogusCore.egl, title, xxx + 2, yyy + 2, Compass.WEST);
					Shepherd.me.missionFont.setColor(Shepherd.SCALES);
					Shepherd.me.missionFont.render(BogusCore.egl, title, xxx, yyy, Compass.WEST);
					
					String desc = Shepherd.me.descriptionFont.getConstrainedText(m.getDescription(), 980, null);
					// A non-empty description is drawn 40 below the title and 60 further left,
					// then the offset is undone. The row grows by the description's height plus 3
					// before the usual 60.
					if(desc.length() > 0)
					{
						yyy += 40;
						xxx -= 60;
						width = Shepherd.me.descriptionFont.getStringWidth(desc) + 10;
						float height = Shepherd.me.descriptionFont.getStringHeight(desc) + 10;
						BogusCore.egl.setColor(backColor(m.requiredForNegativeCompletion));
						graphics.Shape.drawRectangle(true, xxx, yyy - 2, width, height);
						BogusCore.egl.setColor(frontColor(m.requiredForNegativeCompletion));
						graphics.Shape.drawRectangle(true, xxx - 5, yyy - 7, width, height);
						Shepherd.me.descriptionFont.setColor(backColor(m.requiredForNegativeCompletion));
						Shepherd.me.descriptionFont.render(BogusCore.egl, desc, xxx + 2, yyy + 2, Compass.NORTHWEST);
						Shepherd.me.descriptionFont.setColor(Shepherd.SCALES);
						Shepherd.me.descriptionFont.render(BogusCore.egl, desc, xxx, yyy, Compass.NORTHWEST);
						yyy += (int) (height - 37);
						xxx += 60;
					}
					
					yyy += 60;
				}
				BogusCore.egl.modelviewMatrix().pop();
			}

			//Render score
			boolean bad = score < 0;
			ColorF c = backColor(bad),f = frontColor(bad);
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(40, 40, 0);
			BogusCore.egl.modelviewMatrix().scalef(scoreScale, scoreScale, 1);
			
			if(scoreAddition != null)
			{
				Shepherd.me.starburst.render(0, 2,2, 0.3f,0.3f, (float) Shepherd.me.angle, Shepherd.SCALES);
				Shepherd.me.starburst.render(0, 0,0, 0.3f,0.3f, (float) Shepherd.me.angle, f);
			}
			drawPoints(0, 0, c);
			
			if(scoreAddition != null)
			{
				Shepherd.me.starburst.render(0, 32,32, 0.125f,0.125f, (float) Shepherd.me.angle * -2, Shepherd.SCALES);
				Shepherd.me.starburst.render(0, 30,30, 0.125f,0.125f, (float) Shepherd.me.angle * -2, backColor(scoreAddition < 0));
				Shepherd.me.scoreAddFont.setColor(Shepherd.SCALES);
				// A plus sign is added for non-negative sums; negatives already print their minus.
				Shepherd.me.scoreAddFont.render(BogusCore.egl, new StringBuilder(scoreAddition < 0 ? "" : "+").append(scoreAddition).toString(), 30, 33, Compass.CENTER);
			}
			
			BogusCore.egl.modelviewMatrix().pop();
			
			//Render intro
			float a = color.getAlpha();
			// The overlay covers the screen while its alpha is above zero. Intro parts drift
			// outward from their places as it fades, because getOutPosition scales their offset by
			// 1 - alpha.
			if(a > 0)
			{
				BogusCore.egl.setColor(color);
				graphics.Shape.drawRectangle(0,0,864,486);
				
				Point p = getOutPosition(a, 2.7f, 100);
				goodShepherd.render(0, 210 + p.x, 180 + p.y, 0.5f, 0.5f, 0.15f, new ColorF(ColorF.WHITE, a * alphaPic));
				
				if(alphaA > 0)
				{
					String txt = "I am the good shepherd.";
					p = getOutPosition(a, 0.35f, 120);
					Shepherd.me.introFont.setColor(new ColorF(backColor(false), a * alphaA));
					Shepherd.me.introFont.render(BogusCore.egl, txt, 361+p.x, 311+p.y, Compass.WEST);
					Shepherd.me.introFont.setColor(new ColorF(frontColor(false), a * alphaA));
					Shepherd.me.introFont.render(BogusCore.egl, txt, 360+p.x, 310+p.y, Compass.WEST);
				}
				if(alphaB > 0)
				{
					String txt = "The good shepherd lays down\n      his life for the sheep.";
					p = getOutPosition(a, -0.35f, 100);
					Shepherd.me.introFont.setColor(new ColorF(backColor(false), a * alphaB));
					Shepherd.me.introFont.render(BogusCore.egl, txt, 281+p.x, 421+p.y, Compass.WEST);
					Shepherd.me.introFont.setColor(new ColorF(frontColor(false), a * alphaB));
					Shepherd.me.introFont.render(BogusCore.egl, txt, 280+p.x, 420+p.y, Compass.WEST);
				}
			}
			
			if(ending != null)
			{
				ending.draw();
			}
			
			BogusCore.egl.popAttribs();
			BogusCore.egl.projectionMatrix().pop();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
	
	/**
	 * Draws the badge with two dark shadow passes at 2 and 1 px, then the coloured badge and the
	 * score text with its own shadow.
	 */
	public void drawPoints(double x, double y, ColorF c)
	{
		points.render(0, x+2, y+2, 1, 1,0,Shepherd.SCALES);
		points.render(0, x+1, y+1, 1, 1,0,Shepherd.SCALES);
		points.render(0, x, y, 1, 1,0,c);
		Shepherd.me.scoreFont.setColor(Shepherd.SCALES);
		Shepherd.me.scoreFont.render(BogusCore.egl, new StringBuilder().append(score).toString(), (int) x+2, (int) y+5, Compass.CENTER);
		Shepherd.me.scoreFont.setColor(c);
		Shepherd.me.scoreFont.render(BogusCore.egl, new StringBuilder().append(score).toString(), (int) x, (int) y+3, Compass.CENTER);
	}
	
	public void drawPoints(double x, double y)
	{
		drawPoints(x,y, backColor(score < 0));
	}
	
	/**
	 * Offset along dir of length dist x (1 - amount): amount 1 gives no offset, and amount 0.5
	 * with dist 100 gives 50 px.
	 */
	public Point getOutPosition(float amount, float dir, float dist)
	{
		return new Point((int) Calc.dirX(dist * (1 - amount), dir), (int) Calc.dirY(dist * (1 - amount), dir));
	}
	
	/**
	 * One on-screen hand: a posed model driven by its own armature and the animation assigned to
	 * it.
	 */
	public class Hand
	{
		private final ObjModel model;
		private final Armature armature;
		
		//Animation
		private Animation staticAnimation,animation;
		private float animationSpeed,armatureInterpolation;

		public Hand(ObjModel model, Armature armature)
		{
			this.model = model;
			this.armature = armature;
		}

		public void setAnimation(Animation animation, float animationSpeed)
		{
			// Defaults the armature blend to 0.1.
			setAnimation(animation,animationSpeed,0.1f);
		}
		
		public void setAnimation(Animation animation, float animationSpeed,float armatureInterpolation)
		{
			this.staticAnimation = animation;
			this.animation = animation.copy();
			this.animationSpeed = animationSpeed;
			this.armatureInterpolation = armatureInterpolation;
		}
		
		public Animation getAnimation()
		{
			return staticAnimation;
		}
		
		public ObjModel getModel()
		{
			return model;
		}
		
		/**
		 * Advances the animation, then poses the armature at its frame truncated to an int and
		 * refreshes the model to match it.
		 */
		public void step()
		{
			animation.advance(animationSpeed);
			if(animation!=null)
			{
				armature.computeFrame((int) animation.frame,armatureInterpolation,false);
				model.updateToArmature();
			}
		}
		
		public void render()
		{
			model.render();
		}
	}
	
	/**
	 * Countdown tied to a mission; step returns true once it reaches zero, and the owner then
	 * removes it.
	 */
	private class DelayedMission
	{
		public final Mission mission;
		private int delay;
		
		public DelayedMission(Mission mission, int delay)
		{
			this.mission = mission;
			this.delay = delay;
		}
		
		/**
		 * On expiry it always calls assignMission. For banner and notice lists the mission is
		 * already assigned, so only the true result matters there.
		 */
		public boolean step()
		{
			delay--;
			if(delay <= 0)
			{
				assignMission(mission);
				return true;
			}
			return false;
		}
	}
}
