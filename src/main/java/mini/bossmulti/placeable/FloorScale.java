/*
 * Turns a floor into a power source driven by weight. Each step it sums the weights of the
 * Multiboss weighables overlapping its box, compares the sum with weightLimit using
 * weightComparator, and dispatches power to its linked powerables only when the result changes.
 * start must build powerableList from the output links before getPowerables is read. When the
 * floor is fully raised, render overlays the comparator symbol and the limit in the power-line
 * colors.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.util.EventDispatcher;

import java.util.List;

import mini.bossmulti.Multiboss;
import mini.bossmulti.PowerSource;
import mini.bossmulti.Powerable;
import mini.bossmulti.Weighable;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

public class FloorScale extends Floor implements PowerSource {

	/**
	 * Comparison between the measured weight (a) and the limit (b); the base compare returns false
	 * and each constant overrides it. The order of the constants matters, because render uses
	 * ordinal() as the frame of the comparator texture.
	 */
	private enum Comparator {
		LESS {
			@Override
			public boolean compare ( int a, int b ) {
				return a < b;
			}
		},
		LESS_EQUAL {
			@Override
			public boolean compare ( int a, int b ) {
				return a <= b;
			}
		},
		GREATER {
			@Override
			public boolean compare ( int a, int b ) {
				return a > b;
			}
		},
		GREATER_EQUAL {
			@Override
			public boolean compare ( int a, int b ) {
				return a >= b;
			}
		},
		EQUAL {
			@Override
			public boolean compare ( int a, int b ) {
				return a == b;
			}
		},
		NOT_EQUAL {
			@Override
			public boolean compare ( int a, int b ) {
				return a != b;
			}
		};

		public boolean compare ( int a, int b ) {
			return false;
		}
	}

	/* registered */

	@Output
	public final LinkSet<FloorScale, Powerable>
			powerables = new LinkSet<>( this, Powerable.class, LinkConstraints.noSelfReferences );
	public final Property<Integer>
			weightLimit = new Property<>( 1 );
	public final Property<Comparator>
			weightComparator = new Property<>( Comparator.class, Comparator.GREATER_EQUAL );

	List<Powerable> powerableList;
	/**
	 * Own power flag, set from the weight test; it is separate from the inherited public powered
	 * field, which still drives the frame animation in Floor.step.
	 */
	private boolean powered;

	public FloorScale ( InstanceList list, V2D pos ) {
		super( list, pos );
	}

	public FloorScale ( InstanceList list, V2D pos, boolean startPowered ) {
		super( list, pos );
	}

	@Override
	public Iterable<Powerable> getPowerables () {
		return powerableList;
	}

	@Override
	public V2F getPowerOutletPos () {
		return pos.asV2F().add( xscale / 2, yscale / 2 );
	}

	/* startable */

	@Override
	public void start () {
		powerableList = PowerSource.makePowerableList( powerables );
		super.start();
		// The first dispatch always happens, with the second argument true, whatever the state;
		// later dispatches in step pass false.
		dispatchPower( ( powered = computePowered() ), true );
	}

	private boolean computePowered () {
		// Example: with the default GREATER_EQUAL and a limit of 1, one overlapping weighable of
		// weight 1 gives 1 >= 1, so the floor is powered.
		return weightComparator.get().compare( computeLocalWeight(), weightLimit.get() );
	}

	@Override
	public void step () {
		super.step();
		boolean p = computePowered();
		if ( powered != p ) {
			powered = p;
			dispatchPower( p, false );
		}
	}

	@Override
	public void render () {

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated( pos.p[0], pos.p[1], 0 );
		BogusCore.egl.modelviewMatrix().scalef( xscale, yscale, 1 );

		// Unlike renderSurface, no texture matrix is applied here, so one texture frame stretches
		// over the whole floor.
		BogusCore.egl.enableTexture2D( TextureLib.tex( "floor" ), subimage );

		BogusCore.egl.nwSquare.render();

		BogusCore.egl.modelviewMatrix().pop();

		// The symbol and label appear only at subimage 0, when the floor is fully raised.
		if ( subimage == 0 ) {

			BogusCore.egl.pushAttribs( 2056L );
			BogusCore.egl.useDefaultProgram();

			ColorF c = powered ? PowerLine.COLOR_ON : PowerLine.COLOR_OFF;

			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated( pos.p[0] + xscale / 2, pos.p[1] + yscale / 2 - 8, 0 );

			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef( 6, 6, 1 );
			BogusCore.egl.setColor( c );
			BogusCore.egl.enableTexture2D( TextureLib.tex( "comparator" ), weightComparator.get().ordinal() );
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.modelviewMatrix().pop();

			BogusCore.egl.modelviewMatrix().translatef( 0, 12, 0 );
			BogusCore.egl.modelviewMatrix().scalef( 2, 2, 1 );
			GLFont f = Multiboss.Font.SMALL.get();
			f.setColor( c );
			f.render( BogusCore.egl, weightLimit.get() + "g", 0, 0, Compass.CENTER );

			BogusCore.egl.modelviewMatrix().pop();

			// Color is reset to white explicitly after the tinted symbol and label.
			BogusCore.egl.setColor( ColorF.WHITE );
			BogusCore.egl.popAttribs();

		}

	}

	private int computeLocalWeight () {
		int res = 0;
		for ( Weighable w : Multiboss.instance( Multiboss.class ).weighables )
			if ( w.getWeighableBB().hasUnionNE( this ) )
				res += w.getWeight();
		return res;
	}

	/* power source */

	public final EventDispatcher<PowerSource, PowerSource.Event>
			events = new EventDispatcher<>( this );

	@Override
	public EventDispatcher<PowerSource, PowerSource.Event> getEventDispatcher () {
		return events;
	}

}
