package owg.util.euclidian;

/** Common properties of all vectors of float components. */
public interface VXF{
	/**
	 * Vector with float components; z() is for vectors with fewer than three dimensions, which V2F
	 * returns as 0.
	 */
	public float x();
	public float y();
	public float z();
	public float[] array();

	public float[] toFloat();

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toFloat(). */
	public void toFloat(float[] vertices, int i);

	public double[] toDouble();

	/** To assemble arrays of vertices in a simple way, you can add the vertex data to the array before calling toDouble(). */
	public void toDouble(double[] vertices, int i);
}
