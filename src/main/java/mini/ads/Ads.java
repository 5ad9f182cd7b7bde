/*
 * Runs the advertising minigame. initImpl loads the models, fonts, shaders and a framebuffer,
 * creates a BackDrop entity, picks the first job and queues Borgus's intro dialogue. When the
 * BackDrop entity renders, it calls backDrop(). That draws either the office scene or the 3D scene
 * of a BackDropper set through setBackDrop, then pushes attributes and both matrices and switches
 * to a 2D overlay. render() pops that state after super.render(), so the pushes and pops must stay
 * paired. nextLevel() advances level, picks the next job and queues dialogue about the score just
 * earned.
 */
package mini.ads;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.io.File;

import mini.breakout.Camera3D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class Ads extends HMinigame {
	
	/**
	 * GOAL_MMPSP is only quoted in the intro text. SUPER_MMPSP is the per-level score at or above
	 * which nextLevel gives praise, and scoresExceed requires it of every level.
	 */
	public static final int GOAL_MMPSP = 50;
	public static final int SUPER_MMPSP = 100;
	public static final String SOFTWARE_NAME = "BorguShop Pro";
	
	/**
	 * Ties each level to a billboard image file resolved against Global.SAVE_DIRECTORY; getLevel()
	 * maps the int level field onto these constants.
	 */
	public static enum Level {
		FIRST("billboard0.png"), SECOND("billboard1.png"), LAST("billboard2.png");
		
		public final File billboardImageFile;
		
		private Level(String billboardImageFileName) {
			this.billboardImageFile = new File(Global.SAVE_DIRECTORY, billboardImageFileName);
		}
	}
	
	/**
	 * Fixed office view: the eye sits 350 units along +Y at height 130 and looks at the same
	 * height, so the view is level. backDrop() puts the camera back here whenever it draws the
	 * office.
	 */
	private static final V3D AT = new V3D(0, 350, 130), LOOKAT = new V3D(0, 0, 130);
	
	/**
	 * Set in initImpl and cleared in dispose. BackDrop and Billboard reach the running game
	 * through it, so calling them outside that window dereferences null.
	 */
	public static Ads me;
	
	public Camera3D cam;
	public Armature BORGUS_ARMATURE, DRUMMER_ARMATURE;
	public ObjModel BORGUS, DRUMMER, BILLBOARD;
	private ModelRender OFFICE;
	public ModelRender COOPER, TRUCK, CHAIR, HIGHWAY[];
	
	public ShaderProgram badShader, ditherShader;
	
	public BoguShop shop;
	
	/**
	 * Each of these renderers is forced to initialize against BogusCore.egl in initImpl, before
	 * any text is drawn.
	 */
	public final TTFFontRenderer highwayFont = new TTFFontRenderer(TTFFontRenderer.getFont("comic").deriveFont(0, 80), 2.3f, ColorF.GREEN, true);
	public final TTFFontRenderer borgusFont  = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(0, 16), 2.3f, ColorF.WHITE, true),
			infoFont = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(1, 12), 2.3f, ColorF.WHITE, true),
			topFont = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(0, 12), 2.3f, ColorF.WHITE, true),
			smallFont = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(0, 10), 2, ColorF.WHITE, true);
	/**
	 * One score per level, indexed 0 to 2. nextLevel reads scores[level-1] after incrementing
	 * level, so the entry for the level just finished must be filled before it is called.
	 */
	public int[] scores = new int[3];
	public boolean tookPepperMedal;
	/**
	 * 0, 1 and 2 map to the three Level values. After the third nextLevel it is 3, where getLevel
	 * returns null and getJobByLevel returns Job.FIGHT.
	 */
	public int level = 0;
	public Job currentJob;
	/**
	 * Vertical position handed to CHAIR.render in backDrop; unlike the office offsets, it can be
	 * changed at runtime.
	 */
	public int CHAIR_Z = 40;
	/**
	 * While null, backDrop() draws the office itself; otherwise this object draws the 3D scene and
	 * its inFront overlay.
	 */
	private BackDropper backdrop = null;
	
	/**
	 * fbo is generated in initImpl and deleted in dispose, but only when dispose runs on the GL
	 * thread. adTex holds the texture id of the testbanner texture.
	 */
	public int fbo, adTex;
	
	private final Sprite borgus[] = new Sprite[] { new Sprite("borgus1"), new Sprite("borgus2"), new Sprite("borgus3"), new Sprite("borgus5") };
	
	public Level getLevel() {
		switch (level) {
			case 0: return Level.FIRST;
			case 1: return Level.SECOND;
			case 2: return Level.LAST;
			default: return null;
		}
	}
	
	public final Sprite smallTab = new Sprite("ftab", Compass.NORTHWEST);
	public final Sprite bigTab = new Sprite("bigTab", Compass.NORTHWEST);
	
	/**
	 * Picks one of the four sprites at random and draws it with a random scale of .2 plus up to .3
	 * and a random rotation up to 6.28, so repeated calls scatter varied copies.
	 */
	public void renderBorgus(final double x, final double y) {
		float scale = .2f + (float)Calc.random(.3);
		borgus[(int)Calc.random(borgus.length)].render(0, x, y, scale, scale, (float)Calc.random(6.28), ColorF.WHITE);
	}
	
	/**
	 * Levels 0 and 1 each choose between two jobs at random, level 2 is always BORGUS, and any
	 * other value, such as 3 after the final nextLevel, gives FIGHT.
	 */
	public Job getJobByLevel() {
		if (level == 0) return Calc.choose(Job.MEAT_BARN, Job.WORM_DISCO);
		else if (level == 1) return Calc.choose(Job.PIZZA_CORP, Job.EGGWORLD_LTD);
		else if (level == 2) return Job.BORGUS;
		else return Job.FIGHT;
	}

	/**
	 * 2D cross product of (a−c) and (b−c): its sign tells which side of the line through c and b
	 * the point a lies on. Example: a=(0,1), b=(1,0), c=(0,0) gives 0·0 − 1·1 = −1.
	 */
	public static double sign (V2D a, V2D b, V2D c) {
	    return (a.x() - c.x()) * (b.y() - c.y()) - (b.x() - c.x()) * (a.y() - c.y());
	}
	
	/**
	 * Fills a two-template sentence from random word pools, adds the score suffix if it still
	 * fits, and rerolls every choice by recursing while the result exceeds 116 characters.
	 */
	public static String generateTweet(final Job job, final int MMPSP) {
		
		String bogus = Calc.choose("our newly-hired Bogus", "our artist Bogus", "newly-hired Bogus", "artist Bogus", "Bogus");
		String created = Calc.choose("created", "designed", "imagined", "realized", "crafted");
		String product = Calc.choose("the newest ad", "the latest ad");
		String campaign = Calc.choose("for the " + job.company + " campaign", "for " + job.company + "'s campaign", "for " + job.company,
				"in the " + job.company + " campaign", "in " + job.company + "'s campaign");
		String punctuation = Calc.choose(".", "!");
		
		String output = Calc.choose(bogus + " has " + created + " " + product + " " + campaign + punctuation,
				product + " " + campaign + ", " + created + " by " + bogus + punctuation
				);
		
		String mmpspExtra = " (" + MMPSP + " MMPSP)";
		// With MMPSP 50 the suffix " (50 MMPSP)" is 11 characters, so it is appended only to
		// sentences of at most 105 characters; otherwise it is dropped rather than forcing a
		// reroll.
		if (mmpspExtra.length() + output.length() <= 116) output += mmpspExtra;
		
		// Too long for a tweet: roll a new combination
		return (output.length() <= 116) ? output : generateTweet(job, MMPSP);
	}
	
	/**
	 * Inside means the point lies on the same side of all three edges, for either winding. A point
	 * on an edge gives 0, which falls in with the positive side. Edge points therefore count as
	 * inside for one winding and outside for the other.
	 */
	public static boolean inTriangle(final V2D point, final V2D vA, final V2D vB, final V2D vC) {
	    final boolean b1 = sign(point, vA, vB) < 0,
	    			 b2 = sign(point, vB, vC) < 0,
	    			 b3 = sign(point, vC, vA) < 0;
	    return (b1 == b2) && (b2 == b3);
	}
	
	public void setBackDrop(BackDropper b) {
		backdrop = b;
	}
	
	/**
	 * The office music restarts on every call, even when no backdrop was set.
	 */
	public void relinquishBackDrop() {
		if (backdrop != null) {
			backdrop = null;
		}
		Audio.playMusic(0, 0, 1.0, "office.ogg");
	}
	
	/**
	 * Splits the quad along diagonal B–D into triangles D,A,B and B,C,D. The vertices must be
	 * given in order around the quad, and B–D must lie inside it, as it does in any convex quad.
	 */
	public static boolean inQuad(final V2D point, final V2D vA, final V2D vB, final V2D vC, final V2D vD) {
		
		return (inTriangle(point, vD, vA, vB)) || inTriangle(point, vB, vC, vD);
		
	}
	
	/**
	 * True only when every entry, including the final level's, is at least SUPER_MMPSP.
	 */
	private boolean scoresExceed() {
		for (int s : scores) if (s < SUPER_MMPSP) return false;
		return true;
	}
	
	/**
	 * level is incremented first, so scores[level-1] is the level just finished and currentJob is
	 * already the next job when the messages quote it. Levels above 3 get a new job but no
	 * dialogue.
	 */
	public void nextLevel() {
		Message performance = null;
		level++;
		currentJob = getJobByLevel();
		final boolean goodJob = scores[level-1] >= SUPER_MMPSP;
		if (level == 1) {
			// performance stays null unless the finished level reached SUPER_MMPSP, and is passed
			// to Borgus either way.
			if (goodJob) performance = new Message("Exceptional work, Bogus! Make me proud and continue to achieve MMPSP scores of "+SUPER_MMPSP+" and above! I love that go-getter attitude!", Anim.POINT);
			new Borgus(true, performance, new Message("Isn't it absolutely thrilling to see your masterpiece out in the wild? Just look at it! I " + Calc.choose("absolutely love", "simply adore")
					+ " that style of yours! Keep up this level of work and maybe the higher-ups will take notice."),
					new Message("Now, I have another assignment for you today!", Anim.SIT), new Message(currentJob.description, Anim.POINT), new Message("Also, " + currentJob.company + " would like you to restrict yourself a bit in terms of how many objects you may use. They're into that whole minimalism thing. Be sure to " + Restriction.MINIMALISM.description + "!", Anim.SHRUG),
					new Message("Make me proud, brother!", Anim.PERCH));
		} else if (level == 2) {
			new Borgus(new Message("What's up, kind and loving brother? Taking a gander at your masterwork, I see! Splendid!" + (goodJob ? " Exceptional work, by the way. " + scores[level-1] + " MMPSP is fantastic!" : ""), Anim.PERCH),
					new Message("Listen, bro. I've got another job assignment ready for you, but this time I'm not going to read it to you--there's no time for that and, besides, that's what the Job Info panel is there for. The client is expecting a maximalist product, so " + Restriction.MAXIMALISM.description + ".", Anim.SIT),
					new Message("Welp, go ahead and get right to work out here in the middle of nowhere--the world of advertising sure is a needy one. I'm counting on you, my dear sibling!", Anim.SHRUG));
		} else if (level == 3) {
			if (scoresExceed()) {
				// pro is a static field set in AdsSpawner.initialize, so the spawner must have
				// been initialized before this runs.
				AdsSpawner.pro.award();
			}
			new Borgus(new Message("What the hell, Bogus?!", Anim.POINT), new Message("Do you know what you have done?! We are sure to lose our jobs now! You shit! You shitter!" + (goodJob ? (" And Christ, you got " + scores[level-1] + " MMPSP? Fuck! Hell!") : "")), new Message("Why would you construct such an advertisement! This ends now!"));
		}
	}
	
	@Override
	public void completed() {
		
	}
	
	@Override
	public void initImpl() {
		
		me = this;
		
		// Aspect 1280/720 with a 45° (π/4) field of view, near plane 1 and far plane 65536. +Z is
		// up, matching AT and LOOKAT, which differ only in Y.
		this.cam = new Camera3D(this.list, AT, LOOKAT, V3D.Z.clone(), BogusCore.panel, 1280f/720f, (float)(Math.PI/4), 1, 65536);
		
		tookPepperMedal = World.ADS.store().hasFlag("pepper");
		
		// GL writes the generated framebuffer name into the one-slot buffer, and it is copied to
		// fbo so dispose can delete it.
		final int[] buf = new int[1];
		BogusCore.egl.getGL().glGenFramebuffers(1, buf, 0);
		fbo = buf[0];
		
		adTex = TextureLib.tex("testbanner").tex(BogusCore.egl, 0);
		
		highwayFont.forceInitialization(BogusCore.egl);
		borgusFont.forceInitialization(BogusCore.egl);
		infoFont.forceInitialization(BogusCore.egl);
		topFont.forceInitialization(BogusCore.egl);
		smallFont.forceInitialization(BogusCore.egl);		
		
		// Each armature is loaded before its model because the model is built against it. The
		// billboard and the static props are loaded with none.
		BORGUS_ARMATURE = Armature.get(Global.contentRelative("borgus_head.bvh"));
		BORGUS = ObjModel.get(BogusCore.egl, Global.contentRelative("borgus_head.obj"), BORGUS_ARMATURE, null);
		DRUMMER_ARMATURE = Armature.get(Global.contentRelative("drummer_head.bvh"));
		DRUMMER = ObjModel.get(BogusCore.egl, Global.contentRelative("drummer_head.obj"), DRUMMER_ARMATURE, null);
		BILLBOARD = ObjModel.get(BogusCore.egl, Global.contentRelative("billboard.obj"), null, null);
			
		// Array order differs from the file suffixes: index 1 loads highway3.obj and index 2 loads
		// highway2.obj.
		HIGHWAY = new ModelRender[3];
		HIGHWAY[0] = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("highway.obj"), null, null));
		HIGHWAY[1] = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("highway3.obj"), null, null));
		HIGHWAY[2] = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("highway2.obj"), null, null));
		TRUCK = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("truck.obj"), null, null));
		COOPER = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("cooper.obj"), null, null));
		OFFICE = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("office.obj"), null, null));
		CHAIR = new ModelRender(ObjModel.get(BogusCore.egl, Global.contentRelative("chair.obj"), null, null));
		
		BogusCore.egl.swapCullFace();
		
		new BackDrop();
		
		// Only fragment shaders are given; the vertex stage argument is null.
		badShader		 = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
		ditherShader	 = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/dither.frag"));
		
		// The job must be chosen before the intro dialogue is built, because one of its messages
		// quotes currentJob.description.
		currentJob = getJobByLevel();
		
		new Borgus(
				new Message("Well Bogus, I do not understand how you were able to land this job."),
				new Message("But since you were hired, you must know that it is expected that you understand how to skillfully utilize the highly advanced proprietary photo-editing software "+SOFTWARE_NAME+" in order to design professional advertisements for our clients.", Anim.POINT),
				new Message("Here at BorgusCom we follow the MultiMedia Point System Points (MMPSP, pronounced \"mmm-pissp\") guidelines. As you already know, the "+SOFTWARE_NAME+" software provides an eMMPSP (estimated MultiMedia Point System Points) score. Because of our reputation, we shoot for an eMMPSP score of "+GOAL_MMPSP+" when designing each of our clients' advertisements.", Anim.SHRUG),
				new Message("Your duty as Artist is to design professional-looking products per each of our clients' orders. Our clients provide us with artwork and some highly-important buzzwords that will improve the MMPSP score of the final product.", Anim.SIT),
				new Message("In addition, here at BorgusCom we actively use subliminal messages in our products: making an object particularly small or transparent will multiply the object's eMMPSP weight. Clients and their customers love it! And don't forget, our clients also love social media! We tweet all of our products @BorgusCom, so keep it professional!", Anim.SHRUG),
				new Message(currentJob.description, Anim.PERCH),
				new Message("Now get to work!", Anim.POINT)
				);
		
		Audio.playMusic(0, 0, 1.0, "office.ogg");
		
	}
	
	@Override
	public int getFps() {
		return 60;
	}
	@Override
	public int getSps() {
		return 60;
	}
	
	@Override
	public void dispose(boolean isGLThread) {
		// Deleting the framebuffer needs the GL context, so it is skipped off the GL thread. The
		// shop and the static me reference are released in both cases.
		if (isGLThread) BogusCore.egl.getGL().glDeleteFramebuffers(1, new int[] {fbo}, 0);
		if (shop != null) shop.destroy();
		me = null;
		super.dispose(isGLThread);
	}
	
	public void backDrop() {
		
		if (backdrop == null) {
		
			// While the shop is open and no backdrop is set, no 3D scene is drawn; only the
			// overlay setup below runs.
			if (shop == null) {
				cam.pos = AT;
				cam.lookat = LOOKAT;
				
				BogusCore.egl.useProgram(badShader);
				// w = 0 makes this a direction: the modelview transform rotates it into eye space
				// without translating it, and normalizing it yields a unit sun direction.
				final float[] lit = new float[] { 1, 0, 1, 0 };
				BogusCore.egl.modelviewMatrix().transform(lit);
				Calc.normalize(lit);
				// Shininess and brightness get a tiny random offset of scale .001 each frame
				// around .35 and .75.
				badShader.enableUniform1f("shiny", (float)(.35 + Calc.rangedRandom(.001)));
				badShader.enableUniform3fv("sun", lit, 0);
				badShader.enableUniform1f("brightness", (float)(.75 + Calc.rangedRandom(.001)));
				
				OFFICE.render(0, -40, 40, 180, 0, 0, 3.14f);
				CHAIR.render(0, -25, CHAIR_Z, 40, 0, 0, 3.3f);
			}
		
		} else backdrop.backDrop(cam);
		
		// Set up a 2D orthographic overlay; restored in render()
		BogusCore.egl.useDefaultProgram();
		// -1l has every bit set, so all attribute groups are saved; the matching popAttribs and
		// matrix pops happen in render().
		BogusCore.egl.pushAttribs(-1l);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();
		// The viewport is read before resetAttribs and written back after, so resetting the
		// attributes does not lose it.
		final Rectangle r = BogusCore.egl.getViewport();
		BogusCore.egl.resetAttribs(-1l);
		BogusCore.egl.setViewport(r);
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		// An 864 by 486 overlay (16:9, like the camera) with y growing downward from the top edge.
		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
		
		if (backdrop != null) backdrop.inFront();
		
	}
	
	@Override
	public void render() {
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setCullFaceEnabled(true);
		// Depth testing and culling are turned on before the entities draw; the pops that follow
		// undo the state pushed in backDrop().
		super.render();
		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
}
