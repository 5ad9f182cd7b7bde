/*
 * Shows a photo on a sheet of paper with a caption, sliding it in from the left and straightening
 * it as it arrives, then completes its task and frees the photo texture when dismissed. The
 * constructor loads a texture for each photo, and Layout derives every rectangle from that
 * texture's size. Update advances the slide value in, and render turns in into position and tilt.
 */
package loc.cafe.messages;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.deprecated.Sound;
import fenlanix.util.AspectRatio;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import loc.cafe.Cafe;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.VoidEventTask;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Photograph extends Message implements Disposable {
    private Tex tex;
    private final Layout layout;

    private final String description;

    private final VoidEventTask task;
    private Photograph(InstanceList list, VoidEventTask task, String photoTextureFileName, String description) {
        super(list, new V2D(432, 243));

        this.task = task;
        assert !TextureLib.texExists(photoTextureFileName);
        this.tex = TextureLib.loadTexture(Global.contentRelative("photos/" + photoTextureFileName), Settings.settings.forcePOTS);
        layout = new Layout(tex);
        
        this.description = Cafe.instance(Cafe.class).getConversationFontConstrainedText(description, 300, null);
    }
    
    public static void photo(final InstanceList list, EventScriptManager man, final String photoTextureFileName,
    		final String description) {
    	new VoidEventTask(man) {
			@Override
			protected void run() {
				new Photograph(list, this, photoTextureFileName, description);
			}
    	}.await();
    }

    private float in = 1;
    private float inPrev = in;
    @Override
    protected void update(Point mouse, boolean framePressed, boolean frameReleased) {
    	// in falls by 0.01 per update, so the slide takes 100 updates. Once it is below 0.9, after
    	// about eleven updates, a release snaps it to 0. The branches are exclusive, so the
    	// release that snaps cannot also dismiss, and a later release completes the task.
    	if ( in > 0 ) {
    		in -= 0.01f;
    		if ( in <= 0 || in < 0.9f && frameReleased ) {
    			in = 0;
    			Sound.playPitched("options display");
    		}
    	} else if ( frameReleased ) {
    		task.complete();
    		destroy();
    	}
    	inPrev = in;
    }

    @Override
    public void render() {
    	MatrixStack mv = BogusCore.egl.modelviewMatrix();
    	mv.push();

		final float in = CellEntity.lerp(inPrev, this.in, Cafe.instance().getInterp());
		// At in 1 the paper's center sits at x minus half the paper width, which puts its right
		// edge on x 0. At in 0 the center reaches (432, 243), and the tilt eases from 2.05 to
		// 0.05.
		mv.translated(432 - (432 + layout.paperRadius.width) * in, 243, 0);
		mv.rotatef(0.05f + 2 * in, 0, 0, 1);

    	// Shifts back by half the paper so the rotation above pivots on the paper's center.
    	mv.translatef(-layout.paperRadius.width, -layout.paperRadius.height, 0);
		
		// Paper
		BogusCore.egl.enableTexture2D(TextureLib.tex("handdrawn quad"), 0);
        BogusCore.egl.nwSquare.render(V2F.ZERO, layout.paperDimension.width, layout.paperDimension.height, 1f);
        
        BogusCore.egl.setColor(ColorF.LTGRAY);
        BogusCore.egl.nwSquare.render(
        	new V2F(layout.photoPlaceRectangle.x, layout.photoPlaceRectangle.y),
        		layout.photoPlaceRectangle.width, layout.photoPlaceRectangle.height, 1f);
        
        BogusCore.egl.setColor(ColorF.WHITE);
        // Photo
		BogusCore.egl.enableTexture2D(tex, 0);
		MatrixStack txm = BogusCore.egl.textureMatrix();
		txm.push();
		// Texture coordinates are scaled by the texture's xMult and yMult inside push and pop, so
		// the quads drawn later sample unscaled coordinates.
		txm.scalef(tex.xMult, tex.yMult, 1);
        BogusCore.egl.nwSquare.render(
        	new V2F(layout.photoRectangle.x, layout.photoRectangle.y),
        		layout.photoRectangle.width, layout.photoRectangle.height, 1f);
        txm.pop();
		
		BogusCore.egl.enableTexture2D(TextureLib.tex("handdrawn quad"), 0);
		BogusCore.egl.setColor(ColorF.LTGRAY.deriveAlpha(0.3f));
		final BlendMode pushed = BogusCore.egl.getBlendMode();
		// A translucent gray paper quad is multiplied over the photo mount, and then the previous
		// blend mode is restored.
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
        BogusCore.egl.nwSquare.render(
            new V2F(layout.photoPlaceRectangle.x, layout.photoPlaceRectangle.y),
                layout.photoPlaceRectangle.width, layout.photoPlaceRectangle.height, 1f);
		BogusCore.egl.setBlendMode(pushed);
        BogusCore.egl.setColor(ColorF.WHITE);
		
		mv.rotatef(-0.01f, 0, 0, 1);
		mv.translatef(layout.descriptionPosition.x(), layout.descriptionPosition.y(), 0);
		
		Cafe.instance(Cafe.class).conversationFontRenderer.render(
    		BogusCore.egl,
    		description,
    		0f,
    		0f,
    		Compass.CENTER);

        mv.pop();
    }
    
    @Override
    public void destroy() {
    	super.destroy();
    	// Frees the texture owned by this photograph after the entity is removed.
    	dispose(true);
    }

	@Override
	public void dispose(boolean isGLThread) {
		// Off the GL thread nothing is freed.
		if ( isGLThread ) {
			tex.destroy(BogusCore.egl);
		}
	}
	
	private static class Layout {
		final Dimension paperDimension;
		final Dimension paperRadius;
		final Rectangle photoPlaceRectangle;
		final Rectangle photoRectangle;
		final V2F descriptionPosition;
		
		/**
		 * Example: a photoSize of 304.512 by 200 gives a paper of 372 by 343 and a radius of 186
		 * by 171. The mount is (34, 34, 304, 200), the photo is (48, 48, 276, 172) and the caption
		 * center is (186, 288.5).
		 */
		Layout(Tex tex) {
			V2F photoSize = AspectRatio.getUnit(tex.width, tex.height);
			photoSize.multiply(304.512f);
			
			// paper is photo + border offset * 2, + writing space
			paperDimension = new Dimension(
					(int)(photoSize.x() + 34 + 34),
					(int)(photoSize.y() + 34 + 109));
			paperRadius = new Dimension(paperDimension.width / 2, paperDimension.height / 2);
			
			photoPlaceRectangle = new Rectangle(34, 34,
					(int)photoSize.x(), (int)photoSize.y());
			
			photoRectangle = new Rectangle(
					photoPlaceRectangle.x + 14,
					photoPlaceRectangle.y + 14,
					photoPlaceRectangle.width - 28,
					photoPlaceRectangle.height - 28);
			
			// The caption is centered horizontally and placed 54.5 above the bottom edge, inside
			// the 109-pixel writing strip.
			descriptionPosition = new V2F(paperDimension.width / 2, paperDimension.height - 54.5f);
		}
	}
}
