/*
 * Road piece for a track editor and game: each segment has a position, angle, half-width (xScale)
 * and handle length (yScale), and links to a next segment to define a cubic Bezier curve between
 * the two. getPoints samples that curve on demand into a flat array of centre points and scaled
 * edge normals, resampling only while the dirty flag is set and then flagging the shared road
 * renderer. apply turns the samples into road and wall strips on a mesh, getPointInfo walks sample
 * indices across linked segments, and testCollisions checks trucks against the samples. Final
 * moves, turns and rescales also dirty the previous segment, whose curve ends here.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import mini.owg.OwgEntity2D;
import mini.owg.OwgMinigame;
import mini.track.PointInfo;
import mini.track.Solid;
import mini.track.Track;
import mini.track.Truck;
import mini.track.graphics.RoadAndWallTex;
import mini.track.util.TrackDisplacementCalculator;
import mini.track.util.TrackImmediate;

import owg.util.Calc;
import owg.util.data.FloatList;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkOwner;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.V2D;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.models.HPRF;

public class TrackSegment extends OwgEntity2D
	implements Placeable2D, Scaleable2D, Rotateable2D, Startable2D, LinkOwner, Solid, PropertyModifier<Object>
{
	/**
	 * Road surface kinds; img picks the texture row passed to RoadAndWallTex.y, and a non-null
	 * transitionType switches the road to that type after transitionIndex sample points, so
	 * FINISH_LINE covers only the first step of a segment and then continues as NORMAL.
	 */
	public enum RoadType
	{
		NORMAL(0),
		FINISH_LINE(1, 1, NORMAL),
		;

		public final int img;
		public final int transitionIndex;
		public final RoadType transitionType;

		RoadType(final int img)
		{
			this(img, 0, null);
		}


		RoadType(final int img, final int transitionIndex, final RoadType transitionType)
		{
			this.img = img;
			this.transitionIndex = transitionIndex;
			this.transitionType = transitionType;
		}
	}

	
	
	/**
	 * Wall kinds; img is the texture row (NONE's -1 makes apply skip walls), height is the top
	 * vertex height, and the two flags choose which road edges get a wall.
	 */
	public enum WallType
	{
		NONE(-1, 0, false, false),
		NORMAL(2, 2, true, true),
		NORMAL_LEFT(2, 2, true, false),
		NORMAL_RIGHT(2, 2, false, true),
		TREES(3, 32, true, true),
		TREES_LEFT(3, 32, true, false),
		TREES_RIGHT(3, 32, false, true),
		;

		public final int img, height;
		public final boolean leftWall, rightWall;


		WallType(final int img, final int height, final boolean leftWall, final boolean rightWall)
		{
			this.height = height;
			this.img = img;
			this.leftWall = leftWall;
			this.rightWall = rightWall;
		}


		/**
		 * A negative side reads leftWall; zero or positive reads rightWall.
		 */
		public boolean isSolid(final byte side)
		{
			return side < 0 ? leftWall : rightWall;
		}
	}




	/**
	 * Starts true so the first getPoints call samples the curve; only getPoints clears it.
	 */
	protected boolean dirty = true;
	/**
	 * Set by start; once true, render no longer draws the editor gizmo.
	 */
	private boolean started = false;
	/**
	 * Cached samples, four floats per point; null until getPoints first runs.
	 */
	private float[] points;
	/**
	 * Axes from makeCoords: (xx, xy) runs across the road and (yx, yy) along the handle, both unit
	 * length; the previous segment's genBezierPoints reads this segment's yx and yy directly.
	 */
	double xx, xy, yx, yy;

	/**
	 * Box from the last sampling, grown by xScale and yScale; left unchanged when there is no next
	 * segment.
	 */
	public double minX, minY, maxX, maxY;

	@Input(1)
	public final SingleLink<TrackSegment, TrackSegment> previous = new SingleLink<>(this, TrackSegment.class, LinkConstraints.noOwnerReferences);

	@Output(1)
	public final SingleLink<TrackSegment, TrackSegment> next = new SingleLink<>(this, TrackSegment.class, LinkConstraints.noOwnerReferences);

	public final SingleLink<TrackSegment, Intersection> intersection = new SingleLink<>(this, Intersection.class);

	public final Property<RoadType> roadType = new Property<>(this, RoadType.NORMAL);
	public final Property<WallType> wallType = new Property<>(this, WallType.NORMAL);


	public TrackSegment(final V2D pos)
	{
		super(pos, 10);
		// The default 16 gives a road 32 units wide (edges at plus and minus xScale along the
		// normal) and handles 16 units long.
		xScale = 16;
		yScale = 16;
		OwgMinigame.instance().registerIndividual(this);
		makeCoords();
	}


	@Override
	public void destroy()
	{
		super.destroy();
		OwgMinigame.instance().unregisterIndividual(this);
	}


	@Override
	public void revive()
	{
		// Dirties this and the previous segment before rejoining the registry, since both curves
		// touching this position must be resampled.
		makeDirty();
		OwgMinigame.instance().registerIndividual(this);
		super.revive();
	}


	@Override
	public Object parameterModification(final PropertyImmutable<?> param, final Object oldValue, final Object newValue)
	{
		// Only this segment is dirtied, since a type change moves no curve; resampling still flags
		// the road renderer to rebuild. Returning newValue accepts the value unchanged.
		if(param == wallType) setDirty();
		if(param == roadType) setDirty();
		return newValue;
	}


	private void makeCoords()
	{
		// For angle 0 this gives xx=1, xy=0, yx=0, yy=-1, so the handle points along negative y.
		xx = Math.cos(angle);
		xy = -Math.sin(angle);
		yx = xy;
		yy = -xx;
	}


	protected void setDirty()
	{
		dirty = true;
	}


	private void makeDirty()
	{
		setDirty();
		// The previous segment's curve ends at this position with this handle and half-width, so
		// it has to be resampled too.
		if(!previous.isEmpty()) previous.get().getOwner().setDirty();
	}


	@Override
	public float getAngle()
	{
		return (float)angle;
	}


	@Override
	public void setAngle(final float newAngle, final boolean tentative)
	{
		// Angle and axes update even for tentative edits so a drag shows at once; resampling waits
		// for the final, non-tentative call.
		angle = newAngle;
		makeCoords();
		if(!tentative) makeDirty();
	}


	@Override
	public void setLocation(final double x, final double y, final boolean tentative)
	{
		pos.set(x, y);
		if(!tentative) makeDirty();
	}


	@Override
	public void setScale(final float newXScale, final float newYScale, final boolean tentative)
	{
		xScale = newXScale;
		yScale = newYScale;
		if(!tentative) makeDirty();
	}


	@Override
	public float getXScale()
	{
		return xScale;
	}


	@Override
	public float getYScale()
	{
		return yScale;
	}
	
	
	public void apply(final HPRF model)
	{
		final float[] points = getPoints();

		// The road is drawn as consecutive runs, one per type along the transition chain; each run
		// restarts the strip at its first point.
		RoadType currentType = roadType.get();
		int start = 0;

		while(start < points.length && currentType != null)
		{
			final int end;
			// Example with FINISH_LINE and 6 points (24 floats): end = min(4, 20) = 4, so points 0
			// and 1 use the finish texture; NORMAL then runs from offset 4 to 20, so point 1 is
			// emitted again to open the new strip.
			if(currentType.transitionType != null)
				end = Math.min(start + currentType.transitionIndex * 4, points.length - 4);
			else
				end = points.length - 4;

			for(int i = start; i <= end; i += 4)
				drawRoad(model, currentType, points, i, i == start);

			currentType = currentType.transitionType;
			start = end;
		}

		final WallType wallType = this.wallType.get();
		// A null type or NONE leaves the road without walls.
		if(wallType == null || wallType.img < 0) return;

		// The rightWall flag draws along point minus normal (side -1), leftWall along point plus
		// normal (side 1).
		if(wallType.rightWall)
			for(int i = 0; i < points.length; i += 4) drawWall(model, wallType, points, i, -1, wallType.height, i == 0);
		if(wallType.leftWall)
			for(int i = 0; i < points.length; i += 4) drawWall(model, wallType, points, i, 1, wallType.height, i == 0);
	}


	/**
	 * Forces sampling now so points and bounds are current for code that reads them directly.
	 */
	public void validate()
	{
		getPoints();
	}




	@Override
	public void render()
	{
		// Editor gizmo only; nothing is drawn once the level has started.
		if(started) return;
		final ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();

		im.glBegin(false, GL3.GL_LINES, 3, false, 0, 0);

		// Across-road axis scaled to the half-width, so the first line spans the road from edge to
		// edge.
		final double xx = this.xx * xScale;
		final double xy = this.xy * xScale;

		TrackImmediate.displacedVertex(im, pos.x() - xx, pos.y() - xy);
		TrackImmediate.displacedVertex(im, pos.x() + xx, pos.y() + xy);

		// Ticks of length 2*Rx along the handle direction at each road edge.
		final int Rx = 3;
		TrackImmediate.displacedVertex(im, pos.x() - xx - yx * Rx, pos.y() - xy - yy * Rx);
		TrackImmediate.displacedVertex(im, pos.x() - xx + yx * Rx, pos.y() - xy + yy * Rx);

		TrackImmediate.displacedVertex(im, pos.x() + xx - yx * Rx, pos.y() + xy - yy * Rx);
		TrackImmediate.displacedVertex(im, pos.x() + xx + yx * Rx, pos.y() + xy + yy * Rx);

		final int Ry = 3;
		// The handle line stops Ry short of each handle end so it meets the hexagon there; with
		// yScale 16 it spans ±13 and the radius-3 hexagons are centred at ±16.
		final double RyA = yScale - Ry;
		TrackImmediate.displacedVertex(im, pos.x() - yx * RyA, pos.y() - yy * RyA);
		TrackImmediate.displacedVertex(im, pos.x() + yx * RyA, pos.y() + yy * RyA);

		im.glEnd();

		// d = -1 and 1 give the two handle ends; each hexagon is drawn around the origin after a
		// translate, and the push/pop restores the modelview matrix.
		for(byte d = -1; d <= 1; d += 2)
		{
			final int N = 6;
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translated(pos.x() + d * yx * yScale, pos.y() + d * yy * yScale, 0);
			im.glBegin(false, GL3.GL_LINE_LOOP, 3, false, 0, 0);

			for(int i = 0; i < N; i++)
			{
				final double theta = i * Math.PI * 2 / N;
				im.glVertex3d(Math.cos(theta) * Ry, -Math.sin(theta) * Ry, 0);
			}

			im.glEnd();
			BogusCore.egl.modelviewMatrix().pop();
		}
	}


	private void drawRoad(final HPRF model, final RoadType currentType, final float[] points, final int i, final boolean firstInSegment)
	{
		// The along-road texture coordinate is the point index, so the texture repeats once per
		// sample step.
		final float s = i / 4f;
		// Left edge at point minus normal, right edge at point plus normal, each with its own
		// RoadAndWallTex.y value for this row.
		model.addVertex(TrackDisplacementCalculator.displacedVertex(points[i] - points[i + 2], points[i + 1] - points[i + 3], 0, s, RoadAndWallTex.y(currentType.img, 0)));
		model.addVertex(TrackDisplacementCalculator.displacedVertex(points[i] + points[i + 2], points[i + 1] + points[i + 3], 0, s, RoadAndWallTex.y(currentType.img, 1)));
		// The first pair of a run only opens the strip; each later pair forms a quad with the pair
		// before it.
		if(!firstInSegment) model.quad(false);
	}


	private void drawWall(final HPRF model, final WallType wallType, final float[] points, final int i, final int side, final int h,
			final boolean firstInSegment)
	{
		// Top vertex at height h and bottom at ground level, both on the chosen road edge.
		model.addVertex(TrackDisplacementCalculator.displacedVertex(points[i] + side * points[i + 2], points[i + 1] + side * points[i + 3], h, i / 4f, RoadAndWallTex.y(wallType.img, 0)));
		model.addVertex(TrackDisplacementCalculator.displacedVertex(points[i] + side * points[i + 2], points[i + 1] + side * points[i + 3], 0, i / 4f, RoadAndWallTex.y(wallType.img, 1)));

		if(!firstInSegment) model.quad(false);
	}


	public float[] getPoints()
	{
		if(dirty)
		{
			// Resamples, flags the shared road renderer, then clears dirty; until the next edit,
			// repeated calls return the same cached array.
			points = genBezierPoints();
			Track.track().roadRenderer.makeDirty();
			dirty = false;
		}
		return points;
	}


	/** Samples the curve to the next segment; each point is stored as x, y and the scaled normal x, y. */
	private float[] genBezierPoints()
	{
		// No next segment means no curve: the empty array makes apply draw nothing and
		// getPointInfo never stop here.
		if(next.isEmpty()) return new float[0];
		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;

		final TrackSegment next = this.next.get().getOwner();

		final FloatList list = new FloatList(16);

		// The curve leaves this segment along its handle scaled by yScale and enters next along
		// next's handle scaled by next.yScale.
		final double currentHandleLen = yScale;
		final V2D from = pos;
		final V2D to = next.pos;
		final double lineLen = from.distance(to);
		final double nextHandleLen = next.yScale;

		final double approxLength;

		// Length estimate: the straight distance plus each handle length minus how far that handle
		// already projects onto the line (capped at the distance), so handles pointing away add
		// length. Coincident ends use the average handle length and avoid dividing by zero.
		if(from.x() == to.x() && from.y() == to.y()) approxLength = (currentHandleLen + nextHandleLen) / 2;
		else
			approxLength = lineLen + currentHandleLen -
					Math.min(lineLen, currentHandleLen * yx * (to.x() - from.x()) / lineLen + currentHandleLen * yy * (to.y() - from.y()) / lineLen) +
					nextHandleLen -
					Math.min(lineLen, nextHandleLen * next.yx * (to.x() - from.x()) / lineLen + nextHandleLen * next.yy * (to.y() - from.y()) / lineLen);


		// About one sample step per 20 units, at least one; approxLength 100 gives precision 5 and
		// 6 points at t = 0, 0.2, ..., 1. Both ends are included, so the last point equals next's
		// first point.
		final int precision = Math.max(1, (int)(approxLength / 20));
		final int nPoints = 1 + precision;

		final double d0x = currentHandleLen * yx;
		final double d0y = currentHandleLen * yy;

		final double d1x = nextHandleLen * next.yx;
		final double d1y = nextHandleLen * next.yy;

		final double h0x = from.x() + d0x;
		final double h0y = from.y() + d0y;

		final double h1x = to.x() - d1x;
		final double h1y = to.y() - d1y;

		// Power-basis coefficients of the Bezier through from, h0, h1, to: x(t) = A t³ + B t² + C
		// t + D, and E to H likewise for y.
		final double A = to.x() - 3 * h1x + 3 * h0x - from.x();
		final double B = 3 * h1x - 6 * h0x + 3 * from.x();
		final double C = 3 * h0x - 3 * from.x();
		final double D = from.x();

		final double E = to.y() - 3 * h1y + 3 * h0y - from.y();
		final double F = 3 * h1y - 6 * h0y + 3 * from.y();
		final double G = 3 * h0y - 3 * from.y();
		final double H = from.y();

		for(int i = 0; i < nPoints; i++)
		{
			final double t = (double)i / precision;

			final double nX = A * t * t * t + B * t * t + C * t + D;
			final double nY = E * t * t * t + F * t * t + G * t + H;

			// Bezier derivative; d0 = h0 - from and d1 = to - h1 are its end terms.
			final double dX = 3 * Math.pow(1 - t, 2) * d0x + 6 * (1 - t) * t * (h1x - h0x) + 3 * t * t * d1x;
			final double dY = 3 * Math.pow(1 - t, 2) * d0y + 6 * (1 - t) * t * (h1y - h0y) + 3 * t * t * d1y;
			// Clamped so a zero-length tangent cannot cause a division by zero.
			final double dL = Math.max(0.0001, Calc.dist(dX, dY));

			maxX = Math.max(maxX, nX);
			maxY = Math.max(maxY, nY);
			minX = Math.min(minX, nX);
			minY = Math.min(minY, nY);

			// Cosine ease from 0 at t=0 through 0.5 at t=0.5 to 1 at t=1, so the half-width blends
			// smoothly from this xScale to next's.
			final float ct = (1 - Calc.fastCos((float)Math.PI * (float)t)) / 2;
			final double dR = xScale * (1 - ct) + next.xScale * ct;

			list.add((float)nX);
			list.add((float)nY);
			// Tangent turned a quarter and scaled to length dR: the offset from the centre to
			// either edge.
			list.add((float)(dR * dY / dL));
			list.add((float)(-(dR * dX / dL)));
		}

		// Grows the box by this segment's scales to cover road edges and handles.
		minX -= xScale;
		maxX += xScale;
		minY -= yScale;
		maxY += yScale;

		return list.toArray();
	}


	@Override
	public void start()
	{
		started = true;
	}


	@Override
	public void linkChanged(final Link<?, ?> theLink, final byte evt)
	{
		// Any change to a link can change the curve, so samples are rebuilt on the next getPoints.
		setDirty();
	}


	@Override
	public double getMinX()
	{
		return minX;
	}


	@Override
	public double getMaxX()
	{
		return maxX;
	}


	@Override
	public double getMinY()
	{
		return minY;
	}


	@Override
	public double getMaxY()
	{
		return maxY;
	}


	public PointInfo getPointInfo(int offsetInVerts)
	{
		// Turns a point index into a float offset. Example: with 24 floats here, index 7 becomes
		// 28, past the end, so the walk continues at offset 4 (point 1) of next. Each joint point
		// is stored in both segments and so counted twice.
		offsetInVerts *= 4;
		TrackSegment context = this;

		// Reads points directly, not through getPoints, so every segment visited must already be
		// sampled; null comes back when the chain ends in either direction.
		while(true)
			if(offsetInVerts < 0)
			{
				if(context.previous.get() == null) return null;
				context = context.previous.get().getOwner();
				offsetInVerts += context.points.length;
			}
			else if(offsetInVerts >= context.points.length)
			{
				if(context.next.get() == null) return null;
				offsetInVerts -= context.points.length;
				context = context.next.get().getOwner();
			}
			else return new PointInfo(context, offsetInVerts);
	}


	@Override
	public void testCollisions(final Truck subject)
	{
		// A segment without samples has nothing to collide with.
		if(points == null || points.length == 0) return;

		{
			// The search starts at this segment's first point; nothing is tested when
			// getClosestPoint finds no point for the truck's position and radius.
			final PointInfo closest = new PointInfo(this, 0).getClosestPoint(subject.pos, subject.radius);
			if(closest != null) closest.testCollisions(subject, 2);
		}
	}
}
