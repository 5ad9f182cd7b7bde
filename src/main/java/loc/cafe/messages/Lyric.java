/*
 * Shows a sung line for a fixed number of updates without any player input, keeping the patron's
 * vocalizing flag set meanwhile. The static lyric call builds it inside a task, which update
 * completes when the countdown ends.
 */
package loc.cafe.messages;

import bogus.core.BogusCore;

import java.awt.Point;

import loc.cafe.Cafe;
import loc.cafe.placeable.Patron;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.VoidEventTask;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

public class Lyric extends Message {
    private final float scale = 827 / 1024f;

    private final String lyric;
    private final Patron patron;

    private int framesToGo;
 
    private final VoidEventTask task;
    private Lyric(InstanceList list, VoidEventTask task, Patron patron, String lyric, int framesToGo) {
        super(list, new V2D(21, 9));

        this.task = task;
        this.patron = patron;
        this.lyric = lyric;
        this.framesToGo = framesToGo;
        patron.vocalizing = true;
    }
    
    public static void lyric(final InstanceList list, EventScriptManager man,
    		final Patron patron, final String lyric, final float seconds) {
    	new VoidEventTask(man) {
			@Override
			protected void run() {
				// Seconds become an update count at 30 per second, truncated, so 2.5 becomes 75.
				// Zero or less ends the lyric on the first update.
				new Lyric(list, this, patron, lyric, (int)(seconds * 30));
			}
    	}.await();
    }

    @Override
    protected void update(Point mouse, boolean framePressed, boolean frameReleased) {
        // The mouse arguments are ignored, and only the countdown ends the lyric.
        if( --framesToGo <= 0 ) {
            patron.vocalizing = false;
            task.complete();
            destroy();
        }
    }

    @Override
    public void render() {
    	BogusCore.egl.enableTexture2D(TextureLib.tex("messageLyric"), 0);
        BogusCore.egl.nwSquare.render(pos.clone().add(0, -10), 827, 206.75, 1);
        
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        mv.translated(432, 106, 0);
        mv.scalef(2, 2, 1);
        GLFont fontRenderer = Cafe.instance(Cafe.class).conversationFontRenderer;
        // The shared conversation font is switched to white for the lyric and back to black
        // afterwards, because Dialog renders with it without setting a color.
        fontRenderer.setColor(ColorF.WHITE);
        fontRenderer.render(BogusCore.egl, lyric, 0f, 0f, Compass.CENTER);
        fontRenderer.setColor(ColorF.BLACK);
        mv.pop();
    }
}
