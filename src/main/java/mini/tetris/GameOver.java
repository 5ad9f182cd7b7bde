/*
 * Runs the end-of-game screen. A black cover fills the view cell by cell, the score then fades in,
 * and when more than one sample was recorded, a chart of score against destroyed count is drawn
 * progressively. The constructor turns scoreVsDestroyed into four line models that share x
 * positions. step advances the cover, the fades and the chart's render limit, slows the skin's
 * music to a stop over 120 steps, and ends the game on Enter or Space.
 */
package mini.tetris;

import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.util.ArrayList;

import mini.owg.OwgEntity2D;

import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class GameOver extends OwgEntity2D {
	/**
	 * Cells covered per step, so a 27-cell row takes about five steps.
	 */
	static final double P = 5.5;
	double x = 0; int y = 0;
	
	private long score;
	ArrayList<Pair<Long,Integer>> scoreVsDestroyed;
	float aa = 0;
	/**
	 * The grid is 27 by 16 cells, because 486/32 rounds up, and the constructor offsets y by (486
	 * - 512)/2 = -13 to centre the overhang.
	 */
	static final int w = (int)Math.ceil(864./32),  h = (int)Math.ceil(486./32);
	
	HPRF baseLine, graph, axis1, axis2;
	float renderLimit = 0;
	
	private float deadTimer = 0;
	
	private TetrisGame g;
	
	public GameOver(TetrisGame g, long score, ArrayList<Pair<Long,Integer>> scoreVsDestroyed) {
		super(new V2D((864-w*32)/2., (486-h*32)/2.), -10016);
		this.g = g;
		this.color = ColorF.BLACK;
		this.score = score;
		this.scoreVsDestroyed = scoreVsDestroyed;
		if (scoreVsDestroyed.size() > 1) {
			baseLine = BogusCore.egl.genModel("GameOver_BASELINE", false, false, 3, 2, false, 0, 0, 0);
			graph = BogusCore.egl.genModel("GameOver_GRAPH", false, false, 3, 2, false, 0, 0, 0);
			axis1 = BogusCore.egl.genModel("GameOver_AXIS1", false, false, 3, 2, false, 0, 0, 0);
			axis2 = BogusCore.egl.genModel("GameOver_AXIS2", false, false, 3, 2, false, 0, 0, 0);
			float x, gy, by; int totalDestroyed; long totalScore; Pair<Long,Integer> p;
			int width = 448, height = 448, baseX = 432 - width/2, botY = 8 + height;
			totalDestroyed = scoreVsDestroyed.get(scoreVsDestroyed.size()-1).b;
			totalScore = scoreVsDestroyed.get(scoreVsDestroyed.size()-1).a;
			for (int i=0; i<scoreVsDestroyed.size(); i++) {
				p = scoreVsDestroyed.get(i);
				// Both coordinates are scaled to the last sample, so the final point lands at the
				// top right of the 448-unit box, whose left edge is 432 - 224 = 208.
				x = baseX + p.b*width/totalDestroyed;
				gy = botY - p.a*height/totalScore;
				by = botY - (long)p.b*height/totalScore;
				baseLine.addVertex(new VertexF(new float[]{x,by}, null, null, null, null));
				graph   .addVertex(new VertexF(new float[]{x,gy}, null, null, null, null));
				axis1   .addVertex(new VertexF(new float[]{x,botY}, null, null, null, null));
				axis2   .addVertex(new VertexF(new float[]{baseX,gy}, null, null, null, null));
				baseLine.addIndex(i);
				graph   .addIndex(i);
				axis1.addIndex(i);
				axis2.addIndex(i);
			}
			baseLine.end(BogusCore.egl);
			graph.end(BogusCore.egl);
			axis1.end(BogusCore.egl);
			axis2.end(BogusCore.egl);
		}
	}
	
	@Override
	public void step() {
		// Adds P cells and wraps whole rows; once y reaches h it is pinned with x = 0, so render
		// draws h full rows and no partial row.
		if (y < h) {
			x += P;
			while (x >= w) {
				x -= w;
				y++;
			}
			if (y >= h) {
				y = h;
				x = 0;
			}
		}
		if (y>=h/2) {
			aa = Math.min((aa*19+1)/20 + 1f/90, 1);
			if (baseLine != null && renderLimit < 1) {
				renderLimit = Math.min(1, renderLimit + 2f/90);
				// renderLimit rises by 2/90 per step, so the chart is complete after 45 steps, and
				// lim is the number of points drawn.
				int lim = (int)(renderLimit*scoreVsDestroyed.size());
				baseLine.setRenderLimit(lim);
				graph.setRenderLimit(lim);
				axis1.setRenderLimit(lim);
				axis2.setRenderLimit(lim);
			}
		}
		super.step();
		if (deadTimer < 1) {
			deadTimer += 1f/120;
			Clip c = g.getSkinManager().currSkin().getClip();
			if (c != null) {
				if (deadTimer >= 1)
					c.stop();
				else
					c.setSpeed(null, 1-deadTimer);
			}
		}
		// Enter or space
		if (Input.checkFrameKey(10) || Input.checkFrameKey(32))
			g.gameOver();
	}
	
	@Override
	public void destroy() {
		if (baseLine != null) {
			baseLine.dispose(BogusCore.egl);
			graph.dispose(BogusCore.egl);
			axis1.dispose(BogusCore.egl);
			axis2.dispose(BogusCore.egl);
			baseLine = graph = axis1 = axis2 = null;
		}
		super.destroy();
	}
	
	@Override
	public void render() {
		ColorF scorc = new ColorF(0xBEFABC, false);
		BogusCore.egl.disableTexture();
		BogusCore.egl.setColor(color);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), 486 - pos.y(), 0);
		mv.push();
		// The y scale is negative because the origin was flipped to 486 - pos.y; this draws the y
		// finished rows, and the next square draws the partial row of (int)x cells.
		mv.scaled(864, -y*32, 1);
		BogusCore.egl.nwSquare.render();
		mv.pop();
		mv.translated(0, -y*32, 0);
		mv.scaled((int)x * 32, -32, 1);
		BogusCore.egl.nwSquare.render();
		mv.pop();
		
		Tetris t = Tetris.instance(Tetris.class);
		GLFont.ColorProducer restore = t.beeb.getColorProducer();
		if (baseLine != null && renderLimit > 0) {
			ColorF basec = new ColorF(0x33A264, false);
			BogusCore.egl.disableTexture();
			BogusCore.egl.setColor(ColorF.WHITE);
			BogusCore.egl.setLineWidth(3);
			axis1.render();
			axis2.render();
			
			BogusCore.egl.setColor(basec);
			baseLine.render();
			BogusCore.egl.setColor(scorc);
			graph.render();
			BogusCore.egl.setLineWidth(1);
			
			t.beeb.setColor(scorc);
			t.beeb.render(BogusCore.egl, "Your Score", 528, 480, Compass.SOUTH);
			Pair<Long,Integer> p = scoreVsDestroyed.get(scoreVsDestroyed.size()-1);
			// The labels appear only when the final score differs from the final count, and the
			// percentage is the share of the score above the baseline, so a score of 500 with a
			// count of 400 gives 20%.
			if (p.a.longValue() != p.b.longValue()) {
				if (renderLimit >= 1 && t.fourstage != 0)
					t.beeb.render(BogusCore.egl, ""+((p.a-p.b)*100/p.a)+"% Bongus", 664, 8 + 448*(p.a-p.b)/p.a/2, Compass.WEST);
				t.beeb.setColor(basec);
				t.beeb.render(BogusCore.egl, "Baseline", 320, 480, Compass.SOUTH);
			}
		}
		
		if (aa > 0) {
			// While aa is below 1, the alpha flickers with blink, and it settles at full once aa
			// reaches 1.
			t.beeb.setColor(scorc.deriveAlpha(aa * (1-Math.min(1,t.blink*(1-aa)*5))));
			t.beeb.render(BogusCore.egl, ""+score, 432, 243, Compass.CENTER, 4, 4, 0);
		}
		if (deadTimer >= 1 && (renderLimit >= 1 || baseLine == null)) {
			t.beeb.setColor(ColorF.WHITE);
			t.beeb.render(BogusCore.egl, "[Press Enter]", 858, 480, Compass.SOUTHEAST);
		}
		t.beeb.setColorProducer(restore);
	}
}
