/*
 * Draws a minigame title card with a drop shadow and an optional overlay texture, then a row of
 * the world's medals with a description bubble for the medal nearest the mouse. renderTitleCard
 * snapshots the card's modelview matrix so that the medal row is laid out in card space. Each
 * medal's transformed origin goes into the shared medalTranslations array and is compared with the
 * mouse position. The bubble is drawn under an identity modelview by drawMedalDescription, which
 * builds its capsule from two mirrored halves in drawCapsule. The bubble textures get their clamp
 * and swizzle settings once, in the static initializer.
 */
package world;

import static bogus.core.BogusCore.egl;
import static bogus.minigame.SharedResources.NOTIFICATION_BODY_FONT_RENDERER;
import static fenlanix.util.opengl.GlComponentValue.ALPHA;
import static fenlanix.util.opengl.GlComponentValue.BLUE;
import static fenlanix.util.opengl.GlComponentValue.GREEN;
import static fenlanix.util.opengl.GlComponentValue.ONE;
import static fenlanix.util.opengl.GlComponentValue.RED;
import static fenlanix.util.opengl.GlTexParameter2d.applySwizzleRgba;

import fenlanix.ScaledGLFont;
import fenlanix.util.opengl.GlTexParameter2d;
import fenlanix.util.opengl.GlTextureWrap;

import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public final class TitleCardRenderer {

	public static void renderTitleCard(final MatrixStack mvm, final MatrixStack txm, final World world, final Tex titleCardTex, final float dropShadowDistanceUnit, final V2F mousePosition) {
		mvm.push();

		mvm.scalef(1, 1.495f, 1);
		mvm.translatef(0, -0.25f, 0);

		// Cloned so that later pushes and pops cannot alter it; the medal row is restored to this
		// card transform further down.
		final float[] titleCardMatrix = mvm.getArray().clone();

		egl.pushAttribs(2112L);
		egl.setBlendMode(BlendMode.MULTIPLY);
		// The shadow fades as the unit grows: 0 gives alpha 0.9 and 1 gives 0.5.
		egl.setColor(ColorF.WHITE.deriveAlpha(0.9f - dropShadowDistanceUnit * 0.4f));

		mvm.push();
		// The offset moves from -0.05 at unit 0 to 0 at unit 1, and the 1.133 scale lets the
		// shadow overhang the card.
		mvm.translatef(-0.05f + dropShadowDistanceUnit * 0.05f, -0.05f + dropShadowDistanceUnit * 0.05f, 0);
		mvm.scalef(1.133f, 1.133f, 1);
		egl.enableTexture2D(TextureLib.tex("-notification drop shadow"), 0);
		egl.nwSquare.render();
		mvm.pop();

		egl.popAttribs();

		egl.enableTexture2D(TextureLib.tex("minigametitle"), 0);
		egl.nwSquare.render();

		mvm.pop();

		// The overlay is scaled through the texture matrix by the texture's xMult and yMult.
		if (titleCardTex != null) {
			txm.push();
			mvm.push();
			txm.scalef(titleCardTex.xMult, titleCardTex.yMult, 1);
			egl.enableTexture2D(titleCardTex, 0);
			egl.nwSquare.render();
			mvm.pop();
			txm.pop();
		}

		if (world == null)
			return;

		mvm.push();

		mvm.set(titleCardMatrix);
		mvm.push();

		final List<Medal> medals = MedalRepository.getSortedMedals(world);

		final float adjustX;

		// The start x and the step spread the medals across the card, so three medals sit at 0.25,
		// 0.5 and 0.75. Five or more start at 0.05 and step 0.9/(n-1); six medals, for example,
		// step 0.18 to end at 0.95.
		switch (medals.size()) {
			case 0:
			case 1:
				mvm.translatef(0.5f, 1, 0);
				adjustX = 0;
				break;
			case 2:
				mvm.translatef(0.33f, 1, 0);
				adjustX = 0.34f;
				break;
			case 3:
				mvm.translatef(0.25f, 1, 0);
				adjustX = 0.25f;
				break;
			case 4:
				mvm.translatef(0.2f, 1, 0);
				adjustX = 0.2f;
				break;
			default:
				mvm.translatef(0.05f, 1, 0);
				adjustX = 0.9f / (medals.size() - 1);
		}

		egl.pushAttribs(2112L);
		egl.setBlendMode(BlendMode.NORMAL);

		int medalClosestToMouseIndex = -1;
		float medalClosestToMouseSqDistance = Float.MAX_VALUE;

		int index = 0;
		for (final Medal medal : medals) {
			egl.enableTexture2D(medal.value.texture(), 0);

			mvm.push();

			mvm.scalef(0.1f, 0.125f, 1);

			if (!medal.isAwarded()) {
				// Draw unearned medals as a flat-colored silhouette
				applySwizzleRgba(egl, ONE, ONE, ONE, ALPHA);
				egl.setColor(UNEARNED_MEDAL_COLOR);
				egl.unitSquare.render();
				applySwizzleRgba(egl, RED, GREEN, BLUE, ALPHA);
			}
			else {
				egl.setColor(ColorF.WHITE);
				egl.unitSquare.render();
			}

			// The index advances only here and stops at the array length, so medals after the
			// sixteenth are never hover candidates.
			if (mousePosition != null && index < medalTranslations.length) {
				if (medalTranslations[index] == null)
					medalTranslations[index] = new V2F();

				// The medal's local origin is mapped through the current modelview into the space
				// that the bubble is later drawn in.
				mvm.transform(medalTranslations[index].set(0, 0).p);

				final float distance = medalTranslations[index].sqDistance(mousePosition);

				if (distance < medalClosestToMouseSqDistance) {
					medalClosestToMouseSqDistance = distance;
					medalClosestToMouseIndex = index;
				}

				index++;
			}

			mvm.pop();
			// The step is applied after the pop, so it is in card units rather than at the 0.1
			// medal scale.
			mvm.translatef(adjustX, 0, 0);
		}

		mvm.pop();

		// A hover needs the nearest medal to lie within 32 units, which is a squared distance
		// under 1024.
		if (medalClosestToMouseIndex > -1 && medalClosestToMouseSqDistance < 32 * 32) {
			final Medal medal = medals.get(medalClosestToMouseIndex);
			final V2F translation = medalTranslations[medalClosestToMouseIndex];

			// With an identity modelview, the stored medal position can be used directly as bubble
			// coordinates.
			mvm.identity();

			drawMedalDescription(medal, translation);
		}

		egl.popAttribs();

		mvm.pop();
	}

	private static void drawMedalDescription(final Medal medal, final V2F medalScreenPosition) {
		egl.pushAttribs(1096L);

		egl.useDefaultProgram();
		egl.setBlendMode(BlendMode.REPLACE);
		egl.setAlphaTestEnabled(true);
		// REPLACE does no blending, so this alpha test is what trims the bubble to its shape.
		egl.setAlphaTestThreshold(0.35f);

		final MatrixStack mvm = egl.modelviewMatrix();

		mvm.push();

		egl.setColor(ColorF.WHITE);

		final float tailSize = 24;

		mvm.push();
		mvm.translatef(medalScreenPosition.x(), medalScreenPosition.y(), 0);
		mvm.scalef(tailSize, tailSize, 1);
		// Shifting by -0.5 after scaling centres the 24-unit tail horizontally on the medal point.
		mvm.translatef(-0.5f, 0, 0);
		egl.enableTexture2D(tailTex, 0);
		egl.nwSquare.render();
		mvm.pop();

		final float buttWidth = 32;

		final float capsuleHeight = medal.hasDetail() ? 72 : 64;
		final float capsuleWidth = medal.hasDetail() ? Math.max(NOTIFICATION_BODY_FONT_RENDERER.getStringWidth(medal.title), MEDAL_DETAILS_FONT.getStringWidth(medal.getDetail())) : NOTIFICATION_BODY_FONT_RENDERER.getStringWidth(medal.title);
		// Caps the capsule centre so its right side stays left of 864; for a width of 200 the cap
		// is 864 - 100 - 28.8 = 735.2.
		final float capsuleX = Math.min(877 - 13 - capsuleWidth / 2 - buttWidth * 0.9f, medalScreenPosition.x());
		// The offset from the medal is 70% of the tail plus half the capsule; for a height of 64
		// that is 16.8 + 32 = 48.8.
		final float capsuleY = medalScreenPosition.y() + tailSize * 0.7f + capsuleHeight / 2;

		mvm.push();
		mvm.translatef(capsuleX, capsuleY, 0);

		drawCapsule(capsuleWidth, capsuleHeight, buttWidth);

		NOTIFICATION_BODY_FONT_RENDERER.setColor(ColorF.BLACK);

		if (medal.hasDetail()) {
			NOTIFICATION_BODY_FONT_RENDERER.render(egl, medal.title, 0, -12, Compass.CENTER);
			MEDAL_DETAILS_FONT.render(egl, medal.getDetail(), 0, 12, Compass.CENTER);
		}
		else
			NOTIFICATION_BODY_FONT_RENDERER.render(egl, medal.title, 0, 0, Compass.CENTER);

		mvm.pop();
		mvm.pop();

		egl.popAttribs();
	}

	private static final GLFont MEDAL_DETAILS_FONT = new ScaledGLFont(NOTIFICATION_BODY_FONT_RENDERER, new V2F(0.6f, 0.6f));

	private static void drawCapsule(final float width, final float height, final float buttWidth) {
		// Each half spans half the text width plus one butt, so the whole capsule is width + 2 ×
		// buttWidth wide.
		final float xScale = width / 2 + buttWidth;

		egl.enableTexture2D(capsuleTex, 0);

		final MatrixStack mvm = egl.modelviewMatrix();

		mvm.push();
		mvm.push();
		mvm.scalef(xScale, height, 1);
		mvm.translatef(0, -0.5f, 0);

		// Texture u runs from 1-s to 1 across each half, so only the outer buttWidth span shows
		// the whole texture and the rest stretches the clamped edge. With width 200 and butt 32, s
		// = 4.125 and u starts at -3.125.
		final float textureXScale = (width / 2 + buttWidth) / buttWidth;

		final MatrixStack txm = egl.textureMatrix();

		txm.push();

		txm.translatef(1 - textureXScale, 0, 0);
		txm.scalef(textureXScale, 1, 1);

		egl.nwSquare.render();
		mvm.pop();

		// Mirror horizontally to draw the other half of the capsule
		mvm.scalef(-xScale, height, 1);
		// The negative x scale reflects the same quad and the same texture mapping about the
		// capsule centre.
		mvm.translatef(0, -0.5f, 0);

		egl.nwSquare.render();

		txm.pop();
		mvm.pop();
	}

	private static final Tex capsuleTex = TextureLib.tex("-medal bubble capsule");
	private static final Tex tailTex = TextureLib.tex("-medal bubble tail");

	static {
		// Swizzling makes the RGB white and takes alpha from the red channel, so the current
		// colour tints the bubble shapes.
		egl.pushAttribs(2L);

		egl.enableTexture2D(capsuleTex, 0);
		GlTexParameter2d.applyWrapS(egl, GlTextureWrap.CLAMP_TO_EDGE);
		applySwizzleRgba(egl, ONE, ONE, ONE, RED);

		egl.enableTexture2D(tailTex, 0);
		GlTexParameter2d.applyWrapS(egl, GlTextureWrap.CLAMP_TO_EDGE);
		GlTexParameter2d.applyWrapT(egl, GlTextureWrap.CLAMP_TO_EDGE);
		applySwizzleRgba(egl, ONE, ONE, ONE, RED);

		egl.popAttribs();
	}

	/**
	 * Per-frame medal positions are reused between calls, and the array's length of 16 limits how
	 * many medals can be hovered.
	 */
	private static final V2F[] medalTranslations = new V2F[16];

	private static final ColorF UNEARNED_MEDAL_COLOR = new ColorF("#118AE0").deriveMix(ColorF.BLACK, 0.25f);

	private TitleCardRenderer() { }
}
