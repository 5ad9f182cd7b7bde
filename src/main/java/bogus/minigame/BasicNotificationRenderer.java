package bogus.minigame;

import bogus.core.BogusCore;

import fenlanix.ScaledGLFont;
import fenlanix.SineBoiler;
import fenlanix.util.AsdEnvelope;

import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Notification;

public class BasicNotificationRenderer {

	/**
	 * Layout, font and colour settings for one notification style; sizes are in model units before
	 * text scaling.
	 */
	public static class Config {
		// Sizes
		// ---------------------------------------------------------------------
		public float width = 172f;
		public float icon = 40f;
		public float margins = 3f;

		/**
		 * Vertical gap between stacked notifications.
		 */
		public float padding = 8f;
		/**
		 * vertical offset magnification (-1x reverses offset)
		 */
		public float yDirection = -1f;

		public V2F dropShadowOffset = new V2F(6f, 6f);

		// Fonts
		// ---------------------------------------------------------------------
		public TTFFontRenderer heading = SharedResources.NOTIFICATION_HEADING_FONT_RENDERER;
		public TTFFontRenderer body = SharedResources.NOTIFICATION_BODY_FONT_RENDERER;

		// Colors
		// ---------------------------------------------------------------------
		public ColorF panelColor = ColorF.DKGRAY;
		public ColorF headingColor = ColorF.WHITE;
		public ColorF bodyColor = ColorF.WHITE;

		/**
		 * Envelope for y-scale.
		 */
		public AsdEnvelope yscale = BASIC_EASE_ENVELOPE;

		/**
		 * This affects glare.
		 */
		public AsdEnvelope glare = GLARE_ENVELOPE;

		/**
		 * affects y-origin offsets
		 */
		public float yOrigin = -1f;

		// ---------------------------------------------------------------------
		/**
		 * Automatically truncates the heading text to fit within size
		 * constraints.
		 */
		String computeConstrainedHeading(Notification n) {
			return computeConstrainedText(heading, n, n.heading);
		}

		/**
		 * Automatically truncates the body text to fit within size constraints.
		 */
		String computeConstrainedBody(Notification n) {
			return computeConstrainedText(body, n, n.body);
		}

		GLFont getHeading() {
			return deriveScaledGLFont(heading, headingColor);
		}

		GLFont getBody() {
			return deriveScaledGLFont(body, bodyColor);
		}

		float computeTextXStart(Notification n) {
			if (n.icon == null) return margins;
			else return margins * 2f + icon;
		}

		float computeTextHeight(TTFFontRenderer renderer, String text) {
			return renderer.getStringHeight(text) * TEXT_SCALAR.y();
		}

		private float computeMaximumTextWidth(Notification n) {
			// Text is drawn at TEXT_SCALAR scale, so the unscaled limit is divided by it. With
			// defaults and an icon: (172 - 46 - 3) / 0.5 = 246.
			return (width - computeTextXStart(n) - margins) / TEXT_SCALAR.x();
		}

		private String computeConstrainedText(TTFFontRenderer renderer, Notification n, String text) {
			// A null text stays null, and the renderer then leaves that line out.
			if (text == null) return null;
			return renderer.getConstrainedText(text, computeMaximumTextWidth(n), null);
		}

		private static GLFont deriveScaledGLFont(GLFont font, ColorF color) {
			// The shared font's colour is changed before wrapping it.
			font.setColor(color);
			return new ScaledGLFont(font, TEXT_SCALAR.clone());

		}

		private static final V2F TEXT_SCALAR = new V2F(0.50f, 0.50f);
		private static final AsdEnvelope BASIC_EASE_ENVELOPE = new AsdEnvelope(
				AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.05f,
				AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.0825f);
		private static final AsdEnvelope GLARE_ENVELOPE = new AsdEnvelope(AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.50f,
				AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.50f);

	}

	/**
	 * Renders the notifications as a stack of panels, each with a drop shadow
	 * and glare. The matrix stack is left as it was found.
	 */
	public static void render(Config config, MatrixStack mvm, List<Notification> notifications) {

		Tex glareTex = TextureLib.tex("-notification glare");
		Tex shadowTex = TextureLib.tex("-notification drop shadow");
		glareTex.setRepeating(BogusCore.egl, false, false);
		shadowTex.setRepeating(BogusCore.egl, false, false);

		mvm.push();

		for (Notification n : notifications) {

			float lifeUnit = n.lifeUnit();

			// Compute heading and body text for this notification.
			//----------------------------------------------------------------------------------------------------------
			/**
			 * expected hight of the body; 0 if body == null (null body expected to NOT exist)
			 */
			String body = config.computeConstrainedBody(n);
			float bodyHeight = (body == null) ? 0 : config.computeTextHeight(config.body, body);

			/**
			 * expected hight of the heading; 0 if heading == null (null heading expected to NOT exist)
			 */
			String heading = config.computeConstrainedHeading(n);
			float headingHeight = (heading == null) ? 0 : config.computeTextHeight(config.heading, heading);

			float contentHeight = headingHeight + bodyHeight;
			// The panel is at least tall enough for the icon. Example: 40 + 3*2 = 46 when the text
			// is shorter.
			float height = Math.max(config.icon, contentHeight) + config.margins * 2f;

			// Render a unit of stack: The notification, its drop shadow, and glare.
			//----------------------------------------------------------------------------------------------------------
			float yscale = config.yscale.value(lifeUnit);

			// Each notification gets its own wobble phase from its hash, so stacked panels don't
			// move together. The phase advances two full turns over its life.
			float radians = (n.hashCode() % 421) * 0.0125f + lifeUnit * (float) Math.PI * 4f;

			mvm.push();
			mvm.scalef(1f, yscale, 1f);
			// Offsets the panel by yOrigin times its height, so the default -1 places it above the
			// current stack point.
			mvm.translatef(0f, config.yOrigin * height, 0f);
			SineBoiler.applyTranslation(mvm, 1.25f, 0.10f, 1.75f, 1.20f, 0.70f, 1.75f, radians);

			/**
			 * Render drop shadow
			 */
			mvm.push();
			{
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
				BogusCore.egl.enableTexture2D(shadowTex, 0);

				// Only the shadow offset is popped here; the outer push is popped after the text.
				mvm.push();
				{
					mvm.translatef(config.dropShadowOffset.x(), config.dropShadowOffset.y(), 0f);
					mvm.scalef(config.width, height, 1f);
					BogusCore.egl.nwSquare.render();
				}
				mvm.pop();

				BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			}

			/**
			 * Render panel
			 */
			BogusCore.egl.setColor(config.panelColor);
			BogusCore.egl.disableTexture();
			mvm.push();
			mvm.scalef(config.width, height, 1f);
			BogusCore.egl.nwSquare.render();
			mvm.pop();

			if (n.icon != null) {
				// Render content
				//--------------------------------------------------------------------------------------------------
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.enableTexture2D(n.icon, 0);
				mvm.push();
				SineBoiler.applyTranslation(mvm, 1.45f, 0.375f, 1.00f, 1.30f, 0.75f, 1.00f, radians);
				mvm.translatef(config.margins, height / 2f, 0f);
				mvm.scalef(config.icon / 2f, config.icon / 2f, 1f);
				// Shift right by half the icon width so its left edge sits at the margin.
				mvm.translatef(1f, 0f, 0f);
				BogusCore.egl.unitSquare.render();
				mvm.pop();
			}
			//----------------------------------------------------------------------------------------------------------
			mvm.translatef(config.computeTextXStart(n), ((height - contentHeight) / 2f) - 1.75f, 0f);

			if (heading != null) {
				mvm.push();
				SineBoiler.applyTranslation(mvm, 0.9f, -0.375f, 0.75f, 1.00f, 0.00f, 0.65f, radians);
				config.getHeading().render(BogusCore.egl, heading, 0f, 0f, Compass.NORTHWEST);
				mvm.pop();
				// The body is placed below the heading by the heading's height.
				mvm.translatef(0f, headingHeight, 0f);
			}

			if (body != null) {
				mvm.push();
				SineBoiler.applyTranslation(mvm, 1.10f, 0.20f, 0.50f, 0.875f, -0.10f, 0.50f, radians);
				config.getBody().render(BogusCore.egl, body, 0f, 0f, Compass.NORTHWEST);
				mvm.pop();
			}

			// Pops the push made before the drop shadow.
			mvm.pop(); // undo panel and text geometry

			/**
			 * Render glare
			 */
			float glare = (config.glare.value(3f * lifeUnit) * 3f) - 1f;

			BogusCore.egl.setBlendMode(BlendMode.ADD);
			BogusCore.egl.enableTexture2D(glareTex, 0);
			mvm.push();
			{
				mvm.scalef(config.width, height, 1f);

				MatrixStack t = BogusCore.egl.textureMatrix();
				// The texture matrix is restored so later draws are unaffected.
				t.push();
				t.translatef(glare, 0f, 0f);
				BogusCore.egl.nwSquare.render();
				t.pop();
			}
			mvm.pop();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);

			mvm.pop(); // undo Y-scale (and ease) geometry

			// Moves to the next stack slot, scaled by yscale so entering and leaving panels take
			// up less space.
			mvm.translatef(0f, config.yDirection * yscale * (height + config.padding), 0f);

		}

		mvm.pop(); // undo the stacking offsets
	}
}
