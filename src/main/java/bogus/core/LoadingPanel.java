/*
 * Shows a loading screen while a background thread runs queued jobs, then builds the OpenGL canvas
 * and renderer on the event thread and hands them to BogusCore. An animator thread counts frames
 * and repaints every 1000/30 ms. Paint draws a pulsing outline and the current job label into a
 * back buffer of at most 256 by 256, centred in the panel. The three volatile fields are shared by
 * these threads.
 */
package bogus.core;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.util.Queue;

import owg.util.Calc;
import owg.util.data.Pair;

public class LoadingPanel extends Panel {
	private static final long serialVersionUID = -1128424023640118718L;

	BufferedImage backBuffer;

	Thread animator = new Thread() {
		@Override
		public void run() {
			while (animate) {
				Calc.forceSleep(1000/30);
				time++;
				repaint();
			}
		}
	};
	volatile long time = 0;
	volatile boolean animate;
	volatile String loadingString;

	public LoadingPanel(BogusCore cg, Queue<Pair<String, Runnable>> jobs) {
		animator.setDaemon(true);
		loadingString = "Initializing Loader";
		animate = true;
		animator.start();
		setBackground(Color.BLACK);

		Thread loader = new Thread() {
			@Override
			public void run() {
				// Jobs run one at a time in queue order on this thread; the label is set first so
				// repaints show the job in progress.
				for (Pair<String, Runnable> job : jobs) {
					loadingString = job.a;
					job.b.run();
				}

				loadingString = "Initializing OpenGL";
				repaint();

				EventQueue.invokeLater(new Runnable() {

					@Override
					public void run() {
						BogusCanvas canvas = new BogusCanvas();
						BogusRenderer renderer = new BogusRenderer();
						canvas.addGLEventListener(renderer);

						stopAnimation();
						BogusCore.loadingCompleted(canvas, renderer);
					}

				});
			}
		};
		loader.start();
	}

	@Override
	public void update(Graphics g) {
		// Skips the background clear of the default update, since paint clears and redraws
		// everything itself.
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		int imgW = Math.min(256, w);
		int imgH = Math.min(256, h);
		if (backBuffer == null ||
				backBuffer.getWidth() != imgW ||
				backBuffer.getHeight() != imgH)
		{
			if (backBuffer != null)
				backBuffer.flush();
			backBuffer = new BufferedImage(imgW, imgH, BufferedImage.TYPE_3BYTE_BGR);
		}
		Graphics g2 = backBuffer.getGraphics();
		g2.clearRect(0, 0, getWidth(), getHeight());
		g2.setColor(Color.decode("#4088A3"));

		final int nPoints = 9;
		int[] xPoints = new int[nPoints],
			  yPoints = new int[nPoints];
		final long q = 12;
		final double f = (double)(time%q)/(double)q;

		for (int i = 0; i < nPoints-1; i++) {
			double a = Math.PI / (double)(nPoints-1) * 2f * (double)i;
			// f steps by 1/12 per frame, so the outline repeats every 12 frames; r stays between
			// 80 and 128, e.g. i = 0 and f = 0 give a = 0, r = 80 and, in a 256-wide buffer, x =
			// 208.
			double r = 80 + 48*Math.pow(
					Math.sin(a - f*Math.PI),
					2);
			xPoints[i] = (int)(imgW/2 + r*Math.cos(a));
			yPoints[i] = (int)(imgH/2 + r*Math.sin(a));
		}
		xPoints[nPoints-1] = xPoints[0];
		yPoints[nPoints-1] = yPoints[0];
		g2.drawPolyline(xPoints, yPoints, nPoints);

		int strw = g2.getFontMetrics().stringWidth(loadingString);
		int strh = g2.getFont().getSize();
		g2.drawString(loadingString, imgW/2 - strw/2, imgH/2 + strh/2);

		g2.dispose();

		g.clearRect(0, 0, w, h);

		g.drawImage(backBuffer, (w - imgW)/2, (h - imgH)/2, null);
	}

	public void stopAnimation() {
		animate = false;
	}
}
