/*
 * An abstract drawing entity: the player paints strokes inside drawingSpace, which a
 * StrokeCollection keeps with undo and redo, which are baked into a framebuffer texture and
 * finally read back and saved as a PNG file. Each frame, beginStep tries to commit the stroke in
 * progress, step handles the Ctrl shortcuts and enables Done, and endStep extends or starts a
 * stroke from the mouse. render then shows the baked texture, the live stroke and the controls.
 * Subclasses supply the compliment text and what follows Done, and may create the optional
 * sliders. The constructor registers the instance as DMV.me.draw and shows its scene objects, and
 * destroy undoes both.
 */
package loc.dmv;

import static bogus.core.BogusCore.egl;

import audio.Audio;
import audio.Clip;

import bogus.userInput.Input;

import com.jogamp.opengl.GL;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import loc.dmv.Meat.Pose;
import loc.dmv.Scene.Shot;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public abstract class Draw extends EntityBase implements ButtonListener {
	
	/**
	 * Screen area that accepts new strokes; its width and height also set the framebuffer viewport
	 * and the saved image size.
	 */
	protected final Rectangle drawingSpace;
	private final BGObj[] sceneObjects;
	private StrokeCollection collection = new StrokeCollection();
	/**
	 * Stroke being drawn, non-null from the press that starts it until bindTemporary commits it.
	 */
	public Stroke newStroke = null;
	/**
	 * Last mouse point, so each endStep adds one segment from here to the current point.
	 */
	private Point start;
	
	private final Sprite brushOptions = new Sprite("brushoptions", Compass.NORTHWEST);
	private final Sprite tools = new Sprite("tools", Compass.NORTHWEST);
	private final Sprite done = new Sprite("done", Compass.NORTHWEST);
	private final Sprite cancel = new Sprite("cancel", Compass.CENTER);
	
	public final Sprite brush = new Sprite("paint", Compass.CENTER);
	public final Sprite mouse = new Sprite("mouse", Compass.NORTHWEST);
	public final Sprite slide = new Sprite("horizontal", Compass.CENTER);
	private Sprite currentMouse = mouse;
	
	public float weight;
	protected ColorF color;
	
	protected Slider weightSlider;
	protected ColorSlider colorSlider;
	
	/**
	 * Transparent black, so a full rebake leaves unpainted pixels transparent in the saved file.
	 */
	private final ColorF clearColor = new ColorF(ColorF.BLACK, 0);
	
	private final FramebufferObject fbo;
	private final File file;
	
	/**
	 * Loops while a stroke is in progress and is stopped on commit, undo, redo and clear.
	 */
	private final Clip draw = Audio.getClip("draw");
	private final Clip undo = Audio.getClip("undo");
	private final Clip redo = Audio.getClip("redo");
	
	private Button btnUndo, btnRedo, btnClear, btnDone, btnCancel;
	
	/**
	 * Set by disable(); the step methods then return early and render shows only the drawing.
	 */
	private boolean disabled = false;
	
	public Draw(FramebufferObject _fbo, Rectangle drawingSpace, File file, BGObj... sceneObjects) {
		super(HMinigame.me.getList());
		// destroy clears this reference only if no other Draw has replaced it.
		DMV.me.draw = this;

		fbo = _fbo;
		this.drawingSpace = drawingSpace;
		this.file = file;
		this.sceneObjects = sceneObjects;
		
		for (BGObj b : sceneObjects) {
			DMV.me.background.state(b, true);
		}
		
		// Bakes the still empty collection so the texture starts cleared.
		renderDrawingToTexture(false);
		
		draw.setLooping(true);
		
		// Undo, Redo and Clear form a column at x 660, spaced s = 40 apart: y 240, 280 and 320;
		// Done sits apart at (740, 440).
		float x = 660;
		float y = 240;
		float s = 40;
		float w = 110;
		float h = 22;
		
		btnUndo = new Button(x, y, w, h, "Undo (Ctrl + Z)", this);
		y += s;
		btnRedo = new Button(x, y, w, h, "Redo (Ctrl + Y)", this);
		y += s;
		btnClear = new Button(x, y, w, h, "Clear (Ctrl + N)", this);
		y += s;
		btnDone = new Button(740, 440, w, h, "Done", this);
		
		// Cancel exists only for a repeat visit, so every use of btnCancel checks for null.
		if (DMV.me.completedPreviously) {
			btnCancel = new Button(610, 440, w, h, "Cancel", this);
		}
	}
	
	/**
	 * Capitalizes the first character, e.g. "fabulous!" becomes "Fabulous!".
	 */
	private String getCompliment() {
		final String input = getComplimentImpl();
		return new StringBuilder(input.substring(0, 1).toUpperCase()).append(input.substring(1)).toString();
	}
	
	protected abstract String getComplimentImpl();

	@Override
	public void destroy() {
		for (BGObj b : sceneObjects) {
			DMV.me.background.state(b, false);
		}
		
		if (weightSlider != null) weightSlider.destroy();
		if (colorSlider != null) colorSlider.destroy();
		
		btnUndo.destroy();
		btnRedo.destroy();
		btnClear.destroy();
		btnDone.destroy();
		if (btnCancel != null) btnCancel.destroy();
		
		if (DMV.me.draw == this) DMV.me.draw = null;
		
		super.destroy();
	}
	
	public void disable() {
		disabled = true;
	}
	
	@Override
	public void beginStep() {
		if (disabled) return;
		
		// While a stroke is in progress it tries to commit it and keeps the brush cursor;
		// otherwise the brush shows only over the drawing area.
		if (newStroke != null) {
			bindTemporary();
			setMouse(brush);
		} else {
			setMouse(drawingSpace.contains(getMousePoint()) ? brush : mouse);
		}
	}
	
	public void setMouse(Sprite mouse) {
		currentMouse = mouse;
	}
	
	protected void undo() {
		if (collection.undo()) {
			draw.stop();
			// The texture is rebuilt from the whole collection, since a baked stroke can't be
			// removed from it; the sound plays only if the collection changed.
			renderDrawingToTexture(false);
			Sound.playPitched(undo);
		}
	}
	
	protected void redo() {
		if (collection.redo()) {
			draw.stop();
			renderDrawingToTexture(false);
			Sound.playPitched(redo);
		}
	}
	
	protected void clear() {
		draw.stop();
		collection.clear();
		renderDrawingToTexture(false);
	}
	
	private void done() {
		// A full rebake first, so the framebuffer holds exactly the committed strokes when
		// writeDrawing reads it.
		renderDrawingToTexture(false);
		writeDrawing();
		doneImpl();
	}
	
	protected abstract void doneImpl();
	
	@Override
	public void step() {
		if (disabled) return;
		
		if (Input.checkKey(KeyEvent.VK_CONTROL)) {
			if (Input.checkFrameKey(KeyEvent.VK_Z)) undo();
			else if (Input.checkFrameKey(KeyEvent.VK_Y)) redo();
			else if (Input.checkFrameKey(KeyEvent.VK_N)) clear();
		}
		
		// Done stays disabled until at least one stroke exists.
		btnDone.setDisabled(collection.isEmpty());
	}

	@Override
	public void endStep() {
		if (disabled) return;
		
		// Slider values are pulled each frame; without sliders, as in DrawSignature, the values
		// set by the subclass stay.
		if (colorSlider != null) color = colorSlider.getColor();
		if (weightSlider != null) weight = weightSlider.getValue();
		
		final Point p = getMousePoint();
		if (newStroke != null) {
			newStroke.addStep(start, p);	
			start = p;
			
			bindTemporary();
		} else {
			// A stroke starts only on a press this frame inside the drawing area; its later
			// segments may leave it.
			if (Input.checkFrameButton(1) && drawingSpace.contains(p)) {
				draw.play();
				newStroke = new Stroke(color, weight);
				collection.setTemporaryStroke(newStroke);
				start = p;
			}
		}
	}
	
	private boolean bindTemporary() {
		// Fails while mouse button 1 is held or the collection refuses to bind, so a stroke is
		// committed only after release.
		if (Input.checkButton(1) || !collection.canBind()) return false;
		
		// About one commit in four (random above 0.75) brings a compliment.
		if (Math.random() > 0.75) {
			meat(Calc.choose(Pose.NEUTRAL, Pose.NEUTRAL), getCompliment());
		}
		
		draw.stop();
		// Passing true draws the texture plus the temporary stroke without clearing, adding the
		// stroke to the baked image instead of redrawing everything.
		renderDrawingToTexture(true);
		
		collection.bindTemporaryStroke();
		newStroke = null;
		return true;
	}

	public Point getMousePoint() {
		return new Point(Input.mouseX, Input.mouseY);
	}
	
	@Override
	public void render() {
		if (!disabled) {
			// Darkens the drawing area to mark it; skipped once disabled.
			egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
			egl.setColor(ColorF.DKGRAY);
			Shape.drawRectangle(drawingSpace);
			egl.setBlendMode(BlendMode.NORMAL_PRE);
		}
		
		// Runs even when disabled, so the finished drawing stays visible after Done.
		renderTemp();
		if (disabled) return;
		
		final boolean w = weightSlider != null;
		final boolean c = colorSlider != null;
		
		if (c || w) {
			brushOptions.render(0, 560, 17, 0.7f, 0.7f, 0, ColorF.WHITE);
		}
		tools.render(0, 590, 210, 1, 1, 0, ColorF.WHITE);
		
		btnUndo.renderFromDraw();
		btnRedo.renderFromDraw();
		btnClear.renderFromDraw();
		
		done.render(0, 745, 380, 0.4f, 0.4f, 0, ColorF.WHITE);
		btnDone.renderFromDraw();
		
		if (btnCancel != null) {
			cancel.render(0, 665, 412, 0.4f, 0.4f, 0, ColorF.WHITE);
			btnCancel.renderFromDraw();
		}
		
		if (w) {
			weightSlider.renderFromDraw();
			egl.setColor(colorSlider.getColor());
			// The preview brush size is clamped to at least 0.005.
			weightSlider.brush(Math.max(0.005f, weight));
		}
		
		if (c) colorSlider.renderFromDraw();
		
		final boolean currentIsBrush = currentMouse == brush;
		// Only the brush cursor is scaled by weight and tinted with the brush color.
		final float scale = currentIsBrush ? weight : 1;
		currentMouse.render(0, Input.mouseX, Input.mouseY, scale, scale, 0, currentIsBrush ? color : ColorF.WHITE);
	}
	
	protected void meat(Pose pose, String messageString) {
		DMV.me.meat.meat(90, pose, messageString);
	}
	
	private void renderTemp() {
		egl.setColor(ColorF.WHITE);
		
		final MatrixStack mv = egl.modelviewMatrix();
		mv.push();
		// The unit square is scaled to the texture size and placed at the drawing area's corner,
		// so texture pixels map one to one onto the screen.
		egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
		mv.translated(drawingSpace.x, drawingSpace.y, 0);
		mv.scalef(fbo.getTextureWidth(), fbo.getTextureHeight(), 1);
		egl.nwSquare.render();
		mv.pop();
		egl.disableTexture();
		
		// Then the collection's temporary part is drawn on top.
		collection.render(true);
	}
	
	/**
	 * Overridable hook used by the full rebake; DrawBogusona adds a background here.
	 */
	protected void renderDrawing() {
		collection.render(false);
	}
	
	private GL prepareFBO() {
		// Pushes all attributes; every caller must later call disableFramebuffer and popAttribs,
		// as renderDrawingToTexture and writeDrawing do.
		egl.pushAttribs(-1L);
		egl.setViewport(0, 0, drawingSpace.width, drawingSpace.height);
		egl.setScissorEnabled(false);
		egl.setCullFaceEnabled(false);
		egl.setDepthTestEnabled(false);
		egl.enableFramebuffer(fbo);
		return egl.getGL();
	}
	
	private void renderDrawingToTexture(boolean onlyTemporary) {
		prepareFBO();
		
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().identity();
		egl.projectionMatrix().push();
		egl.projectionMatrix().identity();
		// Maps screen coordinates of the drawing area onto the viewport, with drawingSpace.y at
		// the bottom row; since glReadPixels starts at the bottom row, the top screen row becomes
		// row 0 of the saved image.
		egl.projectionMatrix().ortho(drawingSpace.x, drawingSpace.x + drawingSpace.width, drawingSpace.y, drawingSpace.y + drawingSpace.height, -1, 1);
		
		if (!onlyTemporary) {
			egl.clearColor(clearColor);
			renderDrawing();
		} else {
			renderTemp();
		}
		
		egl.projectionMatrix().pop();
		egl.modelviewMatrix().pop();
		
		egl.disableFramebuffer();
		egl.popAttribs();
	}
	
	private void writeDrawing() {
		GL gl = prepareFBO();
		// Four bytes per pixel: a 200 by 400 area needs 320000 bytes.
		ByteBuffer b = ByteBuffer.wrap(new byte[drawingSpace.width * drawingSpace.height * 4]);
		gl.glReadPixels(0, 0, drawingSpace.width, drawingSpace.height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, b);
		
		BufferedImage i = new BufferedImage(drawingSpace.width, drawingSpace.height, BufferedImage.TYPE_4BYTE_ABGR);
		WritableRaster w = i.getRaster();
		w.setDataElements(0, 0, drawingSpace.width, drawingSpace.height, b.array());
		
		try {
			// A failed write is only printed; done() still calls doneImpl.
			ImageIO.write(i, "PNG", file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		egl.disableFramebuffer();
		egl.popAttribs();
	}

	@Override
	public void clicked(Button b) {
		if (b == btnUndo) undo();
		else if (b == btnRedo) redo();
		else if (b == btnClear) clear();
		else if (b == btnDone) done();
		else if (b != null && b == btnCancel) {
			destroy();
			DMV.me.scene.applyShot(Shot.TO_REVISIT_MENU);
		}
	}

}
