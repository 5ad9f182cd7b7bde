package owg.util.opengl.models;

/**
 * An HPRF compiled once for drawing, as a display list would be; core profiles have no display
 * lists, so its buffers are uploaded at end() and rebuilt only when the data changes.
 */
public class DLF extends HPRF
{
	/**
	 * Copies model through the HPR copy constructor, with initialFaceMode as the first sequence.
	 */
	public DLF(DLF model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}
}
