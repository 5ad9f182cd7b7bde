/*
 * Models one scrolling ticker item. It starts at x 884, moves 4 left on each advance and reports
 * START_NEXT once its full width (text plus 60) is on screen, then REMOVE once it has passed the
 * left edge. For example, a text width of 100 gives a width of 160, so START_NEXT comes on step 46
 * at x 700.
 */
package mini.loan;

import bogus.core.BogusCore;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.TTFFontRenderer;

public class News {
	
	private final Messageable messageable;
	private final String text;
	private final float width;
	public News(Messageable messageable, String text, TTFFontRenderer ttf) {
		this.messageable = messageable;
		this.text = text;
		width = ttf.getStringWidth(text) + 60;
	}
	public float at = 864 + 20;
			
	private boolean startedNext = false;
	public NewsAt advance() {
		at -= 4;
		if(!startedNext && at < 864 - width) { startedNext = true; return NewsAt.START_NEXT; }
		if(startedNext && at < -width) return NewsAt.REMOVE;
		return NewsAt.DO_NOTHING;
	}
	
	public void render(MatrixStack mv, TTFFontRenderer ttf) {
		mv.translated(at, 0, 0);
		mv.push();
		messageable.messageRender(mv);
		mv.pop();
		ttf.render(BogusCore.egl, text, 32, 0, Compass.WEST);
	}

}
