package owg.util.editor2d;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.WeakHashMap;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import owg.util.Asserter;
import owg.util.Calc;
import owg.util.DecimalFormat;
import owg.util.awt.ActionSource;
import owg.util.awt.VerticalLayout;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.data.TranslatingClassResolver;
import owg.util.data.UnorderedPair;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.modes.BoxSelect;
import owg.util.editor2d.modes.Linking;
import owg.util.editor2d.modes.Mode;
import owg.util.editor2d.modes.MultiScale;
import owg.util.editor2d.modes.Paint;
import owg.util.editor2d.modes.Referencing;
import owg.util.editor2d.modes.Rotate;
import owg.util.editor2d.modes.Scale;
import owg.util.editor2d.modes.Translate;
import owg.util.editor2d.operations.ConstructorInvoker;
import owg.util.editor2d.operations.Destroyer;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.Operation;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.editor2d.operations.ReferenceOperation;
import owg.util.editor2d.operations.Reviver;
import owg.util.editor2d.operations.Transformation;
import owg.util.editor2d.operations.Unconstructor;
import owg.util.editor2d.operations.UnlinkOperation;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceUtil;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.EGL3;
import owg.util.opengl.LineBuffer;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

/**
 * The integral class for facilitating room builder functionality in a game. Once construction is complete, it is
 * possible to switch between the room builder mode and game play mode by toggling the editingEnabled parameter.
 */

public class Editor2D extends EntityBase implements AWTEventListener, Disposable {
	static {
		Alternatives.add(InstanceList.class, TreeInstanceList.class);
	}
	
	//Constants/enums
	//--------------
	
	/**Simple event listener triggered when this Editor changes state in some way. */
	public static interface EditorListener {
		/**
		 * Notify this listener that this editor's state has changed in some way.
		 *
		 * @param editor The Editor2D. This is provided because it is safe to attach one listener to multiple editors.
		 * @param changed Information about what has changed.
		 */
		void stateChanged(Editor2D editor, Flag changed);
	}
	
	/**
	 * Values providing information about how an EditorListener has changed.
	 */
	public static enum Flag {
		/**The current map state is about to be destroyed when entering edit mode or when jumping to another map. */
		DESTROYING_CURRENT_MAP_STATE,
		/**The room builder mode has just started. */
		EDIT_MODE_STARTED,
		/**The room builder has closed and the game has started playing. */
		PLAY_MODE_STARTED,
		/**The map has started - i.e. Startables have been notified. */
		MAP_STARTED,
		/**A new, empty map has been loaded - i.e. the map state used to represent an unsaved file. */
		EMPTY_MAP_LOADED,
		/**A new map has been loaded. */
		MAP_LOADED,
		/**The map which was reloaded was the same file. */
		MAP_RELOADED,
		/**The map state has been saved by this Editor2D. Note that you must assume that this Flag type may be triggered
		 * when the map state has not been modified. */
		MAP_SAVED,
		/**This editor is about to load a map file. */
		OPENING_MAP,
	}
	
	/**Defines which object position should be the pivot for rotation and scaling operations. */
	public static enum Pivot {
		/**The pivot point will be placed at the mean of the selected objects' positions. */
		MEAN,
		/**The pivot point will be placed at the center of the bounding box of the selected objects' positions. */
		MEDIAN,
		/**The pivot point will be placed at the position of the first selected object. */
		FIRST_SELECTED,
		/**The pivot point will be placed at the position of the last selected object. */
		LAST_SELECTED
	}
	
	/**Defines the axes for transformations. */
	public static enum Axes {
		/**The transformation is relative to the view. */
		VIEW,
		/**The world X axis. */
		X,
		/**The world Y axis. */
		Y,
		/**The X axis is defined by the selected object's X vector. */
		LOCAL_X,
		/**The Y axis is defined by the selected object's Y vector. */
		LOCAL_Y,
	}
	
	/**The colors for selection/highlight outlines, indexed by highlight state; index 3 is also the default link color. */
	public static final ColorF[] bColors = {
		new ColorF(0x6C6C6C, false),
		new ColorF(0x72ABD8, false),
		new ColorF(0xE46011, false),
		new ColorF(0x14FF00, false),
	};
	
	
	
	private TTFFontRenderer font = null;
	
	//Static Properties
	//-----------------
	public static InstanceCondition STEP_ONLY_EDITOR = (t) -> {return t instanceof Editor2D;};
	public static InstanceCondition STEP_EVERYTHING_ALWAYS = null;
	public static InstanceCondition STEP_NOT_PLACEABLE2D = (t) -> {return !(t instanceof Placeable2D);};
	
	/**The number of backups to store*/
	public static final int NUM_BACKUPS = 16;
	
	private static final double MIN_VIEWPORT_SCALE = 0.125;
	private static final double MAX_VIEWPORT_SCALE = 8;
	
	public static final int IGNORE_OBJECT_DESTRUCTION = 1;
	
	
	public static final byte MASK_LOCATION = 1;
	public static final byte MASK_SCALE = 2;
	public static final byte MASK_ROTATION = 4;
	
	//Properties
	//----------
	public double SELECT_DISTANCE = 16;
	private Queue<Object> eventQueue;
	
	protected WeakHashMap<Placeable2D, Integer> indexCache = new WeakHashMap<>();
	protected LinkedHashSet<EditorListener> startListeners = new LinkedHashSet<>();
	
	private boolean zoomEnabled = true;
	
	private final ArrayList<Pair<Placeable2D,ConstructorParams>> worldObjects;
	public final List<Pair<Placeable2D,ConstructorParams>> worldObjectsImmutable;
	public final LinkedHashSet<Integer> selectedIndices = new LinkedHashSet<>();
	private Mode mode = null;
	
	public final ActionSource modeListeners = new ActionSource(){};
	private UndoList undoList;
	
	
	private Placeable2D highlightedObject;
	public final InstanceList instanceList;
	
	public final Camera2D camera;
	public final V2D baseCamSize;
	
	public final InstanceCondition stepCondition;
	
	//State Properties
	//----------------
	/**This may be null if the room has not yet been saved, or is "new". */
	private File currentFile;
	public final boolean canEdit;
	private boolean isEditingEnabled;
	private boolean initialized = false;
	private volatile boolean toggleEditMode = false;
	
	private V2D mmbDrag = null;
	private int gridTexture = 0;
	private int gridTextureWidth = 0;
	private int gridTextureHeight = 0;
	private int warningPolicy = 0;
	
	
	public final File workingDir;
	public final Editor2DSettings settings;
	public final String[] packages;
	
	
	private AdditionalSettings currentRoomSettings;
	public String originTexture = "selectableCircle";
	public String mouseTexture = "editorCursor";
	public String cornerTexture = "editorCorner";
	public final Component mainPanel;
	
	private Editor2DUI editorUI;
	private Editor2DEventHandler eventHandler;
	public final LineBuffer lineBuffer;
	public byte sixtystage;
	private boolean isGotoExecuting = false;
	private File nextGoto = null;
	private Object gameArg;
	private static final ArrayList<Pair<String,Class<?>>> refactoredClassNames;
	
	static {
		refactoredClassNames = new ArrayList<Pair<String,Class<?>>>();
		addRefactoredClassName("owg.util.InstanceList",TreeInstanceList.class);
	}
	
	/**
	 * Opens an editor with the specified file.
	 * @param list The instance list to step this object in, and the instance list this object can access.
	 * @param canvas The panel where the user will interact with the editor.
	 * @param workingDir The folder which this editor should use to store custom data such as settings.
	 * @param startFile The file to open when this Editor2D is first opened. If this is <code>null</code>, the default
	 * map is opened.
	 * @param startImmediately Whether to start in play mode instead of opening the editor.
	 * @param stepCondition The step condition applied to the instance list while in edit mode.
	 * @param roomSettingsClass This is the class which represents the state-specific settings for your game state. It
	 * must implement a default constructor.
	 * @param gameArg This may be used by the serialization routines of game objects' ConstructorParams to differentiate
	 * how objects are loaded.
	 * @param cam The {@link owg.util.editor2d.Camera2D} that this Editor should manipulate.
	 * @param canEdit Whether switching to edit mode is allowed.
	 * @param packages The packages which the editor should look in to find objects to place.
	 * @param initialListeners The collection of {@link owg.util.editor2d.Editor2D.EditorListener}s to notify of state
	 * changes.
	 */
	public Editor2D(
			InstanceList list, Component canvas, File workingDir,
			File startFile, boolean startImmediately, Collection<EditorListener> initialListeners,
			InstanceCondition stepCondition, Class<? extends AdditionalSettings> roomSettingsClass, Object gameArg,
			Camera2D cam, boolean canEdit, String... packages
	) {
		this(
				list, canvas, workingDir, initialListeners, stepCondition, roomSettingsClass, gameArg, cam, canEdit,
				packages
		);
		// With no start file, the default map recorded in the working directory is opened, or a
		// blank map if there is none.
		openInitialFile(startFile == null?getDefaultMapName():startFile);
		markInitialized(!startImmediately);
	}
	
	/**
	 * Marks this editor as initialized.
	 * @param openEditor Whether the editor should open immediately or not.
	 */
	public void markInitialized(boolean openEditor) {
		setEditingEnabled(openEditor);
		initialized = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}
	
	
	/**
	 * Create a new editor with a blank room. Note that it is necessary to call markInitialized() before editing is
	 * possible.
	 * @param list The instance list to step this object in, and the instance list this object can access.
	 * @param canvas The panel where the user will interact with the editor.
	 * @param workingDir The folder which this editor should use to store custom data such as settings.
	 * @param stepCondition The step condition applied to the instance list while in edit mode.
	 * @param roomSettingsClass This is the class which represents the state-specific settings for your game state. It
	 * must implement a default constructor.
	 * @param gameArg This may be used by the serialization routines of game objects' ConstructorParams to differentiate
	 * how objects are loaded.
	 * @param cam The {@link owg.util.editor2d.Camera2D} that this Editor should manipulate.
	 * @param canEdit Whether switching to edit mode is allowed.
	 * @param packages The packages which the editor should look in to find objects to place.
	 * @param initialListeners The collection of {@link owg.util.editor2d.Editor2D.EditorListener}s to notify of state
	 * changes.
	 */
	public Editor2D(
			InstanceList list, Component canvas, File workingDir,
			Collection<EditorListener> initialListeners, InstanceCondition stepCondition,
			Class<? extends AdditionalSettings> roomSettingsClass, Object gameArg,
			Camera2D cam, boolean canEdit, String... packages
	) {
		
		// This object is created with Integer.MIN_VALUE as its second argument.
		super(list, Integer.MIN_VALUE);
		this.gameArg = gameArg;
		if(initialListeners != null) {
			startListeners.addAll(initialListeners);
		}
		this.canEdit = canEdit;
		if(workingDir == null) {
			throw new IllegalArgumentException("workingDir cannot be null.");
		} else {
			this.workingDir = workingDir;
			verifyWorkingDir();
		}
		this.stepCondition = stepCondition;
		mainPanel = canvas;
		undoList = new UndoList();
		lineBuffer = new LineBuffer();
		settings = Editor2DSettings.open(new File(workingDir, "editorSettings/settings.txt").getAbsolutePath());
		eventQueue = new LinkedList<>();
		instanceList = list;
		camera = cam;
		baseCamSize = camera.size.clone();
		this.packages = packages;
		this.worldObjects = new ArrayList<>();
		this.worldObjectsImmutable = Collections.unmodifiableList(worldObjects);
		isEditingEnabled = false;
		setVisible(false);
		if(roomSettingsClass != null) {
			newRoomSettings(roomSettingsClass);
		}
	}
	
	public void setWarningPolicy(int mask) {
		warningPolicy = mask;
	}
	
	/**
	 * Register a class which is now known by another name.
	 * @param oldName The old class name and package to support.
	 * @param theClass The class to map to the old name.
	 */
	public static void addRefactoredClassName(String oldName, Class<?> theClass) {
		refactoredClassNames.add(new Pair<>(oldName, theClass));
	}
	
	/**
	 * Opens the provided file as the initial map.
	 * @param startFile The file to open in the editor.
	 * @return true if the file was successfully opened, false if an error occurred.
	 */
	private boolean openInitialFile(File startFile) {
		currentFile = null;
		try {
			open(startFile);
		} catch(FileNotFoundException e) {
			System.out.println("The file \""+startFile+"\" does not exist in the working directory "+workingDir);
			return false;
		} catch(Exception e) {
			System.err.println(
					"An error occurred in opening the file "+startFile+" in "+workingDir+": "
			);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Restarts the map currently being displayed.
	 *
	 * @see Editor2D#gotoMap(java.io.File) 
	 */
	public void restartMap(){
		
		gotoMap(currentFile);
		
	}
	
	/**
	 * Jumps to the specified map file within the working directory this Editor was constructed for. If this Editor is
	 * currently in the mode for editing maps (isEditingEnabled() == true) then this method cannot be called. Upon
	 * successfully loading the map file, the camera is reset to the camera's base size and the upper left corner.
	 *
	 * @param f The map file to jump to within the working directory, or null to jump to a blank map.
	 */
	public void gotoMap(File f) {
		// A gotoMap called from a listener while another gotoMap is running is deferred. Only the
		// latest such request is kept, and it runs after the current one finishes.
		if(!isGotoExecuting) {
			isGotoExecuting = true;
			if(!initialized) {
				new Throwable("Warning: Cannot call this method before Editor2D is initialised!").printStackTrace();
				isGotoExecuting = false;
				return;
			}
			if(isEditingEnabled) {
				new Throwable("Warning: Cannot call this method while Editor2D is in edit mode!").printStackTrace();
				isGotoExecuting = false;
				return;
			}
			for(EditorListener l:startListeners) {
				l.stateChanged(this, Flag.DESTROYING_CURRENT_MAP_STATE);
			}
			if(f == null) {
				clearMap();
			} else {
				try {
					open(f);
				} catch(IOException e) {
					// The guard flag is cleared before throwing, so later calls are not blocked.
					isGotoExecuting = false;
					throw new IllegalArgumentException("Cannot load the map "+f+"!", e);
				}
			}
			camera.size.set(baseCamSize);
			camera.pos.set(0, 0);
			dispatchMapStarted();
			isGotoExecuting = false;
			if(nextGoto != null) {
				File f2 = nextGoto;
				nextGoto = null;
				gotoMap(f2);
			}
		} else {
			nextGoto = f;
		}
	}
	
	private void dispatchMapStarted() {
		for(Pair<Placeable2D,ConstructorParams> p:worldObjects) {
			if(p.a instanceof Startable2D) {
				((Startable2D)p.a).start();
			}
		}
		for(EditorListener l:startListeners) {
			l.stateChanged(this, Flag.MAP_STARTED);
		}
	}
	
	
	/**
	 * Disables or enables the room editor mode.
	 * @param b Whether the room editor mode should be enabled.
	 */
	public void setEditingEnabled(boolean b) {
		// Before markInitialized, this always runs, so the first call sets up either mode from
		// scratch. After that, it only runs on an actual change.
		if(b ^ isEditingEnabled || !initialized) {
			if(b) {
				isEditingEnabled = true;
				if(initialized) {
					for(EditorListener l:startListeners) {
						l.stateChanged(this, Flag.DESTROYING_CURRENT_MAP_STATE);
					}
					if(currentFile == null) {
						clearMap();
					} else {
						try {
							open(currentFile);
						} catch(IOException e) {
							doWithoutGLContext(() -> {JOptionPane.showMessageDialog(null, "Could not reopen the map file!\n" + e.getMessage(), "Failed to open map!", JOptionPane.ERROR_MESSAGE);});
							e.printStackTrace();
							clearMap();
						}
					}
				}
				// The viewport scale from settings may come from a saved file, so it is clamped
				// before use.
				settings.viewportScale = Calc.limit(settings.viewportScale, MIN_VIEWPORT_SCALE, MAX_VIEWPORT_SCALE);
				camera.size.set(baseCamSize).multiply(settings.viewportScale);
				camera.pos.set(settings.cameraX, settings.cameraY);
				if(eventHandler == null) {
					eventHandler = new Editor2DEventHandler(this);
				}
				if(editorUI == null) {
					editorUI = new Editor2DUI(this);
				}
				editorUI.setEnabled(true);
				instanceList.setStepCondition(stepCondition);
				setVisible(true);
				for(EditorListener l:startListeners) {
					l.stateChanged(this, Flag.EDIT_MODE_STARTED);
				}
			} else {
				boolean r;
				if(initialized) {
					// Leaving edit mode first asks the UI to save. If the save is refused or
					// cancelled, the editor stays in edit mode and the window close is cancelled.
					r = editorUI.save(false);
				} else {
					r = true;
				}
				if(r) {
					if(initialized) {
						instanceList.setStepCondition(null);
						editorUI.setEnabled(false);
						eventHandler.destroy();
						eventHandler = null;
					}
					isEditingEnabled = false;
					camera.size.set(baseCamSize);
					camera.pos.set(0, 0);
					setVisible(false);
					for(EditorListener l:startListeners) {
						l.stateChanged(this, Flag.PLAY_MODE_STARTED);
					}
					dispatchMapStarted();
				} else {
					doWithoutGLContext(() -> {
						JOptionPane.showMessageDialog(null, "Cannot start the game until the file has been saved.", "File was not saved", JOptionPane.INFORMATION_MESSAGE);
					});
					editorUI.windowCloseCancelled();
				}
			}
		}
	}
	
	public boolean isEditingEnabled() {
		return isEditingEnabled;
	}
	
	public Editor2DEventHandler eventHandler() {return eventHandler;}
	
	/**@return null if the room has not been saved and is a new room. */
	public File currentFile() {return currentFile;}
	
	private void verifyWorkingDir() {
		if(!workingDir.exists()) {
			if(!workingDir.mkdirs()) {
				throw new RuntimeException(
						"The editor was unable to create the working directory "+
								workingDir
				);
			}
		} else if(!workingDir.isDirectory()) {
			throw new RuntimeException(
					"The working directory "+workingDir+" exists, but it is not a directory!"
			);
		}
	}
	
	public void destroy() {
		super.destroy();
		dispose(true);
	}
	
	public void dispose(boolean isGLThread) {
		Toolkit.getDefaultToolkit().removeAWTEventListener( this );
		settings.save(this);
		if(eventHandler!=null) {
			eventHandler.destroy();
		}
		eventHandler = null;
	}
	
	
	public void beginStep() {
	}
	
	public void step() {
		sixtystage = (byte)Calc.cyclic(sixtystage+1, 60);
		if(isEditingEnabled) {
			eventHandler.updateMouse();
			if(mode == null || mode.shouldUpdateHighlight()) {
				chooseHighlightedObject();
			}
			Object next;
			//Process the queue of events
			while((next = dequeue()) != null) {
				// A wheel event goes to the mode first. If the mode does not handle it, the view
				// zooms.
				if(zoomEnabled && next instanceof MouseWheelEvent) {
					//Scroll wheel stuff
					MouseWheelEvent e = (MouseWheelEvent)next;
					boolean zoom;
					if(mode == null) {
						zoom = true;
					} else {
						zoom = !mode.wheel(e);
					}
					if(zoom) {
						double multiplier = Math.pow(2, e.getWheelRotation());
						// The zoom multiplier is clamped so viewportScale stays within [0.125, 8].
						// The camera then scales about the world point under the cursor, so that
						// point stays fixed on screen.
						multiplier = Calc.limit(
								settings.viewportScale * multiplier,
								MIN_VIEWPORT_SCALE, MAX_VIEWPORT_SCALE
						)/settings.viewportScale;
						V2D center = camera.winToWorld(
								e.getX(), e.getY(), mainPanel.getWidth(), mainPanel.getHeight()
						);
						V2D offset = center.clone().sub(camera.pos);
						offset.multiply(multiplier);
						camera.pos.set(center).sub(offset);
						camera.size.multiply(multiplier);
						settings.viewportScale *= multiplier;
					}
					continue;
				} else if(next instanceof MouseEvent) {
					//Mouse stuff
					MouseEvent e = (MouseEvent)next;
					if(e.getID() == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON2 && e.getClickCount() == 2) {
						//Middle button double-click resets the zoom around the cursor
						V2D center = camera.winToWorld(
								e.getX(), e.getY(), mainPanel.getWidth(), mainPanel.getHeight()
						);
						V2D offset = center.clone().sub(camera.pos);
						// Dividing by viewportScale undoes the current zoom around the cursor. For
						// example, at scale 4 the cursor's offset from the camera position shrinks
						// to a quarter.
						offset.multiply(1.0/settings.viewportScale);
						camera.pos.set(center).sub(offset);
						camera.size.set(baseCamSize);
						settings.viewportScale = 1;
					} else if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON2) {
						mmbDrag = eventHandler.getMousePosition(true); //point
					} else if(e.getID() == MouseEvent.MOUSE_RELEASED && e.getButton() == MouseEvent.BUTTON2) {
						mmbDrag = null;
					} else if(e.getID() == MouseEvent.MOUSE_DRAGGED && mmbDrag != null) {
						//Move the viewport relative to its previous position.
						V2D pos = eventHandler.getMousePosition(true);//point
						V2D offset  = pos.clone().sub(mmbDrag);//vector
						camera.pos.sub(offset);//vector
						// The anchor moves by the same offset as the camera, so the mouse keeps
						// its world position relative to the view. This avoids feedback while
						// dragging.
						mmbDrag.set(pos).sub(offset);
					}
					if(mode == null) {
						if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
							setMode(new Paint(this));
						} else if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON3) {
							if(highlightedObject != null) {
								if(e.isShiftDown()) {
									//Add/remove from selection
									storeState();
									// Shift toggles the object's membership in the selection.
									// Plain clicking replaces the selection unless this object is
									// already the only one selected.
									boolean remove = isSelected(highlightedObject);
									if(remove) {
										Asserter.check(selectedIndices.remove(new Integer(indexOf(highlightedObject))));
									} else {
										selectedIndices.add(indexOf(highlightedObject));
									}
									execute(
											Operation.NO_OPERATION, Operation.NO_OPERATION, true,
											(remove?"Removed ":"Added ")+highlightedObject+" to selection", false, false
									);
								} else if(selectedIndices.size() != 1 || !isSelected(highlightedObject)) {
									//Set selection
									storeState();
									selectedIndices.clear();
									selectedIndices.add(indexOf(highlightedObject));
									execute(
											Operation.NO_OPERATION, Operation.NO_OPERATION, true,
											"Selected "+highlightedObject, false, false
									);
								}
							} else if(!e.isShiftDown() && !selectedIndices.isEmpty()) {
								storeState();
								selectedIndices.clear();
								execute(
										Operation.NO_OPERATION, Operation.NO_OPERATION, true,
										"Cleared selection", false, false
								);
							}
						}
					}
					//Allow the mode to override the normal behaviour immediately
					if(mode != null) {
						mode.mouse(e);
					}
					continue;
				} else if(next instanceof KeyEvent) {
					KeyEvent e = (KeyEvent) next;
					if(mode != null) {
						mode.key(e);
					} else {
						// 401 is KeyEvent.KEY_PRESSED. Bindings are checked in order, and the
						// first match wins.
						if(e.getID() == 401){
							if(e.getKeyCode()==83 && e.isControlDown() && !e.isShiftDown() && !e.isAltDown()){
								editorUI.save(e.isAltDown());
							}else
							if(e.getKeyCode()==79 && e.getModifiers()==InputEvent.CTRL_MASK){
								editorUI.open();
							}else
							if(e.getKeyCode()==78 && e.getModifiers()==InputEvent.CTRL_MASK){
								editorUI.clearMap();
							}else
							if(e.getKeyCode()==70 && e.getModifiers()==InputEvent.CTRL_MASK){
								findObjectDialog();
							}else
							if(e.getKeyCode()==32 && e.getModifiers()==InputEvent.SHIFT_MASK){
								settings.createPaint.set(!settings.createPaint.get());
							}else
							if(e.getKeyCode()==88 && e.getModifiers()==InputEvent.SHIFT_MASK){
								settings.destroyPaint.set(!settings.destroyPaint.get());
							}else
							if(e.getKeyCode()==66 && e.getModifiers()==0){
								setMode(new BoxSelect(this, BoxSelect.BoxSelectMode.BOX));
							} else if((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_X) && e.getModifiers() == 0) {
								deleteSelected();
							} else if(e.getKeyCode() == KeyEvent.VK_G && e.getModifiers() == InputEvent.SHIFT_MASK){
								settings.snapEnabled.set(!settings.snapEnabled.get());
							} else if(e.getKeyCode() == KeyEvent.VK_G && e.getModifiers() == InputEvent.ALT_MASK){
								reset(MASK_LOCATION);
							} else if(e.getKeyCode() == KeyEvent.VK_G && !selectedIndices.isEmpty()){
								setMode(new Translate(this, Axes.VIEW, false));
							} else if((e.getKeyCode() == KeyEvent.VK_D||e.getKeyCode() == KeyEvent.VK_E) && e.getModifiers() == InputEvent.SHIFT_MASK){
								duplicateSelected(e.getKeyCode() == KeyEvent.VK_E);
							} else if(e.getKeyCode() == KeyEvent.VK_R && e.getModifiers() == InputEvent.ALT_MASK){
								reset(MASK_ROTATION);
							} else if(e.getKeyCode() == KeyEvent.VK_R && !selectedIndices.isEmpty()){
								setMode(new Rotate(this, false));
							} else if(e.getKeyCode() == KeyEvent.VK_S && e.isShiftDown() && e.isAltDown() && !selectedIndices.isEmpty()){
								setMode(new MultiScale(this));
							} else if(e.getKeyCode() == KeyEvent.VK_S && e.getModifiers() == InputEvent.SHIFT_MASK){
								settings.snapScaleEnabled.set(!settings.snapScaleEnabled.get());
							} else if(e.getKeyCode() == KeyEvent.VK_S && e.getModifiers() == InputEvent.ALT_MASK){
								reset(MASK_SCALE);
							} else if(e.getKeyCode() == KeyEvent.VK_S && !selectedIndices.isEmpty()){
								setMode(new Scale(this, Scale.ScaleMode.SCALE_AND_MOVE, Axes.VIEW));
							} else if(e.getKeyCode() == KeyEvent.VK_L && !selectedIndices.isEmpty()){
								setMode(new Linking(this));
							} else if(e.getKeyCode() == KeyEvent.VK_F && !selectedIndices.isEmpty()) {
								setMode(new Referencing(this));
							} else if(e.getKeyCode() == KeyEvent.VK_COMMA) {
								Pivot[] vals = Pivot.values();
								int ind = Calc.cyclic(
										settings.pivot.get().ordinal() + (e.isShiftDown() ? -1 : 1),
										vals.length
								);
								settings.pivot.set(vals[ind]);
							} else if(e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
								if(e.isAltDown() || e.isShiftDown()) {
									redo();
								} else {
									undo();
								}
							} else if(e.getKeyCode() == KeyEvent.VK_Y && e.getModifiers() == InputEvent.CTRL_MASK) {
								redo();
							} else if(e.getKeyCode() == KeyEvent.VK_A) {
								if(selectedIndices.isEmpty()) {
									selectAll(!e.isControlDown());
								} else {
									selectNone();
								}
							} else if(e.getKeyCode() == KeyEvent.VK_ESCAPE && isEditingEnabled) {
								toggleEditMode = true;
							}
						} else {
							//Ignore key releases and typing events
						}
					}
					continue;
				} else if(next instanceof Runnable) {
					// A queued Runnable ends any active mode first, so it never runs while a mode
					// is half finished.
					editorUI.editor.terminateMode(true);
					((Runnable)next).run();
					continue;
				}
				System.err.println("Warning: unknown event: "+next);
			}
		}
		// If editorUI is null, play mode is forced. This covers editors that were never opened.
		if(editorUI == null || ((editorUI.getWindowState() == JFrame.ICONIFIED) && isEditingEnabled)) {
			//Minimising the editor window leaves edit mode.
			setEditingEnabled(false);
		}
		
		// Toggling is allowed when leaving edit mode, or when canEdit permits entering it. The
		// flag is reset every step, whether or not it was used.
		if(toggleEditMode && (isEditingEnabled || canEdit)) {
			setEditingEnabled(!isEditingEnabled);
		}
		toggleEditMode = false;
	}
	
	void reset(byte mask) {
		
		StringBuilder sb = new StringBuilder("Reset ");
		
		Integer[] selected = new Integer[selectedIndices.size()];
		selectedIndices.toArray(selected);
		// The Transformation is captured before resetting so it can serve as the inverse. The
		// second capture, after the reset, serves as the forward operation.
		Operation inv = new Transformation(this, selected, true);
		
		boolean first = true;
		
		if((mask & MASK_LOCATION) != 0) {
			for(int index : selected) {
				worldObjects.get(index).a.setLocation(0, 0);
			}
			sb.append("location");
			first = false;
		}
		
		if((mask & MASK_ROTATION) != 0) {
			for(int index : selected) {
				if(worldObjects.get(index).a instanceof Rotateable2D) {
					((Rotateable2D)worldObjects.get(index).a).setAngle(0);
				}
			}
			if(!first) {
				sb.append(", ");
			}
			sb.append("rotation");
			first = false;
		}
		
		if((mask & MASK_SCALE) != 0) {
			float sc;
			if(settings.snapScaleEnabled.get()) {
				// A snap scale size of 0 would collapse objects, so a scale of 1 is used instead.
				if(settings.snapScaleSize.get() == 0) {
					sc = 1;
				} else {
					sc = settings.snapScaleSize.get();
				}
			} else {
				sc = 1;
			}
			for(int index : selected) {
				if(worldObjects.get(index).a instanceof Scaleable2D) {
					((Scaleable2D)worldObjects.get(index).a).setScale(sc, sc);
				}
			}
			if(!first) {
				sb.append(", ");
			}
			sb.append("scale");
			first = false;
		}
		
		Operation op = new Transformation(this, selected, true);
		
		execute(op, inv, false, sb.toString(), true, false);
	}

	void selectNone() {
		storeState();
		selectedIndices.clear();
		execute(
				Operation.NO_OPERATION, Operation.NO_OPERATION, true,
				"Cleared selection", false, false
		);
	}
	
	void selectAll(boolean onScreenOnly) {
		// Selection changes are stored as no-op operations, so undo can restore the previous
		// selection.
		storeState();
		V2D v = new V2D();
		if(onScreenOnly) {
			selectedIndices.clear();
		}
		for(int i = 0; i < worldObjects.size(); i++) {
			Placeable2D p = worldObjects.get(i).a;
			v.set(p.getX(), p.getY());
			if(camera.isOnScreen(v) || !onScreenOnly) {
				selectedIndices.add(i);
			}
		}
		execute(
				Operation.NO_OPERATION, Operation.NO_OPERATION, true,
				"Selected all"+(onScreenOnly?" on screen":""), false, false
		);
	}
	
	public void setZoomEnabled(boolean b) {
		zoomEnabled = b;
	}
	
	void setMode(Mode m) {
		// Use terminateMode or modeFinished to clear a mode. This method only sets one and locks
		// the params panel.
		assert isEditingEnabled;
		assert m != null : "This method should not be used to clear mode. Use terminateMode or modeFinished as appropriate.";
		mode = m;
		editorUI.setParamsLocked(true);
		modeListeners.fireEvents(0);
	}

	void duplicateSelected(boolean autoLink) {
		if(mode != null) {
			terminateMode(true);
		}
		if(!selectedIndices.isEmpty()) {
			// Duplicates are appended at the end, so the copy of selected[i] gets index
			// firstTargetIndex + i.
			int firstTargetIndex = worldObjects.size();
			Integer[] selected = new Integer[selectedIndices.size()];
			selectedIndices.toArray(selected);
			boolean first = true;
			for(Integer s : selected) {
				Pair<Placeable2D,ConstructorParams> p = worldObjects.get(s);
				ConstructorInvoker consOp = new ConstructorInvoker(
						p.b, new V2D(p.a.getX(), p.a.getY()),
						first, true
				);
				Unconstructor unconsOp = new Unconstructor(consOp);
				execute(consOp, unconsOp, true, "Duplicate " + p.a.getName(), true, !first);
				first = false;
			}
			HashMap<Placeable2D, Integer> objToNewIndex = new HashMap<>();
			for(int i = 0; i < selected.length; i++) {
				Integer s = selected[i];
				final int newS = firstTargetIndex + i;
				Pair<Placeable2D,ConstructorParams> p = worldObjects.get(s);
				objToNewIndex.put(p.a, newS);
				Transformation.TransformationData op = new Transformation.TransformationData(newS, p.a, true, null, null);
				op.apply(this);
			}
			HashSet<UnorderedPair<Link<?,?>>> handledLinks = new HashSet<>();
			for(int i = 0; i < selected.length; i++) {
				Integer s = selected[i];
				final int newS = firstTargetIndex + i;
				Pair<Placeable2D,ConstructorParams> p = worldObjects.get(s);
				Link[] links = LinkUtil.getLinkSets(p.a);
				for(Link<?,?> link : links) {
					for(Link<?,?> opposite : link) {
						// Each link pair is copied once. Only pairs with both ends inside the
						// selection are copied between the duplicates.
						if(!handledLinks.add(new UnorderedPair<>(link, opposite))) {
							continue;
						}
						try {
							Integer otherIndex = objToNewIndex.get(opposite.getOwner());
							if(otherIndex != null) {
								LinkOperation op = new LinkOperation(
										this,
										newS, LinkUtil.nameOf(link),
										otherIndex, LinkUtil.nameOf((Link<?,?>)opposite)
								);
								op.apply(this);
							}
						} catch(OperationFailedException e) {
							System.err.println("Warning: Failed to copy link from "+link+" to "+opposite);
						}
					}
				}
			}
			if(autoLink) {
				for(int k = 0; k < selected.length; k++) {
					Integer s = selected[k];
					final int newS = firstTargetIndex + k;
					Pair<Placeable2D,ConstructorParams> p = worldObjects.get(s);
					Link[] links = LinkUtil.getLinkSets(p.a);
					String autoSource = null;
					long sourceMask = 0;
					for(Link<?,?> link : links) {
						final long mask = LinkUtil.getOutputMask(link);
						if(LinkUtil.getAnnotation(link, Intangible.class) != null) {
							//Intangible links are never automatically extruded from.
							continue;
						}
						if(mask != 0) {
							sourceMask = mask;
							autoSource = LinkUtil.nameOf(link);
							break;
						}
						
					}
					if(autoSource != null) {
						String autoDest = null;
						for(Link<?,?> link : links) {
							long mask = LinkUtil.getInputMask(link);
							if((mask & sourceMask) != 0) {
								autoDest = LinkUtil.nameOf(link);
								break;
							}
						}
						if(autoDest != null) {
							try {
								LinkOperation forward = new LinkOperation(this, s, autoSource, newS, autoDest);
								UnlinkOperation backward = new UnlinkOperation(forward);
								forward.apply(this);
								// forward is already applied, so execute is told not to run it
								// again. It is appended to the duplicate group so one undo removes
								// everything.
								execute(forward, backward, false, "Extrude", false, true);
							} catch(OperationFailedException e) {
								System.err.println(
										"Warning: Failed to extrude link from " + autoSource + " to " + autoDest
								);
							}
						}
					}
				}
			}
			setMode(new Translate(this, Axes.VIEW, true));
		}
	}
	
	void deleteSelected() {
		if(mode != null) {
			terminateMode(true);
		}
		if(!selectedIndices.isEmpty()) {
			Integer[] selected = new Integer[selectedIndices.size()];
			selectedIndices.toArray(selected);
			Destroyer destroyer = new Destroyer(selected);
			Reviver reviver = new Reviver(destroyer);
			execute(
					destroyer, reviver, true,
					"Destroyed selected objects", true, false
			);
		}
	}
	
	void findObjectDialog(){

		final HashMap<Placeable2D,String> placeableToVerboseName = new HashMap<>();
		Placeable2D[] allObjects = new Placeable2D[editorUI.editor.worldObjectsImmutable.size()];
		for(int i = 0; i < allObjects.length; i++) {
			allObjects[i] = editorUI.editor.worldObjectsImmutable.get(i).a;
			String nameWithProperties = allObjects[i].getNameWithProperties();
			System.out.println(nameWithProperties);
			placeableToVerboseName.put(allObjects[i], nameWithProperties);
		}
		JPanel findPanel = new JPanel(new VerticalLayout());
		FilteredListModel<Placeable2D> listModel = new FilteredListModel<>(allObjects, null);
		JList<Placeable2D> objectList = new JList<>(listModel);
		objectList.setCellRenderer(new Placeable2DCellRenderer());
		JScrollPane scrollPane = new JScrollPane(objectList);
		scrollPane.setPreferredSize(new Dimension(384,512));

		JTextField filter = new JTextField();
		filter.setPreferredSize(new Dimension(384, filter.getPreferredSize().height));
		filter.addAncestorListener(new RequestFocusListener());

		filter.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e){
				change();
			}
			@Override
			public void insertUpdate(DocumentEvent e){
				change();
			}
			@Override
			public void changedUpdate(DocumentEvent e){
				change();
			}
			private void change(){
				listModel.setFilter(new FilteredListModel.Filter<Placeable2D>() {
					String text = filter.getText().toLowerCase();
					@Override
					public boolean accept(Placeable2D object){
						return placeableToVerboseName.get(object).toLowerCase().contains(text);
					}
				});
				objectList.repaint();
			}

		});

		findPanel.add(scrollPane);
		findPanel.add(filter);
		int ok = JOptionPane.showConfirmDialog(editorUI.getFrame(), findPanel, "Find object", JOptionPane.OK_CANCEL_OPTION);
		if(ok==JOptionPane.OK_OPTION){
			LinkedHashSet<Integer> newIndices = new LinkedHashSet<>();
			for(int listIndex : objectList.getSelectedIndices()) {
				// Selected list indices are mapped back through the filter to indices in
				// worldObjects.
				if(listIndex < listModel.getSize()) {
					newIndices.add(listModel.getOriginalIndexFor(listIndex));
				}
			}
			editorUI.editor.setSelectedIndices(newIndices, true);
		}
	}
	
	private void chooseHighlightedObject() {
		double minDist = Double.MAX_VALUE;
		V2D mouse = eventHandler.getMousePosition(true); //point
		//If snap selection is used, the mouse position is snapped to the grid.
		if(settings.snapSelect.get()) {
			eventHandler.correctToGrid(mouse);
		}
		V2D v = new V2D();
		Queue<Placeable2D> closest = new LinkedList<Placeable2D>();
		for(Pair<Placeable2D,ConstructorParams> p : worldObjects) {
			v.set(p.a.getX(), p.a.getY()); //point
			// Off-screen objects are skipped unless they are Touchable2D, because their shape can
			// reach onto the screen.
			if(!camera.isOnScreen(v, SELECT_DISTANCE) && !(p.a instanceof Touchable2D)) {
				continue;
			}
			double dist;
			
			if(p.a instanceof Touchable2D && !(mode instanceof BoxSelect)) {
				// A Touchable2D counts as distance 1 when the mouse touches it. It does not
				// compete on true distance, so touching shapes tie with each other.
				dist = ((Touchable2D)p.a).touches(mouse.x(), mouse.y())?1:Double.MAX_VALUE;
			} else {
				dist = v.distance(mouse); //vector
			}
			if(dist < minDist) {
				minDist = dist;
				closest.clear();
			}
			if(dist == minDist) {
				closest.add(p.a);
			}
		}
		
		// A highlight is chosen only within SELECT_DISTANCE. A touched Touchable2D, at distance 1,
		// always qualifies unless SELECT_DISTANCE is 1 or less.
		if(minDist < SELECT_DISTANCE) {
			assert !closest.isEmpty();
			if(closest.size() == 1) {
				highlightedObject = closest.poll();
			} else {
				/*
				Several candidates overlap. If none of them is selected, pick the first one.
				Otherwise choose by ID relative to the highest selected ID, so that repeated clicks move through them.
				 */
				Placeable2D[] candidates = new Placeable2D[closest.size()];
				closest.toArray(candidates);
				closest = null;
				long highestSelectedID = -1;
				for(Placeable2D p : candidates) {
					if(isSelected(p) && p.getID() > highestSelectedID) {
						highestSelectedID = p.getID();
					}
				}
				highlightedObject = candidates[0];
				if(highestSelectedID != -1) {
					for(int i = 1; i < candidates.length; i++) {
						Placeable2D c = candidates[i];
						// When several objects tie for the highlight, this picks the lowest ID
						// above the highest selected ID, and wraps around to the lowest ID
						// overall. Repeated clicks therefore cycle through stacked objects.
						if(highlightedObject.getID() > highestSelectedID) {
							if(c.getID() < highlightedObject.getID()) {
								highlightedObject = c;
							}
						} else {
							if(c.getID() > highestSelectedID || c.getID() < highlightedObject.getID()) {
								highlightedObject = c;
							}
						}
					}
				}
			}
		} else {
			highlightedObject = null;
		}
	}
	
	public void endStep() {
	}
	
	
	
	//Rendering
	//---------
	public float selectableCircleSize = 8;
	
	public void render() {
		EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
		MatrixStack m = egl.modelviewMatrix();
		egl.pushAttribs(GL.GL_DEPTH_BUFFER_BIT);
		egl.setDepthTestEnabled(false); //disables depth
		egl.setBlendMode(BlendMode.INVERT);
		if(settings.snapEnabled.get() && settings.snapVisible.get()) {
			final int w = settings.snapWidth.get(), h = settings.snapHeight.get();
			if(w != gridTextureWidth || h != gridTextureHeight) {
				GL gl = egl.getGL();
				if(gridTexture != 0) {
					gl.glDeleteTextures(1, new int[] {gridTexture}, 0);
					gridTexture = 0;
				}
				if(w > 1 && h > 1) {
					int[] t = new int[1];
					gl.glGenTextures(1, t, 0);
					gridTexture = t[0];
					gl.glBindTexture(GL.GL_TEXTURE_2D, gridTexture);
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
					gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
					if(gl instanceof GL2GL3) {
						gl.glTexParameteriv(GL.GL_TEXTURE_2D, GL2GL3.GL_TEXTURE_SWIZZLE_RGBA, EGL3.SWIZZLE_MASK_INTENSITY, 0);
					}
					// The grid texture is w by h pixels, with only the top row and the left column
					// set. When repeated, it draws a line every w and h world units. Sizes of 1 or
					// less make no texture.
					byte[] gt = new byte[w*h];
					Arrays.fill(gt, 0, w, (byte)0xFF);
					for(int i = w; i < gt.length; i += w) {
						gt[i] = (byte)0xFF;
					}
					int minSize = GLBuffers.sizeof(gl, t, GL2GL3.GL_RED, GL.GL_UNSIGNED_BYTE, w, h, 1, false);
					ByteBuffer pixels;
					// The upload buffer is padded when GL's row alignment needs more bytes than
					// w*h. For example, an odd w with 4-byte alignment needs padding.
					if(gt.length < minSize) {
						pixels = (ByteBuffer)ByteBuffer.allocate(minSize).put(gt).rewind();
					} else {
						pixels = ByteBuffer.wrap(gt);
					}
					gl.glTexImage2D(
							GL.GL_TEXTURE_2D, 0, GL2GL3.GL_R8, w, h, 0,
							GL2GL3.GL_RED, GL.GL_UNSIGNED_BYTE, pixels
					);
					gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
				}
				gridTextureWidth = w;
				gridTextureHeight = h;
			}
			if(gridTexture != 0) {
				egl.enableTexture2D(gridTexture, w, h);
				if(egl instanceof EGL3) {
					egl.setColor(ColorF.GRAY);
					MatrixStack t = egl.textureMatrix();
					V2D upperLeft = eventHandler.correctToGrid(camera.pos.clone(), true);
					float tw = (float)(camera.size.x()+settings.snapWidth.get());
					float th = (float)(camera.size.y()+settings.snapHeight.get());
					m.push();
					m.translatef((float)upperLeft.x(), (float)upperLeft.y(), 0);
					m.scalef(tw, th, 1);
					t.push();
					t.scalef(tw/(float)w, th/(float)h, 1);
					egl.nwSquare.render();
					t.pop();
					m.pop();
				}
			}
		}
		egl.setBlendMode(BlendMode.NORMAL);
		
		ColorF.ColorFMutable color = ColorF.WHITE.getMutableCopy();
		color.setAlpha(0.75f);
		Tex circle = TextureLib.tex("selectableCircle");
		float[] defaultLinkColor = bColors[3].getFloat();
		float[] defaultReferenceColor = new ColorF("#DEAD00").getFloat();
		V2D v = new V2D();
		HashSet<UnorderedPair<Link<?,?>>> handledConnections = new HashSet<>();
		for(int i = 0; i < worldObjects.size(); i++) {
			Placeable2D p = worldObjects.get(i).a;
			v.set(p.getX(), p.getY());
			if(camera.isOnScreen(v) || isSelected(p) || p == highlightedObject) {
				// subImage is 0 for plain, 1 for highlighted, 2 for selected and 3 for both. It
				// picks both the circle frame and the outline color.
				int subImage = (isSelected(p)?2:0) + (getHighlightedObject() == p?1:0);
				if(!(p instanceof Touchable2D) || mode instanceof BoxSelect) {
					egl.setColor(color);
					egl.enableTexture2D(circle, subImage);
					egl.unitSquare.render(v, selectableCircleSize);
				}
				if(subImage > 0) {
					egl.disableTexture();
					GL2GL3 gl = (GL2GL3)egl.getGL();
					// Each outline is drawn twice: first a thick black pass, then a thin colored
					// pass on top, so it stays readable on any background.
					gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_LINE);
					gl.glLineWidth(3 * (float)settings.windowScale);
					egl.setColor(ColorF.BLACK);
					egl.setShadeless(true);
					p.render();
					egl.setShadeless(false);
					gl.glLineWidth((float)settings.windowScale);
					egl.setColor(bColors[subImage]);
					egl.setShadeless(true);
					p.render();
					egl.setShadeless(false);
					gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_FILL);
				}
			}
			
			Link[] pFields = LinkUtil.getLinkSets(p);
			int ct = 0;
			for(Link<?,?> pf : pFields) {
				byte func = LinkUtil.getFunc(pf);
				for(Link<?,?> opf : pf) {
					if(opf.getOwner() instanceof Placeable2D) {
						UnorderedPair<Link<?,?>> connection = new UnorderedPair<>(pf, opf);
						if(!handledConnections.contains(connection)) {
							float[] c1 = LinkUtil.getColorOrDefault(pf, defaultLinkColor), c2 = LinkUtil.getColorOrDefault(opf, defaultLinkColor);
							Placeable2D op = (Placeable2D)opf.getOwner();
							putLink(p.getX(), p.getY(), op.getX(), op.getY(), func, c1, c2, ct);
							handledConnections.add(connection);
							ct++;
						}
					} else {
						System.err.println("Warning: '"+pf+"' contains an opposite link '"+opf+"' whose owner is not placeable: '"+opf.getOwner()+"'");
					}
				}
			}
			
			Reference<?>[] references = ReferenceUtil.getReferences(p);
			// This line already has a comment, so the note goes here instead. References restart
			// the jiggle at 0, so their lines can overlap link lines.
			ct = 0; //Jiggle indices of references are counted separately from those of links.
			for(Reference<?> reference : references) {
				for(Object referred : reference) {
					if(!(referred instanceof Placeable2D)) {
						System.err.println("Warning: "+reference+" refers to "+referred+" of type "+referred.getClass().getSimpleName()+" which is not placeable");
						continue;
					}
					Placeable2D dst = (Placeable2D)referred;
					float[] refColor = ReferenceUtil.getColorOrDefault(reference, p, defaultReferenceColor);
					putLink(p.getX(), p.getY(), dst.getX(), dst.getY(), (byte)2, refColor, refColor, ct++);
				}
			}
		}
		
		egl.setLineWidth(1);
		egl.setColor(ColorF.WHITE);
		
		V2D mouse = eventHandler.getMousePosition(false);
		V2F mouse2F = mouse.asV2F();
		eventHandler.correctToGrid(mouse);
		V2F mouseSnap = mouse.asV2F();
		
		egl.setBlendMode(BlendMode.INVERT);
		if((mode == null || mode.shouldUpdateHighlight()) && settings.snapEnabled.get() && settings.snapSelect.get()) {
			m.push();
			egl.enableTexture2D(TextureLib.tex(cornerTexture), 0);
			egl.unitSquare.render(mouseSnap, 4);
			m.pop();
		}
		
		
		egl.setBlendMode(BlendMode.NORMAL);
		egl.setColor(ColorF.WHITE);
		egl.disableTexture();
		if(mode != null) {
			mode.render(egl);
		}
		egl.setBlendMode(BlendMode.NORMAL);
		egl.setColor(ColorF.WHITE);
		lineBuffer.render(egl);
		lineBuffer.clear();
		m.push();
		egl.enableTexture2D(TextureLib.tex(mouseTexture), 0);
		egl.nwSquare.render(mouse2F, 15);
		m.pop();
		egl.disableTexture();
		
		egl.popAttribs();
		
	}
	
	public synchronized void enqueue(Object o) {
		eventQueue.offer(o);
	}
	
	private synchronized Object dequeue() {
		return eventQueue.poll();
	}
	
	public Placeable2D getPivotObject() {
		// FIRST_SELECTED uses the first object in insertion order. Every other pivot mode uses the
		// last selected object.
		if(selectedIndices.isEmpty()) return null;
		
		if(settings.pivot.get() == Pivot.FIRST_SELECTED) {
			return worldObjects.get(extract(selectedIndices, 0)).a;
		} else {
			return worldObjects.get(extract(selectedIndices, selectedIndices.size()-1)).a;
		}
		
	}
	public void setSelectedIndices(LinkedHashSet<Integer> newIndices, boolean writeUndo) {
		if(writeUndo) {
			storeState();
		}
		selectedIndices.clear();
		if(newIndices != null) {
			selectedIndices.addAll(newIndices);
		}
		if(writeUndo) {
			execute(
					Operation.NO_OPERATION, Operation.NO_OPERATION, true,
					"Select objects in list", false, false
			);
		}
	}
	
	public boolean execute(
			Operation op,
			Operation inverse,
			boolean execute,
			String message,
			boolean autoStoreState,
			boolean appendLastOperation
	) {
		
		StateInfo oldState = null;
		
		try {
			
			if(autoStoreState) {
				storeState();
			}
			
			// The selection state for the current slot must be stored before the operation runs.
			// applyState restores from this slot when an operation fails, and undo restores from
			// it too.
			assert undoList.stateList[undoList.position]!= null:
					"The current selection state must be stored before executing an operation! AutoStore was: "+autoStoreState;
			
			oldState = undoList.stateList[undoList.position];
			
			undoList.strings[undoList.position] = message;
			undoList.undoList[undoList.position] = inverse;
			undoList.redoList[undoList.position] = op;
			
			
			// When appendLastOperation is set, this entry shares one Property counter with the
			// entry before it, and that shared count goes up by one. Undo and redo read this
			// counter, so a whole group of appended steps (for example, duplicating several
			// objects) is undone or redone as one action.
			if(appendLastOperation && undoList.position > 0) {
				undoList.undoCounts[undoList.position] = undoList.undoCounts[undoList.position-1];
				undoList.undoCounts[undoList.position].set( undoList.undoCounts[undoList.position].get() + 1 );
			} else {
				undoList.undoCounts[undoList.position] = new Property<>( 1 );
			}
			
			if(execute) {
				op.apply(this);
			}
			
			undoList.position++;
			
			
			//If the undo/redo list is full, make room for the new operation - we want the current
			//operation to be at the end.
			if(undoList.position >= 512) {
				// The undo history is a fixed ring of 512 entries. When it fills, every entry
				// shifts down by one and the oldest is dropped, so the newest operation always
				// sits in the last slot.
				for(int i = 0; i < 511; i++) {
					undoList.undoList[i] = undoList.undoList[i + 1];
					undoList.redoList[i] = undoList.redoList[i + 1];
					undoList.stateList[i] = undoList.stateList[i + 1];
					undoList.strings[i] = undoList.strings[i + 1];
					undoList.undoCounts[i] = undoList.undoCounts[i + 1];
				}
				undoList.position--;
			} else {
				//Clear the following entries, which can no longer be redone.
				undoList.undoList[undoList.position] = null;
				undoList.redoList[undoList.position] = null;
				undoList.strings[undoList.position] = null;
				undoList.undoCounts[undoList.position] = null;
				
				
				// stateList is one slot ahead of the other arrays. Clearing position+1 removes the
				// stored state of the step after this one, and redo checks that state, so the old
				// redo chain ends here.
				if(undoList.position < 511) {
					undoList.stateList[undoList.position+1] = null;
				}
			}
			
			editorUI.message(message);
			
		} catch(OperationFailedException e) {
			System.err.println("Could not complete the operation!");
			editorUI.message(
					"Operation failed! "
							+ e.getMessage()
			);
			e.printStackTrace();
			// On failure the slot is cleared but position does not move. The next operation reuses
			// the slot, and the stored selection is put back.
			undoList.undoList[undoList.position] = null;
			undoList.redoList[undoList.position] = null;
			undoList.strings[undoList.position] = null;
			applyState();
			return false;
		} finally {
			// oldState is null when storeState threw before it was read. In that case the UI is
			// told about a selection change anyway.
			if(oldState == null || !oldState.compareSet(selectedIndices)) {
				editorUI.selectionChanged();
			}
			editorUI.operationCompleted();
		}
		return true;
	}
	
	void undo() {
		// The counter of the entry just before position gives how many grouped entries to undo as
		// one.
		if(undoList.position > 0 && undoList.undoCounts[undoList.position-1] != null) {
			undo(undoList.undoCounts[undoList.position-1].get());
		}
	}
	private void undo(int maxSteps) {
		
		StateInfo oldState = new StateInfo(selectedIndices);
		
		try {
			
			terminateMode(true);
			
			if(undoList.position <= 0) {
				//Empty undo
				return;
			}
			storeState();
			// position moves down before the inverse runs. If it fails, the catch block moves it
			// back up so the history stays the same.
			undoList.position--;
			undoList.undoList[undoList.position].apply(this);
			applyState();
			editorUI.message("Undo: "+undoList.strings[undoList.position]);
			if(maxSteps > 1) {
				// Recursion handles grouped undos. Each step stores and applies its own state, so
				// a failure partway through leaves the earlier steps undone.
				undo(maxSteps - 1);
			}

		} catch(OperationFailedException e) {
			System.err.println("Could not undo!");
			editorUI.message(
					"Undo failed! "
							+ e.getMessage()
			);
			e.printStackTrace();
			//Move the position back across from the entry that failed.
			undoList.position++;
			//Return to the state before the undo operation.
			applyState();
		} finally {
			if(oldState == null || !oldState.compareSet(selectedIndices)) {
				editorUI.selectionChanged();
			}
			editorUI.operationCompleted();
		}
	}
	
	void redo() {
		// The check position < 512 keeps the array access in bounds. The counter at position gives
		// the size of the redo group.
		if(undoList.position < 512 && undoList.undoCounts[undoList.position] != null) {
			redo(undoList.undoCounts[undoList.position].get());
		}
	}
	
	private void redo(int maxSteps) {
		
		StateInfo oldState = undoList.stateList[undoList.position];
		
		try {
			terminateMode(true);
			// Redo needs the inverse, the forward operation and the state of the following slot.
			// If any of them is missing, there is nothing to redo.
			if(undoList.position >= 511
					|| undoList.undoList[undoList.position] == null
					|| undoList.redoList[undoList.position] == null ||
					undoList.stateList[undoList.position+1] == null
			) {
				//Empty redo
				return;
			}
			storeState();
			undoList.redoList[undoList.position].apply(this);
			editorUI.message("Redo: "+undoList.strings[undoList.position]);
			undoList.position++;
			applyState();
			if(maxSteps > 1) {
				redo(maxSteps - 1);
			}
		} catch(OperationFailedException e) {
			System.err.println("Could not redo!");
			editorUI.message(
					"Redo failed! "
							+ e.getMessage()
			);
			e.printStackTrace();
			//Return to the state before the redo operation.
			applyState();
		} finally {
			if(oldState == null || !oldState.compareSet(selectedIndices)) {
				editorUI.selectionChanged();
			}
			editorUI.operationCompleted();
		}
	}
	
	
	public void storeState() {
		undoList.stateList[undoList.position] = new StateInfo(selectedIndices);
	}
	
	
	public void applyState() {
		if(undoList.stateList[undoList.position] != null) {
			undoList.stateList[undoList.position].apply(this);
		}
	}
	
	
	public int objectCreated(
			Pair<Placeable2D,ConstructorParams> o, boolean clearSelection,
			boolean appendSelection, int createAtIndex
	) {
		assert !o.a.isDestroyed();
		// An index of -1 means append at the end.
		if(createAtIndex == -1) {
			createAtIndex = worldObjects.size();
		}
		// When inserting into the middle of the list, selected indices at or after the insert
		// point shift up by one so they still refer to the same objects. For example, with
		// selection {2,5} and an insert at 3, the selection becomes {2,6}.
		if(createAtIndex != worldObjects.size()) {
			LinkedHashSet<Integer> old = new LinkedHashSet<>(selectedIndices);
			selectedIndices.clear();
			for(Integer j : old) {
				if(j >= createAtIndex) {
					selectedIndices.add(j + 1);
				} else {
					selectedIndices.add(j);
				}
			}
		}
		worldObjects.add(createAtIndex, o);
		if(clearSelection) {
			selectedIndices.clear();
		}
		if(appendSelection) {
			int ind = indexOf(o);
			// indexOf may return a cached or equals-based index. It must match the slot that was
			// just filled.
			assert ind != -1 && (createAtIndex == -1 || ind == createAtIndex);
			selectedIndices.add(ind);
		}
		return createAtIndex;
	}
	
	public void objectUncreated(Pair<Placeable2D,ConstructorParams> p) {
		int index = indexOf(p);
		if(index == -1) {
			System.err.println(
					"Warning: Attempting to remove unknown object "
							+ p.a
			);
			return;
		}
		worldObjects.remove(index);
		// Indices above the removed one are not shifted here.
		selectedIndices.remove(new Integer(index));
	}
	
	public int[] objectsDestroyed(
			ArrayList<Pair<Placeable2D,ConstructorParams>> sl
	) {
		int[] indices = new int[sl.size()];
		for(int j = 0; j < sl.size(); j++) {
			assert sl.get(j).a.isDestroyed():
					sl.get(j).a+" hasn't been destroyed yet!";
			if(sl.get(j).a == highlightedObject) {
				highlightedObject = null;
			}
			Object removed = null;
			for(int i = 0; i < worldObjects.size(); i++) {
				Placeable2D p = worldObjects.get(i).a;
				if(sl.get(j).a == p) {
					//Adjust selected indices to reflect removal of this object
					//Selected objects before this object should stay the same,
					//but objects after this one should be displaced.
					if(selectedIndices.contains(new Integer(i))) {
						selectedIndices.remove(new Integer(i));
					}
					// After the removal, every selected index above i moves down by one. For
					// example, removing 3 from selection {1,4,7} gives {1,3,6}.
					removed = worldObjects.remove(i);
					LinkedHashSet<Integer> old = new LinkedHashSet<>(selectedIndices);
					selectedIndices.clear();
					for(Integer selIndex : old) {
						if(selIndex > i) {
							selectedIndices.add(selIndex - 1);
						} else {
							selectedIndices.add(selIndex);
						}
					}
					
					indices[j] = i;
					
					break;
				}
			}
			assert removed != null : "Destroyed non-existing object: "+sl.get(j).a;
		}
		return indices;
	}
	
	public void objectsRevived(
			ArrayList<Pair<Placeable2D,ConstructorParams>> sl,
			int[] indices,
			Iterable<LinkOperation> linkOperations,
			Iterable<ReferenceOperation> referenceOperations
	) {
		assert indices.length == sl.size();
		// Reinsertion goes from last to first. The indices come from objectsDestroyed, where each
		// one was recorded after the earlier removals, so reversing the order puts every object
		// back at its original slot.
		for(int i = indices.length - 1; i >= 0; i--) {
			assert !sl.get(i).a.isDestroyed():
					sl.get(i).a+" hasn't been revived yet!";
			worldObjects.add(indices[i], sl.get(i));
		}
		// Links and references are restored only after all objects are back, because the
		// operations locate objects by index. A failure here is only logged, so the revive still
		// completes.
		for(LinkOperation l : linkOperations) {
			try {
				l.apply(this);
			} catch(OperationFailedException e) {
				e.printStackTrace();
			}
		}
		for(ReferenceOperation r : referenceOperations) {
			try {
				r.apply(this);
			} catch(OperationFailedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This returns the element at the given position in insertion order, or null when the set is
	 * shorter.
	 */
	static <T> T extract(LinkedHashSet<T> selectedIndices, int insertionIndex) {
		int count = 0;
		for(T t : selectedIndices) {
			if(count == insertionIndex) {
				return t;
			}
			count++;
		}
		return null;
	}
	
	public Placeable2D getHighlightedObject() {
		return highlightedObject;
	}

	/**
	 * Returns whether the specified object is currently selected.
	 * @param t Either a {@link owg.util.editor2d.entity.Placeable2D} or a {@link owg.util.data.Pair} where the first
	 * item is a Placeable2D. If an object other than these defined types is provided,
	 * then this method will return false.
	 * @return Whether this kind of object is selected.
	 */
	public boolean isSelected(Object t) {
		int index = indexOf(t);
		if(index>=0){
			return selectedIndices.contains(index);
		}
		return false;
	}

	/**
	 * Gets the Editor2D's index of the provided type of object.
	 *
	 * @param t The object to get the Editor2D index of.
	 * @return The editor's index of the type of object passed in, or -1 if the object is not known to the Editor2D.
	 */
	public int indexOf(Object t) {
		Placeable2D p;
		if(t instanceof Placeable2D) {
			p = (Placeable2D)t;
		} else if(t instanceof Pair && ((Pair)t).a instanceof Placeable2D) {
			p = (Placeable2D)((Pair)t).a;
		} else {
			return -1;
		}
		Integer cached = indexCache.get(p);
		// The cache entry is trusted only if that slot still holds the same object. Inserting or
		// removing objects shifts indices and makes old cache entries stale.
		if(cached != null && cached < worldObjects.size() && worldObjects.get(cached).a == p) {
			return cached;
		} else {
			// worldObjects holds Pairs, so this lookup only finds a match when t is the Pair
			// itself. A bare Placeable2D falls through to the equals scan below, and only that
			// path fills the cache.
			int index = worldObjects.indexOf(t);
			if(index >= 0) {
				return index;
			} else {
				for(int i = 0; i < worldObjects.size(); i++) {
					if(worldObjects.get(i).a.equals(t)) {
						indexCache.put(p, i);
						return i;
					}
				}
				return -1;
			}
		}
	}
	
	public String getUniqueName(Placeable2D src, String defaultName) {
		
		//Automatically give an object a unique name, prioritising no number suffixes.
		defaultName = defaultName.replaceAll("[^A-Za-z0-9_]+", "");
		// Leading characters that cannot start a Java identifier, such as digits, are dropped. An
		// empty result falls back to "object".
		while(defaultName.length() > 0 && !Character.isJavaIdentifierStart(defaultName.charAt(0))) {
			defaultName = defaultName.substring(1);
		}
		if(defaultName.length() == 0) {
			defaultName = "object";
		}
		
		//If one already exists, strip so we don't make unnecessarily long names.
		if(!isUniqueName(src, defaultName)) {
			// A trailing "_NNNN" suffix, 5 characters long, is stripped before numbering again.
			// Then a copy of "rock_0003" becomes "rock_0001" and not "rock_0003_0001".
			if(defaultName.length() >= 5 && defaultName.charAt(defaultName.length()-5) == '_') {
				defaultName = defaultName.substring(0, defaultName.length()-5);
			}
			int cnt = 1;
			
			DecimalFormat formatter = new DecimalFormat("0000");
			while(!isUniqueName(src, defaultName+"_"+formatter.format(cnt))) cnt++;
			defaultName = defaultName+"_"+formatter.format(cnt);
			
			return defaultName;
		}
		return defaultName;
	}
	
	/**Checks whether the name starts with a Java identifier start character followed only by Java identifier parts.
	 *
	 * @param name The name to check.
	 * @return true if the name is a non-empty Java identifier.
	 */
	public static boolean isValidName(String name){
		if(name == null || name.isEmpty()) {
			return false;
		}
		if(!Character.isJavaIdentifierStart( name.charAt( 0 ) )){
			return false;
		}
		for(int i = 1; i < name.length(); i++) {
			if(!Character.isJavaIdentifierPart( name.charAt( i ) )) return false;
		}
		return true;
	}
	
	public boolean isUniqueName(Placeable2D src, String name) {
		//The source can have this name trivially as it is itself.
		final ArrayList<Pair<Placeable2D,ConstructorParams>> ps = worldObjects;
		for(int i = 0; i < ps.size(); i++) {
			Pair<Placeable2D,ConstructorParams> p = ps.get(i);
			if(p.a != src) {
				if(p.a.getName() != null && p.a.getName().equals(name)) return false;
			}
		}
		return true;
	}
	public ConstructorParams getSelectedConstructorParams() {
		if(editorUI == null) return null;
		return editorUI.getSelectedConstructorParams();
	}
	
	public void terminateMode(boolean cancel) {
		if(mode != null) {
			mode.terminate(cancel);
		}
		// Mode.terminate must call modeFinished, which clears mode.
		assert mode == null : "Mode was terminated but never finished: "+mode;
	}
	public void modeFinished() {
		mode = null;
		modeListeners.fireEvents(0);
		editorUI.setParamsLocked(false);
	}
	
	
	/**
	 * Saves the current state of the editor to the specified file. Previous versions of the file are kept as backups.
	 *
	 * @param f The file to store the map to.
	 * @throws java.io.IOException If the map could not be saved to the file.
	 */
	void save(File f) throws IOException {
		if(f == null) {
			throw new FileNotFoundException("Null is not a file.");
		}
		
		Output output = null;
		try {
			//Serialize to a file.
			
			KryoInstance.Version version = KryoInstance.Version.VERSION_002;
			TranslatingClassResolver res = KryoInstance.classResolver(version);
			for(Pair<String,Class<?>> e : refactoredClassNames) {
				res.addTranslation(e.a, e.b);
			}
			// Backups rotate before the stream opens the target, so the previous contents of the
			// file survive as .bak1.
			backup(f);
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(0x01);
			fos.write(version.getName().getBytes(StandardCharsets.US_ASCII));
			fos.write(0x00);
			output = new Output(fos);
			if(currentRoomSettings != null) {
				if(version.useSerializerMap) {
					KryoInstance.serializerMap(version).setSerializer(currentRoomSettings.getClass(), currentRoomSettings.getSerializer(version), false);
				}
				KryoInstance.kryo(version).writeClassAndObject(output, currentRoomSettings);
			}
			final ArrayList<Operation> ops = new ArrayList<>();
			
			for(Pair<Placeable2D,ConstructorParams> p : worldObjects) {
				// Save order matters for load. Constructors come first, so transformations,
				// references and links can find objects by index. The selection comes last.
				ops.add(new ConstructorInvoker(p.b.getConstructorToSerialize(getGameArg()), new V2D(p.a.getX(), p.a.getY()), false, false));
			}
			for(int i = 0; i < worldObjects.size(); i++) {
				Pair<Placeable2D,ConstructorParams> p = worldObjects.get(i);
				ops.add(new Transformation.TransformationData(i, p.a, false, null, null));
			}
			HashSet<UnorderedPair<Link<?,?>>> handledConnections = new HashSet<>();
			for(int i = 0; i < worldObjects.size(); i++) {
				Placeable2D p = worldObjects.get(i).a;
				Reference<?>[] references = ReferenceUtil.getReferences(p);
				for(Reference<?> reference : references) {
					for(Object referred : reference) {
						ops.add(new ReferenceOperation(this, p, reference, referred));
					}
				}
				final Link[] pFields = LinkUtil.getLinkSets(p);
				for(Link<?,?> pf : pFields) {
					// Only links whose opposite owner can be a Placeable2D are saved. Each
					// unordered pair is written once, even though both ends list it.
					if(Placeable2D.class.isAssignableFrom(pf.getOppositeOwnerType())) {
						for(Link<?,?> opf : pf) {
							UnorderedPair<Link<?,?>> connection = new UnorderedPair<>(pf, opf);
							if(!handledConnections.contains(connection)) {
								ops.add(new LinkOperation(this, pf, opf));
								handledConnections.add(connection);
							}
						}
					}
				}
			}
			//The selection state is stored as well, so it is restored on loading.
			ops.add(new StateInfo(selectedIndices));
			Operation[] operations = new Operation[ops.size()];
			ops.toArray(operations);
			KryoInstance.kryo(version).writeClassAndObject(output, operations);
			currentFile = f;
			dumpDefaultMapName();
			settings.save(this);
			for(EditorListener l:startListeners){
				l.stateChanged(this, Flag.MAP_SAVED);
			}
		} catch(Exception e) {
			throw new IOException(e);
		} finally {
			if(output != null) {
				output.close();
			}
		}
	}
	
	
	
	//I=0 is the target File
	//I=1 is the most recent backup
	//I=NUM_BACKUPS is the oldest backup
	private void backup(File f) throws IOException {
		
		final File[] backups = new File[NUM_BACKUPS+1];
		
		File backupsDir = new File(workingDir, "editorBackups");
		// This fails if the directory cannot be created, or if the path exists but is not a
		// directory.
		if( !backupsDir.exists() && !backupsDir.mkdirs() || !backupsDir.isDirectory() ) {
			throw new IOException("Could not create backups folder: "+backupsDir );
		}
		
		backups[0] = f;
		// Names are assigned only while the previous file exists. This way only the backups that
		// exist are shifted, and there are no gaps in the numbering.
		for(int i = 1; i < NUM_BACKUPS+1 &&  backups[i-1].exists(); i++) {
			backups[i] = new File(backupsDir, f.getName()+".bak"+i);
		}
		// The oldest backup, .bak16, is deleted so .bak15 can be renamed onto it. Renaming runs
		// from oldest to newest so no file is overwritten.
		if(backups[NUM_BACKUPS] != null && backups[NUM_BACKUPS].exists()) {
			if(!backups[NUM_BACKUPS].delete()) {
				System.err.println(
						"There was a problem deleting oldest backup: "+backups[NUM_BACKUPS]
				);
			}
		}
		for(int i = NUM_BACKUPS; i > 0; i--) {
			if(backups[i] != null) {
				if(!backups[i - 1].renameTo(backups[i])) {
					System.err.println(
							"There was a problem renaming backup: "+backups[i-1]+" to: "+backups[i]
					);
				}
			}
		}
	}
	
	
	/**
	 * Fills the worldObjects set with data stored in the provided file.
	 *
	 * @param f The map file to open.
	 * @throws java.io.IOException If the file does not exist or could not be loaded.
	 */
	public void open(File f) throws IOException {
		if(f == null) {
			throw new FileNotFoundException("Null is not a file.");
		}
		if(!f.exists()) {
			throw new FileNotFoundException(f + " doesn't exist."); 
		}
		if(f.getParent().endsWith("editorBackups")) {
			doWithoutGLContext(
					() -> JOptionPane.showMessageDialog(
							null,
							"Warning: The current map file is in a backups folder.\n" +
									"You should save as a different file as soon as possible.",
							"Map is a backup",
							JOptionPane.WARNING_MESSAGE
					)
			);
		}
		// The old objects and selection are copied first, so the catch block can restore them if
		// anything in the load fails. The old objects are destroyed only after the new map has
		// been built.
		ArrayList<Pair<Placeable2D,ConstructorParams>> worldObjectsOld = new ArrayList<>(worldObjects);
		LinkedHashSet<Integer> oldSelected = new LinkedHashSet<>(selectedIndices);
		Input in = null;
		FileInputStream fin = null;
		try {
			// ID counters taken before and after loading bracket the entities the new map creates.
			// Ephemeral entities are only kept if their IDs fall in that range.
			final long OLD_INSTANCE_ID_LIMIT = EntityBase.getIDCounter();
			setSelectedIndices(null, false);
			worldObjects.clear();
			for(EditorListener l:startListeners) {
				l.stateChanged(this, Flag.OPENING_MAP);
			}
			fin = new FileInputStream(f);
			KryoInstance.Version version;
			//Extract the version string.
			try {
				// The file header is byte 0x01, then an ASCII version name, then byte 0x00, which
				// is what save writes. A file without this header is read again from byte 0 with a
				// null version.
				int ch = fin.read();
				if(ch != 0x01) {
					throw new IllegalArgumentException("No SOH character for the version string");
				}
				//Safety first, avoid an unrealistic version string length.
				byte[] buf = new byte["VERSION_XXX".length()];
				int i = 0;
				while((ch = fin.read()) != 0) {
					if(ch == -1) {
						throw new IllegalArgumentException("File ended before version string was terminated");
					}
					if(i >= buf.length) {
						throw new IllegalArgumentException("Version string was too long");
					}
					buf[i] = (byte)ch;
					i++;
				}
				String str = new String(buf, 0, i, StandardCharsets.US_ASCII);
				if(str.isEmpty()) {
					throw new IllegalArgumentException("File predates version string mechanism");
				}
				version = KryoInstance.Version.valueOf(KryoInstance.Version.class, str);
				
			} catch(IOException | IllegalArgumentException e) {
				System.err.println(
						f.getName() + " has no valid version string: " +
								e.getClass().getSimpleName() + ": " + e.getMessage() +
								", using version null"
				);
				fin.close();
				fin = new FileInputStream(f);
				version = null;
			}
			
			in = new Input(fin);
			
			System.out.println(
					"Editor2D reading " + f +
							" with KryoInstance Version " + version
			);
			
			TranslatingClassResolver res = KryoInstance.classResolver(version);
			for(Pair<String,Class<?>> e : refactoredClassNames) {
				res.addTranslation(e.a, e.b);
			}
			
			Class<?> nextClass;
			Object nextObj;
			if(currentRoomSettings != null && version != null && version.useSerializerMap) {
				KryoInstance.serializerMap(version).setSerializer(currentRoomSettings.getClass(), currentRoomSettings.getSerializer(version), false);
			}
			nextClass = KryoInstance.kryo(version).readClass(in).getType();
			nextObj = KryoInstance.kryo(version).readObject(in, nextClass);
			AdditionalSettings newRoomSettings;
			// The room settings object is optional and comes first. If the first object is not
			// AdditionalSettings, it is taken to be the operation array.
			if(AdditionalSettings.class.isAssignableFrom(nextClass)) {
				newRoomSettings = (AdditionalSettings)nextObj;
				nextClass = KryoInstance.kryo(version).readClass(in).getType();
				nextObj = KryoInstance.kryo(version).readObject(in, nextClass);
			} else {
				newRoomSettings = null;
			}
			Operation[] operations = (Operation[])nextObj;
			for(Operation o : operations) {
				if(o instanceof ConstructorInvoker) {
					((ConstructorInvoker)o).apply(this, true);
				} else {
					o.apply(this);
				}
			}
			final long NEW_INSTANCE_ID_LIMIT = EntityBase.getIDCounter();
			//Destroy the objects of the previous map.
			for(Pair<Placeable2D,ConstructorParams> ps : worldObjectsOld) {
				try {
					if(ps.a.isDestroyed()) {
						if((warningPolicy&IGNORE_OBJECT_DESTRUCTION) == 0) {
							System.err.println(
									"Warning: " + ps.a +
											" was prematurely destroyed when loading the new map"
							);
						}
					} else {
						ps.a.destroy();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			//Destroy Ephemeral objects, except those created while loading the new map.
			for(EntityBase e : instanceList.toArray()) {
				// Ephemeral entities older than the load, or made after it (for example by the
				// destroy calls above), are destroyed. Those created while the map's operations
				// ran are kept.
				if(
						!e.isDestroyed()
						&& e instanceof Ephemeral
						&& (e.getID() >= NEW_INSTANCE_ID_LIMIT
						|| e.getID() < OLD_INSTANCE_ID_LIMIT)
				) {
					e.destroy();
				}
			}
			undoList.clear();
			if(newRoomSettings != null) {
				// New settings are accepted only when their class matches the current ones.
				// Otherwise the editor's settings object is kept and a warning is printed.
				if(currentRoomSettings != null && currentRoomSettings.getClass().equals(newRoomSettings.getClass())) {
					currentRoomSettings = newRoomSettings;
				} else {
					System.err.println(
							"Warning: Loading a room with additional settings object (" + newRoomSettings +
									") which is incompatible with the editor's settings(" +
									currentRoomSettings + "). Keeping the current settings object."
					);
				}
			}
			if(currentRoomSettings != null) {
				currentRoomSettings.initialize(this);
			}
			if(editorUI != null) {
				editorUI.selectionChanged();
				editorUI.roomSettingsChanged();
			}
			Flag flag;
			// MAP_RELOADED means the same file was opened again, and MAP_LOADED means a different
			// file.
			if(currentFile==null?f==null:currentFile.equals(f)){
				flag = Flag.MAP_RELOADED;
			}else {
				flag = Flag.MAP_LOADED;
			}
			currentFile = f;
			if(canEdit) {
				dumpDefaultMapName();
			}
	
			for(EditorListener l:startListeners){
				l.stateChanged(this, flag);
			}
		} catch(Exception e) {
			// If loading fails, the partly built new objects are destroyed and the previous list
			// is put back. The previous objects were never destroyed, because that only happens
			// after a successful load.
			for(Pair<Placeable2D,ConstructorParams> ps : worldObjects) {
				ps.a.destroy();
			}
			setSelectedIndices(oldSelected, false);
			worldObjects.clear();
			worldObjects.addAll(worldObjectsOld);
			if(editorUI != null) {
				editorUI.selectionChanged();
			}
			throw new IOException(e);
		} finally {
			if(in != null) {
				in.close();
			}
			if(fin != null) {
				fin.close();
			}
		}
	}
	
	
	/**
	 * Clears the current map, leaving an empty map that has not been saved to any file.
	 */
	void clearMap() {
		setSelectedIndices(null, false);
		for(Pair<Placeable2D,ConstructorParams> ps:worldObjects){
			try {
				if(ps.a.isDestroyed()) {
					if((warningPolicy&IGNORE_OBJECT_DESTRUCTION) == 0) {
						System.err.println(
								"Warning: "+ps.a+" was prematurely destroyed when loading the new map"
						);
					}
				} else {
					ps.a.destroy();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		for(EntityBase e : instanceList.toArray()) {
			// Clearing a map destroys every live Ephemeral, because no new map entities are being
			// kept.
			if(!e.isDestroyed() && e instanceof Ephemeral) {
				e.destroy();
			}
		}
		worldObjects.clear();
		undoList.clear();
		if(currentRoomSettings != null) {
			// A fresh instance of the same settings class replaces the old one for the empty map.
			newRoomSettings(currentRoomSettings.getClass());
		}
		if(editorUI != null) {
			editorUI.selectionChanged();
			editorUI.roomSettingsChanged();
		}
		currentFile = null;
		for(EditorListener l:startListeners){
			l.stateChanged(this, Flag.EMPTY_MAP_LOADED);
		}
	}
	
	void dumpDefaultMapName() {
		File settingsDir = new File(workingDir, "editorSettings");
		if(!settingsDir.exists()) {
			return;
		}
		PrintWriter pw = null;
		try {
			Stack<String> reversePath = new Stack<>();
			File target = workingDir.getCanonicalFile();
			File search = currentFile.getCanonicalFile();
			boolean first = true;
			// The code walks up from the map file to the working directory, stacking names and
			// separators. Popping the stack gives a relative path like "maps/level1.map", which is
			// written to defaultMap.txt.
			while(search != null) {
				if(!first) {
					reversePath.push("/");
				}
				if(search.equals(target)) {
					break;
				}
				reversePath.push(search.getName());
				search = search.getParentFile();
				first = false;
			}
			// If the search reaches the file system root, the map is outside the working directory
			// and no default is written.
			if(search == null) {
				System.err.println(
						"Warning: " + currentFile +
								" is not relative to the working directory " + workingDir +
								", cannot use it as default map."
				);
				return;
			}
			StringBuilder sb = new StringBuilder();
			while(!reversePath.isEmpty()){
				sb.append(reversePath.pop());
			}
			String name = sb.toString();
			System.out.println("Setting default map: "+name);
			File f = new File(settingsDir, "defaultMap.txt");
			pw = new PrintWriter(f);
			pw.println(name);
		} catch(Exception e) {
			System.err.println("Error: Could not save default map");
			e.printStackTrace();
		} finally {
			try {
				if(pw!=null) {
					pw.close();
				}
			}catch(Exception ignoreMe){
			}
		}
	}
	
	public File getDefaultMapName() {
		BufferedReader br = null;
		String ret = null;
		try {
			File f = new File(workingDir, "editorSettings/defaultMap.txt");
			br = new BufferedReader(new FileReader(f));
			ret = br.readLine();
			System.out.println("Default map is: "+ret);
		} catch(Exception e) {
			System.out.println("Could not read default map, using: "+ret);
			System.out.println('(' + e.getMessage() + ')');
		} finally {
			try {
				if(br!=null){
					br.close();
				}
			}catch(Exception ignoreme){
			}
		}
		if(ret==null){
			return null;
		}
		// The stored name is resolved against the working directory. A missing or empty file gives
		// null, and the caller then gets a blank map.
		return new File(workingDir, ret);
	}
	
	public UpscalingJFrame getFrame() {
		if(editorUI == null) return null;
		return editorUI.editorFrame;
	}
	public Mode mode() {
		return mode;
	}
	public Editor2DUI editorUI() {
		return editorUI;
	}
	public V2D getPivotPos() {
		V2D pivot = new V2D();
		// This returns null when nothing is selected. MEDIAN is the center of the bounding box of
		// the selected positions.
		if(selectedIndices.isEmpty()) return null;
		
		Pivot pivotMode = settings.pivot.get();
		if(pivotMode == Pivot.FIRST_SELECTED) {
			Placeable2D myPivot = worldObjects.get(extract(selectedIndices, 0)).a;
			pivot.set(myPivot.getX(), myPivot.getY());
		} else if(pivotMode == Pivot.LAST_SELECTED) {
			Placeable2D myPivot = worldObjects.get(extract(selectedIndices, selectedIndices.size()-1)).a;
			pivot.set(myPivot.getX(), myPivot.getY());
		} else if(pivotMode == Pivot.MEAN) {
			pivot.set(V2D.ZERO);
			for(Integer selIndex : selectedIndices) {
				Placeable2D myPivot = worldObjects.get(selIndex).a;
				pivot.add(myPivot.getX(), myPivot.getY());
			}
			pivot.multiply(1.0/(double)selectedIndices.size());
			return pivot; 
		} else if(pivotMode == Pivot.MEDIAN) {
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for(Integer selIndex : selectedIndices) {
				Placeable2D myPivot = worldObjects.get(selIndex).a;
				if(myPivot.getX() < minX) minX = myPivot.getX();
				if(myPivot.getX() > maxX) maxX = myPivot.getX();
				if(myPivot.getY() < minY) minY = myPivot.getY();
				if(myPivot.getY() > maxY) maxY = myPivot.getY();
			}
			pivot.set((minX + maxX)/2.0, (minY + maxY)/2.0);
			return pivot;
		}
		
		
		return pivot;
	}

	/**
	 * Adds an editor listener to this Editor2D.
	 *
	 * @param editorListener The editor listener to add.
	 */
	public void addEditorListener(EditorListener editorListener) {
		startListeners.add(editorListener);
	}

	/**
	 * Removes an editor listener from this Editor2D.
	 *
	 * @param editorListener The editor listener to remove.
	 * @return true if the editor listener was removed.
	 */
	public boolean removeEditorListener(EditorListener editorListener) {
		return startListeners.remove(editorListener);
	}

	/**
	 * Lazy get for the Font that the editor should use to render text on the map.
	 *
	 * @return A font for state-related text on the map.
	 */
	public TTFFontRenderer getFont() {
		if(font==null){
			font = new TTFFontRenderer(new Font( "Monospaced", Font.PLAIN, 10 ), ColorF.WHITE, false);
		}
		return font;
	}

	/**
	 * Puts a link line between two points into the line buffer, with arrow heads as given by the functionality
	 * bitmask. If both points coincide, a loop is drawn instead.
	 *
	 * @param x0 the x component of the source.
	 * @param y0 the y component of the source.
	 * @param x1 the x component of the destination.
	 * @param y1 the y component of the destination.
	 * @param func The functionality bitmask.
	 * @param c1 The color of the source.
	 * @param c2 The color of the destination.
	 * @param jiggleIndex Determines the sideways offset of this link, so that several links stay apart.
	 */
	public void putLink(double x0, double y0, double x1, double y1, byte func, float[] c1,
						float[] c2, int jiggleIndex) {
		// The jiggle alternates sides and grows in steps of 3. Index 0 gives -1.5, 1 gives +3, 2
		// gives -4.5 and 3 gives +6, so parallel lines between the same objects fan out.
		double jiggle = (-0.5+(jiggleIndex%2))*6*(jiggleIndex+1)/2;
		V2D along = new V2D(x1, y1).add(-x0, -y0).normalize();
		V2D perp = along.clone().perpendicular();
		V2D src = new V2D(x0, y0).add(perp, jiggle);
		V2D dst = new V2D(x1, y1).add(perp, jiggle);
		// Bit 1 of func draws an arrow head at the source, and bit 2 draws one at the destination.
		// References pass 2, so they get an arrow head only at the destination.
		if((func&1) != 0){
			lineBuffer.put(src, c1);
			lineBuffer.put(src.clone().add(perp, 6).add(along, 6), c1);

			lineBuffer.put(src, c1);
			lineBuffer.put(src.clone().add(perp, -6).add(along, 6), c1);
		}
		// Endpoints closer than 1 unit draw an 8-segment loop with a radius of 30 instead. This
		// happens for a link from an object to itself.
		if(src.sqDistance(dst)<1) {
			V2D lastPt = src.clone();
			for(int i = 1; i <= 8; i++) {
				double angle = 2*Math.PI*i/8.0;
				V2D pt = src.clone().add(perp, 30*(1-Math.cos(angle))).add(along, 30*(Math.sin(angle)));
				lineBuffer.put(lastPt, c1);
				lineBuffer.put(pt, c2);
				lastPt = pt;
			}
		}else {
			lineBuffer.put(src, c1);
			lineBuffer.put(dst, c2);
		}
		if((func&2) != 0){
			lineBuffer.put(dst, c2);
			lineBuffer.put(dst.clone().add(perp, 6).add(along, -6), c2);

			lineBuffer.put(dst, c2);
			lineBuffer.put(dst.clone().add(perp, -6).add(along, -6), c2);
		}
	}
	
	private void newRoomSettings(Class<? extends AdditionalSettings> type) {
		try {
			currentRoomSettings = type.newInstance();
			currentRoomSettings.initialize(this);
		}catch(Exception e){
			throw new RuntimeException("Cannot instantiate room settings of type: "+type, e);
		}
	}
	
	public AdditionalSettings getRoomSettings() {
		return currentRoomSettings;
	}
	
	public Object getGameArg() {
		return gameArg;
	}
	
	/**
	 * Releases the current GL context, runs the provided action and then makes the context current again.
	 *
	 * @param todo The action which needs to be performed.
	 */
	public void doWithoutGLContext(Runnable todo) {
		GLContext c = GLContext.getCurrent();
		assert c != null;
		// The GL context is released while the action runs, and made current again even if the
		// action throws. Modal Swing dialogs are shown this way.
		c.release();
		try {
			todo.run();
		} finally {
			c.makeCurrent();
		}
	}
	
	/**
	 * This is how Editor2D listens to the input events from within the JoGL
	 * window as well as other dynamic windows. Only KeyEvents are monitored.
	 * 
	 * @param e The dispatched event.
	 */
	@Override
	public void eventDispatched(AWTEvent e) {
		// Tab toggles edit mode when it comes from a window, from the main panel, or from a
		// component that does not use Tab for focus traversal.
		if((e.getSource() instanceof Window) || e.getSource() == mainPanel || !(e.getSource() instanceof Component && ((Component)e.getSource()).getFocusTraversalKeysEnabled())) {
			if(e instanceof KeyEvent) {
				if(e.getID() == KeyEvent.KEY_PRESSED) {
					if(((KeyEvent)e).getKeyCode() == KeyEvent.VK_TAB) {
						toggleEditMode = true;
					}
				}
			}
		}
	}
}
