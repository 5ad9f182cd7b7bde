package owg.util.opengl.models;

/**
 * An HPRS whose data lives on the client side and is streamed to GL on every render, as a vertex
 * array would be; core profiles have no client arrays.
 */
public class VAS extends HPRS
{
	public VAS(VAS model, int initialFaceMode, String name)
	{
		super(model, initialFaceMode, name);
	}

	/**
	 * Returning true makes the data go to GL again on every render.
	 */
	@Override
	protected boolean streamed()
	{
		return true;
	}
}
