/*
 * Switches a JFrame between fullscreen and windowed, either through the extended state or by
 * setting bounds to the screen size; the mode is fixed at construction.
 */
package fenlanix;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;

public final class JFrameFullscreener {
    public final boolean useSetExtendedState;

    public JFrameFullscreener(boolean useSetExtendedState) {
        this.useSetExtendedState = useSetExtendedState;
    }

    public void setFullscreen(JFrame frame) {
        if (useSetExtendedState)
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        else {
            final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            frame.setBounds(new Rectangle(0, 0, d.width, d.height + 1));
        }
    }

    public void setWindowed(JFrame frame, Rectangle defaultRectangle) {
        if (useSetExtendedState)
            frame.setExtendedState(JFrame.NORMAL);
        else {
            // In bounds mode, a null or empty rectangle leaves the frame as it is.
            if (defaultRectangle == null || defaultRectangle.isEmpty())
                return;

            frame.setBounds(defaultRectangle);
        }
    }
}
