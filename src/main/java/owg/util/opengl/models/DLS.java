package owg.util.opengl.models;

/**
 * An HPRS compiled once for drawing, as a display list would be; core profiles have no display
 * lists, so its buffers are uploaded at end() and rebuilt only when the data changes.
 */
public class DLS extends HPRS
{
	/**
	 * Copies model through the HPR copy constructor, with initialFaceMode as the first sequence.
	 */
	public DLS(DLS model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}
}
