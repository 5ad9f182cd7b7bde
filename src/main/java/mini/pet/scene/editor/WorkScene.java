/*
 * Keeps an editable, multi-frame animated scene in memory and binds an editor's buttons, sliders
 * and a canvas entity to it. Widgets built in the constructor read their shown value from the
 * current frame or primary selected prop through contextChangeValue and write edits back through
 * pipeValue. The grid entity's step turns mouse and key input into selecting, placing and dragging
 * props, and its render draws the current frame at twice its size. Each edit first calls
 * storeState, which pushes a deep Kryo copy of the frames onto a bounded undo ring, clears redo
 * and flags the scene as unsaved. Rendering any frame (thumbnails, GIF export, canvas) temporarily
 * points the inherited at field at that frame and restores it afterwards. Twelve thumbnail
 * framebuffers show a scrollable window of the frames.
 */
package mini.pet.scene.editor;

import bogus.core.BogusCore;
import bogus.core.flow.ChangeMinigameException;
import bogus.main.BogusMkII;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;

import graphics.Shape;

import fenlanix.deprecated.Sprite;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.LinkedHashSet;
import java.util.Stack;
import java.util.function.IntSupplier;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import mini.owg.MinEntity;
import mini.pet.Device;
import mini.pet.scene.Frame;
import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;
import mini.pet.scene.Scene;
import mini.pet.scene.SceneParsingError;

import owg.util.Calc;
import owg.util.data.KryoInstance;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.World;

/**
 * Implements Disposable so the twelve thumbnail framebuffers and the two GIF framebuffers are
 * released through dispose(true).
 */
public class WorkScene extends Scene implements Disposable {

	// frame properties
	final transient Btn[] framePickers;
	/**
	 * The first four of these are the per-frame widgets refreshed as frameContext; leftmostSlider
	 * scrolls the thumbnail strip.
	 */
	final transient DragBtn<?> duration, popRunnable, sound, background, leftmostSlider;
	// prop properties
	final transient DragBtn<?> x, y, xFlip, yFlip, placeXFlip, placeYFlip;

	/**
	 * Seven-step slider whose index maps to a grid size of 1, 2, 4, 8, 16, 32 or 64 scene pixels.
	 */
	final transient DragBtn<?> gridSizeSlider;
	final transient SpriteBtn placeSprite;
	final transient SubimageBtn placeSubimage;
	final transient Btn delete, copyToPlace, bringForward, bringToFront, sendBackward, sendToBack, placePreviewBtn,
			gridSnap, placePaste;
	/**
	 * Selects which of the two flip flags a FlipBtn reads and writes.
	 */
	private static enum Flip {
		X, Y;
	}
	/**
	 * Boolean widget tied to a SpriteBtn, reading and writing one flip flag of whatever prop that
	 * SpriteBtn's getProp returns, so one class serves both the palette and the selection.
	 */
	private class FlipBtn extends BooleanBtn {
		private final Flip flip;
		private final SpriteBtn sprite;
		public FlipBtn(Rectangle mask, Flip flip, SpriteBtn sprite) {
			super(mask, (flip == Flip.X) ? "Xflip:" : "Yflip:", null);
			this.flip = flip;
			this.sprite = sprite;
		}
		@Override
		protected Boolean contextChangeValue() {
			// A disabled widget shows false instead of touching a prop that may not exist.
			if (enabled())
				return (flip == Flip.X) ? sprite.getProp().xFlip() : sprite.getProp().yFlip();
			else return false;
		}
		@Override protected String tooltip2() {
			if (flip == Flip.X) return "whether to flip the sprite horizontally";
			else return "whether to flip the sprite vertically";
		}
		@Override public void begin() {
			super.begin();
			// Only the selection's sprite button affects the workspace, so toggling a palette flip
			// creates no undo entry and no save recommendation.
			if (sprite.affectsWorkspaceState()) WorkScene.this.storeState();
		}
		@Override protected void pipeValue(Boolean value) {
			if (enabled()) {
				// A new Prop is built with every field copied except the chosen flag and handed to
				// setTo on the existing prop.
				Prop p = sprite.getProp();
				// flip the x or y as specified
				if (flip == Flip.X) p.setTo(new Prop(p.sprite, p.x, p.y, p.subimage(), value, p.yFlip()));
				else p.setTo(new Prop(p.sprite, p.x, p.y, p.subimage(), p.xFlip(), value));
				// Redraws the current frame's thumbnail, which is only re-rendered when it is
				// inside the visible strip.
				WorkScene.this.updatePreviewOfFrame(currentFrame);
			}
		}
		@Override public boolean enabled() {
			if (sprite != null && sprite.enabled())
				return true;
			return false;
		}
	}
	/**
	 * Normal save icon; swapped in again after a successful save.
	 */
	final transient TexBind saveTex = new TexBind(TextureLib.tex("save"));
	/**
	 * Save icon shown once recommendSave() marks unsaved changes.
	 */
	final transient TexBind saveRecommendedTex = new TexBind(TextureLib.tex("saveRecommended"));

	final transient Btn undo, redo, save, saveAs, open, newScene, reload;
	/**
	 * Filled in the constructor with the selection's picker at index 0 and the palette's picker at
	 * index 1; parseSprites updates both.
	 */
	final transient SpriteBtn[] sprites; // both sprite pickers
	final transient SubimageBtn[] subimages;
	
	/**
	 * Highlight drawn behind the thumbnail of the current frame.
	 */
	private final transient Tex frame = TextureLib.tex("currentFrame");
	private final transient Editor e = Editor.instance(Editor.class);

	final transient DragBtn<?>[] frameContext; // btns that need to be refreshed
	/**
	 * Widgets showing the primary selected prop, refreshed on every selection change.
	 */
	final transient DragBtn<?>[] propContext;
	/**
	 * Template for newly placed props: sprite 0 at (0, 0), subimage 0, no flips; its position is
	 * ignored when placing.
	 */
	private transient Prop palette = new Prop((byte) 0, (byte) 0, (byte) 0, 0, false, false);
	/**
	 * Copies of the selected props, in ascending index order, made by copyToPlace; null until the
	 * first copy.
	 */
	private transient Prop[] clipboard;
	
	/**
	 * Snapping step in scene pixels, set by gridSizeSlider; ignored while gridSnapEnabled is
	 * false.
	 */
	private transient int gridSize = 1;
	private transient boolean playing = false;
	private transient boolean placePreview = false;
	private transient boolean gridSnapEnabled = true;
	/**
	 * Snapped scene position of the placement ghost, or null when no ghost should be drawn.
	 */
	private transient Point placePreviewPoint;
	
	transient MinEntity grid;
	/**
	 * xOff[i] and yOff[i] belong to the prop at currentProp.get(i), so both arrays are built in
	 * selection order.
	 */
	transient int[] xOff, yOff; // null unless dragging. Offsets from the mouse to each selected prop
	
	/**
	 * Ends playback; the play buttons also call it when pressed while playing.
	 */
	@Override protected void finish() {
		playing = false;
		e.workspace.message("Playback ended.", false);
	}
	public boolean isPlaying() {
		return playing;
	}
	
	public boolean placeEnabled() { // props can only be placed when sprites are loaded and playback is stopped
		if ((props != null && props.length > 0) && !isPlaying()) return true;
		else return false;
	}
	/**
	 * Also requires a primary selection and no drag in progress, so the prop widgets go inert
	 * while props are being dragged.
	 */
	public boolean propsEnabled() {
		if ((getCurrentProp() != NO_PROP && placeEnabled()) && xOff == null)
			return true;
		else return false;
	}
	
	/**
	 * Equals the -1 that propAt returns on a miss, so clicking empty space clears the selection.
	 */
	final static int NO_PROP = -1;
	/**
	 * Number of thumbnail slots; half of it (6) is the offset used when scrolling to keep a frame
	 * visible.
	 */
	final static int PREVIEW_AMOUNT = 12;
	/**
	 * Factor by which twitGifFbo's side exceeds a thumbnail's: 128 * 8 = 1024 pixels square.
	 */
	final static int TWITTER_GIF_SCALE = 8;
	
	/**
	 * Writes the frames together with the loaded sprite and sound style names through the
	 * inherited two-argument write.
	 */
	@Override public void write(File f) {
		Scene s = makeScene();
		s.spriteStyles = spriteStyles;
		s.soundStyles = soundStyles;
		write(f, s);
	}
	public int getCurrentFrame() {
		return this.currentFrame;
	}
	
	/**
	 * The selection is cleared before the frame widgets refresh, because selected prop indices
	 * refer to the previous frame's prop list.
	 */
	public void setCurrentFrame(int newFrame) {
		this.currentFrame = newFrame;
		setCurrentProp(NO_PROP, false); // change context
		contextChanged(frameContext); // refresh context
		// Example: leftmost 0 and newFrame 15 gives 15 >= 12, so leftmost becomes 15 - 6 = 9 and
		// slots show frames 9 to 20; newFrame 3 with leftmost 9 gives max(0, -3) = 0.
		if (newFrame < this.leftmostPreview) setLeftmostPreview(Math.max(0, newFrame - (PREVIEW_AMOUNT / 2))); // keep the current frame visible
		else if (newFrame >= this.leftmostPreview + PREVIEW_AMOUNT) setLeftmostPreview(Math.max(0, newFrame - (PREVIEW_AMOUNT / 2)));
		leftmostSlider.forceValue(); // push offset range change to the draggable (which can change its own value thx to incremental dragging)
	}
	/**
	 * Without shift the clicked prop becomes the only selection. With shift, selection [2, 5] and
	 * newProp 7: 2 is appended giving [2, 5, 2], 7 is removed if present, then index 0 becomes 7,
	 * giving [7, 5, 2]. Clicking the current primary changes nothing but still refreshes the prop
	 * widgets.
	 */
	public void setCurrentProp(int newProp, boolean shift) {
		if (newProp == NO_PROP) currentProp.clear();
		else {
			int cp = getCurrentProp();
			if (newProp != cp) {
				if (shift) {
					if (cp != NO_PROP) currentProp.add(cp); // add current prop if it existed so we don't lose it when shift adding
					currentProp.remove(new Integer(newProp)); // make sure ArrayList#remove uses Object.equals instead of removing by index
					if (currentProp.size() > 0) currentProp.set(0, newProp); // note the index of the first element is treated as primary
					else currentProp.add(newProp);
				} else {
					currentProp.clear();
					currentProp.add(newProp);
				}
			}
		}
		contextChanged(propContext); // update context as it might have changed
	}
	/**
	 * Clears all selected props and refreshes the prop widgets.
	 */
	private void deselectProp() {
		currentProp.clear();
		contextChanged(propContext);
	}
	
	/**
	 * The primary selection, which is what the single-prop widgets and z-order buttons act on.
	 */
	private int getCurrentProp() {
		if (currentProp.size() > 0) return currentProp.get(0);
		else return NO_PROP;
	}
	
	/**
	 * Maps a thumbnail slot to a frame index; the result can reach past the last frame, which
	 * callers check.
	 */
	private int getSelection(int fromLeftmost) {
		return this.leftmostPreview + fromLeftmost;
	}
	/**
	 * One 128x128 render target per thumbnail slot, used as that slot's button texture.
	 */
	final FramebufferObject[] fbos = new FramebufferObject[PREVIEW_AMOUNT];
	final FramebufferObject gifFbo,
							twitGifFbo;
	private int currentFrame;
	/**
	 * Index of the frame shown in thumbnail slot 0.
	 */
	int leftmostPreview; // frame at x=144
	ArrayList<Integer> currentProp; // indices of the selected props; the first one is the primary selection
	/**
	 * Capacity of the undo ring; beyond 256 snapshots the oldest are overwritten.
	 */
	static final int MAX_UNDO_HISTORY = 256;
	/**
	 * Snapshots pushed by storeState and redo, popped by undo.
	 */
	LimitedSceneStack undoStk;
	/**
	 * Filled by undo, emptied by any new edit through storeState.
	 */
	Stack<Scene> redoStk;
	/**
	 * recommendSave is set by every edit, undo and redo, cleared by save and save-as, and triggers
	 * the confirm dialogs in open, new and reload.
	 */
	boolean recommendSave,
			unsavedStyleChanges;
	/**
	 * Overlay icons drawn on thumbnails of frames that pop a runnable or play a sound.
	 */
	private final transient Sprite pops, hasSound;
	/**
	 * True only while the canvas renders, enabling selection outlines and the placement ghost in
	 * display().
	 */
	private boolean gridDisplay ;
	
	private static final String WARNING_PROP_STYLES_TOO_SMALL = "Warning! Too few sprites defined in text file!",
	WARNING_SFX_TOO_SMALL = "Warning! Too few sounds defined in text file!";
	
	/**
	 * Does not clamp; callers pass a frame index or a slider value, and every slot is re-rendered.
	 */
	public void setLeftmostPreview(int newLeftmost) {
		this.leftmostPreview = newLeftmost;
		updateAllPreviews();
	}
	
	void updateAllPreviews() {
		for (int i = 0; i < PREVIEW_AMOUNT; i++) {
			updatePreview(i);
		}
	}
	
	/**
	 * Converts a frame index to a slot. Example: leftmost 9, frame 15 gives slot 6 and is redrawn;
	 * frame 4 gives -5 and is skipped.
	 */
	void updatePreviewOfFrame(int rawFrame) {
		rawFrame -= leftmostPreview;
		if (rawFrame >= 0 && rawFrame < PREVIEW_AMOUNT)
			updatePreview(rawFrame);
	}
	
	/**
	 * Slots past the last frame are not re-rendered; their buttons report disabled and draw no
	 * overlays.
	 */
	void updatePreview(int previewLocation) {
		int revertAt = at; // "at" is used for rendering 
		at = previewLocation + leftmostPreview;
		if (at >= 0 && at < frames.length) // still in range to render, otherwise just display blank frames
			Device.displayableToFBO(this, fbos[previewLocation], e, ColorF.GRAY); // at = display location
		at = revertAt;
	}
	/**
	 * Reads the framebuffer back into an image; pushAttribs(-1L) and popAttribs keep the caller's
	 * GL state intact.
	 */
	private static BufferedImage fboToBufferedImage(FramebufferObject fbo) {
		int w = fbo.getTextureWidth(),
			h = fbo.getTextureHeight();
		BogusCore.egl.pushAttribs(-1L);
			BogusCore.egl.setViewport(0, 0, w, h); // wh of the fbo, NOT necessarily the viewport
			BogusCore.egl.setScissorEnabled(false);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.enableFramebuffer(fbo);
			GL gl = BogusCore.egl.getGL();
			// Three bytes per pixel with no row padding, e.g. 128 * 128 * 3 = 49152 bytes; rows of
			// 384 or 3072 bytes meet GL's default pack alignment of 4.
			ByteBuffer b = ByteBuffer.wrap(new byte[w * h * 3]);
			gl.glReadPixels(0, 0, w, h, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, b);
			// setDataElements takes each pixel's samples as R, G, B, whatever order the raster
			// stores them in. GL's first row is the scene's top, as displayableToFBO draws it.
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			WritableRaster r = image.getRaster();
			r.setDataElements(0, 0, w, h, b.array());
			BogusCore.egl.disableFramebuffer();
		BogusCore.egl.popAttribs();
		return image;
	}
	/** renders every frame of the scene and writes them as an animated gif to the given file. */
	void writeGif(File file, FramebufferObject gifFbo) {
		// "at" is shared with rendering, restore it afterwards
		int revert = at;
		
		try {
			ImageOutputStream output = new FileImageOutputStream(file);
			at = 0;
			Device.displayableToFBO(this, gifFbo, e, ColorF.GRAY);
			BufferedImage b = fboToBufferedImage(gifFbo);
			GifSequenceWriter writer = new GifSequenceWriter(output, b.getType(), true);
			for (int i = 0; i < frames.length; i++) {
				if (i > 0) {
					at = i;
					Device.displayableToFBO(this, gifFbo, e, ColorF.GRAY);
					b = fboToBufferedImage(gifFbo);
				}
				writer.writeToSequence(b, frames[i].duration);
			}
			writer.close();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		at = revert;
	}
	
	/**
	 * Mutable list copy of the frames array so one element can be removed.
	 */
	private ArrayList<Frame> tempFramelist() {
		ArrayList<Frame> temp = new ArrayList<Frame>();
		for (Frame f : frames)
			temp.add(f);
		return temp;
	}
	/**
	 * Fixed-capacity ring of scene snapshots. size is capped at the capacity, so after more than
	 * 256 pushes pop still returns at most 256 snapshots, newest first, and a push onto a full
	 * ring replaces an entry instead of growing.
	 */
	private class LimitedSceneStack {
		private Scene[] stack;
		private int top, size;
		LimitedSceneStack(int size) {
			this.stack = new Scene[size];
			this.top = 0;
		}
		void push(Scene s) { // overwrites oldest
			top = Calc.cyclic(top + 1, stack.length);
			stack[top] = s;
			if (size < stack.length) size++;
		}
		Scene pop() {
			if (isEmpty()) throw new EmptyStackException();
			Scene s = stack[top];
			// Clearing the slot drops the reference so the popped snapshot is not kept alive by
			// the ring.
			stack[top] = null;
			top = Calc.cyclic(top - 1, stack.length);
			size--;
			return s;
		}
		boolean isEmpty() {
			if (size == 0) return true;
			else return false;
		}
	}
	/**
	 * Marks the scene unsaved and swaps in the recommended-save icon.
	 */
	private void recommendSave() {
		recommendSave = true;
		save.updateDisplay(null, saveRecommendedTex);
	}
	/**
	 * Must run before a mutation, since it snapshots the current state. The Kryo deep copy is
	 * needed because makeScene shares the live frames array and props are edited in place.
	 */
	void storeState() {
		recommendSave();
		undoStk.push(KryoInstance.kryo(null).copy(makeScene()));
		redoStk.clear(); // This action just invalidated all redo actions.
	}
	/** preps selection states and pushes new textures to all contextual menus */
	private void undoRedoCleanup() { 
		int savedFrame = currentFrame;
		currentFrame = Math.min(currentFrame, frames.length - 1); // first bound the current frame-selection to the new frame possibility space
		if (savedFrame == currentFrame) { // then calculate what we have selected in the next step
			LinkedHashSet<Integer> used = new LinkedHashSet<Integer>(); // remove duplicates (there can be duplicates now due to shared selection on previous frame).
			ArrayList<Integer> temp = new ArrayList<Integer>();
			for (Integer i : currentProp) {
				int add = Math.min(i, frames[currentFrame].props.length - 1);
				if (!used.contains(add)) {
					used.add(add);
					temp.add(add);
				}
			}
			currentProp = temp;
		} else deselectProp(); // if the index of the current frame has to change, deselect our props.
		resizeScrollbar();
		contextChanged(frameContext);
		contextChanged(propContext); 
		updateAllPreviews();
		recommendSave(); // changes always should be paired with a save recommendation...
	}
	/**
	 * The current state goes to the redo stack before being replaced; only the frames are taken
	 * from the snapshot. The undo button is enabled only when the ring is not empty.
	 */
	void undo() {
		redoStk.push(KryoInstance.kryo(null).copy(makeScene()));
		frames = undoStk.pop().frames;
		undoRedoCleanup();
	}
	/**
	 * Mirror of undo; a redo pushes onto the ring without clearing the redo stack, unlike
	 * storeState.
	 */
	void redo() {
		undoStk.push(KryoInstance.kryo(null).copy(makeScene()));
		frames = redoStk.pop().frames;
		undoRedoCleanup();
	}
	/**
	 * The returned scene shares the live frames array rather than copying it.
	 */
	Scene makeScene() {
		Scene s = new Scene();
		s.frames = frames;
		return s;
	}
	/**
	 * Byte fields are read unsigned with & 0xFF. Example: prop at (64, 40) with a 16x24 style
	 * gives the rectangle at (56, 28), size 16x24.
	 */
	private Rectangle maskOf(int i) {
		Prop p = frames[currentFrame].props[i];
		PropRenderable pr = getPropStyle(p.sprite & 0xFF);
		int w = pr.width(),
			h = pr.height();
		return new Rectangle((p.x & 0xFF) - (w / 2), (p.y & 0xFF) - (h / 2), w, h); // centered on the prop position
	}
	/** get prop at the given point. If the current prop contains the point,
	 * the props below it are tried first, then the props above it. */
	int propAt(Point point, int current) {
		if (current != NO_PROP) {
			Rectangle currentMask = maskOf(current);
			if  (currentMask.contains(point)) { // will use equal priority behaviour instead of standard behaviour
				for (int i = current - 1; i >= 0; i--) { // we need to search <= currentProp...
					Rectangle iMask = maskOf(i);
					if (iMask.contains(point)) {
						return i;
					}
				}
				for (int i = frames[currentFrame].props.length - 1; i >= current + 1; i--) { // ...and we need to search down to the very top of the entire list again
					Rectangle iMask = maskOf(i);
					if (iMask.contains(point)) {
						return i;
					}
				}
				return current; // we already know this contains our point so just return it.
			}
		}
		// if no handler for the mouse has returned with the current prop, try searching the entrie prop list for its topmost prop
		for (int i = frames[currentFrame].props.length - 1; i >= 0; i--) {
			Rectangle iMask = maskOf(i);
			if (iMask.contains(point)) {
				return i;
			}
		}
		// Same value as NO_PROP, so a miss deselects.
		return -1;
	}
	/**
	 * The scroll slider has one step per frame.
	 */
	private void resizeScrollbar() {
		this.leftmostSlider.setIncrements(frames.length);
	}
	/**
	 * storeState runs before frames is replaced so undo restores the pre-edit array; only slots
	 * from affectedBegin up are redrawn, since earlier frames keep their indices.
	 */
	private void packTemp(ArrayList<Frame> temp, int affectedBegin, int affectedEnd) {
		storeState();
		frames = new Frame[temp.size()];
		frames = temp.toArray(frames);
		resizeScrollbar();
		for (int i = affectedBegin; i < affectedEnd; i++) {
			updatePreviewOfFrame(i);
		}
	}
	/**
	 * The copy goes directly after frame i, shifting later frames right, so everything from i + 1
	 * to the end is redrawn.
	 */
	void duplicate(int i) {
		ArrayList<Frame> temp = new ArrayList<Frame>();
		for (int j = 0; j < frames.length; j++) {
			temp.add(frames[j]);
			if (j == i) {
				temp.add(frames[j].duplicate());
			}
		}
		packTemp(temp, i + 1, temp.size());
	}
	/**
	 * The new frame is empty apart from taking frame i's background.
	 */
	void insertAfter(int i) {
		ArrayList<Frame> temp = new ArrayList<Frame>();
		for (int j = 0; j < frames.length; j++) {
			temp.add(frames[j]);
			if (j == i) {
				Frame f = new Frame();
				f.background = frames[i].background;
				temp.add(f); 
			}
		}
		packTemp(temp, i + 1, temp.size());
	}
	/**
	 * temp.size() is the new frame count. Example: 4 frames, current and deleted frame 3 gives
	 * min(2, 3) = 2.
	 */
	void delete(int i) {
		ArrayList<Frame> temp = tempFramelist();
		temp.remove(i);
		packTemp(temp, i, temp.size());
		if (currentFrame == i) { // re-calibrate the selection if the selected frame was deleted
			setCurrentFrame(Math.min(frames.length - 1, i));
		}
	}
	/**
	 * At frame 0 the target is clamped to 0, so the frame swaps with itself; an undo snapshot is
	 * still stored.
	 */
	int moveLeft(int i) {
		int r = swap(i, Math.max(i - 1, 0));
		setCurrentFrame(r);
		return r;
	}
	int moveRight(int i) {
		int r = swap(i, Math.min(i + 1, frames.length - 1));
		setCurrentFrame(r);
		return r;
	}
	/**
	 * Returns the target index so callers can follow the moved frame with the selection.
	 */
	private int swap(int source, int target) {
		storeState();
		Frame held = frames[source];
		frames[source] = frames[target];
		frames[target] = held;
		if (source != target) { // only update if the frames were moved, otherwise the frame visually did not shift.
			updatePreviewOfFrame(source); // update both sources 
			updatePreviewOfFrame(target); 
		}
		return target;
	}
	/**
	 * After the styles are parsed, the sprite and background widgets take one step per loaded
	 * style and are forced to re-read their value so their labels match the new range.
	 */
	@Override public SceneParsingError parseSprites(String[] sprites, boolean playMode) {
		SceneParsingError error = super.parseSprites(sprites, playMode);
		this.background.setIncrements(props.length);
		this.background.forceValue(); // it is possible no changes were made but we HAVE to update the text to compensate for increments
		for (SpriteBtn s : this.sprites) {
			s.setIncrements(props.length);
			s.forceValue();
		}
		for (SubimageBtn s : this.subimages) {
			s.forceValue();
		}
		updateAllPreviews();
		// Style reloads only flag a save when unsavedStyleChanges is set.
		if (unsavedStyleChanges) recommendSave();
		return error;
	}
	/**
	 * The sound widget takes one step per loaded clip; index 0 is the no-sound entry.
	 */
	@Override public SceneParsingError parseSounds(String[] sounds) {
		SceneParsingError error = super.parseSounds(sounds);
		this.sound.setIncrements(clips.length);
		this.sound.forceValue();
		if (unsavedStyleChanges) recommendSave();
		return error;
	}
	/**
	 * Subimage slider paired with a SpriteBtn; its range is the subimage count of the friend
	 * prop's sprite style, set once by the SpriteBtn constructor.
	 */
	private class SubimageBtn extends DragBtn<Integer> {
		private SpriteBtn friend;
		protected void setFriend(SpriteBtn friend) {
			assert this.friend == null;
			this.friend = friend;
		}
		public SubimageBtn(Rectangle mask) {
			super(mask, 0, "frm:", null);
		}
		@Override public boolean liveUpdate() {
			return true;
		}
		/**
		 * Recomputes the range on every refresh. Example: a style with 4 subimages and a prop at
		 * subimage 6 shows 0.
		 */
		@Override protected Integer contextChangeValue() {
			if (enabled()) {
				Prop p = friend.getProp();
				int i = p.subimage();
				setIncrements(getPropStyle(p.sprite & 0xFF).subimages());
				if (i >= increments) return 0;
				else return i;
			} else return 0;
		}
		@Override protected String tooltip2() {
			return "the subimage of the sprite";
		}
		@Override protected Integer valueOf(int input) {
			return input;
		}
		/**
		 * Writes to whichever prop the paired SpriteBtn exposes, palette or selection.
		 */
		@Override protected void pipeValue(Integer value) {
			Prop p = friend.getProp();
			if (p != null) {
				p.setTo(new Prop(p.sprite, p.x, p.y, value, p.xFlip(), p.yFlip()));
				updatePreviewOfFrame(currentFrame);
			}
		}
		@Override public boolean enabled() {
			if (friend != null && friend.enabled() && friend.getProp() != null)
				return true; 
			return false;
		}
	}
	/**
	 * Sprite picker whose target prop comes from getProp; the constructor registers this button
	 * with its subimage partner, so the partner must be built first.
	 */
	private abstract class SpriteBtn extends DragBtn<IndexedObject> {
		// tie sprites to their subimages; when a new sprite is chosen, the subimage limit must be instantly re-calibrated
		private SubimageBtn friend;
		public SpriteBtn(Rectangle mask, SubimageBtn friend) {
			super(mask, 0, "spr:", null);
			this.friend = friend;
			friend.setFriend(this);
		}
		/**
		 * An index beyond the loaded styles shows a message and NO_OBJECT instead of reading past
		 * the props array. Example: byte -56 reads as 200.
		 */
		@Override protected final IndexedObject contextChangeValue() {
			if (enabled()) {
				Prop p = getProp();
				if (p == null) return IndexedObject.NO_OBJECT;
				byte b = p.sprite;
				if ((b & 0xFF) >= increments) {
					e.workspace.message("Sprite " + (b & 0xFF) + " out of range!", true);
					System.err.println(WARNING_PROP_STYLES_TOO_SMALL);
					return IndexedObject.NO_OBJECT;
				}
				// The subimage partner is refreshed too, since its range depends on the sprite.
				friend.forceValue(); // update this as well
				return new IndexedObject(b, WorkScene.this.props[b & 0xFF].name());
			} else {
				return IndexedObject.NO_OBJECT;
			}
		}
		abstract Prop getProp();
		abstract boolean affectsWorkspaceState();
		@Override abstract public boolean enabled();
		@Override abstract protected String tooltip2();
		@Override protected boolean forceFullMappingRegen() {
			return true;
		}
		@Override public boolean liveUpdate() {
			return true;
		}
		@Override protected final IndexedObject valueOf(int input) {
			return new IndexedObject((byte) input, WorkScene.this.props[input].name());
		}
		/**
		 * After the sprite changes, forcing the partner recomputes its subimage range and clamps
		 * its shown value.
		 */
		@Override
		protected final void pipeValue(IndexedObject value) { // change prop's sample
			Prop p = getProp();
			if (p != null) {
				p.setTo(new Prop(value.index, p.x, p.y, p.subimage(), p.xFlip(), p.yFlip()));
				friend.forceValue();
				updatePreviewOfFrame(currentFrame);
			}
		}
		@Override
		public final void preRender() { // preview sprite in box
			ShaderProgram r = BogusCore.egl.getCurrentProgram();
			BogusCore.egl.useProgram(e.paletter);
			BogusCore.egl.enableTexture(3552, 1, e.palette[0], 256, 1, 0); // GL_TEXTURE_1D
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			// render the sprite
			Prop p = getProp();
			PropRenderable pr = getPropStyle(p.sprite & 0xFF);
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
				// Centers horizontally on the widget and lifts the sprite by half its height above
				// the widget's top.
				mv.translatef(mask.x + (mask.width / 2), mask.y - (pr.height() / 2), 0);
				if (p != null) {
					pr.render(new Prop(p.sprite, (byte) 0, (byte) 0, p.subimage(), p.xFlip(), p.yFlip()));
				}
			mv.pop();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			BogusCore.egl.disableTexture(1);
			BogusCore.egl.useProgram(r);
		}
	}
	/**
	 * Pairs a byte index with a display object for dropdown-style widgets; NO_OBJECT has index 0
	 * and a null object. equals compares the objects by identity.
	 */
	private static class IndexedObject {
		static final IndexedObject NO_OBJECT = new IndexedObject((byte) 0, null);
		final byte index;
		final Object object;
		IndexedObject(byte index, Object object) {
			this.index = index;
			this.object = object;
		}
		@Override public String toString() { return index + ", " + object; } 
		@Override public boolean equals(Object other) {
			IndexedObject that = (IndexedObject) other;
			if (this.index == that.index)
				if (this.object == that.object) return true;
				else return false;
			else return false;
		}
	}
	/** @param sceneFile the file to load. null if we want to start from a blank canvas. */
	public WorkScene(File sceneFile, int frameStart, Workspace space) {
		for (int i = 0; i < PREVIEW_AMOUNT; i++) {
			fbos[i] = new FramebufferObject(BogusCore.egl, 128, 128, false, false);
		}
		gifFbo = new FramebufferObject(BogusCore.egl, 128, 128, false, false);
		// Allocated here but used only by callers outside this class.
		twitGifFbo = new FramebufferObject(BogusCore.egl, 128 * TWITTER_GIF_SCALE, 128 * TWITTER_GIF_SCALE, false, false);
		this.currentFrame = 0;
		this.leftmostPreview = 0;
		this.currentProp = new ArrayList<Integer>();
		this.undoStk = new LimitedSceneStack(MAX_UNDO_HISTORY);
		this.redoStk = new Stack<Scene>();
		this.redoStk.ensureCapacity(MAX_UNDO_HISTORY);
		this.recommendSave = false;
		this.unsavedStyleChanges = false;
		this.pops = new Sprite("pops", Compass.NORTHEAST);
			this.hasSound = new Sprite("hasSound", Compass.SOUTHEAST);
		this.gridDisplay = false;
		this.spriteStyles = new String[0];
		this.soundStyles = new String[0];
		// A null file starts with one empty frame.
		if (sceneFile == null) { // initial value
			frames = new Frame[1];
			frames[0] = new Frame();
		} else read(sceneFile);
		 
		// Toggles playback from frame 0; the space key triggers it too.
		play = new Btn(new Rectangle(768, 374, 32, 32), null, new TexBind(TextureLib.tex("play"))) {
	    	@Override public void end(boolean isMoused) {
	    		if (isMoused) {
	    			if (!playing) {
	    				playing = true;
	    				startPlayback(0);
	    			} else finish();
	    		}
	    	}
			@Override protected String tooltip2() { return "Play/Stop"; }
		};
		play.setShortcut(KeyEvent.VK_SPACE);
		// Same toggle as play, but starting at the current frame.
		playFrom = new Btn(new Rectangle(816, 374, 32, 32), null, new TexBind(TextureLib.tex("playFrom"))) {
	    	@Override public void end(boolean isMoused) {
	    		if (isMoused) {
	    			if (!playing) {
	    				playing = true;
	    				startPlayback(currentFrame);
	    			} else finish();
	    		}
	    	}
			@Override protected String tooltip2() { return "Play from current frame/Stop"; }
		};
		// Example: slider index 3 gives mapping[3] = 8, a grid step of 8 scene pixels.
		final int[] mapping = {1, 2, 4, 8, 16, 32, 64}; // how to map indices to gridSize
		gridSizeSlider = new DragBtn<Integer>(new Rectangle(720, 72, 128, 16), mapping.length, "gridsnap:", null) {
			@Override protected String tooltip2() { return "the size of the grid to snap to when placing Props.\nthis is disregarded if gridsnap is disabled."; }
			@Override protected Integer contextChangeValue() {
				return gridSize;
			}
			@Override protected Integer valueOf(int input) {
				return mapping[input];
			}
			@Override protected void pipeValue(Integer value) {
				gridSize = value;
			}
		};
		// Toggles the placement ghost and swaps the icon to match the new state.
		placePreviewBtn = new Btn(new Rectangle(720, 104, 32, 32), null, previewTexture()) {
			@Override protected String tooltip2() { return "Preview Props at the mouse before they are placed"; }
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					placePreview = !placePreview;
					updateDisplay(null, previewTexture());
				}
			}
		};
		placePreviewBtn.setShortcut(KeyEvent.VK_P);
		// Toggles snapping; while disabled pos() uses a step of 1.
		gridSnap = new Btn(new Rectangle(768, 104, 32, 32), null, gridSnapTexture()) {
			@Override protected String tooltip2() { return "Toggle grid snap"; }
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					gridSnapEnabled = !gridSnapEnabled;
					updateDisplay(null, gridSnapTexture());
				}
			}
		};
		gridSnap.setShortcut(KeyEvent.VK_G);
		// Built before placeSprite because the SpriteBtn constructor calls setFriend on it.
		placeSubimage = new SubimageBtn(new Rectangle(576, 272, 128, 16));
		placeSprite = new SpriteBtn(new Rectangle(576, 240, 128, 16), placeSubimage) {
			@Override Prop getProp() {
				return palette;
			}
			@Override boolean affectsWorkspaceState() {
				return false;
			}
			@Override
			public boolean enabled() {
				return placeEnabled();
			}
			@Override protected String tooltip2() { return "Pick the sprite to be placed."; }
			
		};
		placeXFlip = new FlipBtn(new Rectangle(576, 304, 128, 16), Flip.X, placeSprite);
		placeYFlip = new FlipBtn(new Rectangle(576, 336, 128, 16), Flip.Y, placeSprite);
		// Each clipboard prop is copied again so the clipboard can be pasted repeatedly. addProps
		// appends, so the pasted props are the last clipboard.length indices; example: 5 props
		// plus 2 pasted selects [5, 6], with 5 primary.
		placePaste = new Btn(new Rectangle(624, 368, 32, 32), null, new TexBind(TextureLib.tex("paste"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused && clipboard != null && clipboard.length > 0) {
					Prop[] d = new Prop[clipboard.length];
					for (int i = 0; i < clipboard.length; i++)
						d[i] = new Prop(clipboard[i]);
					setCurrentProp(addProps(d), false);
					currentProp.clear();
					for (int i = frames[currentFrame].props.length - clipboard.length; i <= frames[currentFrame].props.length - 1; i++)
						currentProp.add(i);
					contextChanged(propContext);
				}
			}
			@Override protected String tooltip2() { return "Paste the paletted Prop, retaining the position from when it was copied."; }
		};
		placePaste.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
		// build both modifyProp specific widgets for everything here
		final SubimageBtn subimage = new SubimageBtn(new Rectangle(288, 160, 128, 16)) {
			@Override public void begin() {
				super.begin();
				storeState();
			}
		};
		// Edits the primary selected prop, returning null with no selection.
		final SpriteBtn sprite = new SpriteBtn(new Rectangle(288, 128, 128, 16), subimage) {
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override Prop getProp() {
				int currentProp = getCurrentProp();
				if (currentProp != NO_PROP)
					return frames[currentFrame].props[currentProp];
				else return null;
			}
			@Override boolean affectsWorkspaceState() {
				return true;
			}
			@Override public boolean enabled() {
				return propsEnabled();
			}
			@Override protected String tooltip2() { return "Modify the selected sprite."; }
		};

		final int left = -32;
		// Only the primary prop moves; the index returned by the frame's method becomes the new
		// sole selection so it stays on the moved prop.
		bringForward = new Btn(new Rectangle(456 + left, 272, 32, 32), null, new TexBind(TextureLib.tex("bringForward"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					storeState();
					setCurrentProp(frames[currentFrame].bringForward(getCurrentProp()), false); // assure we have the right currentlySelected
					updatePreviewOfFrame(currentFrame);
				}
			}
			@Override protected String tooltip2() { return "Bring Forward"; }
			
		};
		sendBackward = new Btn(new Rectangle(456 + left, 320, 32, 32), null, new TexBind(TextureLib.tex("sendBackward"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					storeState();
					setCurrentProp(frames[currentFrame].sendBackward(getCurrentProp()), false);
					updatePreviewOfFrame(currentFrame);
				}
			}
			@Override protected String tooltip2() { return "Send Backward"; }
			
		};
		bringToFront = new Btn(new Rectangle(504 + left, 272, 32, 32), null, new TexBind(TextureLib.tex("bringToFront"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					storeState();
					setCurrentProp(frames[currentFrame].bringToFront(getCurrentProp()), false);
					updatePreviewOfFrame(currentFrame);
				}
			}
			@Override protected String tooltip2() { return "Bring to Front"; }
		};
		sendToBack = new Btn(new Rectangle(504 + left, 320, 32, 32), null, new TexBind(TextureLib.tex("sendToBack"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					storeState();
					setCurrentProp(frames[currentFrame].sendToBack(getCurrentProp()), false);
					updatePreviewOfFrame(currentFrame);
				}
			}
			@Override protected String tooltip2() { return "Send to Back"; }
		};
		// Removes every selected prop, not only the primary.
		delete = new Btn(new Rectangle(312, 320, 32, 32), null, new TexBind(TextureLib.tex("delete"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					removeCurrentProp();
					updatePreviewOfFrame(currentFrame);
				}
			}
			@Override protected String tooltip2() { return "Remove the selected Prop"; }
		};
		delete.setShortcut(KeyEvent.VK_X);
		// The palette takes the primary prop's values, while the clipboard receives copies of all
		// selected props; the palette widgets are then refreshed.
		copyToPlace = new Btn(new Rectangle(360, 320, 32, 32), null, new TexBind(TextureLib.tex("eyedropper"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					palette.setTo(sprite.getProp());
					int[] temp = new int[currentProp.size()];
					for (int i = 0; i < temp.length; i++) {
						temp[i] = currentProp.get(i);
					}
					Arrays.sort(temp); // keep the copied props in their original order
					clipboard = new Prop[temp.length];
					for (int i = 0; i < temp.length; i++)
						clipboard[i] = new Prop(frames[currentFrame].props[temp[i]]);
					placeSubimage.forceValue(); // update context...
					placeSprite.forceValue();
					placeXFlip.forceValue();
					placeYFlip.forceValue();
				}
			}
			@Override protected String tooltip2() { return "Copy the selected Prop to the palette."; }
		};
		copyToPlace.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
		sprites = new SpriteBtn[]{ sprite, placeSprite };
		subimages = new SubimageBtn[]{ subimage, placeSubimage };
		xFlip = new FlipBtn(new Rectangle(288, 256, 128, 16), Flip.X, sprite);
		yFlip = new FlipBtn(new Rectangle(288, 288, 128, 16), Flip.Y, sprite);
		// 128 steps give byte values 0 to 127, the scene's pixel range.
		x = new DragBtn<Byte>(new Rectangle(288, 192, 128, 16), 128, "x:", null) {
			@Override protected Byte contextChangeValue() {
				if (enabled()) {
					return frames[currentFrame].props[getCurrentProp()].x;
				}
				return 0;
			}
			@Override protected Byte valueOf(int input) {
				return (byte) input;
			}
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override public boolean enabled() {
				return propsEnabled();
			}
			@Override public boolean liveUpdate() {
				return true;
			}
			@Override protected void pipeValue(Byte value) {
				Prop p = sprite.getProp();
				if (p != null) {
					p.setTo(new Prop(p.sprite, value, p.y, p.subimage(), p.xFlip(), p.yFlip()));
				}
				updatePreviewOfFrame(currentFrame);
			}
			@Override protected String tooltip2() { return "adjust x coordinate"; }
		};
		y = new DragBtn<Byte>(new Rectangle(288, 224, 128, 16), 128, "y:", null) {
			@Override protected Byte contextChangeValue() {
				if (enabled()) {
					return frames[currentFrame].props[getCurrentProp()].y;
				}
				return 0;
			}
			@Override protected Byte valueOf(int input) {
				return (byte) input;
			}
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override public boolean enabled() {
				return propsEnabled();
			}
			@Override public boolean liveUpdate() {
				return true;
			}
			@Override protected void pipeValue(Byte value) {
				Prop p = sprite.getProp();
				if (p != null) {
					p.setTo(new Prop(p.sprite, p.x, value, p.subimage(), p.xFlip(), p.yFlip()));
				}
				updatePreviewOfFrame(currentFrame);
			}
			@Override protected String tooltip2() { return "adjust y coordinate"; }
		};
		// Refreshed by setCurrentProp, deselectProp and undo or redo.
		propContext = new DragBtn<?>[]{ sprite, x, y, subimage, xFlip, yFlip };
		// Invisible canvas entity: step handles input and render draws the current frame.
		grid = new MinEntity(new V2D()) {
			final static int DRAG_BEGIN = 2; // 2 pixels between click and drag start
			Point dragElligible;
			// Example: mouse (101, 57) scaled down gives (50.5, 28.5); with step 8, 50.5 / 8
			// truncates to 6 and 28.5 / 8 to 3, so the target is (48, 24) and inBounds is true.
			boolean pos(int[] target, boolean scaleDown) { // produces the correct snapped position from raw mouse input, clamped to [0, 127], and returns true if the unclamped position was within the range [0, 128].
				int gs = gridSize;
				if (!gridSnapEnabled) gs = 1;
				float divide = (scaleDown ? 2 : 1);
				target[0] = ((int) ((target[0] / divide) / gs)) * gs;
				target[1] = ((int) ((target[1] / divide) / gs)) * gs;
				boolean inBounds = (target[0] <= 128 && target[1] <= 128) && (target[0] >= 0 && target[1] >= 0);
				target[0] = Math.max(0, Math.min(target[0], 128 - 1));
				target[1] = Math.max(0, Math.min(target[1], 128 - 1));
				return inBounds;
			}
			// Playback advances here, so it only runs while this entity is stepped.
			@Override public void step() {
				if (playing) WorkScene.this.logic();
				if (!space.isFocusOwner())
					{ // focus lost: reset all mouse-dependent state
					dragElligible = null;
					placePreviewPoint = null; // place ghost should not be shown when we have lost focus
					xOff = null;
					yOff = null;
					return; 
				} 
				// Right button selects, left button places.
				boolean select = Input.checkButton(MouseEvent.BUTTON3);
				boolean place = Input.checkButton(MouseEvent.BUTTON1);
				int[] mouse = new int[]{ Input.mouseX, Input.mouseY };
				boolean inBounds = pos(mouse, true);
				// While dragging, each selected prop follows the mouse by its stored offset,
				// snapped and clamped without rescaling; returning early means no selection or
				// placement happens mid-drag.
				if (xOff != null) {
					for (int i = 0; i < xOff.length; i++) { // dragging - change all props currently being dragged to the correct dragged position
						Prop p = frames[currentFrame].props[currentProp.get(i)];
						int[] pos = new int[]{ mouse[0] + xOff[i], mouse[1] + yOff[i] };
						pos(pos, false); // dont scale drag pos
						p.setTo(new Prop(p.sprite, (byte) pos[0], (byte) pos[1], p.subimage(), p.xFlip(), p.yFlip()));
					}
					if (!select && !place) { // the user has let go - end the drag
						xOff = null;
						yOff = null;
						space.setDragging(false);
					}
					return;
				}
				if (placeEnabled()) { // prop placement is enabled - check for placing, select
					placePreviewPoint = null;
					Point p = new Point(mouse[0], mouse[1]);
					// The threshold is measured on raw screen coordinates, so a prop starts moving
					// only after the held mouse has moved 2 screen pixels.
					if (dragElligible != null && (select || place)) { // currently selecting or placing an initial position and will be able to drag once the mouse has moved far enough
						if (Calc.dist(Input.mouseX, Input.mouseY, dragElligible.x, dragElligible.y) >= DRAG_BEGIN) { // initiate drag if the mouse has moved far enough since it was initially pressed, and the mouse is still held down
							WorkScene.this.storeState(); // ready to undo from dragging state
							space.setDragging(true);
							// Offsets are measured from the snapped scene point, so each prop
							// keeps its spacing from the cursor during the drag.
							xOff = new int[currentProp.size()]; // calculate each selected prop's individual offset for the duration of the drag
							yOff = new int[xOff.length];
							for (int i = 0; i < xOff.length; i++) {
								Prop prop = frames[currentFrame].props[currentProp.get(i)];
								xOff[i] = (prop.x & 0xFF) - p.x;
								yOff[i] = (prop.y & 0xFF) - p.y;
							}
							dragElligible = null;
							return;
						}
					} else {
						dragElligible = null;
					}
					// Re-read with checkFrameButton for the click handling below, after the
					// checkButton values were used for the drag test above.
					select = Input.checkFrameButton(MouseEvent.BUTTON3);
					place = Input.checkFrameButton(MouseEvent.BUTTON1);
					if (inBounds) p.setLocation(Math.max(0, Math.min(p.x, 128 - 1)), Math.max(0, Math.min(p.y, 128 - 1)));
					if (placePreview && inBounds && !place) placePreviewPoint = p; // place a ghost where a prop would be placed
					boolean shift = Input.checkKey(KeyEvent.VK_SHIFT);
					if (inBounds && (select || place)) { // we have some selection/placing under way, and it is within the bounds
						if (select) setCurrentProp(propAt(p, getCurrentProp()), shift);
						else if (place) {
							// The new prop takes the palette's sprite, subimage and flips at the
							// snapped point; with shift it joins the existing selection.
							setCurrentProp(addProps(new Prop(palette.sprite, (byte) p.x, (byte) p.y, palette.subimage(), palette.xFlip(), palette.yFlip())), shift);
						}
						if (getCurrentProp() != NO_PROP) // after placing/selection, we may have selected something to drag, in which case we should mark it as a dragging potential
							dragElligible = new Point(Input.mouseX, Input.mouseY); // save unscaled mouse position as this will be our drag begin point for the movement threshold.
					} // we aren't selecting/placing, but if we're selecting, we'll deselect
					else if (select) deselectProp();		
					// Example: nothing selected, so every prop is added with shift; with anything
					// selected the press only clears the selection.
					if (Input.checkFrameKey(KeyEvent.VK_A)) { // select all, or deselect if something is selected
						int cp = getCurrentProp();
						deselectProp();
						if (cp == NO_PROP) 
							for (int i = 0; i < frames[currentFrame].props.length; i++)
								setCurrentProp(i, true);
					}
				}
				else
					dragElligible = null;
			}
			// Draws the 128x128 scene doubled to 256x256, then uses the stencil buffer to tile
			// branding only over the area outside that square.
			@Override public void render() {
				BogusCore.egl.clearColor(ColorF.GRAY);
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.scalef(2, 2, 1);
				int r = at;
				at = currentFrame; // render the current frame with selection display
				WorkScene.this.gridDisplay = true;
				WorkScene.this.display();
				WorkScene.this.gridDisplay = false;
				at = r;
				mv.pop();
				BogusCore.egl.setAlphaTestEnabled(true);
				BogusCore.egl.setAlphaTestThreshold(0.025f);
				BogusCore.egl.clearStencil(0);
				BogusCore.egl.setStencilTestEnabled(true);
				// mark the area outside the scene in the stencil buffer
				BogusCore.egl.setStencilFunc(GL.GL_ALWAYS, 1, 0xFF);
				BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_REPLACE);
				BogusCore.egl.setColor(ColorF.BLACK);
				Shape.drawRectangle(256, 0, 864, 486);
				Shape.drawRectangle(0, 256, 864, 486);
				// draw the branding only inside the marked area
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.setStencilFunc(GL.GL_EQUAL, 1, 0xFF);
				BogusCore.egl.setStencilOp(GL.GL_KEEP, GL.GL_KEEP, GL.GL_KEEP);
				BogusCore.egl.setAlphaTestEnabled(false);
				e.workspace.tiledBranding();
				BogusCore.egl.setStencilTestEnabled(false);
			}
		};
		// Sets this entity's depth among the editor's entities.
		grid.setDepth(50);
		int bx = 528;
		undo = new Btn(new Rectangle(bx, 4, 32, 32), null, new TexBind(TextureLib.tex("undo"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) undo();
			}
			@Override public boolean enabled() {
				return !undoStk.isEmpty();
			}
			@Override protected String tooltip2() { return "Undo"; }
		};
		undo.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_Z);
		redo = new Btn(new Rectangle(bx + 48, 4, 32, 32), null, new TexBind(TextureLib.tex("redo"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) redo();
			}
			@Override public boolean enabled() {
				return !redoStk.isEmpty();
			}
			@Override protected String tooltip2() { return "Redo"; }
		};
		redo.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_Y);
		// With no scene file yet, a save dialog supplies one; cancelling leaves the scene unsaved.
		save = new Btn(new Rectangle(bx + 192, 4, 32, 32), null, saveTex) { /* if the scene needs to be saved, the icon will change. Render size: 32 */
			@Override public void end(boolean isMoused) {
				if (isMoused && (space.getSceneFile() != null || space.setSceneFile(chooseSaveFile()) != null)) {
					write(space.getSceneFile());
					recommendSave = false;
					updateDisplay(null, saveTex);
				}
			}
			@Override protected String tooltip2() {
				File f = space.getSceneFile();
				if (f != null) {
					return "Save \"" + f.getName() + "\"";
				} else return "Save";
			}
		};
		save.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_S);
		
		saveAs = new Btn(new Rectangle(bx + 240, 4, 32, 32), null, new TexBind(TextureLib.tex("saveAs"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					File s = chooseSaveFile();
					if (s != null) {
						space.setSceneFile(s);
						write(space.getSceneFile());
						recommendSave = false;
						save.updateDisplay(null, saveTex);
					}
				}
			}
			@Override protected String tooltip2() {
				return "Save As";
			}

		};
		// Restarts the editor by throwing ChangeMinigameException, after storing the current frame
		// and file in Editor's static fields so the new instance reopens them; unsaved changes
		// first need confirmation.
		reload = new Btn(new Rectangle(bx + 288, 4, 32, 32), null, new TexBind(TextureLib.tex("reload"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused) {
					if (recommendSave) {
						int i = withoutGLContext(() -> JOptionPane.showConfirmDialog(BogusCore.getCanvas(), "Are you sure you want to reload CuteTech? All unsaved changes will be lost!", "Reload CuteTech?", JOptionPane.YES_NO_OPTION));
						if (i != JOptionPane.YES_OPTION) return;
					}
					Editor.frameOnInit = getCurrentFrame();
					Editor.openOnInit = space.getSceneFile();
					throw new ChangeMinigameException(World.PET_SCENE_EDITOR);
				}
			}
			@Override protected String tooltip2() {
				return "Reload CuteTech.\nThis will update the sounds and sprites cache.";
			}

		};
		reload.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_R);
		
		// Opening is delegated to the editor once the unsaved-changes check passes.
		open = new Btn(new Rectangle(bx + 144, 4, 32, 32), null, new TexBind(TextureLib.tex("open"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused && unsavedWarning()) {
					JFileChooser fc = new JFileChooser(getChooseDirectory());
					fc.setDialogTitle("Open Scene File");
					fc.setFileFilter(new FileNameExtensionFilter("SCENE FILES", "scn"));
					if (withoutGLContext(() -> fc.showOpenDialog(BogusMkII.frame)) == JFileChooser.APPROVE_OPTION) {
						e.open(fc.getSelectedFile());
					}
				}
			}
			@Override protected String tooltip2() {
				return "Open";
			}

		};
		
		open.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_O);
		newScene = new Btn(new Rectangle(bx + 96, 4, 32, 32), null, new TexBind(TextureLib.tex("new"))) {
			@Override public void end(boolean isMoused) {
				if (isMoused && unsavedWarning()) e.startNew();
			}
			@Override protected String tooltip2() {
				return "New";
			}
		};
		newScene.setShortcut(KeyEvent.VK_CONTROL, KeyEvent.VK_N);
		framePickers = new Btn[PREVIEW_AMOUNT];
		
		for (int slotIndex = 0; slotIndex < PREVIEW_AMOUNT; slotIndex++) { // the slot captured by the button has to be effectively final
			final int slot = slotIndex;
			// Slots sit 60 pixels apart from x = 144, so the last slot ends at 144 + 660 + 51 =
			// 855.
			framePickers[slotIndex] = new Btn(new Rectangle(144 + (slot * 60), 422, 51, 48), null, new IntBind(fbos[slot].getRenderTexture(), 128, 128)) {
				@Override public void end(boolean isMoused) {
					if (isMoused) {
						WorkScene.this.updatePreviewOfFrame(currentFrame);
						WorkScene.this.setCurrentFrame(WorkScene.this.getSelection(slot));
					}
				}
				// Disabled once the slot's frame index passes the last frame.
				@Override boolean enabled() {
					if (WorkScene.this.getSelection(slot) < frames.length) return true;
					else return false;
				}
				// Scales by 1/128 so overlays are placed in thumbnail pixels: frame number at the
				// top, duration at y = 108, plus pop and sound icons.
				@Override public void render3() {
					if (enabled()) {
						int at = WorkScene.this.getSelection(slot);
						if (currentFrame == at) {
							BogusCore.egl.enableTexture2D(frame, 0);
							BogusCore.egl.nwSquare.render();
						}
						MatrixStack mv = BogusCore.egl.modelviewMatrix();
						mv.push();
							mv.scalef(1f/128f, 1f/128f, 1f);
							if (frames[at].popRunnable) pops.render(0, 128, 0, 1.25f, 1.25f, 0, ColorF.WHITE);
							if (frames[at].sound > 0) hasSound.render(0, 128, 128, 1.75f, 1.75f, 0, ColorF.WHITE);
							BogusCore.egl.setColor(ColorF.WHITE);
							boxedInfo(mv, 0, 0, 2, 2, at + "", WorkScene.this.e.font);
							boxedInfo(mv, 0, 108, 2, 2, frames[at].duration + "ms", WorkScene.this.e.font);
						mv.pop();
					}
				}
			};
		}
		// Eight steps, 0-indexed, giving 250 to 2000 ms; example: step 3 gives (3 + 1) * 250 =
		// 1000 ms.
		duration = new DragBtn<Integer>(new Rectangle(4, 272, 128, 16), 8, "Length(ms): ", null) {
			@Override public Integer valueOf(int input) {
				return (input + 1) * 250; // 0 indexed
			}
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override protected String tooltip2() { return "Duration of this frame."; }
			@Override protected void pipeValue(Integer value) {
				frames[currentFrame].duration = value;
				updatePreviewOfFrame(currentFrame);
			}
			@Override protected Integer contextChangeValue() {
				return frames[currentFrame].duration;
			}
		};
		popRunnable = new BooleanBtn(new Rectangle(4, 304, 128, 16), "PopRunnable: ", null) {
			@Override protected String tooltip2() { return "Whether this frame should pop the first element of the runnable stack."; }
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override protected void pipeValue(Boolean value) {
				frames[currentFrame].popRunnable = value;
				updatePreviewOfFrame(currentFrame);
			}
			@Override protected Boolean contextChangeValue() {
				return frames[currentFrame].popRunnable;
			}
		};
		// Index 0 means no sound, so only indices above 0 look up a clip name; the range is set by
		// parseSounds.
		sound = new DragBtn<IndexedObject>(new Rectangle(4, 336, 128, 16), 0, "sound: ", null) {
			@Override public IndexedObject valueOf(int input) {
				if (input > 0)
					return new IndexedObject((byte) input, WorkScene.this.clips[input].name);
				return IndexedObject.NO_OBJECT;
			}
			@Override protected boolean forceFullMappingRegen() {
				return true;
			}
			@Override protected String tooltip2() { return "Sound to play when this frame is shown."; }
			@Override public void begin() {
				super.begin();
				storeState();
			}
			@Override protected void pipeValue(IndexedObject value) {
				frames[currentFrame].sound = value.index;
				updatePreviewOfFrame(currentFrame);
			}
			@Override protected IndexedObject contextChangeValue() {
				if (WorkScene.this.clips == null)
					return IndexedObject.NO_OBJECT;
				byte b = frames[currentFrame].sound;
				int asInt = b & 0xFF;
				if (asInt > 0) {
					// A stored sound index beyond the loaded clips is shown as no sound.
					if (asInt >= increments) {
						System.err.println(WARNING_SFX_TOO_SMALL);
						return IndexedObject.NO_OBJECT;
					}
					return new IndexedObject(b, WorkScene.this.clips[asInt].name);	
				} else
					return IndexedObject.NO_OBJECT;
			}
		};
		// The background is chosen from the same style list as prop sprites.
		background = new DragBtn<IndexedObject>(new Rectangle(4, 368, 128, 16), 0, "bg:", null) {
			@Override
			public IndexedObject valueOf(int input) {
				return new IndexedObject((byte) input, WorkScene.this.props[input].name());
			}
			@Override
			public boolean liveUpdate() {
				return true;
			}
			@Override
			protected boolean forceFullMappingRegen() {
				return true;
			}
			@Override protected String tooltip2() { return "this frame's background"; }
			@Override
			public void begin() {
				super.begin();
				storeState();
			}
			@Override
			protected void pipeValue(IndexedObject value) {
				frames[currentFrame].background = value.index;
				updatePreviewOfFrame(currentFrame);
			}
			@Override
			protected IndexedObject contextChangeValue() {
				if (WorkScene.this.props == null)
					return IndexedObject.NO_OBJECT;
				byte b = frames[currentFrame].background;
				int asInt = b & 0xFF;
				if (asInt >= increments) {
					space.message("Sprite " + asInt + " out of range!", true);
					System.err.println(WARNING_PROP_STYLES_TOO_SMALL);
					return IndexedObject.NO_OBJECT;
				}
				return new IndexedObject(b, WorkScene.this.props[asInt].name());
			}
		};
		// One step per frame; resizeScrollbar updates this when the frame count changes.
		leftmostSlider = new DragBtn<Integer>(new Rectangle(144, 470, 720, 16), frames.length, "Leftmost preview: ", null) {
			@Override public Integer valueOf(int input) {
				return input;
			}
			@Override protected void pipeValue(Integer value) {
				setLeftmostPreview(value);
			}
			@Override protected Integer contextChangeValue() {
				return leftmostPreview;
			}
			@Override protected boolean liveUpdate() {
				return true;
			}
		};
		frameContext = new DragBtn[]{ duration, popRunnable, sound, background };
		// Assigned directly rather than through setCurrentFrame, so leftmostPreview stays 0 here.
		currentFrame = frameStart; // start at the requested frame
		updateAllPreviews();
	} 

	final transient Btn play,
	playFrom;
	/**
	 * Draws text on a filled box scaled by xscale and yscale and returns the unscaled text height.
	 */
	public static float boxedInfo(MatrixStack mv, float x, float y, float xscale, float yscale, String text, TTFFontRenderer font) {
		float h = font.getStringHeight(text);
		mv.push();
			mv.translatef(x, y, 0);
			mv.scalef(xscale, yscale, 1);
			Shape.drawRectangle(0, 0, font.getStringWidth(text) + 1f, h + 1);
			font.render(BogusCore.egl, text, 0, 1, Compass.NORTHWEST);
		mv.pop();
		return h;
	}
	@Override protected int getFrameTick() {
		return currentFrame;
	}
	/**
	 * Scrolls the strip so the start frame is in slot 0, then hands over to the inherited play.
	 */
	private void startPlayback(int frame) {
		e.workspace.message("Playback started.", false);
		setLeftmostPreview(frame);
		play(frame);
	}
	@Override
	protected void frameTick(int frame) {
		setCurrentFrame(frame);
	}
	/** Determines whether the participant wishes to continue when there is unsaved data; 
	 * displays an unsaved warning if {@link WorkScene#recommendSave} is currently true. 
	 * @return whether to continue (act in a destructive manner). */
	private boolean unsavedWarning() {
		if (recommendSave && withoutGLContext(() -> JOptionPane.showConfirmDialog(BogusMkII.frame, "Are you sure you want to open a new file? All unsaved changes will be lost!", "Warning", JOptionPane.YES_NO_OPTION)) != JOptionPane.YES_OPTION)
			return false;
		else return true;
	}
	private String getChooseDirectory() {
		return e.settings.previousDirectory;
	}
	/**
	 * Keeps only the text before the first dot and appends the extension; example: "scene.v2.txt"
	 * becomes "scene.scn". Returns null on cancel.
	 */
	static File chooseFileEnforceExtension(JFileChooser fc, String extensionVerbose, String extension) {
		fc.setFileFilter(new FileNameExtensionFilter(extensionVerbose, extension));
		if (withoutGLContext(() -> fc.showSaveDialog(BogusMkII.frame)) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			String name = file.getName();
			int i = name.indexOf('.');
			if (i != -1) name = name.substring(0, i);
			return new File(file.getParentFile(), name + "." + extension);
		} else return null;
	}
	/**
	 * Shows a modal dialog with the GL context let go meanwhile, as Editor2D does: a dialog shown
	 * while this thread holds it gets no input where the context holds the toolkit's lock (X11).
	 */
	static int withoutGLContext(IntSupplier dialog) {
		// The context is made current again in finally, even if the dialog throws.
		GLContext c = GLContext.getCurrent();
		c.release();
		try {
			return dialog.getAsInt();
		} finally {
			c.makeCurrent();
		}
	}
	private File chooseSaveFile() {
		JFileChooser fc = new JFileChooser(getChooseDirectory());
		fc.setDialogTitle("Save Scene File");
		return chooseFileEnforceExtension(fc, "SCENE FILES", "scn");
	} 
	
	private TexBind previewTexture() {
		if (placePreview) return new TexBind(TextureLib.tex("placePreviewOn"));
		else return new TexBind(TextureLib.tex("placePreviewOff"));
	}
	private TexBind gridSnapTexture() {
		if (gridSnapEnabled) return new TexBind(TextureLib.tex("gridSnapOn"));
		else return new TexBind(TextureLib.tex("gridSnapOff"));
	}

	/**
	 * Frees the framebuffers only when gl is true.
	 */
	@Override public void dispose(boolean gl) {
		if (gl) {
			for (int i = 0; i < fbos.length; i++)
				fbos[i].dispose(BogusCore.egl);
			gifFbo.dispose(BogusCore.egl);
			twitGifFbo.dispose(BogusCore.egl);
		}
	}
	/**
	 * Forcing each widget to re-read its value from the current frame or selection.
	 */
	void contextChanged(DragBtn<?>[] contextSensitive) {
		for (int i = 0; i < contextSensitive.length; i++) 
			contextSensitive[i].forceValue();
	}

	/**
	 * Appends after the existing props so they draw on top, and returns the index of the last prop
	 * added.
	 */
	int addProps(Prop... p) {
		storeState();
		int l = frames[currentFrame].props.length;
		Prop[] temp = new Prop[l + p.length];
		// copy old into temp
		System.arraycopy(frames[currentFrame].props, 0, temp, 0, l);
		// copy add into temp
		System.arraycopy(p, 0, temp, l, p.length);
		frames[currentFrame].props = temp;
		return temp.length - 1;
	}
	/**
	 * Keeps unselected props in order; example: 5 props with [3, 1] selected leaves props 0, 2 and
	 * 4.
	 */
	void removeCurrentProp() {
		int tr = getCurrentProp();
		if (tr != NO_PROP) {
			storeState();
			LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
			for (Integer i : currentProp) {
				set.add(i);
			}
			Prop[] temp = new Prop[frames[currentFrame].props.length - currentProp.size()];
			int j = 0;
			for (int i = 0; i < frames[currentFrame].props.length; i++) {
				if (!set.contains(i)) {
					temp[j] = frames[currentFrame].props[i];
					j++;
				}
			}
			frames[currentFrame].props = temp;
			currentProp.clear();
			contextChanged(propContext);
		}
	}
	/**
	 * Indices beyond the loaded styles fall back to PropRenderable.ERROR.
	 */
	private PropRenderable getPropStyle(int index) { // get render sample from sprite reference index
		if (index < props.length)
			return props[index];
		else
			return PropRenderable.ERROR;
	}
	/**
	 * Renders frame at with the palette shader. With gridDisplay set and the current frame shown,
	 * each selected prop gets an outline drawn before the prop itself, green for the primary and
	 * orange for the rest, and the ghost is drawn last so it appears on top.
	 */
	@Override public void display() {
		if (props != null) {
			BogusCore.egl.useProgram(e.paletter);
			mini.pet.Character.DUMMY.applyPaletteTo(e);
			mini.pet.Character.DUMMY.getOutline().applyPaletteTo(e);
			BogusCore.egl.enableTexture(3552, 1, e.palette[0], 256, 1, 0); // GL_TEXTURE_1D
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			if (props.length > 0)
				getPropStyle(frames[at].background & 0xFF).render(BACKGROUND);
			boolean isCurrent = gridDisplay && at == currentFrame;
			for (int i = 0; i < frames[at].props.length; i++) {
				Prop p = frames[at].props[i];
				PropRenderable style = getPropStyle(p.sprite & 0xFF);
				if (isCurrent) { // outline selected props, the primary one in green
					boolean topmost = getCurrentProp() == i,
							secondary = topmost || currentProp.contains(i);
					if (topmost || secondary) {
						BogusCore.egl.useDefaultProgram();
							BogusCore.egl.setColor(topmost ? ColorF.GREEN : ColorF.ORANGE);
							Shape.drawRectangle(maskOf(i));
						BogusCore.egl.useProgram(e.paletter);
					}
				}
				if (style != null) style.render(p);
			}
			if (gridDisplay && placePreviewPoint != null && placeEnabled()) { // render point preview using place data
				// The ghost takes its style from palette.sprite, while the Prop it renders carries
				// sprite 0.
				getPropStyle(palette.sprite & 0xFF).render(new Prop((byte) 0, (byte) placePreviewPoint.x, (byte) placePreviewPoint.y, 
																			palette.subimage(), palette.xFlip(), palette.yFlip()));
			}
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			BogusCore.egl.disableTexture(1);
			BogusCore.egl.useDefaultProgram();
		}
	}
}
