/*
 * A water band as wide as the camera, whose surface y follows the waterY setting. render draws a
 * one-unit surface line with additive blending, then a normally blended fill below it that is as
 * tall as the camera.
 */
package mini.bridge;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.data.ReferenceSet;
import owg.util.data.Referencer;
import owg.util.data.property.PropertyImmutable;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class Water extends OwgEntity2D{
	public static final ColorF C=new ColorF(0x8042A0ED,true);
	/**
	 * Owner passed to addWeakListener, kept for the lifetime of the water.
	 */
	final Referencer ref;
	final Bridge bridge;
	public Water(InstanceList list,Bridge bridge){
		super(list,new V2D(0,bridge.getSettings().waterY.get().intValue()),-10,0);
		this.bridge=bridge;
		color=C;
		ref=new ReferenceSet();
		// The starting y is read in the super call; this listener moves the surface whenever
		// waterY changes.
		bridge.getSettings().waterY.addWeakListener(ref, (PropertyImmutable<? extends Integer> p,Integer o,Integer n) ->pos.y(n.intValue()));
	}
	
	@Override public void render(){
		BogusCore.egl.setColor(color);
		BogusCore.egl.disableTexture();
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.nwSquare.render(new V2D(bridge.camera.pos.x(),pos.y()),bridge.camera.size.x(),1,1);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.nwSquare.render(new V2D(bridge.camera.pos.x(),pos.y()+1),bridge.camera.size.x(),bridge.camera.size.y(),1);
	}
}
