package owg.util.collision;

import java.awt.Point;
import java.util.ArrayList;

/**
 * The convex hull of the set bits of a bitmap.
 */
public class ConvexHull{
	// X coordinates of the hull vertices.
	int[] xPoints;
	// Y coordinates of the hull vertices.
	int[] yPoints;
	// The ranges of X and Y occupied, and the index of a topmost vertex.
	int minX,maxX,minYIndex,minY,maxY;
	/**
	 * Builds the hull from pixel-corner points of each row's leftmost and rightmost set bit, drops
	 * concave and collinear points, then merges edge pairs while that adds little area.
	 */
	public ConvexHull(Bitmap b){
		final int w=b.getWidth(),h=b.getHeight();
		int k=0;
		// Find the first row containing a bit.
		findMinY:
		for(minY=0;minY<h;minY++){
			for(int x=0;x<w;x++){
				if(b.getBit(k++)){
					break findMinY;
				}
			}
		}
		// An empty bitmap gives no points, minYIndex -1 and inverted ranges; LineTrace cannot be
		// built from such a hull.
		if(minY==h){
			// Empty map.
			this.xPoints=new int[0];
			this.yPoints=new int[0];
			this.minYIndex=-1;
			this.minX=Integer.MAX_VALUE;
			this.maxX=Integer.MIN_VALUE;
			this.minY=Integer.MAX_VALUE;
			this.maxY=Integer.MIN_VALUE;
			return;
		}
		findMaxY:
		for(maxY=h-1;maxY>minY;maxY--){
			k=w*maxY;
			for(int x=0;x<w;x++,k++){
				if(b.getBit(k)){
					break findMaxY;
				}
			}
		}
		findMinX:
		for(minX=0;minX<w;minX++){
			k=minY*w+minX;
			for(int y=minY;y<=maxY;y++,k+=w){
				if(b.getBit(k)){
					break findMinX;
				}
			}
		}
		findMaxX:
		for(maxX=w-1;maxX>minX;maxX--){
			k=minY*w+maxX;
			for(int y=minY;y<=maxY;y++,k+=w){
				if(b.getBit(k)){
					break findMaxX;
				}
			}
		}
		// The outline points of each row, left side downwards, then right side upwards.
		ArrayList<Point> boundary=new ArrayList<Point>();
		for(int y=minY;y<=maxY;y++){
			k=y*w+minX;
			for(int x=minX;x<=maxX;x++){
				if(b.getBit(k)){
					boundary.add(new Point(x,y));
					boundary.add(new Point(x,y+1));
					break;
				}
				k++;
			}
		}
		for(int y=maxY;y>=minY;y--){
			k=y*w+maxX;
			for(int x=maxX;x>=minX;x--){
				if(b.getBit(k)){
					boundary.add(new Point(x+1,y+1));
					boundary.add(new Point(x+1,y));
					break;
				}
				k--;
			}
		}
		// Needs at least three points for the convexity pass below.
		assert boundary.size()>=3;
		{// Repeat the first point at the end, to ease checks.
			Point first=boundary.get(0);
			boundary.add(first);
			// The last entry is a copy of the first, so the walk ends on the starting point again.
			for(int i=1;i<boundary.size()-1;){
				Point prev=boundary.get(i-1);
				Point cur=boundary.get(i);
				Point next=boundary.get(i+1);
				if(cur.equals(prev)){
					boundary.remove(i);
					continue;
				}
				// Find the cross product of (cur-prev) and (next-cur).
				int pdx=cur.x-prev.x,pdy=cur.y-prev.y;
				int ndx=next.x-cur.x,ndy=next.y-cur.y;
				// A non-negative cross product means a straight or clockwise turn in y-down
				// coordinates, which is not a hull corner here.
				if(pdx*ndy-pdy*ndx>=0){
					// Straight or non-convex corner: remove the point and step back,
					// since the previous point may have to be removed now.
					boundary.remove(i);
					if(i>1){
						i--;
					}
				}else{
					i++;
				}
			}
			assert boundary.get(boundary.size()-1).equals(first);
			boundary.remove(boundary.size()-1);
		}
		// Repeats until no pass can merge any pair.
		while(true){
			boolean change=false;
			for(int i=0;i<boundary.size();){
				// Consider four consecutive points. If the line through p0 and p1 meets the line
				// through p2 and p3 beyond p1, p1 and p2 are replaced by that crossing point.
				Point p0=cget(boundary,i),p1=cget(boundary,i+1),p2=cget(boundary,i+2),p3=cget(boundary,i+3);
				int e0x=p1.x-p0.x, e0y=p1.y-p0.y;
				int e1x=p2.x-p1.x, e1y=p2.y-p1.y;
				int e2x=p3.x-p2.x, e2y=p3.y-p2.y;
				// The parameter for e0, starting at p1.
				double t;
				if(Math.abs(e2x)>Math.abs(e2y)){
					double div=e0y-(double)(e0x*e2y)/e2x;
					if(Math.abs(div)<.0005){
						// Parallel
						++i;
						continue;
					}
					t=(p3.y+(double)((p1.x-p3.x)*e2y)/e2x-p1.y)/div;
				}else{
					double div=e0x-(double)(e0y*e2x)/e2y;
					if(Math.abs(div)<.0005){
						// Parallel
						++i;
						continue;
					}
					t=(p3.x+(double)((p1.y-p3.y)*e2x)/e2y-p1.x)/div;
				}
				if(t<=0){
					// 0 or <0
					++i;
					continue;
				}
				{// Limit the area added by the replacement.
					double pjx=t*e0x,pjy=t*e0y;
					double cost=(pjx*e1y-pjy*e1x);
					// The cross product is twice the triangle area added; merges that add 15
					// pixels or more are refused.
					if(!(cost>-30)){
						++i;
						continue;
					}
				}
				// A point on e0.
				Point crossing=new Point((int)Math.round(p1.x+t*e0x),(int)Math.round(p1.y+t*e0y));
				// Indices wrap, so the higher index is removed first and the lower one stays
				// valid.
				int rem1=(i+1)%boundary.size(),rem2=(i+2)%boundary.size();
				if(rem2>rem1){
					// remove that border point from the list.
					boundary.remove(rem2);
					boundary.remove(rem1);
					// add instead the relevant border point.
					boundary.add(rem1,crossing);
				}else{
					boundary.remove(rem1);
					boundary.remove(rem2);
					boundary.add(rem2,crossing);
				}
				change=true;
				break;
			}
			if(change){
				continue;
			}else{
				break;
			}
		}
		// Copy into the coordinate arrays and find the index of the last point on the top row.
		this.xPoints=new int[boundary.size()];
		this.yPoints=new int[boundary.size()];
		this.minYIndex=-1;
		for(int i=0;i<boundary.size();i++){
			this.xPoints[i]=boundary.get(i).x;
			this.yPoints[i]=boundary.get(i).y;
			// With <= the last top-row point wins, which is where tracing starts.
			if(yPoints[i]<=minY){
				this.minYIndex=i;
			}
		}
		assert this.minYIndex!=-1;
	}
	/**
	 * Maps each point into world space: offset by the sprite origin, scaled per axis, rotated by
	 * the matrix, then moved to the transform position. Ranges are recomputed from the result.
	 */
	public ConvexHull(ConvexHull src,ObjectTransform tf,Point spriteOrigin){
		int len=src.xPoints.length;
		this.xPoints=new int[len];
		this.yPoints=new int[len];
		this.minX=Integer.MAX_VALUE;
		this.maxX=Integer.MIN_VALUE;
		this.minYIndex=-1;
		this.minY=Integer.MAX_VALUE;
		this.maxY=Integer.MIN_VALUE;
		double[] m=tf.m();
		for(int i=0;i<len;i++){
			this.xPoints[i]=(int)Math.round(tf.x+(src.xPoints[i]-spriteOrigin.x)*(m[0]*tf.xScale)+(src.yPoints[i]-spriteOrigin.y)*(m[2]*tf.yScale));
			this.yPoints[i]=(int)Math.round(tf.y+(src.yPoints[i]-spriteOrigin.y)*(m[3]*tf.yScale)+(src.xPoints[i]-spriteOrigin.x)*(m[1]*tf.xScale));
			if(this.yPoints[i]<=minY){
				minY=this.yPoints[i];
				this.minYIndex=i;
			}
			if(this.yPoints[i]>=maxY){
				this.maxY=this.yPoints[i];
			}
			if(this.xPoints[i]<=minX){
				this.minX=this.xPoints[i];
			}
			if(this.xPoints[i]>=maxX){
				this.maxX=this.xPoints[i];
			}
		}
	}
	private <T> T cget(ArrayList<T> list,int i) {
		return list.get(i%list.size());
	}
	public static boolean transformAndTest(Bitmap ba,ConvexHull ha,ObjectTransform ta,Point oa,Bitmap bb,ConvexHull hb,ObjectTransform tb,Point ob){
		return testTransformed(ba,new ConvexHull(ha,ta,oa),ta,oa,
			  bb,new ConvexHull(hb,tb,ob),tb,ob);
	}
	/**
	 * Both hulls must already be in world space. Rows are scanned top to bottom; once an overlap
	 * has been found, the first row without overlap ends the test, since convex shapes cannot
	 * overlap again below it.
	 */
	public static boolean testTransformed(Bitmap ba,ConvexHull a,ObjectTransform ta,Point oa,Bitmap bb,ConvexHull b,ObjectTransform tb,Point ob){
		if(a.minY>b.maxY||a.maxY<b.minY||a.minX>b.maxX||a.maxX<b.minX){
			return false;
		}
		// The ranges where the bounds *both* exist.
		int minY=Math.max(a.minY,b.minY),maxY=Math.min(a.maxY,b.maxY);
		// The relevant traces of the objects.
		LineTrace tal=new LineTrace(a,LineTrace.LEFT),tar=new LineTrace(a,LineTrace.RIGHT);
		LineTrace tbl=new LineTrace(b,LineTrace.LEFT),tbr=new LineTrace(b,LineTrace.RIGHT);
		boolean hasRows=false;
		for(int y=minY;y<=maxY;y++){
			int xal=tal.advanceY(y),xar=tar.advanceY(y);
			int xbl=tbl.advanceY(y),xbr=tbr.advanceY(y);
			// Find the ranges *both* exist.
			int minX=Math.max(xal,xbl),maxX=Math.min(xar, xbr);
			if(maxX<minX){
				if(hasRows){
					return false;
				}else{
					continue;
				}
			}
			// There is theoretically a collision.
			hasRows=true;
			// Check each point of the overlapping range against both bitmaps.
			for(int x=minX;x<=maxX;x++){
				// First convert the point from global coordinates into image coordinates
				// of the object.

				// ... but before that, subtract the position.
				double[] am=ta.m();
				double dxa=x-ta.x;
				double dya=y-ta.y;
				double dha=dxa*am[0]+dya*am[1];
				double dva=dxa*am[2]+dya*am[3];
				int imgXA=(int)Math.round(dha/ta.xScale+oa.x);
				int imgYA=(int)Math.round(dva/ta.yScale+oa.y);
				if(ba.getBit(imgXA,imgYA)){
					// Now convert.
					double[] bm=tb.m();
					double dxb=x-tb.x;
					double dyb=y-tb.y;
					double dhb=dxb*bm[0]+dyb*bm[1];
					double dvb=dxb*bm[2]+dyb*bm[3];
					int imgXB=(int)Math.round(dhb/tb.xScale+ob.x);
					int imgYB=(int)Math.round(dvb/tb.yScale+ob.y);
					if(bb.getBit(imgXB, imgYB)){
						return true;
					}else{
						continue;
					}
				}
			}
		}
		return false;
	}
}
