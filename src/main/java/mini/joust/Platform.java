/*
 * Places a fixed level tile whose sprite sheet and frame come from its Type. Teleporter types also
 * own a Teleporter at the same spot, and moving or destroying the platform is passed on to it. The
 * platform registers itself with the shared Joust instance when built and unregisters when
 * destroyed.
 */
package mini.joust;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Platform extends OwgEntity2D implements Placeable2D, Touchable2D {
	/**
	 * Each constant picks a sprite sheet and a frame index; the two TLP constants are the only
	 * ones marked as teleporters.
	 */
	public static enum Type {
		LT("ground", 0,false),
		MID("ground", 2,false),
		TLP("ground", 1,true),
		RT("ground", 3,false),
		B_LT("groundBot", 0,false),
		B_MID("groundBot", 2,false),
		B_TLP("groundBot", 1,true),
		B_RT("groundBot", 3,false);
		public final String sprite;
		public final int image;
		public final boolean isTeleporter;
		private Type(final String sprite, final int image, final boolean isTeleporter) {
			this.sprite=sprite;
			this.image = image;
			this.isTeleporter=isTeleporter;
		}
	}
	
	public final Type type;
	
	/**
	 * Null unless type.isTeleporter, so both overrides check it before forwarding.
	 */
	protected Teleporter teleporter;
	
	public final Joust joust=Joust.instance(Joust.class);
	
	public Platform(final V2D pos, final Type type) {
		super(pos, 10,0);
		this.type=type;
		if (type.isTeleporter) teleporter=new Teleporter(pos.clone());
		orientation=Compass.NORTHWEST;
		texture=TextureLib.tex(type.sprite);
		imageIndex=type.image;
		imageSpeed=0;
		joust.registerIndividual(this);
	}
	
	@Override
	public void setLocation(final double x, final double y, final boolean tentative) {
		super.setLocation(x, y, tentative);
		// Gives the teleporter the same coordinates and tentative flag, so it stays on its
		// platform.
		if (teleporter!=null) teleporter.setLocation(x, y, tentative);
	}
	
	@Override
	public void destroy() {
		joust.unregisterIndividual(this);
		if (teleporter!=null) teleporter.destroy();
		super.destroy();
	}
}
