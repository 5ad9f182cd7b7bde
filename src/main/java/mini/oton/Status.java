package mini.oton;

import bogus.core.BogusCore;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Status extends TriggeredEvent implements Startable2D, Scaleable2D {
	public Status(InstanceList list, V2D pos) {
		super(list, pos);
	}
	
	float alpha = 1;
	
	/**
	 * Step event, called at a fixed rate through the game's lifetime.
	 */
	@Override
	public void step() {
		// Fades to zero over about 100 steps after each run().
		if (alpha > 0) alpha -= 0.01f;
	}
	/**
	 * Called when it's time for this object to "do its thing".
	 */
	@Override
	public void run() {
		alpha = 1;
		
	}

	/**
	 * Can your thing be seen without its parent?
	 */
	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Render event, called once per frame. 
	 */
	@Override
	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(alpha));
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, 0);
		// Drawn four times as wide as it is tall.
		BogusCore.egl.modelviewMatrix().scalef(scale*4,scale,1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("good"), 0);
		BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		
		
	}
	
	
	@Override
	public void start() {
		// Starts hidden, showing only once triggered.
		alpha = 0;
	}
	private float scale = 64;
	
	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		// A single scale is kept as the mean of both axes, so unequal scales are not preserved.
		scale = (newXScale+newYScale)/2;
	}

	@Override
	public float getXScale() {
		return scale;
	}

	@Override
	public float getYScale() {
		return scale;
	}


	
}
