/*
 * Simulates one wandering dog creature, with traits rolled at random when it is built,
 * stamina-limited walking toward goals, jumps under gravity, eating with delayed droppings,
 * petting, and a death fade. Each frame step() runs the vertical motion, moves the dog, runs
 * behaviour for the current animation, handles pushes between dogs, ticks the alarms and turns the
 * body toward a goal angle. Timed behaviour is driven by alarm slots: 0 starts the wander cycle, 1
 * ends attention, 2 runs the crunch bursts, 3 drops droppings and 4 plays a sound. Terrain height,
 * the player and the other dogs all come from the shared Shepherd.me instance.
 */
package mini.shepherd;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.Bone;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Dassdogg extends Entity implements Selectable, Targetable, Progressable {
	
	/**
	 * HEMMA is added only by hemmify(); the other traits are rolled in the constructor.
	 */
	enum Trait {
		LEADER, LAZY, ACTIVE, FRIENDLY, LONER, HEMMA;
	}
	
	/**
	 * These are shared templates, and each dog copies them below. Index 0 is never copied here.
	 */
	private static final Animation[] ANIMATIONS = {
		new Animation(51),
		new Animation(0,16), // walk
		new Animation(17,20, Animation.Style.STOP), // sit down
		new Animation(21,23, Animation.Style.STOP), // jump
		new Animation(24,33), // head rotate
		new Animation(34,50) // tail wag
	};
	
	/**
	 * Each dog needs its own copies because reset and advance change frame state. step() compares
	 * the current animation by identity, so animation must always point at one of these fields.
	 */
	private final Animation WALK = ANIMATIONS[1].copy();
	private final Animation SIT_DOWN = ANIMATIONS[2].copy();
	private final Animation JUMP = ANIMATIONS[3].copy();
	private final Animation HEAD_ROTATE = ANIMATIONS[4].copy();
	private final Animation TAIL_WAG = ANIMATIONS[5].copy();
		
	private final String name;
	private double z, zspeed;
	private Animation animation;
	private final Armature armature;
	private final ObjModel model;
	
	public double ground;
	
	private LinkedHashSet<Trait> traits = new LinkedHashSet<Trait>();
	public boolean beingBogused = false;
	
	private float size;
	/**
	 * usedStamina grows by the speed on every walking frame and drops by one on every resting
	 * frame, never going below 0. walk() refuses once it reaches 20% of stamina.
	 */
	private double runSpeed, usedStamina = 0, goalSpeed = 0;
	private final double walkSpeed, stamina;
	private Goal goal;
	private double goalAngle;
	private ItemType favoriteFruit = Calc.choose(ItemType.MANGO, ItemType.BLUEFRUIT, ItemType.PINKFRUIT);
	private Entity attentiveTo;
	private ColorF crunchColor;
	
	/**
	 * While crunch is above 0, forceAttention ignores other entities.
	 */
	private int crunch = 0;
	/**
	 * Colours of eaten items wait here, first in first out, until alarm 3 turns each one into a
	 * dropping.
	 */
	private ArrayList<ColorF> toBePooped = new ArrayList<ColorF>();
	
	private boolean favoriteFed, petted, fed;
	private int ignore = 0;
	
	public boolean slain = false;
	/**
	 * The body waits 250 frames after death, then fades by 0.001 alpha per frame, about 1000 more
	 * frames.
	 */
	private int deathWait = 250;
	private float deathSquish = 1, alpha = 1;
	private final ColorF.ColorFMutable color;
	
	public Dassdogg(double x, double y, String name, Armature armature, ObjModel model) {
		super(x,y,5);
		this.name = name;
		this.z = Shepherd.me.getZ((float)x, (float)y);
		this.ground = z;
		this.armature = armature;
		this.model = model;
		model.setArmature(armature);
		size = (float)(0.95 + Calc.random(0.1));
		runSpeed = 1.5 + Calc.random(0.5);
		// There is a 20% chance of LEADER, and a 70% chance of ACTIVE or LAZY, with LAZY listed
		// three times in the choice. FRIENDLY has a 60% chance; otherwise LONER has a 30% chance,
		// so 12% overall.
		if (Math.random() < 0.2) {
			traits.add(Trait.LEADER);
			size += 0.1;
			runSpeed += 0.3;
		}
		if (Math.random() < 0.7) {
			size += 0.05;
			traits.add(Calc.choose(Trait.ACTIVE,Trait.LAZY,Trait.LAZY,Trait.LAZY));
			if (hasTrait(Trait.ACTIVE)) runSpeed += 0.2;
			else runSpeed -= (0.2 + Calc.random(0.2));
		}
		if (Math.random() < 0.6) traits.add(Trait.FRIENDLY);
		else if (Math.random() < 0.3) traits.add(Trait.LONER);
		// Stamina grows with runSpeed, so a runSpeed of 2 gives 700 plus a small random offset.
		walkSpeed = runSpeed / 2;
		stamina = Calc.rangedRandom(60) + runSpeed * 350;
		setAnimation(TAIL_WAG);
		// A random first delay keeps dogs from all starting to walk on the same frame.
		alarm[0] = 1+(int)Calc.random(60);
		color = new ColorF.ColorFMutable(ColorF.WHITE);
	}
	
	@Override
	public void alarmEvent(int index) {
		if (index == 0) {
			beingBogused = false;
			attentiveTo = null;
			if (!interacting()) {
				startWalking();
				// The ternaries bind loosely, so a LAZY dog gets a flat +600 while others get only
				// the random term. For example, a lazy, non-active dog gets 900 + random(700) +
				// 600 - rangedRandom(50).
				alarm[0] = 900 + (int)(Calc.random(700)
						+ (hasTrait(Trait.LAZY) ? 600 : 0 + Calc.rangedRandom(200))
						- (hasTrait(Trait.ACTIVE) ? 450 : 0 + Calc.rangedRandom(50)));
			} else {
				// While being petted, the dog retries soon instead of wandering.
				alarm[0] = 60+(hasTrait(Trait.LAZY)?90:(int)Calc.random(30));
			}
		} else if (index == 1) {
			attentiveTo = null;
			// When attention times out, the alarm 0 logic runs at once.
			alarmEvent(0);
		} else if (index == 2) {
			// do crunch with crunchie
			double dir = angle+1.57;
			double s = (33*size);
			for (int i=0;i<8;i++) new Particle(x+Calc.dirX(s,dir)+Calc.rangedRandom(2),y+Calc.dirY(s,dir)+Calc.rangedRandom(2),z+s+Calc.rangedRandom(5),crunchColor,ground);
			crunch--;
			// receiveItem sets crunch to 5, so there are five bursts 28 frames apart. After the
			// last one, a dropping is queued 300 or more frames later.
			if (crunch > 0) alarm[2] = 28;
			else {
				if (!interacting()) alarmEvent(0);
				alarm[3] = 300+(int)Calc.random(150);
			}
		} else if (index == 3) {
			// do poop/crap/etc
			sound("fart",true);
			double dir = angle + 1.57;
			// poop
			ItemType k = ItemType.getPoop(toBePooped.get(0));
			if (hasTrait(Trait.HEMMA)) k = ItemType.getItem(toBePooped.get(0));
			// The dropping spawns behind the head direction and is thrown the opposite way, at dir
			// plus pi converted to degrees.
			Item j = k.instantiate(x-Calc.dirX((33*size),dir), y-Calc.dirY((33*size),dir), z + 30*size);
			j.setDirSpeed((dir+3.14)*57.295780181884766, 6 + Calc.random(5));
			j.zspeed = 5 + Calc.random(3);
			toBePooped.remove(0);
			if (toBePooped.size() > 0) alarm[3] = 300 + (int)Calc.random(150);
		} else if (index == 4) {
			sound("whinny",true);
		}
	}
	
	public void forceAttention(Entity to) {
		if (!slain) {
			// Only a Player can take over attention that is already held. Loners, crunching dogs
			// and repeat calls for the same entity skip the reaction.
			if (attentiveTo == null || (attentiveTo != null && to instanceof Player)) {
				if (attentiveTo != to && !hasTrait(Trait.LONER) && crunch <= 0) {
					if (animation == TAIL_WAG || animation == SIT_DOWN) {
						if (animation == TAIL_WAG && Math.random() > 0.75) 
							setAnimation(HEAD_ROTATE);
					} else {
						// provoke either bark or face you action
						if (hasTrait(Trait.LAZY)) setAnimation(SIT_DOWN);
						else if (hasTrait(Trait.ACTIVE)) setAnimation(TAIL_WAG);
						else setAnimation((Animation)Calc.choose(SIT_DOWN, TAIL_WAG, HEAD_ROTATE));
					}
					
					if (to instanceof Player) sound("bark",true);
					else sound("bark at dogg",Shepherd.me.prepared);
					attentiveTo = to;
					// Alarm 0 is cancelled so the dog stays put. Alarm 1 ends attention after 240
					// or more frames, plus 120 more for FRIENDLY dogs.
					alarm[0] = -1;
					alarm[1] = 240 + (hasTrait(Trait.FRIENDLY) ? 120 : 0) + (int)Calc.random(240);
				} else if (hasTrait(Trait.LONER) && ignore <= 0 && goalSpeed > 0) {
					ignore = 60;
					goalSpeed = Math.min(runSpeed * 2.5, goalSpeed * 1.2);
					double dir = Calc.dir(Shepherd.me.player.x, Shepherd.me.player.y, x, y);
					goal = new Goal(x+Calc.dirX(800, dir), y+Calc.dirY(800,dir));
					setDirSpeed(dir*57.295780181884766, goalSpeed);
				}
			}
		}
	}
	
	public void die() {
		if (!slain) {
			Graveyard.addGrave(name, Killable.DASSDOGG);
			z = ground;
			slain = true;
			while (toBePooped.size() > 0) alarmEvent(3);
			for (int i=0;i<alarm.length;i++) alarm[i] = -1;
			for (int i=0;i<16;i++) new Particle(x+Calc.rangedRandom(2),y+Calc.rangedRandom(2),z+30+Calc.rangedRandom(5),Shepherd.BLOOD, ground);
			V3D pos = getAdjustedPosition();
			Item k = ItemType.WEAPON.instantiate(pos.x(), pos.y(), pos.z());
			// The weapon is thrown away from the player at speed 20.
			k.setDirSpeed(57.295780181884766*Calc.dir(Shepherd.me.player.x,Shepherd.me.player.y,x,y),20);
			k.zspeed = Calc.random(3);
			sound("slay dogg",true);
			Shepherd.me.player.score(-30);
			Shepherd.me.player.bonus(-7, 150);
			Shepherd.me.player.assignMission(Mission.SLAY_YOUR_DOGGS);
		}
	}
	
	public void startWalking() {
		Dassdogg goal = null;
		// Non-friendly dogs seek the nearest FRIENDLY dog 40% of the time or the nearest LEADER
		// 60% of the time, falling back to the nearest dog of any kind.
		if (!hasTrait(Trait.FRIENDLY)) goal = Shepherd.me.getClosestDogg(this, (Math.random() > 0.6 ? Trait.FRIENDLY : Trait.LEADER));
		if (goal == null) goal = Shepherd.me.getClosestDogg(this);
		Goal dogg = new Goal(goal);
		Goal rand = new Goal(Calc.rangedRandom(800), Calc.rangedRandom(800));
		// Loners always head to a random point within ±800. Others target the chosen dog 22.5% of
		// the time. LAZY dogs always walk rather than run.
		walk(hasTrait(Trait.LAZY) ? walkSpeed : Calc.choose(walkSpeed, runSpeed), hasTrait(Trait.LONER) ? rand : (Math.random() > 0.775 ? dogg : rand));
	}
	
	/**
	 * Returns false when stamina is too spent, so callers such as the landing code can choose a
	 * resting animation instead.
	 */
	public boolean walk(double speed, Goal goal) {
		if (usedStamina < (0.2*stamina)) {
			if (animation != WALK) setAnimation(WALK);
			goalSpeed = speed;
			this.goal = goal;
			return true;
		} else return false;
	}
	
	public void jump(boolean soundPlay) {
		setAnimation(JUMP);
		// A standing jump gets a higher kick than a running one. Gravity is applied in step().
		if (getSpeed() == 0) zspeed = 8 + Calc.rangedRandom(1);
		else zspeed = 6 + Calc.random(1);
		sound("jump",soundPlay);
	}
	
	public boolean interacting() {
		// beingBogused is set by interact() and cleared by alarm 0.
		return beingBogused;
	}
	
	public void pushDogg(Dassdogg other) {
		if (!other.interacting()) collisionSphereEntity(other);
		// Reaching the dog it was heading for makes both dogs turn their attention to each other.
		if (!interacting() && goal != null && goal.equivalent(other)) {
			other.forceAttention(this);
			forceAttention(other);
		}
	}
	
	public void collisionSphereEntity(Dassdogg other) {
		// Both dogs in a pair call this, but only the one with the larger id resolves it, so each
		// pair is handled once.
		if (other.id < this.id) {
			V2D daff = new V2D(x - other.x, y - other.y);
			double dist = Calc.dist(x, y, other.x, other.y);
			// daff becomes the unit vector from other to this. d1 is the relative velocity along
			// it, and it is included in the overlap test.
			daff.multiply(1 / dist);
			double d1 = new V2D(other.hspeed - this.hspeed, other.vspeed - this.vspeed).dot(daff);
			double radius = other.getRadius() + this.getRadius();
			if (dist <= radius + d1) {
				// With weight 0.5, both dogs are placed a half radius either side of their
				// midpoint, which leaves them exactly radius apart. For example, with a radius of
				// 50 and the dogs 40 apart, each moves out so they end up 50 apart. Each also
				// takes half of the velocity change d1.
				double weight = 0.5;
				V2D centerPos = new V2D(x, y).multiply(weight).add(new V2D(other.x, other.y), 1 - weight);
				V2D me = new V2D(x, y).set(centerPos).add(daff, radius * (1.0 - weight));
				V2D them = new V2D(other.x, other.y).set(centerPos).add(daff, -radius * weight);
				V2D mySpeed = new V2D(this.hspeed, this.vspeed).add(daff, d1 * (1.0 - weight));
				V2D theirSpeed = new V2D(other.hspeed, other.vspeed).add(daff,
						-d1 * weight);
				this.x = me.x();
				this.y = me.y();
				other.x = them.x();
				other.y = them.y();
				this.hspeed = mySpeed.x();
				this.vspeed = mySpeed.y();
				other.hspeed = theirSpeed.x();
				other.vspeed = theirSpeed.y();
				this.updateGround();
				other.updateGround();
			}
		}
	}
	
	public void updateGround() {
		this.ground = Shepherd.me.getZ((float)x,(float)y);
		// z snaps to the ground only when the dog is not airborne.
		if (this.zspeed == 0) this.z = this.ground;
	}
	
	public void hemmify() {
		traits.add(Trait.HEMMA);
		favoriteFruit = ItemType.GREENPOOP;
	}
	
	public void setAnimation(Animation a) {
		// The frame always resets, even when the same animation is set again. That is why callers
		// check `animation != WALK` first.
		animation = a;
		animation.reset();
	}
	
	private void sound(String sfx, boolean play) {
		if (play) {
			Clip c = Audio.getClip(sfx);
			// The clip is placed at the dog's position before the pitched sound plays. When play
			// is false, nothing happens.
			c.setPosition(new double[] { x, y, z }, 0.4);
			Sound.playPitched(sfx);
		}
	}
	
	public void step(boolean playSoundEffects) {
		if (!Shepherd.me.gameEnding) {
			if (!slain) {
				if (ignore > 0) ignore--;
				// While grounded, ground height is sampled again only when the dog moves. While
				// airborne, zspeed falls by 0.5111 per frame until the dog reaches the ground.
				if (zspeed == 0) {
					if (hspeed != 0 || vspeed != 0) {
						z = Shepherd.me.getZ((float)x,(float)y);
						ground = z;
					}
				} else {
					z += zspeed;
					ground = Shepherd.me.getZ((float)x,(float)y);
					zspeed -= 0.5111;
					if (z <= ground) {
						z = ground;
						zspeed = 0;
						sound("land", playSoundEffects);
						// After landing, a dog that is still moving resumes walking toward the
						// same goal. If walk refuses because stamina is spent, it wags instead.
						if (getSpeed() > 0) {
							if (!walk(Calc.choose(walkSpeed, runSpeed), goal)) setAnimation(TAIL_WAG);
						} else {
							setAnimation(TAIL_WAG);
						}
					}
				}
				this.x += hspeed;
				this.y += vspeed;				
				// Only walk() sets WALK, and it also assigns goal, so goal is set in this branch.
				if (animation == WALK) { // walkin
					double spd = getSpeed();
					animation.advance(Calc.random(0.02) + 0.2 * spd);
					// The facing angle follows the direction of movement, minus a quarter turn.
					goalAngle = (float)Calc.cyclic(getDirectionRad()-1.5707963267948966, 0, 6.283185307179586);
					usedStamina += spd;
					// Once exhausted, a slow dog (speed below 1) switches to a rest animation. A
					// faster dog gets goalSpeed 0 so it first slows down.
					if (usedStamina > stamina) {
						if (spd < 1) {
							if (hasTrait(Trait.LAZY)) setAnimation(SIT_DOWN);
							else if (hasTrait(Trait.ACTIVE)) setAnimation(TAIL_WAG);
							else setAnimation((Animation)Calc.choose(SIT_DOWN, TAIL_WAG));
						}
						else goalSpeed = 0;
					}
					// Within 64 units of the goal the dog keeps its heading. Otherwise it steers
					// toward the goal with up to ±1 degree of jitter, and its speed is eased
					// toward goalSpeed.
					setDirSpeed(Calc.dist(x,y,goal.getX(),goal.getY()) < 64 ? getDirection() : Calc.rangedRandom(1)+Calc.dir(x, y, goal.getX(), goal.getY()) * 57.295780181884766, Calc.approachDiv(getSpeed(), goalSpeed, 5));
					// An ACTIVE dog has a 1% chance each frame to jump and double its speed.
					if (hasTrait(Trait.ACTIVE) && Math.random() < 0.01 ) {
						jump(playSoundEffects);
						setSpeed(getSpeed() * 2);
					}				
				} else if (animation == SIT_DOWN) {
					animation.advance(0.1);
				} else if (animation == TAIL_WAG) {
					animation.advance(0.2 + Calc.rangedRandom(0.05));
				} else if (animation == JUMP) {
					animation.advance(0.2 + Calc.rangedRandom(0.05));
				} else if (animation == HEAD_ROTATE) {
					animation.advance(0.2 + Calc.random(0.02));
				}
				// While resting, stamina recovers and horizontal speed is damped.
				if (animation != WALK && animation != JUMP) {
					usedStamina--;
					hspeed = Calc.approachDiv(hspeed, 0, 5);
					vspeed = Calc.approachDiv(vspeed, 0, 5);
				}
				if (hasTrait(Trait.HEMMA)) {
					for (Bone b : armature.bones) {
						float[] currentPosition = b.currentPosition;
						currentPosition[0] += Calc.rangedRandom(0.02);
						currentPosition[1] += Calc.rangedRandom(0.02);
						currentPosition[2] += Calc.rangedRandom(0.02);
						// For HEMMA dogs, every bone jitters slightly in position and twist on
						// each frame.
						float[] twist = Calc.makeEulerMatrix(new float[]{0, 0, 1f}, (float)Calc.rangedRandom(0.005));
						Calc.matrixMultiply3OptFirst(b.units, twist);
					}
				}
				// Pushes between dogs are skipped while this dog is being petted.
				if (!interacting()) {
					Dassdogg[] collidedDogg = Shepherd.me.getCollidedDogg(this);
					for (Dassdogg d : collidedDogg) pushDogg(d);
				}
					
				usedStamina = Math.max(0, usedStamina);
				this.alarmStep();
				// An attention target overrides the movement-based facing.
				if (attentiveTo != null) {
					goalAngle = Calc.cyclic(Calc.dir(this.x, this.y, attentiveTo.x, attentiveTo.y) - 1.57, 0, 6.283185307179586);
				} else {
					goalAngle = Calc.cyclic(goalAngle, 0, 6.283185307179586);
				}
				// The dog turns along the shortest angular difference. The divisor is 15 minus
				// speed, at least 1, so a standing dog turns more slowly (15) than one moving at 3
				// (12).
				angle = (float)Calc.cyclic(Calc.approachDiv(this.angle, Calc.cyclic(this.angle + Calc.dirDiff(this.angle, goalAngle), 0, 6.283185307179586), Math.max(1, 15-getSpeed())),0,6.283185307179586);
				// This stops a non-finite angle from persisting.
				if (!Float.isFinite(angle)) angle = 0;
				Shepherd.me.limitPosition(this);
				armature.computeFrame((int)animation.frame,0.4f,false);
				model.updateToArmature();
			} else {
				if (deathWait > 0) {
					deathWait--;
				} else {
					deathSquish += 0.001f;
					alpha = Math.max(0, alpha - 0.001f);
					color.setAlpha(alpha);
				}
			}
		}
	}
	
	@Override public void endStep() {
		// The shadow is drawn only while the dog is visible.
		if (alpha > 0) Shepherd.me.shadow(x, y, ground, 0.8f*size, size, angle);
	}

	@Override
	public void selectionLook() {
		if (slain) selectionLookSlain();
		else if (hasTrait(Trait.HEMMA)) Shepherd.me.explode.render(Shepherd.me.angle*43.2%17,0,0,5,5,0,ColorF.WHITE); 
		else Selectable.super.selectionLook();
		// Two marks show whether the dog has been petted and whether it has been fed its favourite
		// fruit. When it has not yet had its favourite, a bobbing fruit icon appears if fruits are
		// visible.
		if (petted) Shepherd.me.performed.render(1, 100, -40, 1, 1, 0, ColorF.WHITE);
		if (favoriteFed) Shepherd.me.performed.render(0, -100, -40, 1, 1, 0, ColorF.WHITE);
		else if (Shepherd.me.canSeeFruits) favoriteFruit.getIcon().render(-100, -40+Calc.fastSin((float)Shepherd.me.angle)*10, 2,1);
	}
	
	@Override
	public void step() {
		// Sound effects play only after the game has started.
		step(Shepherd.me.gameStarted);
	}
	
	public float getRadius() {
		return 25*size;
	}
	
	@Override
	public void render() {
		renderSelection();
		if (alpha > 0) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(x, y, z);
			float s = 20 * size;
			// As deathSquish grows past 1, the corpse flattens in z. It also widens in x and y
			// once deathSquish exceeds 4.
			BogusCore.egl.modelviewMatrix().scalef(s*Math.max(1,deathSquish/4),s*Math.max(1,deathSquish/4),s/deathSquish);
			BogusCore.egl.modelviewMatrix().rotatef(angle, 0, 0, -1);
			if (!slain) model.render();
			else {
				Shepherd.colorize(Shepherd.me.DEADDOGG, color);
				Shepherd.me.DEADDOGG.render();
			}
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
	
	public static String[] getUniqueNames(int amount) {
		ArrayList<String> temp = new ArrayList<String>();
		// Names are generated again until Shepherd.isUnique accepts them against those already
		// chosen. There are 48 possible combinations.
		while (temp.size() < amount) {
			String s = generateName();
			while (!Shepherd.isUnique(s,temp)) s = generateName();
			temp.add(s);
		}
		return temp.toArray(new String[0]);
	}
	
	public static String generateName() {
		return Calc.choose("Diana", "Molgera", "Susanna", "Devonna", "Rosanna", "Stefonna", "Deonna", "Evonna", "Alana", "Soupana", "Beyonna", "Helena", "Josanna", "Milana", "Rhianna", "Veronica")
				+" "+Calc.choose("Rose","Ross","Rosa");
	}
	
	/**
	 * Returns true only if every listed trait is present, and true when none are passed.
	 */
	public boolean hasTrait(Trait... traits) {
		for (Trait t : traits) {
			if (!this.traits.contains(t)) return false;
		}
		return true;
	}
	
	/**
	 * A goal either follows a dog's live position or holds a fixed point. Fixed points are clamped
	 * to ±800, so Goal(1000, -50) becomes (800, -50).
	 */
	private class Goal {
		
		private final boolean position;
		private final Dassdogg goal;
		private final double x, y;
		
		public Goal(Dassdogg goal) {
			this.goal = goal;
			this.x = -1;
			this.y = -1;
			this.position = false;
		}
		
		public Goal(double x, double y) {
			this.goal = null;
			this.x = Math.max(-800, Math.min(x, 800));
			this.y = Math.max(-800, Math.min(y, 800));
			this.position = true;
		}
		
		public boolean equivalent(Dassdogg d) {
			if (d == goal) return true;
			else return false;
		}
				
		public double getX() {
			if (!position) return goal.x;
			else return x;
		}
		
		public double getY() {
			if (!position) return goal.y;
			else return y;
		}
	}

	@Override public V3D getPosition() {
		return new V3D(x, y, z);
	}

	@Override public V2D getSize() {
		return new V2D(65*size, 60*size);
	}

	@Override public Compass getOrigin() {
		return Compass.SOUTH;
	}

	@Override public ColorF getTitleColor() {
		return favoriteFruit.getColor();
	}

	@Override public String getTitle() {
		return name;
	}
	
	@Override public boolean isTargetable() {
		if (slain) return false;
		return isSelectable();
	}
	
	@Override public boolean isSelectable() {
		// A fully faded corpse cannot be selected.
		if (alpha <= 0) return false;
		else return Selectable.super.isSelectable();
	}
	
	@Override
	public void receiveItem(Item i) {
		if (!slain) {
			// Anything except a weapon is eaten. Alarm 2 starts the crunches on the next frame,
			// and the dog stops moving.
			if (i.getType() != ItemType.WEAPON) { // eat
				crunch = 5;
				sound("eat",true);
				// if not in tailwag or sitting, go to tailwag
				if (animation != TAIL_WAG && animation != SIT_DOWN) setAnimation(TAIL_WAG);
				hspeed = 0;
				vspeed = 0;
				alarm[2] = 1;
				// Feeding scores only once, and feeding the favourite fruit scores once more.
				if (!fed) {
					Shepherd.me.player.score(1);
					Shepherd.me.player.bonus(1, 150);
					fed = true;
				}
				if (!favoriteFed && i.getType() == favoriteFruit) {
					Shepherd.me.player.assignMission(Mission.FEED_YOUR_DOGGS_FAVORITE);
					Shepherd.me.player.score(1);
					favoriteFed = true;
				}
				crunchColor = i.getTitleColor();
				toBePooped.add(crunchColor);
			} else {
				// Giving a weapon kills the dog.
				die();
			}
		}
	}

	@Override 
	public Interaction interactionStyle() {
		if (slain) return null;
		else if (Calc.dist(x, y, Shepherd.me.player.x, Shepherd.me.player.y) < getRadius()+Shepherd.me.player.getRadius()+10) {
			return Interaction.HAND;
		}
		return null;
	}
	
	@Override 
	public void interact(Player.Hand hand) {
		if (animation != TAIL_WAG && animation != SIT_DOWN) setAnimation(TAIL_WAG);
		hspeed = 0; vspeed = 0;
		Sound.playPitched("pet");
		attentiveTo = Shepherd.me.player;
		// While this flag is set, step() skips pushes and alarm 0 only retries. The alarm 0 set
		// below clears it after 300 or more frames.
		beingBogused = true; // makes it not move and stuff
		Shepherd.me.player.pet(hand);
		// The attention timeout is cancelled, and a whinny follows 75 or more frames later.
		alarm[1] = -1;
		alarm[4] = 75 + (int)Calc.random(75);
		alarm[0] = 300 + (int)Calc.random(200);
		if (!petted) {
			Shepherd.me.player.score(1);
			petted = true;
			Shepherd.me.player.bonus(1, 150);
		}
	}	
	
	@Override
	public int getProgress(Progress p) {
		// Each progress kind reports 1 when its flag is set and 0 otherwise.
		if (p == Progress.DOGG_SLAIN) return slain ? 1 : 0;
		else if (p == Progress.DOGG_FED) return fed ? 1 : 0;
		else if (p == Progress.DOGG_FED_FAVORITE) return favoriteFed ? 1 : 0;
		else if (p == Progress.DOGG_PETTED) return petted ? 1 : 0;
		return 0;
	}	

}
