/*
 * Editor-placed driver that, each step, makes a referenced PlaceableModel pulse by scaling its x,
 * y and z around the scale it had on the first step with a model. Its own marker is a textured
 * square, hidden once play starts.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;
import fenlanix.entity.Touchable16;

import mini.track.Track;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.TextureLib;

public class Wiggle extends FenlanixEntityPosF.FenlanixEntityVXF<V2F> implements Placeable2D, Touchable16, Startable2D
{
	public final Reference<PlaceableModel> placeableModel = new SingleReference<PlaceableModel>(PlaceableModel.class);
	public final Property<Float> speed = new Property<>(0.2f);
	public final Property<Float> strength = new Property<>(0.1f);


	public Wiggle(final InstanceList list, final V2D pos)
	{
		super(list, pos.asV2F());
	}


	@Override
	public void renderLerped(final EntityStatePosF<V2F> lerped)
	{
		BogusCore.egl.enableTexture2D(TextureLib.tex("wiggle"), 0);
		BogusCore.egl.unitSquare.render(state.pos.asV3F().z(16), 8);
	}


	/**
	 * Taken from the model on the first step it is present and never reset, so later steps scale
	 * around that first scale.
	 */
	private V3F baseScale;


	@Override
	public void step()
	{
		if(this.placeableModel.isEmpty()) return;
		final PlaceableModel m = placeableModel.get();

		if(baseScale == null) baseScale = new V3F(m.xScale, m.yScale, m.getActualZScale());

		final float strength = this.strength.get();
		final float speed = this.speed.get();
		// Different rates (1, 0.875 and -1.0625 times speed) keep the three axes out of phase;
		// with strength 0.1 each factor swings about 0.9 to 1.1 of its base.
		final float x = baseScale.x() * (1 + Calc.fastSin(Track.track().currentStep * speed) * strength);
		final float y = baseScale.y() * (1 + Calc.fastCos(Track.track().currentStep * 0.875f * speed) * strength);
		final float z = baseScale.z() * (1 + Calc.fastCos(Track.track().currentStep * -1.0625f * speed) * strength);

		m.setScale(x, y);
		m.zScale.set(z);
	}


	@Override
	public void start()
	{
		setVisible(false);
	}

}
