/*
 * At level start, the spawner scatters count foliage models at random inside the polygon built
 * from a referenced path start node, then destroys itself. Positions are drawn at random in the
 * path's bounding box and kept only when the point-in-polygon test passes. The seed fixes the
 * random stream, so the same seed, path and count give the same placement. Each model gets the
 * type's model file and a scale from the type's range, a random heading, a slight tilt and foliage
 * render settings, and is then set onto the ground.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.entity.Touchable16;

import java.util.Random;

import mini.track.PlaceableModelMapType;
import mini.track.util.Grounder;
import mini.track.util.Path;
import mini.track.util.PathFactory;
import mini.track.util.PointInPoly;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class FoliageSpawner extends FenlanixEntity implements
	Placeable2D,
	Startable2D,
	Touchable16
{
	public enum Type {
		DEAD_BUSH( "dead bush.obj" ),
		CRABGRASS( "crabgrass.obj" );
		
		public final String modelName;
		
		private Type( final String modelName ) {
			this.modelName = modelName;
		}
		
		// Scale is b + random * m
		public float m = 1.75f, b = 1.75f;
		static {
			// With these values crabgrass scales between 0.5 and 1.5. Dead bush keeps the
			// defaults, from 1.75 to 3.5.
			CRABGRASS.m = 1;
			CRABGRASS.b = .5f ;
		}
	}
	
	public final SingleReference<PlaceablePathNode> pathStartNode = new SingleReference<>( PlaceablePathNode.class );
	public final Property<Type> type = new Property<>( Type.DEAD_BUSH );
	public final Property<Integer> count = new Property<>( 30 );
	/**
	 * The seed is drawn once, when the spawner is created, as an int from 0 up to
	 * Integer.MAX_VALUE - 1.
	 */
	public final Property<Integer> seed = new Property<>( (int)( Math.random() * Integer.MAX_VALUE ) );
	private final V2D pos;
	
	public FoliageSpawner( final InstanceList list, final V2D pos ) {
		super( list );
		this.pos = pos;
	}
	
	@Override
	public void beginStep() {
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
		BogusCore.egl.enableTexture2D( TextureLib.tex( "foliage spawner" ), 0 );
		BogusCore.egl.unitSquare.render( pos.asV3D().z( 16 ), 16 );
	}
	
	@Override
	public void start() {
		final Path path = PathFactory.create( pathStartNode.get() );
		final Random random = new Random( seed.get() );
		final float width = path.maxX - path.minX, height = path.maxY - path.minY;
		final int halfCount = count.get() / 2;
		int placedCount = 0;
		final Type type = this.type.get();
		// Rejected points do not count toward placedCount, so the loop ends only once count points
		// have passed the polygon test.
		while( placedCount < count.get() ) {
			final float x = path.minX + random.nextFloat() * width, y = path.minY + random.nextFloat() * height;
			if( !PointInPoly.test( path, x, y ) )
				continue;
			
			final PlaceableModel placeableModel = new PlaceableModel( new V2D( x, y ) );
			placeableModel.modelName.set( type.modelName );
			final float s = type.b + random.nextFloat() * type.m;
			placeableModel.setScale( s, s );
			placeableModel.setAngle( random.nextFloat() * (float)Math.PI * 2 );
			// Each tilt is random in the range -0.1 to 0.1.
			placeableModel.xAngle.set( ( random.nextFloat() - .5f ) * .2f );
			placeableModel.yAngle.set( ( random.nextFloat() - .5f ) * .2f );
			placeableModel.cullFaceEnabled.set( false );
			placeableModel.alphaTestEnabled.set( true );
			placeableModel.alphaTestThreshold.set( .1f );
			placeableModel.mapType.set( PlaceableModelMapType.FOLIAGE );
			// The first count/2 models, rounded down, are culled when far and the rest only when
			// very far. A count of 30 splits 15 and 15, and a count of 31 splits 15 and 16.
			placeableModel.distanceCull.set( placedCount < halfCount ? PlaceableModel.DistanceCull.WHEN_FAR : PlaceableModel.DistanceCull.WHEN_VERY_FAR );
			
			Grounder.ground( placeableModel );
			// After grounding, each model is sunk 0.05 below the ground height.
			placeableModel.z.set( placeableModel.z.get() - .05f );
			
			placedCount++;
		}
		
		// Only the spawner is removed; the models it created stay.
		destroy();
	}
}
