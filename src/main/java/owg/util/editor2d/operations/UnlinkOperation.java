/*
 * Undoes a LinkOperation by unlinking the two connectors it joined and relinking whatever each
 * connector held before the link, as recorded by the companion. If a step throws, it puts the
 * source connector back to the value read just before relinking and reports the failure.
 */
package owg.util.editor2d.operations;

import owg.util.data.KryoInstance;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.linking.Link;

public class UnlinkOperation extends Operation {
	
	private LinkOperation companion;
	
	@KryoInstance.K
	private UnlinkOperation() {}
	public UnlinkOperation(LinkOperation companion) {
		this.companion=companion;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		// A null source connector means the companion never ran to completion, so there is nothing
		// to unlink.
		if (companion.srcConnector == null) {
			throw new OperationFailedException(this +" could not be applied because the linker has not been sucessfully executed!");
		}
		Link srcConnectorRestoreValue = null;
		boolean srcConnectorCompleted = false;
		try {
			// A missing connection only produces a warning with a stack trace; restoring the
			// earlier links still proceeds.
			if(!companion.srcConnector.contains(companion.dstConnector))
				new Throwable("Warning: "+companion.srcConnector+" is not connected to "+companion.dstConnector).printStackTrace();
			else
				companion.srcConnector.unlink(companion.dstConnector);
			if (companion.srcConnectorRestoreValue!=null) {
				srcConnectorRestoreValue = companion.srcConnector.get();
				companion.srcConnector.link(companion.srcConnectorRestoreValue);
			}
			srcConnectorCompleted = true;
			if (companion.dstConnectorRestoreValue!=null) {
				companion.dstConnector.link(companion.dstConnectorRestoreValue);
			}
		} catch (Exception e) {
			//if not all of the following actions have been carried out, revert what has been done to make appear this operation never happened
			if(srcConnectorCompleted) {
				if (srcConnectorRestoreValue==null)
					companion.srcConnector.unlink(companion.dstConnector);
				else
					companion.srcConnector.link(srcConnectorRestoreValue);
			}
			throw new OperationFailedException("Unlinking failed!", e);
		}
	}

}
