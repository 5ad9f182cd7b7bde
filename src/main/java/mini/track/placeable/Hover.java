/*
 * Bobs a set of placed models up and down together along a sine of the track's current step, and
 * is hidden in game. Each beginStep works out the wave value and adds only its change since the
 * last step to every model's z. Models therefore keep their own base heights, and other z edits
 * are not overwritten.
 */
package mini.track.placeable;

import fenlanix.entity.FenlanixEntity;

import mini.track.Track;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.referencing.ReferenceSet;
import owg.util.euclidian.V2D;

public class Hover extends FenlanixEntity implements
	Placeable2D
{
	public final ReferenceSet<PlaceableModel> models = new ReferenceSet<>( PlaceableModel.class );
	public final Property<Float> speed = new Property<>( 1f );
	public final Property<Float> offset = new Property<>( 0f );
	public final Property<Float> scale = new Property<>( 1f );
	
	private float previousValue = 0;
	
	public final V2D pos;
	
	public Hover( final InstanceList list, final V2D pos ) {
		super( list );
		this.pos = pos;
		
		setVisible( false );
	}
	
	@Override
	public void beginStep() {
		final float value = getValue();
		// Example: if the value goes from 0.2 to 0.5, every model rises by 0.3. Because
		// previousValue starts at 0, the first step applies the whole value.
		final float difference = value - previousValue;
		
		for( PlaceableModel placeableModel : models )
			placeableModel.z.set( placeableModel.z.get() + difference );
		
		previousValue = value;
	}
	
	private float getValue() {
		return Calc.fastSin( Track.track().currentStep * speed.get() + offset.get() ) * scale.get();
	}
	
	@Override
	public void step() {
	}
	
	@Override
	public void setLocation( final double x, final double y, final boolean tentative ) {
		pos.set( x, y );
	}
	
	@Override
	public double getX() {
		return pos.x();
	}
	
	@Override
	public double getY() {
		return pos.y();
	}
	
	@Override
	public void render() {
	}
}
