package mini.owg;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;

/**
 * Entity subclass that only adds the Ephemeral marker; behaviour is inherited unchanged from
 * OwgEntity2D.
 */
public class EphemeralOwgEntity2D extends OwgEntity2D implements Ephemeral {

	public EphemeralOwgEntity2D(V2D pos, int depth) {
		super(pos, depth);
	}

	public EphemeralOwgEntity2D(V2D pos, int depth, int nAlarms) {
		super(pos, depth, nAlarms);
	}

}
