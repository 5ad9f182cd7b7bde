/*
 * Provides a floor that can be switched on and off, spanning from pos to pos plus its scale in
 * whole 32-pixel tiles, and animating subimage between 0 (raised) and MAX_SUBIMAGE (sunk). start
 * adds it to the Multiboss floors list, toggledFresh flips power, and step walks the frame toward
 * the matching end, registering as shadow caster and surface printer while rising. renderSurface
 * draws the tiled quad for this class and its subclasses, and operateImpl traces the outline and a
 * zigzag through the tiles for a linked power line.
 */
package mini.bossmulti.placeable;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import java.util.LinkedList;

import mini.bossmulti.Lineable;
import mini.bossmulti.Multiboss;
import mini.bossmulti.PowerSource;
import mini.bossmulti.Powerable;
import mini.bossmulti.PrintsSurface;
import mini.bossmulti.ShadowCaster;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TextureLib;

public class Floor extends EntityBase implements Placeable2D, Scaleable2D, Powerable, ShadowCaster, Startable2D,
		PrintsSurface, Lineable {

	/* powered by input */

	@Input
	public final SingleLink<Floor, PowerSource> poweredBy = new SingleLink<>( this, PowerSource.class,
			LinkConstraints.noSelfReferences );

	/* registered */

	protected final V2D pos;

	/**
	 * Initial power state set in the editor; its change callback also sets powered and snaps
	 * subimage to the matching end frame, so an edit shows the final look at once.
	 */
	public final Property<Boolean> startPowered;
	public	 boolean					powered;

	protected static final short	MAX_SUBIMAGE = 5;

	public static final int DEPTH = 420;

	public Floor ( InstanceList list, V2D pos ) {
		this( list, pos, true );
	}

	public Floor ( InstanceList list, V2D pos, boolean startPowered ) {
		super( list, DEPTH );
		this.pos = pos;
		this.startPowered = new Property<>(
				( property, previous, value ) -> {
					subimage = value ? 0 : MAX_SUBIMAGE;
					return powered = value;
				},
				startPowered );
	}

	@Override
	public void beginStep () {
		// nothing
	}

	/* step */

	protected short subimage = 0;

	static final float TILE_SIZE = 32f;

	@Override
	public void step () {
		// Frames advance only while Multiboss.blink is 0, so rising and sinking pause otherwise.
		if ( Multiboss.instance().blink == 0 ) {
			if ( powered ) {
				if ( subimage > 0 ) subimage--;
				// MAX_SUBIMAGE / 2 is 2 by integer division, so a floor rising from 5 registers on
				// its third powered step, when subimage reaches 2; the registered flag stops
				// repeat calls on later steps.
				if ( !registered && subimage <= MAX_SUBIMAGE / 2 ) register();
			}
			else if ( subimage < MAX_SUBIMAGE ) subimage++;
		}
	}

	@Override
	public void endStep () {
		// nothing
	}

	/* render */

	@Override
	public void render () {

		BogusCore.egl.enableTexture2D( TextureLib.tex( "floor" ), subimage );

		renderSurface();

	}

	/* events */

	@Override
	public void onFresh ( boolean init ) {
		// nothing
	}

	@Override
	public void offFresh ( boolean init ) {
		// nothing
	}

	@Override
	public void toggledFresh () {
		// Power-off unregisters at once, while power-on leaves registration to step, so a floor
		// only casts shadows and prints once it is mostly raised.
		powered = !powered;
		if ( powered ) getOnClip().play();
		else {
			getOffClip().play();
			unregister();
		}
	}

	protected Clip getOnClip () {
		return Audio.getClip( "floor on" );
	}

	protected Clip getOffClip () {
		return Audio.getClip( "floor off" );
	}

	/* scale */

	protected float xscale = 32f, yscale = 32f;

	@Override
	public float getXScale () {
		return xscale;
	}

	@Override
	public float getYScale () {
		return yscale;
	}

	@Override
	public void setScale ( float newXScale, float newYScale, boolean tentative ) {
		xscale = newXScale;
		yscale = newYScale;
		if ( !tentative ) {
			// Committed scales snap to the nearest multiple of 32, with one tile as the minimum:
			// 50 rounds to 64, and 10 rounds to 0 and is raised to 32; tentative drags keep the
			// raw value.
			xscale = Math.max( Math.round( xscale / 32f ) * 32f, 32f );
			yscale = Math.max( Math.round( yscale / 32f ) * 32f, 32f );
		}
	}

	/* placeable */

	@Override
	public void		setLocation ( double x, double y, boolean tentative ) {
		pos.set( x, y );
	}

	@Override
	public double	getX () {
		return pos.p[0];
	}

	@Override
	public double	getY () {
		return pos.p[1];
	}

	/* names */

	@Override
	public String getDefaultName () {
		return getClass().getSimpleName();
	}

	private String name;

	@Override
	public String getName () {
		return name;
	}

	@Override
	public void setName ( String newName ) {
		name = newName;
	}

	/* boxable */

	@Override
	public double getMinX () {
		return pos.p[0];
	}

	@Override
	public double getMaxX () {
		return pos.p[0] + xscale;
	}

	@Override
	public double getMinY () {
		return pos.p[1];
	}

	@Override
	public double getMaxY () {
		return pos.p[1] + yscale;
	}

	/* startable */

	@Override
	public void start () {
		// Joins floors first; only a floor that starts powered registers here, and an unpowered
		// one waits for step.
		Multiboss.instance( Multiboss.class ).floors.add( this, this );
		if ( powered ) register();
	}

	@Override
	public void destroy () {
		Multiboss.instance( Multiboss.class ).floors.remove( this, this );
		unregister();
		super.destroy();
	}

	/* other */

	@Override
	public void renderSurface () {

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated( pos.p[0], pos.p[1], 0 );
		BogusCore.egl.modelviewMatrix().scalef( xscale, yscale, 1 );

		BogusCore.egl.textureMatrix().push();
		// Texture coordinates are scaled by the tile count, for example 2 by 3 for a 64 by 96
		// floor, so each 32-pixel tile maps to one texture unit.
		BogusCore.egl.textureMatrix().scalef( xscale / 32f, yscale / 32f, 1 );

		BogusCore.egl.nwSquare.render();
		BogusCore.egl.textureMatrix().pop();

		BogusCore.egl.modelviewMatrix().pop();

	}

	private boolean registered = false;

	@Override
	public void register () {
		registered = true;
		ShadowCaster.super.register();
		PrintsSurface.super.register();
	}

	@Override
	public void unregister () {
		registered = false;
		ShadowCaster.super.unregister();
		PrintsSurface.super.unregister();
	}

	/**
	 * Adds add into dst in place and returns dst, so callers clone the result before giving it to
	 * the line.
	 */
	private static float[] add ( float[] dst, float[] add ) {
		dst[0] += add[0];
		dst[1] += add[1];
		return dst;
	}

	/* lineable */

	@Colored( "FF5D35" )
	@Input
	public final SingleLink<Floor, PowerLine> line = new SingleLink<>( this, PowerLine.class,
			LinkConstraints.noSelfReferences );

	@Override
	public void operateImpl ( V2F prev, PowerLine.LineGenerator line ) {
		line.put( prev, pos.toFloat(), 8 );
		line.put( prev, new float[] { (float) pos.p[0] + xscale, (float) pos.p[1] }, 8 );
		line.put( prev, new float[] { (float) pos.p[0] + xscale, (float) pos.p[1] + yscale }, 8 );
		line.put( prev, new float[] { (float) pos.p[0], (float) pos.p[1] + yscale }, 8 );
		line.put( prev, pos.toFloat(), 8 ); // return back to origin
		if ( xscale == 32 && yscale == 32 ) return; // bail on 1x1

		float[] at = new float[] { (float) pos.p[0] + 16, (float) pos.p[1] + 16 };

		// iter is the tile count along the longer side; stride2 steps one tile along it while
		// stride1 swings across the shorter side.
		int iter = (int) ( Math.max( xscale, yscale ) / 32 );
		// For a one-tile-wide strip the cross swing is 16 pixels; otherwise it is the distance
		// between the first and last tile centers across, for example 64 for a 96-wide floor.
		Float centerOffset = xscale == 32 || yscale == 32 ? 16f : null;

		float[] stride1;
		float[] stride2;
		if ( xscale < yscale ) {
			stride1 = new float[] { centerOffset == null ? xscale - 32 : centerOffset, 0 };
			stride2 = new float[] { 0, 32 };
		}
		else {
			stride1 = new float[] { 0, centerOffset == null ? yscale - 32 : centerOffset };
			stride2 = new float[] { 32, 0 };
		}
		final float[] invStride1 = new float[] { -stride1[0], -stride1[1] };

		boolean inv = false;
		for ( int i = 0; i < iter; i++ ) {
			// at is cloned because add keeps mutating it below.
			line.put( prev, at.clone(), 8 );
			// Trace for a 32 by 96 floor: (16,16), then a half swing to (24,16), then down to
			// (24,48); later swings alternate -16 and +16, giving points at x 8 and 24 around the
			// strip's center.
			if ( centerOffset != null ) {
				// single-tile-wide strip: the first stride is only halved once
				float[] tmp = stride1.clone();

				stride1[0] /= 2;
				stride1[1] /= 2;

				line.put( prev, add( at, stride1 ).clone(), 8 );

				stride1 = tmp;
				centerOffset = null;
			}
			else {
				line.put( prev, add( at, inv ? invStride1 : stride1 ).clone(), 8 );
			}
			add( at, stride2 );
			inv = !inv;
		}

	}

	@Override
	public LinkedList<Lineable> next () {
		return null;
	}

}
