package owg.util.euclidian;

/** Common properties of all vectors of double components. */
public interface VXD{
	
	/**
	 * Vector with double components; z() is for vectors with fewer than three dimensions.
	 */
	public double x();
	public double y();
	public double z();
	public double[] array();

	public float[] toFloat();

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toFloat(). */
	public void toFloat(float[] vertices, int i);

	public double[] toDouble();

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toDouble(). */
	public void toDouble(double[] vertices, int i);
}
