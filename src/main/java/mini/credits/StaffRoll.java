/*
 * Scrolls a block of HTML credits by printing a Swing editor pane into a two-subimage texture, one
 * texture-height page at a time. The pane is laid out at a quarter of the texture width and
 * printed at 4x scale. The constructor rasterizes the first page on the calling thread. Each step
 * interpolates the scroll and keeps at most one background job that renders the next page. That
 * page is swapped in through apply once the scroll passes the pages already buffered. apply shifts
 * subimage 1 into subimage 0, so the pair always holds the two newest pages. timesBuffered offsets
 * drawing so those pages line up with the scroll.
 */
package mini.credits;

import bogus.core.BogusCore;

import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.JEditorPane;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Tex;

public class StaffRoll extends LerpedFenlanixEntity<StaffRoll.State> implements Disposable {

	static class State extends EntityState {
		/**
		 * Scroll position in units of texture pages, interpolated between steps for rendering.
		 */
		float bufferVerticalScroll;

		private State(float bufferVerticalScroll) {
			this.bufferVerticalScroll = bufferVerticalScroll;
		}
	}

	private final ExecutorService executorService;

	/**
	 * The image and its Graphics2D are reused for every page, both by the constructor and by the
	 * executor job.
	 */
	private final BufferedImage bufferedImage;
	private Tex tex;
	private final Graphics2D graphics;
	private final JComponent htmlComponent;
	private final float initialVerticalScroll;
	private final float targetVerticalScroll;
	private final int timeToScrollSteps;
	private int remainingScrollSteps;

	private StaffRoll(InstanceList instanceList, int depth, ExecutorService executorService, BufferedImage bufferedImage, Graphics2D graphics, JComponent htmlComponent, Tex tex, float initialVerticalScroll, float targetVerticalScroll, int timeToScrollSteps) {
		super(instanceList, depth, new State(initialVerticalScroll));

		this.executorService = executorService;
		this.bufferedImage = bufferedImage;
		this.graphics = graphics;
		this.htmlComponent = htmlComponent;
		this.tex = tex;

		this.initialVerticalScroll = initialVerticalScroll;
		this.targetVerticalScroll = targetVerticalScroll;
		this.timeToScrollSteps = timeToScrollSteps;
		this.remainingScrollSteps = timeToScrollSteps;

		// Page 0 is buffered here, so timesBuffered is already 1 when the first step runs.
		apply(rasterizeHtml());
	}

	public static StaffRoll create(InstanceList instanceList, int depth, ExecutorService executorService, String htmlText, int textureWidth, int textureHeight, int timeToScrollSteps) {
		// Example: a 1024-wide texture gives a 256-wide pane, which fills 1024 pixels when printed
		// at 4x.
		final JComponent editorPane = makeHtmlComponent(htmlText, textureWidth / 4, textureHeight * 8); // Provide extra height padding for the htmlText
		final int editorPaneHeightPixels = editorPane.getPreferredSize().height;

		final int htmlTextHash = htmlText.hashCode();
		final Tex tex = makeEmptyTex("staff-roll-" + htmlTextHash, 2, textureWidth, textureHeight);

		final BufferedImage bufferedImage = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_4BYTE_ABGR);
		final Graphics2D graphics2d = bufferedImage.createGraphics();

		// The pane height is multiplied by 4 to match the print scale, then converted to pages; a
		// 1000-pixel pane over a 1024-high texture gives 3.906 + 2.1 ≈ 6.006.
		final float maxmimumVerticalScroll = ((float) (editorPaneHeightPixels * 4) / textureHeight) + 2.1f;

		return new StaffRoll(instanceList, depth, executorService, bufferedImage, graphics2d, editorPane, tex, 1, maxmimumVerticalScroll, timeToScrollSteps);
	}

	private int timesBuffered = 0;
	private Future<byte[]> texDataFuture;

	@Override
	public void step() {
		if (remainingScrollSteps < 1)
			return;

		// The ratio falls from 1 toward 1/timeToScrollSteps, so the scroll is interpolated between
		// the two scroll values by the fraction of steps remaining.
		state.bufferVerticalScroll = CellEntity.lerp(targetVerticalScroll, initialVerticalScroll, (float) remainingScrollSteps / timeToScrollSteps);
		--remainingScrollSteps;

		if (texDataFuture == null) {
			// The lambda reads timesBuffered when it runs; apply is not called again until this
			// future is consumed, so it renders the next page.
			texDataFuture = executorService.submit(() -> rasterizeHtml());
		} else if (state.bufferVerticalScroll < timesBuffered + 1) {
			// NOOP We're safe to render for now, but the buffering needs to continue
		} else {
			try {
				// get blocks the step if the page is not done yet. After the first apply,
				// timesBuffered is 2, so this branch is reached once the scroll reaches 2.
				apply(texDataFuture.get());
			} catch (Exception e) {
				System.err.println("An error occurred while awaiting the html buffer future: ");
				e.printStackTrace();
			}

			// On failure the future is still cleared and apply is skipped, so the next step
			// submits the same page again.
			texDataFuture = null;
		}
	}

	@Override
	public void renderLerped(State lerped) {
		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();

		mvm.push();
		// Each texture subimage is drawn as a 486-unit square.
		mvm.scalef(486, 486, 1);
		// The offset keeps the two buffered pages aligned: with timesBuffered 2 and scroll 2.5,
		// the first subimage sits half a page up.
		mvm.translatef(0, -lerped.bufferVerticalScroll + timesBuffered, 0);

		for (int i = 0; i < tex.length; i++) {
			BogusCore.egl.enableTexture2D(tex, i);
			BogusCore.egl.nwSquare.render();
			// Each subimage is stacked one unit below the previous one, in slice order.
			mvm.translatef(0, 1, 0);
		}

		mvm.pop();
	}

	private void apply(byte[] texData) {
		// The older page moves to slice 0 before the new page takes slice 1, so the pair stays in
		// page order.
		tex.data[0] = tex.data[1];
		tex.data[1] = texData;
		tex.update(BogusCore.egl);

		++timesBuffered;
	}

	private byte[] rasterizeHtml() {
		// Page n starts n texture heights down the pane, so the image is shifted up by that
		// amount.
		final int verticalScroll = timesBuffered * -tex.height;
		return rasterizeHtml(verticalScroll, bufferedImage, graphics, htmlComponent, tex.width, tex.height);
	}

	@Override
	public void dispose(boolean isGLThread) {
		// Cancelling first stops a pending job from drawing with the Graphics2D disposed on the
		// next line.
		if (texDataFuture != null)
			texDataFuture.cancel(true);

		graphics.dispose();

		super.dispose(isGLThread);
		// The GL texture is released only on the GL thread; other callers leave it for a GL-thread
		// dispose.
		if (!isGLThread) return;

		if (tex != null) {
			tex.destroy(BogusCore.egl);
			tex = null;
		}
	}

	private static JComponent makeHtmlComponent(String htmlText, int width, int height) {
		final JEditorPane editorPane = new JEditorPane("text/html", htmlText);
		editorPane.setMargin(new Insets(0, 0, 0, 0));
		editorPane.setBackground(CLEAR_COLOR);
		// The size is in pre-scale units; create passes a quarter of the texture width.
		editorPane.setSize(width, height);
		return editorPane;
	}

	private static final Color CLEAR_COLOR = new Color(1, 1, 1, 0);

	private static byte[] rasterizeHtml(int verticalScroll, BufferedImage workingBufferedImage, Graphics2D g2d, JComponent htmlComponent, int textureWidth, int textureHeight) {
		// The transform is saved and restored because the translate and scale would otherwise pile
		// up on the shared Graphics2D across pages.
		final AffineTransform pushed = g2d.getTransform();

		g2d.setBackground(CLEAR_COLOR);
		// Under the Src composite, the transparent clear colour and the printed pixels replace
		// existing values instead of blending over the previous page.
		g2d.setComposite(AlphaComposite.Src);
		g2d.clearRect(0, 0, textureWidth, textureHeight);

		// Translating before scaling keeps verticalScroll in texture pixels while the content is
		// drawn at 4x.
		g2d.translate(0, verticalScroll);
		g2d.scale(4.0, 4.0);
		htmlComponent.print(g2d);

		g2d.setTransform(pushed);

		// Four bytes per pixel, matching the RGBA8 layout of the texture made in makeEmptyTex.
		final byte[] data = new byte[textureWidth * textureHeight * 4];
		workingBufferedImage.getRaster().getDataElements(0, 0, textureWidth, textureHeight, data);
		workingBufferedImage.flush();
		return data;
	}

	private static Tex makeEmptyTex(String name, int subimages, int width, int height) {
		// 32856 = GL_RGBA8, 6408 = GL_RGBA, 5121 = GL_UNSIGNED_BYTE
		final Tex tex = new Tex(name, new byte[subimages][width * height * 4], new Point(), width, height, 1, 1, 32856, 6408, 5121, false, true, true, false);
		// Repeating is turned off on both axes so the page edges do not wrap.
		tex.setRepeating(BogusCore.egl, false, false);
		return tex;
	}
}
