/*
 * Runs an advertisement editor as a game entity, with a palette of sprites and fonts, a workspace
 * of placed drawings and a properties panel for the selected one. The constructor builds the
 * catalogue, groups it into tag tabs and sets up the background, which at level 3 is a fixed
 * picture covered with twenty random borgus drawings. Until free() is called, the state stays at
 * its fade-in value and no editing input is read. In the normal state, step() elects the drawing
 * picked since the last frame, applies property edits and edit keys, and rescores the ad. Export
 * renders the workspace to a PNG, posts it on a worker thread and swaps in a Highway backdrop.
 * Lower depth values are drawn in front, and both selection and export rendering follow that
 * order.
 */
package mini.ads;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLException;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Notification;

public class BoguShop extends Entity
{
	public BoguShop(Job job) { 
		super(0, 0);
		
		this.job = job;
		// The shop registers itself on the shared Ads.me instance, and destroy() clears the
		// reference again.
		Ads.me.shop = this;
		
		// Job drawings are added before the general sprites, so they come first in the ALL tab.
		fonts();
		for (SpriteDrawing s : getJobDrawing(job)) {
			sprites.add(s);
		}
		sprites();
		
		// The ALL tab is the sprites list object itself, not a copy, so anything later added to
		// sprites also shows up there.
		spriteTabs.put(Tag.ALL, sprites);
		for (Tag t : Tag.values()) {
			if (t.tabbed) spriteTabs.put(t, new ArrayList<SpriteDrawing>());
		}
		// Each sprite goes into every tabbed list whose tag it carries; the containsKey check
		// drops tags that have no tab.
		for (SpriteDrawing s : sprites) {
			for (Tag t : s.getTags()) {
				if (spriteTabs.containsKey(t)) spriteTabs.get(t).add(s);
			}
		}
		
		if (Ads.me.level == 3) {
			background = new PlacedDrawing(
					WORKSPACE.x + WORKSPACE.width / 2, WORKSPACE.y + WORKSPACE.height / 2, 
					new SpriteDrawing("Beautiful Mountain", "highway2", Tag.TRASHY)
					);
			// The scale is unit in x and y, so the picture is drawn at its own size and centred on
			// the workspace (336, 212).
			background.setScale(new V3F(1, 1, 1.25f));
			background.setDepth(1000);
			// Each placeBorgus call focuses the drawing it places; setFocusedDrawing(background)
			// further down replaces that focus and destroys the borgus properties.
			for (int i = 0; i < 20; i++) placeBorgus();
		} else {
			background = new PlacedDrawing(
					WORKSPACE.x + WORKSPACE.width / 2, WORKSPACE.y + WORKSPACE.height / 2, 
					rectangle
					);
			// The rectangle sprite is stretched by 640/256 = 2.5 across and 360/256 = 1.40625
			// down.
			background.setScale(new V3F(WORKSPACE.width / 256f, WORKSPACE.height / 256f, 1));
			// The background sits at depth 1000 and is never added to drawings, so the depth
			// reordering methods never move it.
			background.setDepth(1000);
		}
		this.setDepth(-1000);
		
		shopmouse = new ShopMouse(this);
		setFocusedDrawing(background);
		tabs = new Tabs(this);
		this.info = new JobInfo(job);
		// The export button stays off until step() has scored the ad at 50 or more.
		export.setEnabled(false);
	}
	
	public SpriteDrawing getBlood() { return Calc.choose(blood1, blood2); }
	private void placeBorgus() {
		// The position is a random offset within the workspace size, added to the workspace
		// corner; the float result is cast to pick one of the four borgus images.
		this.placeDrawing(new BorgusDrawing(
				WORKSPACE.x + Calc.random(WORKSPACE.width),
				WORKSPACE.y + Calc.random(WORKSPACE.height),
				borgus[(int) Calc.random(borgus.length)]));
	}
	@Override
	public void destroy() {
		// Owned helpers and property widgets are destroyed first; then the references are dropped
		// so the entity holds nothing after it leaves the world.
		this.shopmouse.destroy();
		this.background.destroy();
		for (PlacedDrawing p : this.drawings) p.destroy();
		for (Property p : this.focusedProperties) p.destroy();
		this.focusedPlaced = null;
		this.focusedProperty = null;
		this.candidate = null;
		Ads.me.shop = null;
		super.destroy();
	}
	/**
	 * Only the NORMAL state counts as active; fade-in and the job info overlay both report false.
	 */
	public boolean active() { return state == State.NORMAL;	}
	/**
	 * Leaves whichever state is current for NORMAL and gives up the backdrop; at level 3 it also
	 * starts the music on channel 0, which the FIGHT ending in step() stops.
	 */
	public void free() { 
		this.state = State.NORMAL;
		Ads.me.relinquishBackDrop();	
		
		if (Ads.me.level == 3) Audio.playMusic(0, 0, 1, "hacker.ogg");
	}
	
	private enum State
	{
		/**
		 * BOGUS_FADEIN is the initial state, and step() ignores editing input in it until free()
		 * runs.
		 */
		NORMAL, JOB_INFO, BOGUS_FADEIN;
	}
	
	// Renders the workspace into the ad texture, saves it as the billboard image and posts it in the background
	private void generateAdTexture() {
		// Every attribute is saved here and restored by popAttribs at the end, so the viewport and
		// test changes below do not leak into normal rendering.
		BogusCore.egl.pushAttribs(-1L);
		BogusCore.egl.setViewport(0, 0, WORKSPACE.width, WORKSPACE.height);
		BogusCore.egl.setScissorEnabled(false);
		BogusCore.egl.setCullFaceEnabled(false);
		BogusCore.egl.setDepthTestEnabled(false);
		// The shared framebuffer gets the ad texture as its colour target, so everything rendered
		// below goes into that texture and not onto the screen.
		BogusCore.egl.getGL().glBindFramebuffer(GL.GL_FRAMEBUFFER, Ads.me.fbo);
		BogusCore.egl.getGL().glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_2D, Ads.me.adTex, 0);
		int status = BogusCore.egl.getGL().glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		if (status != GL.GL_FRAMEBUFFER_COMPLETE) {
			throw new GLException("Framebuffer status error code: " + status);
		}
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().push();
		BogusCore.egl.projectionMatrix().identity();
		// The ortho maps workspace coordinates straight onto the 640x360 viewport, so drawings
		// render at the same positions they have on screen. WORKSPACE.y is the bottom edge, and
		// glReadPixels returns the bottom row first, so the image rows come out in screen order.
		BogusCore.egl.projectionMatrix().ortho(WORKSPACE.x, WORKSPACE.x + WORKSPACE.width, 
				WORKSPACE.y, WORKSPACE.y + WORKSPACE.height, -1, 1);
		
		// The background is drawn alone first, behind every placed drawing.
		this.background.render();
		// deepest first, equal depths by descending id
		ArrayList<PlacedDrawing> sorted = new ArrayList<PlacedDrawing>(this.drawings);
		// With depths 3 and -2, the comparator gives 3 first, so the drawing at -2 ends up painted
		// on top of it.
		sorted.sort((a, b) -> a.getDepth() == b.getDepth() ? (int)(b.id - a.id) : b.getDepth() - a.getDepth());
		for (PlacedDrawing p : sorted) p.render();
		
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
		
		// 640 by 360 pixels at 4 bytes each (RGBA) matches the workspace size the viewport was set
		// to.
		ByteBuffer b = ByteBuffer.wrap(new byte[640 * 360 * 4]);
		BogusCore.egl.getGL().glReadPixels(0, 0, 640, 360, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, b);
		BufferedImage i = new BufferedImage(640, 360, BufferedImage.TYPE_4BYTE_ABGR);
		WritableRaster w = i.getRaster();
		w.setDataElements(0, 0, 640, 360, b.array());
		// Each level has its own billboard file, so a new export of the same level overwrites the
		// old one.
		File f = Ads.me.getLevel().billboardImageFile;
		try {
			ImageIO.write(i, "PNG", f);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		BogusCore.egl.getGL().glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
		BogusCore.egl.popAttribs();
		
		// The tweet text is built on this thread before the worker starts, using the score from
		// the last step.
		String tweet = Ads.generateTweet(job, estimatedScore);
		if (f.exists()) {
			// Posting runs on its own thread so the upload does not stall the game loop; any
			// Throwable is caught there and reported with a sound and a notification.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						Tweet.tweet(tweet, f);
						Audio.play("-tweet success", null, 0.5, null, 1.0);
						new Notification(TextureLib.tex("-notification twitter"), "Tweet Success", 
								"A success occurred while tweeting the image @BillboardFeed", 5000);
					} catch (Throwable e) {
						Audio.play("-tweet failed", null, 0.325, null, 1.0);
						e.printStackTrace();
						new Notification(TextureLib.tex("-notification twitter error"), "Tweet ERROR", 
								"A error occurred while tweeting the image", 5000);
					}
				}
			};
			t.start();
		}
	}
	
	public int evaluate() {
		// The counter is reset before scoring, so the getWorth calls below start counting
		// subliminal claims from zero each time.
		subliminalClaimed = 0;
		int temp = 0;
		for (PlacedDrawing p : this.drawings) {
			temp += p.getWorth(this);
		}
		if (job.restriction == Restriction.MINIMALISM) {
			// For example, 20 drawings give (20 - 12) / 4 = 2 points off in integer division; 12
			// or fewer drawings give a negative quotient, which max turns into 0.
			temp -= Math.max(0, (drawings.size() - MINIMALISM_GOAL) / 4);
			// Compound assignment truncates back to int, so a sum of 30 becomes 57.
			if (drawings.size() <= MINIMALISM_GOAL) temp *= 1.9f;
		}
		if (job.restriction == Restriction.MAXIMALISM) {
			// One bonus point for each drawing over 60, so 70 drawings add 10.
			temp += Math.max(0, drawings.size() - MAXIMALISM_GOAL);
		}
		return temp;
	}
	
	public static final int MAX_SUBLIMINAL = 4;
	public static final int PROPERTIES_WIDTH = 192;
	public static final int BUTTON_HEIGHT = 18;
	public static final int BUTTON_OFFSET = 16;
	/**
	 * 192 - 32 = 160 wide, leaving a 16 margin on each side of the properties panel.
	 */
	public static final int BUTTON_WIDTH = PROPERTIES_WIDTH - 2 * 16;
	public static final int PROPERTIES_WINDOW_X = 672;
	public static final int PROPERTIES_START_X = PROPERTIES_WINDOW_X + BUTTON_OFFSET;
	public static final int PROPERTY_PADDING = 4;
	/**
	 * 18 - 2 * 4 = 10.
	 */
	public static final int PROPERTY_SEPARATION = BUTTON_HEIGHT - PROPERTY_PADDING * 2;
	public static final int PREVIEW_SIZE = 32;
	public static final int TAB_Y_START = 408;
	
	public static final int MINIMALISM_GOAL = 12;
	public static final int MAXIMALISM_GOAL = 60;
	
	public static final float TAB_MOUSED = 1.1f;
	public static final int BIG_FONT = 100;
	
	/**
	 * This spans x 16 to 656 and y 32 to 392; the export code reads back exactly 640x360 to match.
	 */
	public static final Rectangle WORKSPACE = new Rectangle(16, 32, 640, 360);
	public static final Dimension TAB = new Dimension(96, 10);
	
	private static final ColorF BUTTON = new ColorF("#E0E0E0");
	private static final ColorF BUTTON_OVER = new ColorF("#F0F0F0");
	private static final ColorF BUTTON_PUSHED = new ColorF("#808080");
	
	public static final ColorF DASSDOGG = new ColorF("#00CEA6");
	public static final ColorF DEEP_RED = new ColorF("#FF132B");
	public static final ColorF WORM_PINK = new ColorF("#FF78C2");
	public static final ColorF EGG_BLUE = new ColorF("#16B5FF");
	public static final ColorF EGG_ORANGE = new ColorF("#FFAE00");
	
	public static final String FONT_TEST = "Aa";
	
	public static void text(int x, int y, String display, ColorF color, Compass orientation) {
		text(Ads.me.borgusFont, x, y, display, color, orientation);
	}
	public static void text(TTFFontRenderer ttf, int x, int y, String display, ColorF color, Compass orientation) {
		ttf.setColor(color);
		ttf.render(BogusCore.egl, display, x, y, orientation);
	}
	public static void button(double x, double y, double width, double height, String display, ButtonState state) {
		button(x, y, width, height, display, state, 0);
	}
	/**
	 * A black copy drawn one unit down-right acts as a shadow, and a pushed button shifts it
	 * up-left instead. With percent set, the front colour fills that share of the width, so 0.25
	 * of 160 fills 40 units.
	 */
	public static void button(double x, double y, double width, double height, String display, ButtonState state, float percent) {
		boolean push = state == ButtonState.PUSHED;
		int pushAdjust = push ? -1 : 1; 
		ColorF back = BUTTON, front = BUTTON_PUSHED;
		
		// Colours by state: normal uses a light back with a grey fill, hover a lighter back with a
		// light fill, and pushed a grey back with the lightest fill.
		if (state == ButtonState.OVER) {
			back = BUTTON_OVER;
			front = BUTTON;
		} else if (push) {
			back = BUTTON_PUSHED;
			front = BUTTON_OVER;
		}

		BogusCore.egl.setColor(ColorF.BLACK);
		Shape.drawRectangle(false, (float)x + pushAdjust, (float)y + pushAdjust, (float)width, (float)height);
		BogusCore.egl.setColor(back);
		Shape.drawRectangle(false, (float)x, (float)y, (float)width, (float)height);
		if (percent > 0) {
			BogusCore.egl.setColor(front);
			Shape.drawRectangle(false, (float)x, (float)y, (float)width * percent, (float)height);
		}
		text((int)(x+width/2), (int)(y+height/2), display, ColorF.BLACK, Compass.CENTER);
	}
	
	private ArrayList<FontDrawing> fonts = new ArrayList<FontDrawing>();
	
	/**
	 * Builds the eight font entries. Each one is a font loaded by name, derived at BIG_FONT size
	 * and previewed with FONT_TEST; all of them carry SUBLIMINAL_WHEN_SMALL.
	 */
	private void fonts() {
		this.fonts.add(new FontDrawing("Always in my Heart", 
						TTFFontRenderer.getFont("Always In My Heart").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
						FONT_TEST, Tag.CUTE, Tag.TRASHY, Tag.SUBLIMINAL_WHEN_SMALL));
		this.fonts.add(new FontDrawing("Bebas", 
				TTFFontRenderer.getFont("Bebas").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.CUTE, Tag.SIMPLE, Tag.SUBLIMINAL_WHEN_SMALL));
		this.fonts.add(new FontDrawing("Comic Sans", 
				TTFFontRenderer.getFont("comic").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.TRASHY, Tag.SUBLIMINAL_WHEN_SMALL));
		this.fonts.add(new FontDrawing("Courier New", 
				TTFFontRenderer.getFont("courier new").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.SIMPLE, Tag.SUBLIMINAL_WHEN_SMALL));	
		this.fonts.add(new FontDrawing("MD Thaitype A", 
				TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.SIMPLE, Tag.SUBLIMINAL_WHEN_SMALL));	
		this.fonts.add(new FontDrawing("Precious", 
				TTFFontRenderer.getFont("Precious").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.FANCY, Tag.TRASHY, Tag.SUBLIMINAL_WHEN_SMALL));	
		this.fonts.add(new FontDrawing("Ubunto Mono", 
				TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.SIMPLE, Tag.SUBLIMINAL_WHEN_SMALL));	
		this.fonts.add(new FontDrawing("Worm Beeline", 
				TTFFontRenderer.getFont("WormBeeline").deriveFont(Font.PLAIN, BIG_FONT), BIG_FONT,
				FONT_TEST, Tag.WORMS, Tag.TRASHY, Tag.SUBLIMINAL_WHEN_SMALL));	
	}
	
	/**
	 * This same instance is both the non-level-3 background and an entry in the Shape tab.
	 */
	private final SpriteDrawing rectangle = new SpriteDrawing("Rectangle", "prectangle", Tag.SHAPE, Tag.SIMPLE);
	private final SpriteDrawing blood1 = new SpriteDrawing("Blood 1", "blood1", Tag.TRASHY);
	private final SpriteDrawing blood2 = new SpriteDrawing("Blood 2", "blood2", Tag.TRASHY);
	/**
	 * Read only by placeBorgus, which picks one of these at random for each drawing placed at
	 * level 3.
	 */
	private final SpriteDrawing[] borgus = {
		new SpriteDrawing("BORGUS!", "borgus1", Tag.TRASHY),
		new SpriteDrawing("BORGUS!!", "borgus2", Tag.TRASHY),
		new SpriteDrawing("BORGUS!!!", "borgus3", Tag.TRASHY),
		new SpriteDrawing("BORGUS!!!!", "borgus5", Tag.TRASHY)
	};
	private ArrayList<SpriteDrawing> sprites = new ArrayList<SpriteDrawing>();
	private HashMap<Tag, ArrayList<SpriteDrawing>> spriteTabs = new HashMap<Tag, ArrayList<SpriteDrawing>>();
	
	/**
	 * Wraps the sprite name in a Sprite before building the drawing, while sprites() passes the
	 * name string directly.
	 */
	private void add(List<SpriteDrawing> d, String name, String sprite, Tag... tags) {
		d.add(new SpriteDrawing(name, new Sprite(sprite), tags));
	}
	
	/**
	 * FIGHT takes all five job groups; every other job gets its own group only, and a job matching
	 * none of them gets an empty list.
	 */
	private List<SpriteDrawing> getJobDrawing(Job j) {
		List<SpriteDrawing> d = new ArrayList<SpriteDrawing>();
		boolean fight = j == Job.FIGHT;
		// MEAT BARN
		if (fight || (j == Job.MEAT_BARN)) {
			add(d, "Meat Block", "meat1", Tag.TRASHY, Tag.FANCY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "Stick", "meat2", Tag.EVERYDAY, Tag.JOB_SPECIFIC);
			add(d, "Measuring Wand", "meat3", Tag.EVERYDAY, Tag.JOB_SPECIFIC);
			add(d, "Fancy Meat", "meat4", Tag.FANCY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "Meat Stick", "meat5", Tag.TRASHY, Tag.FANCY, Tag.JOB_SPECIFIC);
			add(d, "Logo", "meatlogo", Tag.TRASHY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
		}
		// WORM DISCO
		if (fight || j == Job.WORM_DISCO) {
			add(d, "Disco Ball", "disco1", Tag.TRASHY, Tag.FANCY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL, Tag.WORMS);
			add(d, "Disco Dass", "disco2", Tag.FANCY, Tag.JOB_SPECIFIC, Tag.WORMS);
			add(d, "Worm Cup", "disco3", Tag.EVERYDAY, Tag.FANCY, Tag.JOB_SPECIFIC, Tag.WORMS);
			add(d, "Wormicrophone", "disco4", Tag.TRASHY, Tag.JOB_SPECIFIC, Tag.WORMS);
			add(d, "Worm Notes", "disco5", Tag.TRASHY, Tag.FANCY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL, Tag.WORMS);
			add(d, "Logo", "discologo", Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL, Tag.WORMS);
		}
		// PIZZA CORP
		if (fight || j == Job.PIZZA_CORP) {
			add(d, "Dirt 'zza", "pizza1", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Dirt Blob", "pizza2", Tag.EVERYDAY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "99 Cent Bill", "pizza3", Tag.EVERYDAY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "Shoveled 'zza", "pizza4", Tag.FANCY, Tag.JOB_SPECIFIC);
			add(d, "Dirt Flakes", "pizza5", Tag.TRASHY, Tag.EVERYDAY, Tag.JOB_SPECIFIC);
			add(d, "Logo", "pizzalogo", Tag.FANCY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
		}
		// EGG WORLD
		if (fight || j == Job.EGGWORLD_LTD) {
			add(d, "Uncloaked Egg", "egg1", Tag.CUTE, Tag.EVERYDAY, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "Egg Shape", "egg2", Tag.CUTE, Tag.SHAPE, Tag.JOB_SPECIFIC);
			add(d, "Egg", "egg3", Tag.EVERYDAY, Tag.CUTE, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
			add(d, "Embryo", "egg4", Tag.JOB_SPECIFIC);
			add(d, "Happy Egg", "egg5", Tag.CUTE, Tag.JOB_SPECIFIC);
			add(d, "Logo", "egglogo", Tag.CUTE, Tag.JOB_SPECIFIC, Tag.SUBLIMINAL_WHEN_SMALL);
		}
		// BORGUS
		if (fight || j == Job.BORGUS) {
			add(d, "Red Pepper", "borgusredpepper", Tag.CUTE, Tag.EVERYDAY, Tag.JOB_SPECIFIC);
			add(d, "Pointer", "borgusmouse", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Ugly Borgus", "borgus1", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Pubed Borgus", "borgus2", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Borgus Head", "borgus3", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "4gus", "borgus5", Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Worm Lover", "borgus4", Tag.WORMS, Tag.TRASHY, Tag.JOB_SPECIFIC);
			add(d, "Official Borgus Panty", "borgusPanty", Tag.CUTE, Tag.JOB_SPECIFIC);
		}
		return d; 
	}
	
	public void tooltip(String s) { this.shopmouse.setTooltip(s); }
	
	/**
	 * Appends the general catalogue after the job drawings added earlier in the constructor.
	 */
	private void sprites() {
		this.sprites.add(new SpriteDrawing("Healthy Baby", "baby", Tag.CUTE));
		this.sprites.add(new SpriteDrawing("Dassdogg", "dassdogg", Tag.CUTE, Tag.EVERYDAY));
		this.sprites.add(new SpriteDrawing("Dassdogg HD", "dassdoggv2", Tag.CUTE, Tag.FANCY));
		this.sprites.add(new SpriteDrawing("Drummer", "drummer", Tag.CUTE, Tag.FANCY));
		this.sprites.add(new SpriteDrawing("Gay Ghost", "gayghost", Tag.CUTE, Tag.SIMPLE, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Panty", "panty", Tag.CUTE, Tag.EVERYDAY));
		this.sprites.add(new SpriteDrawing("Pineapple", "pineapple", Tag.EVERYDAY, Tag.FANCY));
		this.sprites.add(new SpriteDrawing("Pumpkin", "pumpkin", Tag.EVERYDAY, Tag.CUTE));
		this.sprites.add(new SpriteDrawing("Pup", "pup", Tag.CUTE, Tag.FANCY));
		this.sprites.add(new SpriteDrawing("Rabbit", "rabbit", Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Rock", "rock", Tag.EVERYDAY));
		this.sprites.add(new SpriteDrawing("Uncomfortable Chair", "shadedchair", Tag.EVERYDAY, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Shanko Porn", "shanko", Tag.TRASHY, Tag.SUBLIMINAL_WHEN_SMALL));
		this.sprites.add(new SpriteDrawing("Stapler", "stapler", Tag.EVERYDAY));
		
		this.sprites.add(new SpriteDrawing("Cloud", "cloud", Tag.EVERYDAY, Tag.CUTE));
		this.sprites.add(new SpriteDrawing("Banaan", "banaan", Tag.EVERYDAY, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Eye", "eye", Tag.TRASHY, Tag.EVERYDAY, Tag.SUBLIMINAL_WHEN_SMALL));
		this.sprites.add(new SpriteDrawing("Nose", "nose", Tag.TRASHY, Tag.EVERYDAY));
		this.sprites.add(new SpriteDrawing("Mouth", "mouth", Tag.TRASHY, Tag.EVERYDAY));
		
		this.sprites.add(new SpriteDrawing("3D Worm", "worm1", Tag.WORMS, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Toon Worm", "worm2", Tag.WORMS, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Real Worm", "worm3", Tag.WORMS));
		this.sprites.add(new SpriteDrawing("Cartoony Worm", "worm4", Tag.WORMS, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Hungry Worm", "worm5", Tag.WORMS, Tag.TRASHY));
		
		this.sprites.add(new SpriteDrawing("Circle", "circle", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(this.rectangle);
		this.sprites.add(new SpriteDrawing("Right Triangle", "triangle", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Obtuse Triangle", "nonrtriangle", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Star", "star", Tag.SHAPE, Tag.SIMPLE, Tag.CUTE));
		this.sprites.add(new SpriteDrawing("Starburst", "starburst", Tag.SHAPE, Tag.CUTE, Tag.TRASHY));
		this.sprites.add(new SpriteDrawing("Arrow", "arrowart", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Cube", "cube", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Checkerboard", "grid", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Checkered Circle", "gridball", Tag.SHAPE, Tag.SIMPLE));
		this.sprites.add(new SpriteDrawing("Goo Heart", "heart", Tag.SHAPE, Tag.CUTE, Tag.TRASHY));
	}
	
	public final Job job;
	private final Tabs tabs;
	private final ShopMouse shopmouse;
	
	public final Sprite TYPE = new Sprite("type", Compass.NORTH);
	public final Sprite MOUSE = new Sprite("mouse", Compass.NORTHWEST);
	public final Sprite MOVE = new Sprite("move", Compass.NORTHWEST);
	public final Sprite ADD = new Sprite("add", Compass.NORTHWEST);
	public final Sprite HORIZONTAL = new Sprite("horizontal", Compass.NORTHWEST);
	public Sprite mouse = MOUSE; // done because the mouse will need to be changed sometimes
	/**
	 * Reset to zero by evaluate() before each scoring pass.
	 */
	public int subliminalClaimed = 0;
	
	public StoredDrawing clipboard;
	
	public PlacedDrawing background;
	public ArrayList<PlacedDrawing> drawings = new ArrayList<PlacedDrawing>();
	public Property focusedProperty;
	public PlacedDrawing focusedPlaced;
	/**
	 * Properties built for the focused drawing; setFocusedDrawing destroys them when focus moves.
	 */
	private List<Property> focusedProperties;
	/**
	 * Best candidate reported since the last electSelection; it is cleared once acted on.
	 */
	private PlacedDrawing candidate;
	
	/**
	 * The tabbed lists in spriteTabs are not read here; a tag other than ALL is filtered from the
	 * full list on every call.
	 */
	public Drawing[] getSprites(Tag t) { 
		if (t == Tag.ALL) return sprites.toArray(new Drawing[0]);
		ArrayList<Drawing> temp = new ArrayList<Drawing>();
		for (Drawing d : this.sprites) if (d.hasTag(t)) temp.add(d);
		return temp.toArray(new Drawing[0]);
	}
	public Drawing[] getFonts() { return fonts.toArray(new Drawing[0]); }
	/**
	 * At most 255 drawings; placeDrawing destroys anything offered beyond that.
	 */
	private boolean canPlace() { if (this.drawings.size() < 255) return true; return false; }
	
	/**
	 * Clamps to the workspace with edges included, so x = 700 becomes 656 and x = 0 becomes 16.
	 */
	public V2D limit(V2D p) {
		return new V2D(limitX(p.x()), limitY(p.y()));
	}
	public double limitX(double x) {
		return Math.max((double)WORKSPACE.x, Math.min(x, (double)(WORKSPACE.x + WORKSPACE.width))); }
	public double limitY(double y) {
		return Math.max((double)WORKSPACE.y, Math.min(y, (double)(WORKSPACE.y + WORKSPACE.height))); }
	
	private int estimatedScore = 0;
	private final TopButton export = new TopButton(0, 0, 128, 16, "Export the advertisement to a billboard."); 
	/**
	 * Sits directly right of the export button, from x 128 to 224.
	 */
	private final TopButton jobInfo = new TopButton(export.x() + export.width(), 0, 96, 16, "Review job specifics.");
	private final JobInfo info;
	
	/**
	 * Set when setFocusedDrawing throws away the property list. The property loop in step() checks
	 * it and stops, because a change such as a delete can clear the list it is walking.
	 */
	private boolean deletedObject = false;
	private State state = State.BOGUS_FADEIN;
	@Override
	public void step()
	{
		// The blink runs every frame, whatever the state.
		this.jobInfo.blink();
		if (state == State.NORMAL) {
			// Elected first, so a drawing picked during the last frame is focused before its
			// properties are read.
			electSelection();

			// PROPERTIES
			if (focusedProperties != null && focusedPlaced != null) {
				for (Property p : this.focusedProperties) {
					focusedPlaced.receiveChange(p.getChange());
					if (deletedObject) {
						deletedObject = false;
						break;
					}
				}
			} 
			// Button 3 inside the workspace, with no property focused, drops the selection.
			if (WORKSPACE.contains(Input.mouseX, Input.mouseY) && Input.checkFrameButton(3) && focusedProperty == null) {
				setFocusedProperty(null);
				setFocusedDrawing(null);
			}
			// COPY PASTE
			if (Input.checkKey(KeyEvent.VK_CONTROL)) {
				// Copy and paste are off at level 3; cut still works there, and it is a copy
				// followed by a delete.
				if (Input.checkFrameKey(KeyEvent.VK_C) && focusedPlaced != null && Ads.me.level != 3) {
					this.focusedPlaced.receiveChange(new Change(ChangeType.COPY, null));
				} else if (Input.checkFrameKey(KeyEvent.VK_X) && focusedPlaced != null) {
					this.focusedPlaced.receiveChange(new Change(ChangeType.COPY, null));
					this.focusedPlaced.receiveChange(new Change(ChangeType.DELETE, null));
				} else if (Input.checkFrameKey(KeyEvent.VK_V) && clipboard != null 
								&& WORKSPACE.contains(Input.mouseX, Input.mouseY) && Ads.me.level != 3) {
					// The paste point is clamped to the workspace, though the mouse check above
					// already keeps it inside.
					clipboard.instantiateAt(limitX(Input.mouseX), limitY(Input.mouseY));
				}
			} else if (Input.checkFrameKey(KeyEvent.VK_X) || Input.checkFrameKey(KeyEvent.VK_DELETE)) {
				if (focusedPlaced != null && focusedProperty == null)
					this.focusedPlaced.receiveChange(new Change(ChangeType.DELETE, null));
			}

			// Level 3 has no palette tabs, so they are neither stepped nor rendered.
			if (Ads.me.level != 3) this.tabs.step();
			this.estimatedScore = evaluate();
			this.export.setEnabled(estimatedScore >= 50);
			// The texture is captured while the drawings still exist; then the score is stored for
			// this level, the shop is destroyed and the Highway backdrop takes over.
			if (this.export.clicked()) {
				generateAdTexture();
				Ads.me.scores[Ads.me.level] = estimatedScore;
				this.destroy(); 
				Ads.me.setBackDrop(new Highway(estimatedScore)); 
			}
			if (this.jobInfo.clicked()) this.state = State.JOB_INFO;
		} else if (state == State.JOB_INFO) {
			// While the job info overlay is open, button 1 anywhere returns to NORMAL.
			this.jobInfo.clicked();
			if (Input.checkFrameButton(1)) {
				state = State.NORMAL;
			}
		}
		
		// In FIGHT this runs every frame in every state. Once no BorgusDrawing is left among the
		// drawings, it stops the music, starts the ending and destroys the shop.
		if (job == Job.FIGHT) {
			for (PlacedDrawing p : this.drawings) {
				if (p instanceof BorgusDrawing) return;
			}
			Audio.stopMusic(0);
			Sound.playPitched("slain");
			Sound.playPitched("glitch burn");
			Ads.me.setBackDrop(new NullDropper());
			new Ending();
			this.destroy();
		}
	}
	
	/**
	 * Focuses the StringProperty of the new font drawing, the last one if there are several, so
	 * text entry starts at once.
	 */
	private void createFontDrawingEvent() {
		for (Property p : focusedProperties) {
			if (p instanceof StringProperty) { 
				this.setFocusedProperty(p); 
			} 
		}
	}
	
	/**
	 * Keeps the frontmost candidate: lowest depth, then lowest id. From (depth 2, id 5), (depth 2,
	 * id 3) and (depth 4, id 1), id 3 wins, which is the one export renders last among those at
	 * depth 2.
	 */
	public void applyForSelectionCandidacy(PlacedDrawing p) {
		if (this.candidate == null || p.getDepth() < this.candidate.getDepth() 
				|| (p.getDepth() == this.candidate.getDepth() && p.id < candidate.id)) {
			this.candidate = p;
		}
	}
	private void electSelection() {
		if (this.candidate != null) {
			// The property focus and the cursor are reset before the switch, so state tied to the
			// previous drawing does not carry over.
			setFocusedProperty(null);
			setMouse(this.MOUSE);
			setFocusedDrawing(this.candidate);
			this.candidate.select();
			this.candidate = null;
		}
	}
	
	public boolean focusedIsString() {
		if (this.focusedProperty == null) return false;
		else return this.focusedProperty instanceof StringProperty; 
	}
	
	public void setMouse(Sprite s) { this.mouse = s; }
	
	@Override
	public void render()
	{
		// The dark grey bands cover the area around the workspace, hiding any part of a drawing
		// that sticks out past its edges.
		BogusCore.egl.setColor(ColorF.DKGRAY);
		// clear surrounding
		Shape.drawRectangle(0, 0, 864, WORKSPACE.y);
		Shape.drawRectangle(0, 0, WORKSPACE.x, 486);
		Shape.drawRectangle(true, WORKSPACE.x + WORKSPACE.width, 0, 864, 486);
		Shape.drawRectangle(true, 0, WORKSPACE.y + WORKSPACE.height, 864, 486);
		
		if (this.focusedPlaced != null) this.focusedPlaced.renderSelection();
		
		// BORDER
		BogusCore.egl.setColor(ColorF.BLACK);
		Shape.drawRectangle(0, 0, 864, 1 + 16);
		
		if (this.focusedPlaced != null) {
			// The properties panel is shown only while a drawing is focused; its black edge starts
			// one unit left of the light grey fill.
			Shape.drawRectangle(PROPERTIES_WINDOW_X - 1, 0, 864, 486);
			BogusCore.egl.setColor(ColorF.LTGRAY);
			Shape.drawRectangle(PROPERTIES_WINDOW_X, 1 + 16, 864, 486);
			
			String tooltip = this.focusedPlaced.getTooltip("; ") + "\neMMPSP Weight: " + this.focusedPlaced.getWorth(this);
			// Wrapped to 192 - 32 = 160 units, the same width as the buttons.
			tooltip = Ads.me.smallFont.getConstrainedText(tooltip, (float)PROPERTIES_WIDTH - 4 * 8, null);
			text(Ads.me.smallFont, PROPERTIES_START_X - 8, 478, tooltip, ColorF.DKGRAY, Compass.SOUTHWEST);
		}
		
		// TOPBAR
		BogusCore.egl.setColor(ColorF.WHITE);
		Shape.drawRectangle(0, 0, 864, 16);
		text(862, -1, "BorguShop Pro (Trial Edition)", ColorF.BLACK, Compass.NORTHEAST);
		// Below the threshold the label shows progress toward 50, such as "Export (32/50 eMMPSP)".
		this.export.render(this.export.isEnabled() 
				? "Export (" + estimatedScore + " eMMPSP)" 
				: "Export (" + estimatedScore + "/" + 50 + " eMMPSP)");
		this.jobInfo.render("Job Info");
		
		int s = this.drawings.size();
		text(Ads.me.smallFont, WORKSPACE.x + WORKSPACE.width, WORKSPACE.y + WORKSPACE.height + 4, 
				s + ((s==1) ? " Object" : " Objects"), ColorF.LTGRAY, Compass.NORTHEAST);
		
		// TABS
		if (Ads.me.level != 3) this.tabs.render();
		// The job info overlay is drawn last so it covers everything else.
		if (state == State.JOB_INFO) this.info.render();
	}
	
	/**
	 * Places d.copy(), not d itself, at the workspace centre (336, 212).
	 */
	public void placeDrawing(Drawing d) { placeDrawing(
			new PlacedDrawing(WORKSPACE.x + WORKSPACE.width / 2, WORKSPACE.y + WORKSPACE.height / 2, d.copy())); }
	public void placeDrawing(float x, float y, Drawing d) { placeDrawing(new PlacedDrawing(x, y, d.copy())); }
	/**
	 * Over the cap, p is destroyed and nothing is added. Otherwise p joins the list first, so
	 * bringToFront counts it, and then it gets focus; a font drawing also starts with its text
	 * property focused.
	 */
	public void placeDrawing(PlacedDrawing p) { 
		if (canPlace()) {
			this.drawings.add(p); 
			bringToFront(p);
			setFocusedProperty(null);
			setFocusedDrawing(p);
			if (p.drawing instanceof FontDrawing) createFontDrawingEvent();
		} else p.destroy();
	}
	
	public void setFocusedProperty(Property p) {
		this.focusedProperty = p;
	}
	
	/**
	 * Old properties are destroyed and cleared before the switch. Passing null leaves
	 * focusedProperties as that emptied list while focusedPlaced becomes null.
	 */
	public void setFocusedDrawing(PlacedDrawing p) {
		if (this.focusedProperties != null) {
			for (Property i : this.focusedProperties) i.destroy();
			this.focusedProperties.clear();
			deletedObject = true;
		}
		if (p != null) this.focusedProperties = p.getProperties();
		this.focusedPlaced = p;
	}
	
	private ArrayList<PlacedDrawing> getSubsetOfDrawings(int compareDepth, Compare compareBy) {
		ArrayList<PlacedDrawing> out = new ArrayList<PlacedDrawing>();
		for (PlacedDrawing p : this.drawings) {
			if (Compare.evaluate(p.getDepth(), compareBy, compareDepth)) out.add(p);
		}
		return out;
	}
	/**
	 * With no drawings these return Integer.MIN_VALUE and Integer.MAX_VALUE; the callers below
	 * always act on a drawing that is already in the list.
	 */
	private int highestDepth() { int i = Integer.MIN_VALUE; for (PlacedDrawing p : this.drawings) {
		int d = p.getDepth(); if (d > i) i = d; } return i; }
	private int lowestDepth() { int i = Integer.MAX_VALUE; for (PlacedDrawing p : this.drawings) {
		int d = p.getDepth(); if (d < i) i = d; } return i; }
	private void pushBack(int startDepth, Compare c) { for (PlacedDrawing p : getSubsetOfDrawings(startDepth, c)) 
		p.setDepth(p.getDepth() + 1); }
	/**
	 * Every drawing at or behind the current front depth moves back by one, and then this drawing
	 * takes that depth. For depths {0, 1, 3}, bringing the one at 3 forward gives 1, 2 and 0.
	 */
	public void bringToFront(PlacedDrawing drawing) {
		int d = this.lowestDepth();
		pushBack(d, Compare.GREATER_EQUAL);
		drawing.setDepth(d);
	}
	/**
	 * Takes a depth one past the deepest drawing, so it renders first and sits behind all the
	 * others.
	 */
	public void sendToBack(PlacedDrawing drawing) { 
		drawing.setDepth(this.highestDepth() + 1); }
	/**
	 * Forward lowers the depth and backward raises it; either can tie with a neighbour, and ties
	 * are settled by id.
	 */
	public void forward(PlacedDrawing drawing) { drawing.setDepth(drawing.getDepth() - 1); }
	public void backward(PlacedDrawing drawing) { drawing.setDepth(drawing.getDepth() + 1); }
	
}
