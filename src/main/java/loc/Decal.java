/*
 * A Decoration drawn with a configurable blend mode, NORMAL_PRE by default. render saves the
 * current blend mode, draws with its own, then restores the saved one. The property's listener
 * accepts each new value unchanged.
 */
package loc;

import bogus.core.BogusCore;

import mini.legs.Decoration;

import owg.util.data.property.Property;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Decal extends Decoration {
	public final Property<BlendMode> blendMode = new Property<>((param, oldValue, newValue) -> newValue, BlendMode.NORMAL_PRE);
	
	public Decal(V2D pos, String sprite) { super(pos, sprite); }
	public Decal(V2D pos, String sprite, int depth) { super(pos, sprite, depth); }
	public Decal(V2D pos, String sprite, String hex, int depth) { super(pos, sprite, new ColorF(hex), depth); }
	
	@Override
	public void render() {
		BlendMode revert = BogusCore.egl.getBlendMode();
		
		BogusCore.egl.setBlendMode(blendMode.get());
		
		super.render();
		
		BogusCore.egl.setBlendMode(revert);
	}
}
