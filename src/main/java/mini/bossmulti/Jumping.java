/*
 * Runs a side-scrolling jump-and-duck minigame. The constructor turns the level string from the
 * settings into cones, and Level packs them into one vertex buffer and a quadtree. Each step runs
 * iter physics iterations: it moves the player, tests the player's box against nearby cones (a hit
 * costs cones and starts 30 steps of invulnerability), rewards cones once they pass behind the
 * player, and scrolls the level. Level y falls as height rises, so y is 0 on the ground and
 * negative in the air. render draws the parallax background, the player pose and the level, and
 * stores the level transform that step later uses to place overlay cones.
 */
package mini.bossmulti;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mini.bossmulti.placeable.Bogus;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.VBOF;
import owg.util.opengl.models.VertexF;

import world.Global;

public class Jumping implements Miniminigame, AABB2D{
	
	/**
	 * A compact, human-readable method of level generation.<br>
	 * Each character of the level string selects one template by its key:
	 * -STAND ('s')
	 * -JUMP_SHORT ('j') - a low cone linked with an overhead cone
	 * -JUMP_TALL ('t')
	 * -JUMP_ANY ('a')
	 * -DUCK ('d')
	 */
	enum ConeStructure{
		/**
		 * Overhead cone from -7 to -4: a standing player's box reaches only -3.75, but once y is
		 * above -0.25 an airborne box top goes past -4, so this structure must be passed on the
		 * ground.
		 */
		STAND('s'){
			@Override
			protected Cone[] make2(double x){
				return new Cone[]{new Cone(x, -7, x+SIZE, -4, Compass.SOUTH, (byte)2)};
			}
		},
		/**
		 * A ground cone linked to an overhead cone at -7.7..-6.2, so hitting either kills both. At
		 * a normal jump's peak near y -2.4 the box top is about -6.15, just below the overhead
		 * cone; a super jump peaks near -4.2, which puts the top at about -7.95, inside it.
		 */
		JUMP_SHORT('j'){
			@Override
			protected Cone[] make2(double x){
				Cone stale = new Cone(x, -SIZE, x+SIZE, 0, Compass.NORTH, (byte)1);
				return new Cone[]{stale, Cone.link(new Cone(x, -7.7, x+SIZE, -6.2, Compass.SOUTH, (byte)1), stale)};
			}
		},
		/**
		 * Ground cone 3 high: the airborne box bottom is y-0.75, so clearing it needs y below
		 * -2.25, barely inside a normal jump's peak of about -2.4.
		 */
		JUMP_TALL('t'){
			@Override
			protected Cone[] make2(double x){
				return new Cone[]{new Cone(x, SIZE*-2, x+SIZE, 0, Compass.NORTH, (byte)2)};
			}
		},
		JUMP_ANY('a'){
			@Override
			protected Cone[] make2(double x){
				return new Cone[]{new Cone(x, -SIZE, x+SIZE, 0, Compass.NORTH, (byte)1)};
			}
		},
		/**
		 * Hangs down to -2.5: the standing box top at -3.75 overlaps it, while the ducked top at
		 * -2.25 does not.
		 */
		DUCK('d'){
			@Override
			protected Cone[] make2(double x){
				return new Cone[]{new Cone(x, -7, x+SIZE, -2.5, Compass.SOUTH, (byte)3)};
			}
		};
		private final char key;
		/**
		 * Filled from values() in the static block; a character with no entry yields null, which
		 * the Jumping constructor treats as an empty slot.
		 */
		private static final Map<Character, ConeStructure> MAP = new HashMap<>();
		private static final double SIZE = 1.5;
		
		private ConeStructure(char k){
			key = k;
		}
		
		static{
			for(ConeStructure cs : values()){
				MAP.put(cs.key, cs);
			}
		}
		
		public static ConeStructure get(Character c){
			return MAP.get(c);
		}
		
		/**
		 * Adds the template's cones at level x; a null from make2 adds nothing.
		 */
		final void make(Collection<Cone> addTo, double x){
			Cone[] c = make2(x);
			if(c != null){
				Collections.addAll(addTo, c);
			}
		}
		
		/**
		 * Default for constants that do not override it: no cones.
		 */
		protected Cone[] make2(double x){
			return null;
		}
	}
	
	/**
	 * Undoes any vertex change on the stand model and frees the level; level becomes null so a
	 * later call skips it.
	 */
	@Override
	public void dispose(boolean isGLThread){
		Bogus.restore(stand, stand.getVertices());
		if(level != null){
			level.dispose(isGLThread);
			level = null;
		}
	}
	
	/**
	 * stepEnabled value of the previous input call
	 */
	private boolean stepEnabledPrev = false;
	/**
	 * vertical speed
	 */
	private float vsp = 0;
	/**
	 * feet position; 0 on the ground, negative while airborne
	 */
	private float y = 0, yPrev = 0;
	@Override
	public void input(boolean stepEnabled){
		// Captured before the reset below, so a jump pressed right after ducking still becomes a
		// super jump.
		final boolean prevDucked = ducked;
		boolean willDuck = Input.checkKey(KeyEvent.VK_DOWN);
		// Ducking lasts only for this call unless chosen again below, and it is never set while
		// airborne.
		ducked = false;
		// Jumps and ducks are accepted only on the ground; when both keys are down, the jump wins.
		if(y == 0){
			if(stepEnabled && (Input.checkFrameKey(KeyEvent.VK_UP)
					//smooth out jump press
					|| !stepEnabledPrev && Input.checkKey(KeyEvent.VK_UP))){
				// Having ducked on the previous call, or holding DOWN now, turns the jump into a
				// super jump (-0.4 instead of -0.3).
				if(prevDucked | willDuck){
					Audio.play("drummer jump super", null, 1, null, 1);
					vsp = SUPER_JUMP;
				}else{
					Audio.play("drummer jump", null, 1, null, 1);
					vsp = JUMP;
				}
			}else if(willDuck){
				ducked = true;
			}
		}
		if(ducked != prevDucked){
			Audio.play(ducked ? "drummer duck" : "drummer unduck", null, 1, null, 1);
		}
		// Remembered so that the held-key fallback above fires only on the first enabled call
		// after a disabled one.
		stepEnabledPrev = stepEnabled;
	}
	
	private boolean ducked = false;
	/**
	 * initial jump speeds
	 */
	private static final float SUPER_JUMP = -0.4f, JUMP = -0.3f;
	/**
	 * Rising and fast falling use GRAVITY; falling slower than LOW_GRAVITY_THRESH uses
	 * LOW_GRAVITY, which stretches the descent. Example: JUMP adds -0.3, -0.28, ... -0.02 to y
	 * over 15 iterations, peaking at about -2.4.
	 */
	private static final float GRAVITY = 0.02f,
			LOW_GRAVITY_THRESH = 1, LOW_GRAVITY = 0.0125f;
	
	@Override
	public void step(Minimanager man) throws Miniminigame.GameOverException{
		levelXOffsetPrev = levelXOffset;
		yPrev = y;
		// iter comes from the levelSpeed setting, so physics, collisions and scrolling all speed
		// up together.
		for(int i = 0; i < iter; ++i){
			y += vsp;
			// y above 0 is below the ground: clamp it and stop.
			if(y > 0){
				y = 0;
				vsp = 0;
			}else if(vsp > 0 && vsp < LOW_GRAVITY_THRESH){
				vsp += LOW_GRAVITY;
			}else{
				vsp += GRAVITY;
			}
			if(level != null){
				if(invulnerable > 0){
					// Counted once per step, not once per iteration, so 30 means 30 steps.
					if(i == 0){
						--invulnerable;
					}
				}else{
					workingHurt = false;
					// Walks quadtree leaves with the player as the query box; after the first hit
					// the remaining leaves are skipped, so one iteration hurts at most once. Dead
					// cones make accumulateLoss return false, so a cone never hurts twice.
					level.cones.consumeLeaves(this, leaf -> {
						if(workingHurt){
							return;
						}
						for(Cone c : leaf.set()){
							if(hasUnion(c)){
								if(c.accumulateLoss(levelUntransformed, man)){
									workingHurt = true;
								}
							}
						}
					});
					if(workingHurt){
						Audio.play("drummer hurt", null, 1, null, 1);
						man.hurt();
						// No collision checks for thirty steps; render hides the player on odd
						// counts, which makes it blink.
						Bogus.invulnerable = invulnerable = 30;
					}
				}
				// coneList is in level order, so cones are retired from the front until the first
				// one still ahead of the player.
				final Iterator<Cone> it = level.coneList.iterator();
				if(it.hasNext()){
					final short[] total = new short[1];
					// A cone counts as passed once the player's rear edge, levelXOffset-0.5, is
					// beyond its maxX.
					final double coneDeathX = levelXOffset-WIDTH_HALF;
					while(it.hasNext()){
						final Cone c = it.next();
						// Dead cones are removed without reward; a live passed cone adds its stack
						// count to total.
						if(!c.accumuluateReward(total, levelUntransformed, man, coneDeathX)){
							break;
						}
						it.remove();
						// VBO indices run in reverse level order, so lowering the render limit to
						// this cone's index hides it along with every cone before it in the level.
						level.setIndex(c.index);
					}
					if(total[0] > 0){
						Multiboss.instance().addKey(ConeProjectile.class);
						// Earns exactly one cone in any step where total is positive, whatever its
						// size.
						man.earnCones((short)Math.signum(total[0]));
					}
				}else{
					//all cones passed, restart the level
					level.restore(-38);
				}
				// While the level is inactive it stops scrolling, and activeScale shrinks by 0.1
				// per iteration, flattening the level in render.
				if(Multiboss.getSettings().levelActive.get()){
					levelXOffset += LEVEL_HSPEED;
					activeScale = 1;
				}else{
					activeScale = Calc.approachLin(activeScale, 0, 0.1f);
				}
			}
		}
		// The stand model alternates every 10 steps between its restored vertices and a
		// Bogus-perturbed copy.
		final int s = steps%20;
		if(s == 0){
			Bogus.restore(stand, stand.getVertices());
		}else if(s == 10){
			Bogus.fuckulate2(stand, stand.getVertices(), standIdent, new float[]{0.05f,0.05f,0});
		}
		// Wraps at 5000, a multiple of 2500, 1000, 500 and 50, so the background scroll periods in
		// render stay continuous across the wrap.
		steps = ++steps%5000;
	}
	
	/**
	 * vertical scale of the level; shrinks to zero while the level is inactive
	 */
	private float activeScale = 1;
	private static final boolean MULTIPLE_REWARDS_PER_STRUCTURE = false;
	
	static final int LEVEL_GLOBAL_ITER = 2;
	static final double LEVEL_STRUCTURE_SPACE = 6;
	private static final double LEVEL_HSPEED = 1/10d;
	private boolean workingHurt;
	private byte invulnerable = 0;
	private int steps = 0;
	/**
	 * stand's vertices are changed in step; dispose restores them.
	 */
	private final ObjModel stand = ObjModel.get(egl, Global.contentRelative("drummer stand.obj"), null, null),
			jump = ObjModel.get(egl, Global.contentRelative("drummer jump.obj"), null, null),
			fall = ObjModel.get(egl, Global.contentRelative("drummer fall.obj"), null, null),
			duck = ObjModel.get(egl, Global.contentRelative("drummer crouch.obj"), null, null);
	private final IdenticalVertices[] standIdent = Bogus.getIdenticalVertices(stand);
	/**
	 * physics iterations per step
	 */
	final int iter;
	/**
	 * Set to null by dispose, after which step and render skip it.
	 */
	Level level;
	/**
	 * levelXOffset is the player's x in level coordinates; the Prev copy lets render interpolate
	 * between steps.
	 */
	private double levelXOffset, levelXOffsetPrev;
	/**
	 * Written by Level.render with the level's modelview matrix, then read in step to map cone
	 * positions to overlay positions.
	 */
	MatrixStack levelUntransformed;
	@Override
	public void render(float interp, boolean stepEnabled){
		// Each background layer is a full square whose texture matrix scrolls with steps plus
		// interp, using its own period and repeat to give parallax.
		egl.setBlendMode(BlendMode.NORMAL_PRE);
		{
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().scalef(1, 0.8f, 1);
			egl.textureMatrix().push();
			egl.textureMatrix().translatef(0.5f+(steps%2500+interp)/2500, 0, 0);
			egl.textureMatrix().scalef(3, 1, 1);
			egl.enableTexture2D(TextureLib.tex("sky2"), 0);
			egl.nwSquare.render();
			egl.textureMatrix().pop();
			egl.modelviewMatrix().pop();
		}
		{
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0, 0.4f, 0);
			egl.modelviewMatrix().scalef(1, 0.8f, 1);
			egl.textureMatrix().push();
			egl.textureMatrix().translatef((steps%1000+interp)/-1000, 0, 0);
			egl.textureMatrix().scalef(2, 1, 1);
			egl.enableTexture2D(TextureLib.tex("sky"), 0);
			egl.nwSquare.render();
			egl.textureMatrix().pop();
			egl.modelviewMatrix().pop();
		}
		{
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0, 0.1f, 0);
			egl.modelviewMatrix().scalef(1, 0.8f, 1);
			egl.textureMatrix().push();
			egl.textureMatrix().translatef((steps%500+interp)/500f, 0, 0);
			egl.textureMatrix().scalef(4.25f, 1, 1);
			egl.enableTexture2D(TextureLib.tex("building"), 0);
			egl.nwSquare.render();
			egl.textureMatrix().pop();
			egl.modelviewMatrix().pop();
		}
		{
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0, 0.8f, 0);
			egl.modelviewMatrix().scalef(1, 0.2f, 1);
			egl.textureMatrix().push();
			egl.textureMatrix().translatef((steps%50+interp)/50, 0, 0);
			egl.textureMatrix().scalef(8, 1, 1);
			egl.enableTexture2D(TextureLib.tex("sidewalk"), 0);
			egl.nwSquare.render();
			egl.textureMatrix().pop();
			egl.modelviewMatrix().pop();
		}
		//depth buffer bit
		egl.pushAttribs(256L);
		egl.clearDepth(Float.MAX_VALUE);
		//less or equal
		egl.setDepthFunc(515);
		egl.setDepthTestEnabled(true);
		egl.setDepthMask(true);
		egl.modelviewMatrix().push();
		// From here on, the origin sits at the player's feet on the ground and units are level
		// units.
		egl.modelviewMatrix().translatef(0.15f, 1, 0);
		egl.modelviewMatrix().scalef(0.028f, 0.17f, 1);
		egl.modelviewMatrix().scalef(0.8f, 0.8f, 1);
		// While invulnerable during play, the player is drawn only on even counts.
		if(!stepEnabled || invulnerable%2 == 0){
			// Pose: duck or stand on the ground, jump while rising (vsp negative), fall otherwise.
			egl.modelviewMatrix().push();
			egl.modelviewMatrix().translatef(0, CellEntity.lerp(yPrev, y, interp), 1);
			egl.modelviewMatrix().rotatef((float)Math.PI, 0, 0, 1);
			egl.modelviewMatrix().scalef(-1, 1, 1);
			(y == 0 ? ducked ? duck : stand : (vsp < 0 ? jump : fall)).render();
			egl.modelviewMatrix().pop();
		}
		if(level != null){
			// Applied after the player is drawn, so only the level is squashed.
			egl.modelviewMatrix().scalef(1, activeScale, 1);
			level.render(interp);
		}
		egl.modelviewMatrix().pop();
		egl.popAttribs();
	}
	
	/**
	 * Every level character takes levelSpacing in x whether or not it names a structure, so
	 * unknown characters leave gaps. For example, "s?j" with spacing 6 puts STAND at 0, nothing at
	 * 6, JUMP_SHORT at 12, and gives maxX 18.
	 */
	Jumping(MultibossRoomSettings settings){
		TextureLib.tex("sky").setRepeating(egl, true, false);
		TextureLib.tex("sky2").setRepeating(egl, true, false);
		levelUntransformed = new MatrixStack(2, "");
		iter = settings.levelSpeed.get().intValue();
		List<Cone> cones = new ArrayList<>();
		double xx = 0;
		final double space = settings.levelSpacing.get().doubleValue();
		final char[] level = settings.level.get().toCharArray();
		for(int i = 0; i < level.length; ++i){
			ConeStructure s = ConeStructure.get(level[i]);
			if(s != null){
				s.make(cones, xx);
			}
			xx += space;
		}
		// Level's constructor calls restore, which sets an offset; the next line overrides it with
		// -30 when active and -38 otherwise.
		this.level = new Level(cones, xx);
		levelXOffset = settings.levelActive.get() ? -30 : -38;
	}
	
	/**
	 * Holds the cones twice, as a quadtree for collision queries and as one VBO for drawing, plus
	 * coneList, the level-ordered queue that step retires cones from.
	 */
	class Level implements Disposable{
		
		private final VBOF model;
		final QuadtreeSet<Cone> cones;
		Iterable<Cone> coneList;
		/**
		 * For regenerating coneList
		 */
		private final List<Cone> coneListRestore;
		private int index = 0;
		private final int renderLimit;
		
		/**
		 * Cones are added in reverse, so the last structure gets the lowest VBO index and setIndex
		 * can hide passed cones by lowering the render limit; coneListRestore keeps the original
		 * order.
		 */
		Level(List<Cone> c, double maxX){
			this.coneListRestore = new LinkedList<>(c);
			Collections.reverse(c);
			cones = new QuadtreeSet<>(new V2D(maxX/2, -4), maxX/2, 8, (byte)6);
			// Frees any level the outer instance already holds.
			if(Jumping.this.level != null){
				Jumping.this.level.dispose(true);
			}
			model = (VBOF)egl.genModel("Cone Level", false, false, 4, 2, false, 0, 2, 0);
			for(Cone i : c){
				cones.add(i, i);
				i.addQuad(model);
			}
			// The full index count, the limit at which every cone is shown.
			this.renderLimit = model.getIListSize();
			model.end(egl);
			restore(-6);
		}
		
		/**
		 * Shows all cones again, rebuilds coneList, revives every cone and moves the level to x;
		 * levelXOffsetPrev gets the new value so render does not interpolate across the jump.
		 */
		public void restore(float x){
			model.setRenderLimit(index = renderLimit);
			for(Cone c : coneList = new LinkedList<>(coneListRestore)){
				c.restore();
			}
			levelXOffset = x;
			levelXOffsetPrev = Jumping.this.levelXOffset;
		}
		
		/**
		 * Only ever lowers the limit, so a cone retired out of index order cannot reveal hidden
		 * ones.
		 */
		public void setIndex(int index){
			if(index < this.index){
				model.setRenderLimit(this.index = index);
			}
		}
		
		public void render(float interp){
			egl.enableTexture2D(TextureLib.tex("cone"), 0);
			egl.modelviewMatrix().push();
			// Shifts the level left by the interpolated offset, so the player's level x lines up
			// with screen x 0.
			egl.modelviewMatrix().translated(-CellEntity.lerp(levelXOffsetPrev, levelXOffset, interp), 0, 0);
			levelUntransformed.set(egl.modelviewMatrix().getArray());
			model.render();
			egl.modelviewMatrix().pop();
		}
		
		@Override
		public void dispose(boolean isGLThread){
			// The VBO is freed only on the GL thread.
			if(isGLThread){
				model.dispose(egl);
			}
		}
	}
	
	/**
	 * collision dimensions of the player
	 */
	private static final double WIDTH_HALF = 0.5,
			HEIGHT = 3.75, DUCK_HEIGHT = 2.25,
			/**
			 * The collision height while airborne
			 */
			JUMP_HEIGHT = 3,
			/**
			 * The collision y offset while airborne
			 */
			JUMP_YOFFSET = -0.75;
	
	@Override
	public double getMinX(){
		return -WIDTH_HALF + levelXOffset;
	}
	
	@Override
	public double getMaxX(){
		return WIDTH_HALF + levelXOffset;
	}
	
	/**
	 * On the ground the box spans 0 up to -3.75, or to -2.25 when ducked. Airborne it spans y-3.75
	 * to y-0.75: the same top as standing, cut short at the feet.
	 */
	@Override
	public double getMinY(){
		return getMaxY()-getHeight();
	}
	
	@Override
	public double getMaxY(){
		return y + getYOffset();
	}
	
	private double getHeight(){
		if(y == 0){
			return ducked ? DUCK_HEIGHT : HEIGHT;
		}
		return JUMP_HEIGHT;
	}
	
	private double getYOffset(){
		if(y == 0){
			return 0;
		}
		return JUMP_YOFFSET;
	}
	
	/**
	 * An obstacle rectangle in level coordinates holding a stack of cones; only the middle third
	 * of its width counts for collision.
	 */
	private static class Cone implements AABB2D{

		final double minX, minY, maxX, maxY, offsetH;
		private final Compass orientation;
		private final byte cones;
		/**
		 * Linked cone that dies along with this one
		 */
		private Cone friend;
		
		/**
		 * Kills the cone and its linked friend on first contact; returns true only if this cone
		 * was still alive.
		 */
		boolean accumulateLoss(MatrixStack level, Minimanager man){
			if(die(level, man)){
				if(friend != null){
					friend.die(level, man);
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Dies unless already dead; returns whether it died now.
		 */
		private boolean die(MatrixStack level, Minimanager man){
			if(died){
				return false;
			}
			// Lost cones fly to a random point with x between 60 and 150 and y 486, at speed 7 to
			// 11.
			final Random r = Multiboss.instance().getIndividual(Random.class);
			fillOverlayConePositions(level, man, new V2F(60+r.nextFloat()*90, 486), 7+r.nextFloat()*4);
			died = true;
			return true;
		}
		
		/**
		 * Links both ways and returns fresh, so a pair can be built in one expression.
		 */
		public static Cone link(Cone fresh, Cone stale){
			fresh.friend = stale;
			stale.friend = fresh;
			return fresh;
		}
		
		Cone(double minX, double minY, double maxX, double maxY, Compass orientation, byte cones){
			assert orientation == Compass.NORTH || orientation == Compass.SOUTH || orientation == Compass.EAST || orientation == Compass.WEST;
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;
			this.orientation = orientation;
			this.cones = cones;
			// Trims the collision width: for SIZE 1.5 the box runs from x+0.5 to x+1.0.
			offsetH = (maxX-minX)/3d;
		}
		
		private boolean died = false;
		/**
		 * index in vbo
		 */
		int index;
		
		/**
		 * Revives the cone for a level restart
		 */
		void restore(){
			died = false;
		}
		
		/**
		 * Returns true when the cone may leave coneList: either it is already dead, or
		 * levelXOffset has passed maxX, in which case it also adds its cones to total and sends
		 * them to the reward target.
		 */
		boolean accumuluateReward(short[] total, MatrixStack level, Minimanager man, double levelXOffset){
			if(died){
				return true;
			}else if(levelXOffset > maxX){
				total[0] += cones;
				fillOverlayConePositions(level, man, Minimanager.CONE_REWARD_TARGET, 16+Multiboss.instance().getIndividual(Random.class).nextFloat()*5);
				died = true;
				return true;
			}
			return false;
		}
		
		/**
		 * Sends one overlay cone per stacked cone towards the target
		 */
		private void fillOverlayConePositions(MatrixStack level, Minimanager man, V2F target, float speed){
			// Splits the height evenly per cone; for STAND (-7..-4, 2 cones) the overlays start at
			// y -7 and -5.5, both at minX.
			final float
					height = (float)((maxY-minY)/cones),
					minY = (float)this.minY;
			final float[] pos = new float[2];
			for(int i = 0; i < cones; ++i){
				pos[0] = (float)minX;
				pos[1] = minY+height*i;
				//transform from level position
				level.transform(pos);
				man.addPointNWSquare(new V2F(pos, 0), target, speed, Minimanager.CONE_TEX);
			}
		}
		
		void addQuad(VBOF m){
			// The index count before this quad; used as a render limit, it hides this quad and
			// every quad added after it.
			this.index = m.getIListSize();
			final float
					x0 = (float)minX,
					y0 = (float)minY,
					x1 = (float)maxX,
					y1 = (float)maxY;
			float textureHRepeat = 1, textureVRepeat = 1;
			// The texture repeats once per stacked cone along the longer side.
			if(maxX-minX > maxY-minY){
				textureHRepeat = cones;
			}else{
				textureVRepeat = cones;
			}
			switch(orientation){
			// SOUTH flips the texture vertically and falls through to the NORTH layout.
			case SOUTH:
				textureVRepeat *= -1;
			case NORTH:
				m.addVertex(new VertexF(new float[]{x0, y1}, null, null, new float[]{0, textureVRepeat}, null));
				m.addVertex(new VertexF(new float[]{x0, y0}, null, null, new float[]{0, 0}, null));
				m.addVertex(new VertexF(new float[]{x1, y1}, null, null, new float[]{textureHRepeat, textureVRepeat}, null));
				m.addVertex(new VertexF(new float[]{x1, y0}, null, null, new float[]{textureHRepeat, 0}, null));
				m.quad(false);
				return;
			// WEST and EAST use a layout whose u axis runs along y; WEST is flipped.
			case WEST:
				textureVRepeat *= -1;
				break;
			default:
				break;
			}
			m.addVertex(new VertexF(new float[]{x0, y0}, null, null, new float[]{0, textureVRepeat}, null));
			m.addVertex(new VertexF(new float[]{x1, y0}, null, null, new float[]{0, 0}, null));
			m.addVertex(new VertexF(new float[]{x0, y1}, null, null, new float[]{textureHRepeat, textureVRepeat}, null));
			m.addVertex(new VertexF(new float[]{x1, y1}, null, null, new float[]{textureHRepeat, 0}, null));
			m.quad(false);
		}
		
		@Override
		public double getMinX(){
			return minX+offsetH;
		}
		
		@Override
		public double getMaxX(){
			return maxX-offsetH;
		}
		
		@Override
		public double getMinY(){
			return minY;
		}
		
		@Override
		public double getMaxY(){
			return maxY;
		}
	}

}
