/*
 * Minimizes the game's main window when run, for example from a linked hotspot.
 */
package mini.oton;

import bogus.main.BogusMkII;

import javax.swing.JFrame;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;

public class PCMode extends TriggeredEvent {

	public PCMode(InstanceList list, V2D pos) {
		super(list, pos);
	}

	@Override
	public void run() {
		BogusMkII.frame.setExtendedState(JFrame.ICONIFIED);
	}

}
