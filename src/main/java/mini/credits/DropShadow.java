/*
 * Entity that owns a separate instance list, steps it, and draws it twice each frame. The first
 * pass renders the list through a Gaussian blur into a framebuffer and draws that as a
 * half-transparent black shadow. The second pass draws the list sharp on top. Disposing this
 * entity disposes the inner list.
 */
package mini.credits;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.util.GaussianBlur;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public class DropShadow extends FenlanixEntity implements Disposable, Ephemeral {
	private final InstanceList instanceList;
	private final GaussianBlur gaussianBlur;
	
	public DropShadow(InstanceList list, int depth, InstanceList instanceList, GaussianBlur gaussianBlur) {
		super(list, depth);
		this.instanceList = instanceList;
		this.gaussianBlur = gaussianBlur;
	}
	
	/**
	 * The inner list's entities are reachable only through this entity, so their disposal is
	 * passed on here.
	 */
	@Override public void dispose(boolean isGLThread) {
		instanceList.dispose(isGLThread);
	}
	
	@Override public void beginStep() {}
	
	@Override
	public void render() {
		// The blur pass widens the projection by a 32-unit margin on the left, bottom and top, so
		// blur spreading past the screen edges is kept in the buffer; the region is 896 wide
		// (-32..864) and 550 tall (-32..518).
		FramebufferObject blurBuffer = gaussianBlur.blur(() -> {
			BogusCore.egl.projectionMatrix().ortho(-32, 864, -32, 486+32, -1.0F, 1.0F);
			instanceList.render();
		}, 8);
		
		// Saves the current GL attributes and resets them; the popAttribs at the end restores them
		// for later drawing.
		BogusCore.egl.pushAttribs(-6L);
		BogusCore.egl.resetAttribs(-6L);
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		MatrixStack prm = BogusCore.egl.projectionMatrix();
		
		mvm.push();
		prm.push();
		mvm.identity();
		prm.identity();
		// Y-down projection over the same 864x486 area the camera uses.
		prm.ortho(0, 864.0F, 486.0F, 0, -1.0F, 1.0F);
		
		mvm.push();
		// The quad is scaled to 896x550, the size of the blurred region. It is placed at (-26,
		// -24) instead of that region's (-32, -32) origin, so the shadow lies 6 and 8 units away
		// from the sharp copy.
		mvm.translatef(-26.0F, -24.0F, 0);
		mvm.scalef(864.0F + 32.0F, 550.0F, 1.0F);
		// Black at half alpha tints the blurred texture into a translucent shadow.
		BogusCore.egl.setColor(ColorF.BLACK.deriveAlpha(0.5F));
		BogusCore.egl.enableTexture2D(blurBuffer.getRenderTexture(), blurBuffer.getTextureWidth(), blurBuffer.getTextureHeight());
		BogusCore.egl.nwSquare.render();
		mvm.pop();
		
		// Resets the colour to opaque white so the sharp pass is drawn untinted.
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(1.0F));
		
		instanceList.render();
		
		prm.pop();
		mvm.pop();
		
		BogusCore.egl.popAttribs();
	}
	
	@Override
	public void step() {
		instanceList.step();
	}
}
