package owg.util.collision;

/**
 * Traces the left or right side of a convex hull, row by row.
 */
public class LineTrace{
	public static final byte LEFT=1;
	public static final byte RIGHT=-1;
	/**
	 * The raw XY data.
	 */
	protected final ConvexHull data;
	/**
	 * LEFT or RIGHT - if this line is on the left or on the right of the shape.
	 */
	protected final byte traceDir;
	/**
	 * The index on {@link #data} that marks the relevant line.
	 */
	protected int index;
	/**
	 * The end points of the current edge, and the current x.
	 */
	protected int x0,y0,x1,y1,currentX;
	/**
	 * Starts on the hull's top point; the hull must not be empty.
	 */
	public LineTrace(ConvexHull data,byte traceDir){
		this.data=data;
		this.traceDir=traceDir;
		this.index=data.minYIndex;
		this.x1=this.x0=data.xPoints[this.index];
		this.y1=this.y0=data.yPoints[this.index];
	}
	/**
	 * @return the rounded x of the traced side at row y.
	 */
	public int advanceY(int y){
		// Have we to advance more?
		if(data.yPoints[index]<=y&&data.yPoints[index]<data.maxY){
			while(true){
				// LEFT walks the points forward and RIGHT backward, wrapping around the array.
				index=(index+data.yPoints.length+traceDir)%data.yPoints.length;
				if(data.yPoints[index]>y||data.yPoints[index]>=data.maxY){
					break;
				}
				// Passed points become the start of the current edge.
				x0=data.xPoints[index];
				y0=data.yPoints[index];
			}
			// Keeps the edge start from lying above the previous edge's end.
			if(this.y0<this.y1){
				// Start from the previous edge end instead.
				this.y0=this.y1;this.x0=this.x1;
			}
			x1=data.xPoints[index];
			y1=data.yPoints[index];
		}
		// Linear interpolation rounded half up for positive spans; y1 equal to y0 would divide by
		// zero.
		return x0+((y-y0)*(x1-x0)+(y1-y0)/2)/(y1-y0);
	}
}
