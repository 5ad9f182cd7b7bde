/*
 * Draws the casino's screen-space overlay and runs the opening warning cards. Each step, beginStep
 * advances the card sequence in Crap and ages the detection state. Each spotted() call raises the
 * overlay alpha and the warn level, and after 60 quiet steps the warn level drains. render lets
 * every guard draw its status bar, then switches to an 864 by 486 orthographic space with y
 * pointing down. Once the cards are gone it draws the spotted overlay, the stencil-clipped
 * minimap, the money counter and the sheriff badges; while arrested, a BUSTED caption replaces the
 * minimap and counter.
 */
package mini.casino;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class HUD extends MinEntity implements Ephemeral {
	/**
	 * Stores itself in Casino.me.hud so other code can reach it; it is built with no world
	 * position.
	 */
	public HUD() {
		super(HMinigame.me.list, null);
		setDepth(-2147483628);
		Casino.me.hud = this;
	}
	
	private final Sprite minimapBack = new Sprite("minimapBack", Compass.SOUTHWEST);
	private final Sprite spotted = new Sprite("spottedOver");
	private final Sprite splotch = new Sprite("splotch", Compass.EAST);
	private final Sprite sheriff = new Sprite("sheriff");
	private final Sprite minimap = new Sprite("minimap", Compass.SOUTHWEST);
	
	/**
	 * Alpha of the spotted overlay. Each sighting adds 0.1 and each unarrested step takes 0.05, so
	 * steady sightings outpace the fade. While arrested it climbs 0.1 per step with no cap and
	 * also sets the BUSTED caption alpha at twice this value.
	 */
	float spottedAlpha = 0;
	/**
	 * isSpotted is cleared here, so only spotted() calls made later in the step, before render,
	 * shake the badges. Warn drains by 0.025 per step only once sinceSpotted has counted down from
	 * 60 and the player is not arrested.
	 */
	@Override public void beginStep() {
		crap.step();
		
		isSpotted = false;
		if (!Casino.me.state.arrested) {
			spottedAlpha = Math.max(0, spottedAlpha - .05f);
			if (sinceSpotted > 0) {
				sinceSpotted--;
			} else {
				Casino.me.state.decreaseWarn(0.025);
			}
		} else {
			spottedAlpha += .1f;
		}
	}
	
	private boolean isSpotted = false;
	private int sinceSpotted = 0;
	/**
	 * Called per sighting: raises the overlay alpha, flags this step as spotted, adds warn to the
	 * state and restarts the 60-step grace period before decay.
	 */
	public void spotted(double warn) {
		spottedAlpha += .1f;
		isSpotted = true;
		Casino.me.state.increaseWarn(warn);
		sinceSpotted = 60;
	}
	
	private float animTime = 0f;
	/**
	 * Both minimap layers go through here, anchored by their southwest origin at x 20 on the
	 * bottom edge at 0.7 scale, so the stencil mask and the visible frame line up exactly.
	 */
	private void minimapRender(Sprite s) {
		s.render(0, 20, 486.0, .7f, .7f, 0);
	}
	
	private void minimapSplotch() {
		minimapRender(minimap);
	}
	
	@Override public void render() {
		// animTime advances 0.5 per frame and wraps at 60, so phase sweeps one full sine cycle
		// every 120 frames; it drives the overlay wobble and the money pulse.
		animTime = (animTime + .5f) % 60;
		float phase = (animTime / 30) * (float)Math.PI;
		
		for (Guard g : Casino.me.guards) g.hudRender(); // Render lil' status bars...
		
		// Saves attributes and both matrices, then resets attributes while keeping the current
		// viewport, so the HUD draws in fixed screen units whatever the world camera set. The
		// matching pops close render.
		BogusCore.egl.pushAttribs(-1);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();
		Rectangle r = BogusCore.egl.getViewport();
		BogusCore.egl.resetAttribs(-1);
		BogusCore.egl.setViewport(r);
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
		
		// While the warning cards are still being dismissed, only they are drawn.
		if (!crap.working()) {
			// Spotted screen overlay
			if (spottedAlpha > 0) {
				spotted.render(0, 432, 243, 7, 7, (Calc.fastSin(phase) * .05f), new ColorF(ColorF.WHITE, spottedAlpha));
			}

			BogusCore.egl.setColor(ColorF.WHITE);
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			if (!Casino.me.state.arrested) {
				minimapRender(minimapBack);
				minimapSplotch();

				// Begin border-setting operation
				BogusCore.egl.setAlphaTestEnabled(true);
				BogusCore.egl.setAlphaTestThreshold(.025f); // draw only nonzero alpha areas to stencil
				// The minimap is drawn a second time with alpha test on and stencil writes of 1,
				// marking just its opaque pixels. The entities drawn next pass only where the
				// stencil is 1, so they are clipped to the minimap's shape.
				BogusCore.egl.clearStencil(0);
				BogusCore.egl.setStencilTestEnabled(true);
				BogusCore.egl.setStencilFunc(519, 1, 255); // GL_ALWAYS
				BogusCore.egl.setStencilOp(7680, 7680, 7681); // GL_KEEP, GL_KEEP, GL_REPLACE
				minimapSplotch();
				// End border-setting operation
				BogusCore.egl.setStencilFunc(514, 1, 255); // draw only where stencil is set... (GL_EQUAL)
				BogusCore.egl.setStencilOp(7680, 7680, 7680); // GL_KEEP
				BogusCore.egl.setAlphaTestEnabled(false);
				
				// Begin actual minimap drawing
				mv.push();
				// Applied to vertices in reverse order: move the world so the player sits at the
				// origin, turn it by the player's angle, enlarge it 2.5 times and put the player
				// at screen point (100, 440).
				mv.translated(100.0, 440.0, 0.0);
				mv.scalef(2.5f, 2.5f, 1.0f);
				mv.rotatef(((float) Math.PI / 2.0f) - Casino.me.bogus.angle, 0.0f, 0.0f, -1.0f);
				mv.translated(-Casino.me.bogus.pos.x(), -Casino.me.bogus.pos.y(), 0.0);
				// Each entity in the casino list that implements Minimap draws its own icon in
				// these world coordinates.
				for (EntityBase e : Casino.me.getList().toArray()) {
					if (e instanceof Minimap) ((Minimap) e).renderMini();
				}
				mv.pop();
				BogusCore.egl.setStencilTestEnabled(false);
				// End minimap drawing

				splotch.render(0, 868, -10, 1.5f, 1f, 0.2f);

				// Money-counter
				mv.push();
				// Anchored by its northeast corner near the top right at half size; while gotMoney
				// is set the scale pulses by up to 0.05 with phase.
				mv.translated(848.0, -8.0, 0.0);
				float ss = .5f;
				if (Casino.me.state.gotMoney) ss += Calc.fastSin(phase) * .05f;
				mv.scalef(ss, ss, 1.0f);
				final String text = "$" + Casino.me.state.money + ".00 / $1716.70";
				Casino.me.font.setColor(ColorF.BLACK);
				// Two passes make a drop shadow: black first, then the same text 4 scaled units up
				// and left in goldenrod, or green once money was gained.
				for (int i = 0; i < 2; i++) {
					Casino.me.font.render(BogusCore.egl, text, 0, 0, Compass.NORTHEAST);
					mv.translated(-4.0, -4.0, 0.0);
					Casino.me.font.setColor(Casino.me.state.gotMoney ? ColorF.GREEN : Casino.GOLDENROD);
				}
				mv.pop();
			} else {
				Casino.me.font.setColor(new ColorF(ColorF.BLACK, (spottedAlpha * 2)));
				Casino.me.font.render(BogusCore.egl, "BUSTED....", 432f, 243f, Compass.CENTER);
			}

			mv.push();
			mv.translated(490.0, 90.0, 0.0);
			final float SCALE = .25f;
			mv.scalef(SCALE, SCALE, 1f);
			// One badge per started unit of warn, each 270 scaled units (67.5 pixels) right of the
			// last. The final badge is scaled by the fractional part: for warn 2.4, amount is 3
			// and the badges scale 1, 1 and 0.4.
			int amount = (int) Math.ceil(Casino.me.state.warn);
			for (int i = 0; i < amount; i++) {
				mv.translated(270.0, 0.0, 0.0);
				float s = i < amount - 1 ? 1f : (float) (Casino.me.state.warn % 1.0);
				sheriff.render(0, (isSpotted ? Calc.rangedRandom(2.0) : 0.0), (isSpotted ? Calc.rangedRandom(2.0) : 0.0), s, s, isSpotted ? (float) (Calc.rangedRandom(0.05)) : 0f);
			}
			mv.pop();
		}
		
		// Cards, rug and figure are drawn last, over everything, and keep drawing after the cards
		// leave so the rug and figure can animate out.
		crap.render();
		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
	Crap crap = new Crap("warning1", "warning2", "warning4", "warning5", "warning3");
	/**
	 * Each card waits at its stacked spot until a key press gives it a speed of 16 units per step.
	 * The next card may only go once the previous one is over 160 units away. After the last card,
	 * player movement is unlocked, initializing is cleared and the rug shrinks away.
	 */
	class Crap {
		private final Sprite[] sprites;
		private final V2D[] pos;
		private final V2D[] spd;
		private final float[] angle;
		/**
		 * Index of the next card to fling; it equals sprites.length once all are gone.
		 */
		private int at = 0;
		
		Crap(String... sprites) {
			this.sprites = new Sprite[sprites.length];
			this.pos = new V2D[sprites.length];
			this.spd = new V2D[sprites.length];
			this.angle = new float[sprites.length];
			for (int i = 0; i < sprites.length; i++) {
				this.sprites[i] = new Sprite(sprites[i]);
				// Cards start centred on screen, each 6 units down and right of the one before.
				pos[i] = new V2D(432 + i * 6, 243 + i * 6);
				spd[i] = new V2D();
				angle[i] = (float)Calc.rangedRandom(0.01);
			}
		}
		
		/**
		 * Priority is up, left, down, right over WASD and the arrow keys. Any other key gives a
		 * random unit vector.
		 */
		V2D getKeyUnitVec() { // null if none are pressed
			if (Input.checkAnyKeyPressed()) {
				if (Input.checkFrameKey(KeyEvent.VK_W) || Input.checkFrameKey(KeyEvent.VK_UP)) {
					return new V2D(0, -1);
				} else if (Input.checkFrameKey(KeyEvent.VK_A) || Input.checkFrameKey(KeyEvent.VK_LEFT)) {
					return new V2D(-1, 0);
				} else if (Input.checkFrameKey(KeyEvent.VK_S) || Input.checkFrameKey(KeyEvent.VK_DOWN)) {
					return new V2D(0, 1);
				} else if (Input.checkFrameKey(KeyEvent.VK_D) || Input.checkFrameKey(KeyEvent.VK_RIGHT)) {
					return new V2D(1, 0);
				} else {
					return V2D.unitRandom();
				}
			} else {
				return null;
			}
		}
		
		boolean working() {
			if (at < sprites.length) return true;
			else return false;
		}
		
		private boolean canAdvance() {
			if (working()) {
				// Card 0 can always go. Later cards wait for the previous card to pass 160 units,
				// which at speed 16 takes about 10 steps.
				if (at == 0 || pos[at - 1].distance(pos[at]) > 160) {
					return true;
				} else return false;
			} else return false;
		}
		
		float rugScale = 1;
		void step() {
			if (working()) {
				V2D u = getKeyUnitVec();
				if (u != null) {
					if (canAdvance()) {
						spd[at] = u.multiply(16);
						at++;
						Sound.playPitched("coin");
						if (!working()) {
							Casino.me.state.disablePlayerMovement = false;
							Casino.me.initializing = false;
						}
					}
				}
			} else {
				// Shrinks by 1/20 per step, so the rug is gone 20 steps after the last card
				// leaves.
				rugScale = Calc.approachLin(rugScale, 0f, 1f / 20f);
			}
			
			for (int i = 0; i < pos.length; i++) {
				pos[i].add(spd[i]);
			}
			
			// Counts 0 to 59; render drops the figure 2 units while it is above 30.
			sixty = (byte) ((sixty + 1) % 60);
		}
		
		byte sixty = 0;
		static final float SCALE = .45f;
		private final Sprite crapBogus = new Sprite("crapbogus", Compass.SOUTH);
		private final Sprite rug = new Sprite("rug1");
		void render() {
			BogusCore.egl.setColor(ColorF.WHITE);
			rug.render(0, 432, 243, rugScale * 2.5f, 2.5f, -1);
			// The figure shows frame 1 while a card can be flung, and slides down by up to 256
			// units as the rug shrinks.
			crapBogus.render(canAdvance() ? 1 : 0, 256 * (3f / 8), 500 + ((sixty > 30) ? 2 : 0) + (1 - rugScale) * 256, .5f, .5f, 0f);
			// Drawn from last to first so card 0 is on top. Each card is stretched to 475.65 by
			// 267.75 units whatever its texture size.
			for (int i = sprites.length - 1; i >= 0; i--) {
				sprites[i].render(0, pos[i].x(), pos[i].y(), 475.65f / sprites[i].texture.width, 267.75f / sprites[i].texture.height, angle[i]);
			}
		}
	}
}
