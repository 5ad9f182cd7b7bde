package owg.util.collision;

/**
 * Position, scale and rotation of an object, used in bitmap collisions.
 * The rotation matrix is cached for the current angle.
 */
public class ObjectTransform{
	public double x,y,angle;
	// The scale along x and y. 1 means no scaling.
	public float xScale,yScale;
	/**
	 * The angle that {@link #m} was computed for, NaN if none. m=Matrix as [a,b;c,d]
	 */
	private double cachedAngle=Double.NaN;
	private double[] m=new double[4];
	public ObjectTransform(float x,float y,float xScale,float yScale,float angle){
		this.x=x;this.y=y;this.xScale=xScale;this.yScale=yScale;this.angle=angle;
	}
	public ObjectTransform(ObjectTransform other){
		this.x=other.x;this.y=other.y;
		this.xScale=other.xScale;this.yScale=other.yScale;
		this.angle=other.angle;
		// Copies the matrix only if it matches the angle; otherwise it is computed on first use.
		if(other.angle==other.cachedAngle){
			// Reuse the other transform's cached matrix.
			System.arraycopy(other.m, 0, m, 0, 4);
			this.cachedAngle=this.angle;
		}
	}
	/**
	 * Recompute the matrix if the angle has changed.
	 */
	public void validateAngle(){
		if(this.cachedAngle!=this.angle){
			// We have to update it
			m[0]= Math.cos(angle);
			m[1]=-Math.sin(angle);
			m[2]=-m[1];
			m[3]= m[0];
			cachedAngle=this.angle;
		}
	}
	/**
	 * @return the rotation matrix {@link #m} for the current angle.
	 */
	public double[] m() {
		this.validateAngle();
		return this.m;
	}
	@Override
	public int hashCode(){
		final int prime=31;
		int result=1;
		long temp;
		temp=Double.doubleToLongBits(this.angle);
		result=prime*result+(int)(temp^(temp>>>32));
		temp=Double.doubleToLongBits(this.x);
		result=prime*result+(int)(temp^(temp>>>32));
		result=prime*result+Float.floatToIntBits(this.xScale);
		temp=Double.doubleToLongBits(this.y);
		result=prime*result+(int)(temp^(temp>>>32));
		result=prime*result+Float.floatToIntBits(this.yScale);
		return result;
	}
	@Override
	public boolean equals(Object obj){
		if(this==obj)return true;
		if(obj==null)return false;
		if(this.getClass()!=obj.getClass())return false;
		ObjectTransform other=(ObjectTransform)obj;
		if(this.x!=other.x)return false;
		if(this.y!=other.y)return false;
		if(this.angle!=other.angle)return false;
		if(this.xScale!=other.xScale)return false;
		if(this.yScale!=other.yScale)return false;
		return true;
	}
}
