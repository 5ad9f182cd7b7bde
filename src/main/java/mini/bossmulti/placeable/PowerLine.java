/*
 * Draws a power network as textured line geometry and relays on/off power changes to the
 * components it reaches. On start, a line linked to a power source builds its geometry once,
 * beginning at the source's outlet, by calling operate with a LineGenerator and a set of
 * powerables, and then becomes visible. Power events call start first, store the powered flag and
 * forward the change to the collected powerables. Rendering draws the baked geometry tinted by
 * that flag, pulsing while powered.
 */
package mini.bossmulti.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import mini.bossmulti.Lineable;
import mini.bossmulti.Multiboss;
import mini.bossmulti.PowerSource;
import mini.bossmulti.Powerable;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.DynamicBatcher;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

/*
 * Renders lines from a power source to the components it powers, and passes
 * power changes on to those components.
 */
public class PowerLine extends FenlanixEntityPosF.FenlanixEntityVXF<V2F>
		implements
		Powerable,
		Lineable,
		Startable2D,
		Disposable
{
	static final String	LINK_COLOR	= "FF5D35";

	public PowerLine(InstanceList list, V2D pos)
	{
		super(list, 422, pos.asV2F());
		// Stays hidden until start has built the line geometry.
		setVisible(false);
	}

	@Colored(LINK_COLOR)
	@Input
	public final SingleLink<PowerLine, PowerSource>	source		= new SingleLink<>(
																		this,
																		PowerSource.class,
																		LinkConstraints.noSelfReferences);

	@Colored(LINK_COLOR)
	@Intangible
	@Input
	public final SingleLink<PowerLine, PowerLine>	previous	= new SingleLink<>(
																		this,
																		PowerLine.class,
																		LinkConstraints.noSelfReferences);

	@Colored(LINK_COLOR)
	@Output
	public final LinkSet<PowerLine, Lineable>		next		= new LinkSet<>(
																		this,
																		Lineable.class,
																		LinkConstraints.noSelfReferences);

	@Override
	public LinkedList<Lineable> next()
	{
		LinkedList<Lineable> r = new LinkedList<>();
		// Collects the Lineable at the far end of each link in next, in iteration order, into a
		// new list.
		for (Link<? extends Lineable, ? super PowerLine> l : next)
			r.add(l.getOwner());
		return r;
	}

	@Override
	public void beginStep()
	{}

	@Override
	public void endStep()
	{}

	@Override
	public void step()
	{}

	static final ColorF	COLOR_ON	= new ColorF("#FF5D35");
	static final ColorF	COLOR_OFF	= new ColorF("#C7FF30");

	private Set<Powerable>	powerables;
	private PowerSource		mySource;
	private HPRF			lines;

	@Override
	public void start()
	{
		// mySource doubles as a built-once guard: once a source is found, the geometry is never
		// rebuilt. While no source is linked, every call retries, and powerables and lines stay
		// null.
		if (mySource == null)
		{
			mySource = source.getOppositeOwner();
			if (mySource != null)
			{
				LineGenerator gen = new LineGenerator();

				powerables = new LinkedHashSet<>();
				V2F p = mySource.getPowerOutletPos();
				// The first put gets a null previous point, so it draws only a cap at the outlet
				// and returns a new point, which operate receives to continue from.
				operate(gen.put(null, p.p, 8), gen, powerables);
				lines = gen.end();
				setVisible(true);
			}
		}
	}

	public static class LineGenerator
	{
		public LineGenerator()
		{
			// Texture matrix that samples only the middle column of the
			// texture, used for the line segments.
			tex.push();
			tex.translatef(.5f, 0, 0);
			tex.scalef(0, 1, 1);
			lineMat = tex.getArray().clone();
			tex.pop();
		}

		private final DynamicBatcher	batcher	= new DynamicBatcher(
														(byte)2,
														false,
														(byte)0,
														(byte)2,
														(byte)0,
														8);

		private final MatrixStack	mvm		= new MatrixStack(2, "modelview"),
				tex = new MatrixStack(2, "tex");
		private final float[]		lineMat;

		/**
		 * Draws a cap at point and, if prev is given, a segment from prev to point, then moves
		 * prev to point so the returned vector chains the next call.
		 */
		public V2F put(V2F prev, float[] point, float thickness)
		{
			tex.identity();
			mvm.push();
			mvm.translatef(point[0], point[1], 0);
			mvm.scalef(thickness / 2f, thickness / 2f, 1);
			batcher.putHPRF(BogusCore.egl, BogusCore.egl.unitSquare, mvm, tex);
			mvm.pop();

			if (prev == null)
				prev = new V2F(point, 0);
			else
			{
				// Rotates about prev to face point, stretches x by the distance and y by the
				// thickness, and shifts down half a unit to centre the strip on the line; e.g.
				// prev (0,0), point (30,40), thickness 8 gives a 50 by 8 strip.
				tex.set(lineMat);
				mvm.push();
				mvm.translatef(prev.p[0], prev.p[1], 0);
				mvm.rotated(-Calc.dir(
						prev.p[0],
						prev.p[1],
						point[0],
						point[1]), 0, 0, 1);
				mvm.scaled(Calc.dist(prev.p[0], prev.p[1], point[0], point[1]),
						thickness, 1);
				mvm.translatef(0, -.5f, 0);
				batcher.putHPRF(
						BogusCore.egl,
						BogusCore.egl.nwSquare,
						mvm,
						tex);
				mvm.pop();
				prev.set(point);
			}

			return prev;
		}

		public HPRF end()
		{
			return batcher.getModel(BogusCore.egl);
		}

		public static void render(HPRF res, Tex circle, float scale)
		{
			// Near-zero scales are skipped because the texture matrix divides by scale; e.g. 0.5
			// translates by -0.5 and scales texture coordinates by 2.
			if (Math.abs(scale) > 0.001)
			{
				BogusCore.egl.textureMatrix().push();
				BogusCore.egl.textureMatrix().translatef(
						scale - 1.0f,
						scale - 1.0f,
						0.0f);
				BogusCore.egl.textureMatrix().scalef(
						1.0f / scale,
						1.0f / scale,
						1.0f);
				render(res, circle);
				BogusCore.egl.textureMatrix().pop();
			}
		}

		public static void render(HPRF res, Tex circle)
		{
			// Repeating is turned off on both axes so that scaled coordinates outside the texture
			// do not wrap.
			circle.setRepeating(BogusCore.egl, false, false);
			res.render();
		}
	}

	@Override
	public void dispose(boolean isGLThread)
	{
		// lines is null when start never found a source, and the geometry is freed only on the GL
		// thread.
		if (isGLThread && lines != null)
			lines.dispose(BogusCore.egl);
	}

	private boolean	powered	= false;
	private void poweredFresh(boolean on, boolean init)
	{
		// start runs first so that a power change arriving before this line has started still
		// builds the powerables set it dispatches to.
		start();
		powered = on;
		PowerSource.dispatchPower(powerables, on, init);
	}
	
	@Override
	public void onFresh(boolean init)
	{
		poweredFresh(true, init);
	}

	@Override
	public void offFresh(boolean init)
	{
		poweredFresh(false, init);
	}
	
	@Override
	public void toggledFresh()
	{
	}

	@Override
	public void renderLerped(EntityStatePosF<V2F> lerped)
	{
		if (lines != null)
		{
			Tex c = TextureLib.tex("linesCircle");
			BogusCore.egl.enableTexture2D(c, 0);
			BogusCore.egl.disableTexture(1);
			BogusCore.egl.disableTexture(2);
			BogusCore.egl.setColor(powered ? COLOR_ON : COLOR_OFF);
			// Powered lines pulse the scale between 0.5 and 1.0, as 0.75 plus a quarter sine whose
			// phase grows by pi/30 per sixtystage unit plus interp. Unpowered lines hold 0.5.
			LineGenerator.render(
					lines,
					c,
					powered ? 0.75f + Calc.fastSin(
							Multiboss.interp +
									Multiboss.instance().sixtystage / 30f
									* (float) Math.PI)
							* 0.25f : 0.5f);
			BogusCore.egl.setColor(ColorF.WHITE);
		}
	}
}
