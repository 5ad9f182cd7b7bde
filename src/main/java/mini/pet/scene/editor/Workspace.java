/*
 * Hosts the scene editor's on-canvas controls and its three pop-out Swing windows (sounds, sprites
 * and a character picker) around a WorkScene. The constructor parses the scene's sounds and
 * sprites, builds the windows, then groups the scene's buttons and some extra buttons into Panels.
 * Swing listeners never touch the scene directly: they queue Runnables on toProcess, and step()
 * runs them on the game thread before it copies window bounds and the character into settings and
 * routes mouse presses to the panels. render() draws a timed status message, the cursor sprite and
 * the hovered button's tooltip. destroy() calls dispose(), which closes the windows and the scene.
 */
package mini.pet.scene.editor;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sprite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;

import mini.owg.MinEntity;
import mini.pet.Pet;
import mini.pet.Status;
import mini.pet.scene.SceneParsingError;

import owg.util.Calc;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Workspace extends MinEntity implements Disposable
{
	/**
	 * Groups of on-canvas buttons: step() polls each panel for hover and press, and destroy()
	 * destroys each one.
	 */
	Panel[] panels;
	WorkScene scene;
	/**
	 * moused is the button under the cursor while the left button is up, and it is used for the
	 * tooltip; pressed is the button grabbed on a left press, and it is ended when the button is
	 * released.
	 */
	Btn moused, pressed;
	final static int DISPLAY_MULTIPLIER = 2;
	final static int DISPLAY_SIZE = 256;
	
	/** May be null! */
	private File sceneFile;
	public File getSceneFile()
	{
		return sceneFile;
	}
	/**
	 * Also stores the file's parent directory in settings as previousDirectory when f is non-null.
	 * Returns f so the call can be used inline.
	 */
	public File setSceneFile(File f)
	{
		this.sceneFile = f;
		if (f != null)
			Editor.instance(Editor.class).settings.previousDirectory = f.getParent();
		return f;
	}
	
	/**
	 * Only decides which cursor sprite render() draws.
	 */
	private boolean dragging = false;
	boolean isDragging()
	{
		return dragging;
	}
	void setDragging(boolean dragging)
	{
		this.dragging = dragging;
	}
	
	/**
	 * Swing listeners add work here instead of touching the scene directly; step() drains it. This
	 * queue is thread-safe, since the listeners add to it from the event thread.
	 */
	Queue<Runnable> toProcess = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * The same Status as the Pet instance: the picker writes its character, and step() copies that
	 * character into settings.
	 */
	final Status status = Pet.instance(Pet.class).status;
	
	/**
	 * sceneFile may be null, in which case the sprites window opens at once; frameStart is handed
	 * to the WorkScene.
	 */
	public Workspace(File sceneFile, int frameStart)
	{
		super(null);
		setDepth(-100);
		this.sceneFile = sceneFile;
		Editor e = Editor.instance(Editor.class);
		
		scene = new WorkScene(sceneFile, frameStart, this);
		// Sounds are parsed before sprites. Each result replaces the previous message, so the
		// sprites result is the one left on screen.
		message("Opening sounds", scene.parseSounds());
		message("Opening sprites", scene.parseSprites(false));
		scene.unsavedStyleChanges = true;
		
		// The sounds window edits scene.soundStyles. Its edit callback runs on the Swing thread,
		// so it only queues a reparse, which step() later runs and reports.
		sounds = AutoTextArea.factory(Global.getContentAudioArray(), "Sound Effects", scene.soundStyles,
				s -> toProcess.add(() -> message("Reading sounds", scene.parseSounds(s))),
				e.settings.soundsPanel, e.settings.scale(), new StringComponent()
				{

					JButton button = new JButton("Sound");
					{
						button.addActionListener(new ActionListener()
						{
							@Override
							public void actionPerformed(ActionEvent event)
							{
								// A click plays nothing until feedString has resolved a clip for
								// the button.
								if (event.getSource() == button && c != null)
									c.play();
							}
						});
					}
					
					@Override
					public Component getComponent()
					{
						return button;
					}

					Clip c = null;
					@Override
					public void feedString(String s)
					{
						button.setText(s);
						// c is only replaced when the name exists as audio, so an unknown name
						// leaves the previously resolved clip in place.
						if (Audio.exists(s))
							c = Audio.getClip(s);
					}
					
				});
		
		// The sprites window works like the sounds one, over the texture names in e.texToFile, and
		// edits scene.spriteStyles.
		sprites = AutoTextArea.factory(e.texToFile.keySet().toArray(new String[0]), "Sprites", scene.spriteStyles,
				s -> toProcess.add(() -> message("Reading sprites", scene.parseSprites(s, false))),
				e.settings.spritesPanel, e.settings.scale(), new StringComponent()
				{

					JLabel label = new JLabel();
					@Override
					public Component getComponent()
					{
						return label;
					}

					String prev = null;
					@Override
					public void feedString(String s)
					{
						// The icon is reloaded only when the name changes, so the image file is
						// not read again on every feed.
						if (prev == null || !s.equals(prev))
						{
							prev = s;
							label.setIcon(new ImageIcon(e.texToFile.get(s).getAbsolutePath()));
						}
					}
					
				});
		
		// If a picker field lookup fails, the stack trace is printed and characterPicker stays
		// null; dispose() and step() check for null.
		try
		{
			characterPicker = makeCharacterPicker(e.settings.pickerPanel, e.settings.scale(), e);
		} catch (NoSuchFieldException | SecurityException e1)
		{
			e1.printStackTrace();
		}
		if (sceneFile == null) sprites.setVisible(true);
		
		// Each Panel's enabled() override greys out the whole group depending on scene state, for
		// example while playback runs.
		panels = new Panel[] { new Panel("Playback", Panel.HeaderStyle.TOP, scene.play, scene.playFrom), 
				new Panel("Settings", Panel.HeaderStyle.TOP, scene.gridSizeSlider, scene.placePreviewBtn, scene.gridSnap,
						new Btn(new Rectangle(scene.gridSnap.mask.x+48, scene.gridSnap.mask.y, 32, 32), null, new TexBind(TextureLib.tex("highDPI")))
						{
							@Override
							protected String tooltip2()
							{
								return "Double JFrame scale for stupid resolutions.";
							}
							
							@Override
							public void end(boolean isMoused)
							{
								// step() calls end on release with whether the cursor is still
								// inside the mask, so the action only fires when the button is
								// released over it.
								if (isMoused)
								{
									// Flips highDPI and rescales all three pop-out windows to the
									// new factor.
									e.settings.highDPI = !e.settings.highDPI;
									int scale = e.settings.scale();
									sprites.setScale(scale);
									sounds.setScale(scale);
									characterPicker.setScale(scale);
								}
							}
						}) { @Override public boolean enabled() { return !scene.isPlaying(); } },
				new Panel("Styles", Panel.HeaderStyle.TOP, new Btn(new Rectangle(768, 232, 32, 32), null, new TexBind(TextureLib.tex("sprites")))
						{
							@Override
							protected String tooltip2()
							{
								return "Pop out Sprites window.";
							}
							
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									sprites.setVisible(!sprites.isVisible());
							}
						}, new Btn(new Rectangle(816, 232, 32, 32), null, new TexBind(TextureLib.tex("sounds")))
						{
							@Override
							protected String tooltip2()
							{
								return "Pop out Sounds window.";
							}

							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									sounds.setVisible(!sounds.isVisible());
							}
						} ),
				new Panel("Palette", Panel.HeaderStyle.RIGHT, scene.placeSprite, scene.placeSubimage, scene.placeXFlip, scene.placeYFlip, scene.placePaste)
				{ @Override protected boolean enabled() { return scene.placeEnabled(); } },
				new Panel("Selected Prop", Panel.HeaderStyle.RIGHT, scene.propContext, scene.delete, scene.copyToPlace)
				{ @Override protected boolean enabled() { return scene.propsEnabled(); } },
				new Panel("Prop Depth", Panel.HeaderStyle.RIGHT, scene.bringForward, scene.sendBackward, scene.bringToFront, scene.sendToBack)
				{ @Override protected boolean enabled() { return scene.propsEnabled(); } },
				new Panel(null, null, scene.undo, scene.redo, scene.newScene, scene.open, scene.save, scene.saveAs, scene.reload)
				{ @Override public boolean enabled() { return !scene.isPlaying(); }},
				new Panel("Frame Properties", Panel.HeaderStyle.RIGHT, scene.duration, scene.sound, scene.background, scene.popRunnable, 
						new Btn(new Rectangle(4, 400, 32, 32), null, new TexBind(TextureLib.tex("new")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
								{
									// Moves the view to the new frame: on frame 3, insertAfter(3)
									// creates frame 4 and the view switches to 4.
									int f = scene.getCurrentFrame();
									scene.insertAfter(f);
									scene.setCurrentFrame(f+1);
								}
							}
							
							@Override
							protected String tooltip2()
							{
								return "Insert an empty frame after this one using the same background.";
							}
						},
						new Btn(new Rectangle(52, 400, 32, 32), null, new TexBind(TextureLib.tex("duplicate")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
								{
									// The copy lands right after the original, so the view moves
									// to f+1 to show it, just as the insert button does.
									int f = scene.getCurrentFrame();
									scene.duplicate(f);
									scene.setCurrentFrame(f+1);
								}
							}
							
							@Override
							protected String tooltip2()
							{
								return "Duplicate this frame after itself.";
							}
						},
						new Btn(new Rectangle(100, 400, 32, 32), null, new TexBind(TextureLib.tex("delete")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									scene.delete(scene.getCurrentFrame());
							}
							
							@Override
							protected String tooltip2()
							{
								return "Delete this frame.";
							}
						},
						new Btn(new Rectangle(4, 448, 32, 32), null, new TexBind(TextureLib.tex("left")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									scene.moveLeft(scene.getCurrentFrame());
							}
							
							@Override
							protected String tooltip2()
							{
								return "Move this frame to the left in the sequence.";
							}
						},
						new Btn(new Rectangle(52, 448, 32, 32), null, new TexBind(TextureLib.tex("right")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									scene.moveRight(scene.getCurrentFrame());
							}
							
							@Override
							protected String tooltip2()
							{
								return "Move this frame to the right in the sequence.";
							}
						}) { @Override public boolean enabled() { return !scene.isPlaying(); }},
				new Panel("Timeline", Panel.HeaderStyle.TOP, scene.framePickers, scene.leftmostSlider) { @Override public boolean enabled() { return !scene.isPlaying(); } },
				new Panel("Misc", Panel.HeaderStyle.TOP, new Btn(new Rectangle(816, 168, 32, 32), null, new TexBind(TextureLib.tex("twitgif")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
								{
									JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
									fc.setDialogTitle("Save \"Twitter\" GIF");
									// The chooser starts in the home directory. A null result,
									// when no file was picked, skips writing.
									File f = WorkScene.chooseFileEnforceExtension(fc, "Animated GIF", "gif");
									if (f != null)
										scene.writeGif(f, scene.twitGifFbo);
								}
							}
							
							@Override
							protected String tooltip2()
							{
								return "Make a more stupid GIF";
							}
						}, 
						new Btn(new Rectangle(768, 168, 32, 32), null, new TexBind(TextureLib.tex("gif")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
								{
									JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
									fc.setDialogTitle("Save GIF");
									File f = WorkScene.chooseFileEnforceExtension(fc, "Animated GIF", "gif");
									if (f != null)
										scene.writeGif(f, scene.gifFbo);
								}
							}
							
							@Override
							protected String tooltip2()
							{
								return "Make a stupid GIF";
							}
						},
						new Btn(new Rectangle(720, 168, 32, 32), null, new TexBind(TextureLib.tex("randomCharacter")))
						{
							@Override
							public void end(boolean isMoused)
							{
								if (isMoused)
									characterPicker.setVisible(!characterPicker.isVisible());
							}
							
							@Override
							protected String tooltip2()
							{
								return "Customize the character placeholders";
							}
						}) { @Override public boolean enabled() { return !scene.isPlaying(); } }
		};
		setDepth(-100);
	}
	
	@Override
	public void destroy()
	{
		// Windows and scene are disposed first, then the grid and every panel. The editor's
		// workspace reference is cleared only if it still points at this instance.
		dispose(true);
		scene.grid.destroy();
		for (int i = 0; i < panels.length; i++)
			panels[i].destroy();
		if (Editor.instance(Editor.class).workspace == this)
			Editor.instance(Editor.class).workspace = null;
		super.destroy();
	}

	/** Disposes the pop-out windows and the scene. */
	@Override
	public void dispose(boolean isGLThread)
	{
		// Each window is disposed and then nulled, so a second dispose() skips it; scene.dispose
		// runs on every call.
		if (sounds != null)
		{
			sounds.dispose();
			sounds = null;
		}
		if (sprites != null)
		{
			sprites.dispose();
			sprites = null;
		}
		if (characterPicker != null)
		{
			characterPicker.dispose();
			characterPicker = null;
		}
		scene.dispose(isGLThread);
	}
	
	private final Tex cuteTech = TextureLib.tex("cuteTech");
	/**
	 * Draws cuteTech over one large rotated square. The texture matrix is scaled by 16 times the
	 * texture's xMult and yMult, so the image is tiled across the square. Both matrices are pushed
	 * and popped so later drawing is unaffected.
	 */
	public void tiledBranding()
	{
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.enableTexture2D(cuteTech, 0);
		mv.push();
		mv.translated(-200, 100, 0);
		    mv.rotatef((float)Math.PI/4.0f, 0, 0, -1);
		    mv.scalef(3000 * 1.55f, 1084 * 1.5f, 1);
		    BogusCore.egl.textureMatrix().push();
		        BogusCore.egl.textureMatrix().scalef(cuteTech.xMult * 16, cuteTech.yMult * 16,1);
		        BogusCore.egl.nwSquare.render();
		    BogusCore.egl.textureMatrix().pop();
		mv.pop();
		BogusCore.egl.disableTexture();
	}
	
	UpscalingJFrame sounds, sprites, characterPicker;
	private final Sprite mouse = new Sprite("mouse", Compass.NORTHWEST), drag = new Sprite("drag");
	
		/**
		 * Mouse input goes to the panels only while the GL canvas has focus, so clicks inside the
		 * pop-out windows do not reach them.
		 */
		public boolean isFocusOwner()
		{
			return BogusCore.getCanvas().isFocusOwner();
		}
		@Override
		public void step()
		{
			// Swing-queued work runs first, so the rest of the step sees the scene already
			// updated. The game thread is the only consumer, so poll() after isEmpty() returns an
			// item.
			while (!toProcess.isEmpty())
				toProcess.poll().run();
			
			Editor e = Editor.instance(Editor.class);
			// Window bounds are saved every step so settings always hold the last position. The
			// null checks cover windows that dispose() has already released.
			if (sprites != null)
				e.settings.spritesPanel = sprites.getBounds();
			if (sounds != null)
				e.settings.soundsPanel = sounds.getBounds();
			if (characterPicker != null)
				e.settings.pickerPanel = characterPicker.getBounds();
			e.settings.character = status.character;
			
			boolean leftPressed = Input.checkButton(1);
			Point mouse = new Point(Input.mouseX, Input.mouseY);
			// On release, the grabbed button ends with whether the cursor is still inside its
			// mask, and then the grab is cleared.
			if (pressed != null)
				if (!leftPressed)
				{ pressed.end(pressed.mask.contains(mouse)); pressed = null;}
			
			if (isFocusOwner())
			{
				boolean did = false;
				for (Panel p : panels)
				{
					Btn found;
					// While a button is grabbed, the panels receive a null point, so no other
					// button becomes hovered. If several panels report a button, the last one
					// wins.
					if ((found = p.updateState(pressed == null ? mouse : null, leftPressed)) != null)
					{
						did = true;
						if (leftPressed)
						{ pressed = found; moused = null; }
						else { pressed = null; moused = found; }
					}
				}
				// With nothing under the cursor and no button held, the tooltip is dropped; while
				// the button is held, the previous hover is kept.
				if (!did) if (!leftPressed) moused = null;
			} else moused = null;
			
			// Counts down the 150 steps set by message(), which hides the message when it reaches
			// 0.
			if (visible > 0) visible--;
		}
		
	private static final Rectangle MESSAGE_LOCATION = new Rectangle(640-32, 36+8, 256, 20);
	private String message; private boolean severe; private int visible = 0;
	
	/**
	 * Turns a parse result into a status line: SUCCESS gives "Opening sounds... Success!" in grey,
	 * and anything else gives "... ERROR " plus the error in red.
	 */
	void message(String phase, SceneParsingError error)
	{
		if (error == SceneParsingError.SUCCESS)
			message(phase+"... Success!", false);
		else
			message(phase+"... ERROR "+error, true);
	}
	
	void message(String message, boolean severe)
	{
		// Every message plays a sound, replaces any message already shown and resets the display
		// timer to 150 steps.
		Audio.play("editorMessage", null, 1.0, null, 1.0);
		this.message = message; this.severe = severe;
		visible = 150;
	}
	
	@Override
	public void render()
	{
		TTFFontRenderer f = Editor.instance(Editor.class).font;
		if (visible > 0 && message != null)
		{
			BogusCore.egl.setColor(severe ? ColorF.RED : ColorF.GRAY);
			Shape.drawRectangle(MESSAGE_LOCATION);
			BogusCore.egl.setColor(ColorF.WHITE);
			f.render(BogusCore.egl, message, (float)MESSAGE_LOCATION.getCenterX(), (float)MESSAGE_LOCATION.getCenterY(), Compass.CENTER);
		}
		// While dragging, the drag sprite is drawn at 1.25 scale; otherwise the mouse sprite is
		// drawn at 0.75.
		if (isDragging()) drag.render(0, Input.mouseX, Input.mouseY, 1.25f, 1.25f, 0);
		else mouse.render(0, Input.mouseX, Input.mouseY, 0.75f, 0.75f, 0);
		if (moused != null)
		{
			String t = moused.tooltip();
			if (t != null)
			{
				// The tooltip sits 8 right of and 16 below the cursor, clamped inside 864 by 486.
				// For example, a width of 100 at mouseX 800 gives min(808, 764) = 764.
				float width = f.getStringWidth(t);
				float height = f.getStringHeight(t);
				
				// Give it some padding on the edges of the screen
				float x = Math.max(0, Math.min(Input.mouseX + 8, 864.0f-width)), y = Math.max(0, Math.min(Input.mouseY+16, 486.0f-height));
				
				MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				
				mv.translatef(x, y, 0);
				BogusCore.egl.setColor(ColorF.LTGRAY);
				// The background starts 4 above the text origin and is 4 taller, giving a margin
				// above the text.
				Shape.drawRectangle(true, 0, -4, width, height+4);
				BogusCore.egl.setColor(ColorF.WHITE);
				f.render(BogusCore.egl, t, 0, 0, Compass.NORTHWEST);
				
				mv.pop();
			}
		}
	}

	/**
	 * Closing the frame only hides it, so the Misc button can show it again. Each property row is
	 * added by pickerProperty, which advances c.gridy. Every combo reads and writes
	 * status.character.
	 */
	private UpscalingJFrame makeCharacterPicker(Rectangle bounds, float multiply, Editor e) throws NoSuchFieldException, SecurityException
	{
		UpscalingJFrame frame = new UpscalingJFrame("Make character", multiply, true)
		{
			private static final long serialVersionUID = -693004258287L;
			@Override
			public void windowClosing(WindowEvent e)
			{
				this.setVisible(false);
			}
		};
		frame.setBounds(bounds);
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // Two colour options per name: names {a, b} give "a #1", "a #2", "b #1", "b #2", the same
        // format that Randomize builds.
        String[] characterColors = new String[e.names.length * 2];
        for (int i = 0; i < e.names.length; i++)
        {
        	characterColors[i * 2] = e.names[i] + " #1";
        	characterColors[i * 2 + 1] = e.names[i] + " #2";
        }
        c.gridwidth = 1; c.gridheight = 1; c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1; c.gridx = 0; c.gridy = 0; c.weighty = 0.1;
        pickerProperty(e.names, "body", c, panel);
        pickerProperty(e.names, "eyes", c, panel);
        pickerProperty(e.names, "hat", c, panel);
        pickerProperty(e.names, "deco", c, panel);
        JComboBox<Object>jcb = pickerProperty(characterColors, "primaryColor", c, panel);
        jcb.setRenderer(new ColorCellRenderer(jcb, e.colors));
        jcb.setFocusable(false);
        jcb = pickerProperty(characterColors, "secondaryColor", c, panel);
        jcb.setRenderer(new ColorCellRenderer(jcb, e.colors));
        jcb.setFocusable(false);
        // Colours are taken from OUTLINES in order, so outlines[i] belongs to OUTLINES[i] in the
        // combo.
        Color[] outlines = new Color[Pet.Outline.OUTLINES.length];
        for (int i = 0; i < outlines.length; i++)
        	outlines[i] = Pet.Outline.OUTLINES[i].source.asColor();
        jcb = pickerProperty(Pet.Outline.OUTLINES, "outline", c, panel);
        jcb.setRenderer(new ColorCellRenderer(jcb, outlines));
        jcb.setFocusable(false);
        
        JCheckBox check = new JCheckBox("Dirty it up")
        		{
					private static final long serialVersionUID = -3673551560498798072L;
					@Override
					protected void paintComponent(Graphics g)
					{
						// Resyncs the box with status.character.dirty on every repaint. If the
						// selection changes here, the item listener fires and queues a preview
						// update.
						if (isSelected() != status.character.dirty)
							setSelected(status.character.dirty);
						super.paintComponent(g);
					}
        		};
        check.addItemListener(new ItemListener()
    			{
					@Override
					public void itemStateChanged(ItemEvent e)
					{
						// Only SELECTED and DESELECTED change the flag; any other change returns
						// without queuing work.
						if (e.getStateChange() == ItemEvent.DESELECTED)
							status.character.dirty = false;
						else if (e.getStateChange() == ItemEvent.SELECTED)
							status.character.dirty = true;
						else return;
						toProcess.add(() -> scene.updateAllPreviews());
					}
				});
        panel.add(check, c);
        // The spacer gets weighty 1 and fills both ways, so it takes the spare height and pushes
        // Randomize to the bottom with PAGE_END.
        c.gridy++; c.gridheight = 4; c.weighty = 1; c.fill = GridBagConstraints.BOTH;
        panel.add(Box.createRigidArea(new Dimension(0, 96)), c);
        c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.PAGE_END;
        c.gridheight = 1;
        JButton b = new JButton("Randomize");
        b.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
						// Writes the fields directly from the Swing thread and queues nothing; the
						// combos pick up the new values in paintComponent when they next repaint.
						status.character.body = Calc.choose(e.names);
						status.character.eyes = Calc.choose(e.names);
						status.character.hat = Calc.choose(e.names);
						status.character.deco = Calc.choose(e.names);
						status.character.primaryColor = Calc.choose(e.names) + Calc.choose(" #1", " #2");
						status.character.secondaryColor = Calc.choose(e.names) + Calc.choose(" #1", " #2");
					}
				});
        panel.add(b, c);
        frame.add(panel);
        frame.pack();
        return frame;
	}
	private JComboBox<Object> pickerProperty(Object[] options, String fieldName, GridBagConstraints c, JPanel panel) throws NoSuchFieldException, SecurityException
	{
		// fieldName must match a field declared on Character, or NoSuchFieldException is thrown
		// out to the constructor.
		Field field = mini.pet.Character.class.getDeclaredField(fieldName);
		JComboBox<Object> prop = new JComboBox<Object>(options)
			{
				private static final long serialVersionUID = -6372331439955598738L;
				// Forces the first paint to select the stored value even when it already equals
				// the shown item.
				private boolean once = false;
				@Override
				protected void paintComponent(Graphics g)
				{
					try
					{
						Object i = field.get(status.character);
						if (!i.equals(getSelectedItem()) || !once)
						{
							setSelectedItem(i);
							once = true;
						}
					}
					catch (IllegalArgumentException | IllegalAccessException e1)
					{
						e1.printStackTrace();
					}
					super.paintComponent(g);
				}
			};
		prop.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// Stores the chosen option into the character field through reflection,
						// then queues a preview refresh for the game thread.
						field.set(status.character, prop.getSelectedItem());
						toProcess.add(() -> scene.updateAllPreviews());
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			});
		// Each property takes three rows (label, combo and a 5-pixel spacer): starting at gridy 0,
		// body uses rows 0 to 2 and eyes uses rows 3 to 5.
		panel.add(new JLabel(fieldName), c); c.gridy++;
        panel.add(prop, c); c.gridy++;
        panel.add(Box.createRigidArea(new Dimension(0, 5)), c); c.gridy++;
        return prop;
	}
}
