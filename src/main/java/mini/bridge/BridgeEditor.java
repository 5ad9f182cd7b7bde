/*
 * Implements an in-level bridge editor that turns cursor, mouse and key input into selecting,
 * dragging, creating and deleting bridge vertices and edges. It also switches between editing and
 * a simulated test run, and draws the budget, status text and a column of clickable text buttons.
 * step runs a state machine over Action: IDLE finds the hovered object, SELECTED decides between a
 * click and a drag, DRAGGING and CREATING move objects on a 16-unit grid, and TESTING waits for
 * the return to editing. The user-built bridge is serialized to bytes, and those bytes serve as
 * undo/redo snapshots, as the recovery snapshot taken when a test starts, and as the save file. A
 * change must be bracketed by taking preState before it and calling logUndo after it, before reset
 * clears preState.
 */
package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.SimpleUndoManager;
import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.HexColorProcessor;
import owg.util.opengl.SpriteFontRenderer;

import world.Global;

public class BridgeEditor extends OwgEntity2D{
	private static final double threshold = 16;
	
	/**
	 * Interaction states read by step; WIN is set only by win() and, like TESTING, makes editMode
	 * false so the editing buttons disappear.
	 */
	public enum Action{
		IDLE, SELECTED, DRAGGING, CREATING, TESTING, WIN
	}
	
	public static final ColorF FONT_COLOR = new ColorF(.8F,.95F,1F,1F);
	
	Bridge bridge;
	/**
	 * Next id handed to a new UserVertex; clear sets it back to zero and beginSpawn and
	 * deserialize advance it once per vertex they create.
	 */
	int userVertexCounter;

	/**
	 * Decides whether edges created by beginSpawn are roads; it does not change existing edges.
	 */
	boolean roadMode;
	
	/**
	 * prevCost holds the cost seen at the previous priceUpdated call, so that method can react
	 * only when cost crosses budget; cost over budget blocks test() and turns the budget text red.
	 */
	int prevCost;	int cost;	int budget;
	/**
	 * Snapshot taken by testInternal as a test begins; editInternal restores it and sets it to
	 * null, and win() writes it to disk, so the saved bridge is the one as built rather than as
	 * simulated.
	 */
	byte[] recovery;
	/**
	 * State captured before a change; logUndo pairs it with the state after the change, and reset
	 * discards it.
	 */
	byte[] preState;
	
	//Interaction stuff
	Selectable hover;
	Selectable clicked;
	V2D dragOffset;		//I.e. clicked.pos = cursor + dragOffset
	//Position to restore when a move is cancelled
	V2D returnPos;
	Action action;
	/**
	 * The vertex being placed during CREATING; beginSpawn has already connected it to clicked with
	 * a new edge.
	 */
	UserVertex spawn;
	SimpleUndoManager undo;
	SpriteFontRenderer font;
	/**
	 * Interprets the color markup built in render, where a '#' with six hex digits starts a color
	 * and '##' ends it.
	 */
	HexColorProcessor hcp;
	
	/**
	 * True outside TESTING and WIN; serves as the visibility condition for the editing buttons.
	 */
	BooleanSupplier editMode = ()->{ return action != Action.TESTING
		&& action != Action.WIN; };
	BooleanSupplier testMode = ()->{ return action == Action.TESTING; };
	
	/**
	 * True only when the level names a tutorial file and no saved bridge was loaded; while true,
	 * win() neither marks completion nor saves.
	 */
	boolean tutorialMode;
	TutorialTexter texter;
	
	
	Win win;
	
	boolean demolitionMode;
	
	//Visual stuff
	ArrayList<TestWorm> testers;
	
	/**
	 * Set by a successful load in the constructor or by win() outside tutorial mode; it enables
	 * the next-level button and shortcut.
	 */
	boolean completedTest;
	
	/**
	 * A row in the top-right button column; it is shown when condition is null or true, and with a
	 * null onClick it is drawn and takes a row but is never hit-tested.
	 */
	class Button{
		String name;
		Runnable onClick;
		BooleanSupplier condition;
		
		public Button(String name, BooleanSupplier condition, Runnable onClick) {
			this.name = name;
			this.condition = condition;
			this.onClick = onClick;
		}
		
		@Override
		public String toString() {
			return name;
		}
		
		public boolean isVisible() {
			if(condition != null && !condition.getAsBoolean()) return false;
			return true;
		}
		
		public void doClick() {
			if(onClick != null) onClick.run();
		}
	}
	
	/**
	 * Hidden in demolition mode even after completion.
	 */
	final Button nextButton = new Button("Next Level | Ctrl-G", ()->{return completedTest && !demolitionMode;}, ()->{
		bridge.next();
	});
	
	/**
	 * The label depends on roadMode each time it is drawn, so toString is overridden instead of
	 * using a fixed name.
	 */
	final Button roadModeButton = new Button("", editMode, () -> {
			toggleRoadMode();
		}){
		@Override
		public String toString() {
			return roadMode ? "Road Building | Ctrl-R" : "Girder Building | Ctrl-R";
		}
	};
	
	/**
	 * Array order is the top-to-bottom row order used by both step's hit-testing and render; the
	 * last entry, with no label and no action, shows a blank row while editing.
	 */
	final Button[] buttons = new Button[]{
			nextButton,
			new Button("Test |  Space", editMode, () -> {test();}),
			new Button("Edit |  Space", ()->{ return testMode.getAsBoolean() && !demolitionMode;}, () -> {edit();}),
			roadModeButton,
			new Button("Undo | Ctrl-Z", ()->{return action != Action.TESTING && undo.canUndo();}, () -> undo()),
			new Button("Redo | Ctrl-Y", ()->{return action != Action.TESTING && undo.canRedo();}, () -> redo()),
			new Button("", editMode, null)
			};
	
	
	/**
	 * Index into buttons under the cursor this frame, or -1; step recomputes it and render
	 * highlights that row.
	 */
	int hoverButton = -1;
	
	//Constructors
	public BridgeEditor(InstanceList list, Bridge bridge, boolean demolitionMode) {
		super(list, new V2D(), -11, 0);
		
		this.bridge = bridge;
		this.demolitionMode = demolitionMode;
		
		undo = new SimpleUndoManager(true, 32, null);
				
		font = new SpriteFontRenderer("acornBeeb", '!',
				ColorF.WHITE, 1, 1.5F);
		hcp = new HexColorProcessor(FONT_COLOR);
		font.setColorProducer(hcp);
		
		userVertexCounter = 0;
		roadMode = true;
		prevCost = cost = 0;
		budget = bridge.getSettings().budget.get();
		
		// With recovery still null, editInternal only sets IDLE and starts the editing music.
		if(!demolitionMode) {
			editInternal();
		}
		
		reset();
		
		String tut = bridge.getSettings().tutorialFile.get();
		tutorialMode = !tut.isEmpty();
		
		// Finding a saved bridge for this level counts as a completed test, which also turns the
		// tutorial off.
		completedTest = load();
		tutorialMode = tutorialMode && !completedTest;
		
		// Demolition levels go straight into the simulation with the loaded or empty bridge, and
		// neither the Edit button nor the key in step can return to editing.
		if(demolitionMode) {
			testInternal();
		}
		
		// Only an unfinished tutorial level gets the text overlay and a recorded input stream in
		// place of live input. When the recording finishes, the callback restores live input; if
		// the editor is then testing or won, it also returns to editing and clears the tutorial's
		// bridge.
		if(!completedTest && !tut.isEmpty()) {
			texter = new TutorialTexter(new V2D(bridge.width()/2d,
					bridge.height()*3d / 4),
					-100, font, Compass.CENTER,
					Global.contentRelative(tut + ".txt"), false);
			texter.color = ColorF.WHITE;
			
			bridge.input = new InputRecorder(
					Global.contentRelative(tut + ".dat"),
					()->{
						bridge.input = Input.INSTANCE;
						tutorialMode = false;
						if(!editMode.getAsBoolean()) {
							texter.destroy();
							texter = null;
							//Switch to edit mode
							bridge.bridgeEditor.edit();
							//Remove the bridge built during the tutorial
							clear();
						}
					});
		}
	}
	
	//Undo/Redo helper methods
	public void redo() {
		// Sound and the budget check happen only when redo returns non-null; the snapshot itself
		// is applied by the Runnables built in logUndo.
		if(undo.redo() != null) {
			Audio.play("Cansel2", null, .75, null, .95 + Math.random() * .1);
			priceUpdated();
		}
	}
	
	public void undo() {
		if(undo.undo() != null) {
			Audio.play("Cansel1", null, .75, null, .95 + Math.random() * .1);
			priceUpdated();
		}
	}
	
	//Interaction manager
	@Override
	public void step() {
		super.step();
		
		//Null it out here, set it later
		hover = null;
		
		
		//If nothing unusual is happening
		if(action == Action.IDLE) {
			//Manage hover and selection
			
			double minmin = 16 * 16;
			
			//Prioritize these
			PriorityQueue<Pair<Double, Selectable>> candidates
			= new PriorityQueue<>(new Comparator<Pair<Double, Selectable>>(){
				@Override
				public int compare(Pair<Double, Selectable> o1,
						Pair<Double, Selectable> o2) {
					return Double.compare(o1.a, o2.a);
				}
			});
			
			
			for(Selectable s : bridge.selectables) {
				V2D v = s.getNearestPoint(bridge.cursor);
				double dd = v.sqDistance(bridge.cursor);
				if(dd <= minmin) {
					double priority = dd;
					//Prefer edges whose middle is close to the cursor
					if(s instanceof BridgeEdge) {
						// Edges get a penalty equal to the gap between getDirOffset(cursor) and
						// half of actualLength. For example, an edge 4 units away (dd 16) with
						// length 64 and offset 10 scores 16 + |10 - 32| = 38, so a vertex 5 units
						// away (score 25) is chosen over it.
						priority += Math.abs(((BridgeEdge) s).getDirOffset(bridge.cursor) - 0.5 * ((BridgeEdge)s).actualLength);
					}
					candidates.add(new Pair<>(priority, s));
				}
			}
			
			//Select the closest one to the cursor
			if(!candidates.isEmpty()) {
				hover = candidates.poll().b;
			}
			
			if(hover != null && bridge.input.checkFrameButton(1)) {
				//If left clicked, select the object for manipulation
				setClicked(hover);
				Audio.play("Otsuzumi", null, .75, null, .95 + Math.random() * .1);
			}else if(hover != null && hover.isDestructible() && bridge.input.checkFrameButton(3)) {
				//If right clicked, delete the object
				preState = toBytes();
				
				String hname = hover.toString();
				hover.destroy();
				hover = null;
				
				Audio.play("damage" + ((int)(1 + Math.random() * 4)), null, .75, null, .95 + Math.random() * .1);
				logUndo("Destroy: " + hname);
				preState = null;
				priceUpdated();
			}
		}
		
		// A release before any drag counts as a click: on a vertex it starts building an edge from
		// that vertex, and on an edge it toggles the road flag. Either way, preState from
		// setClicked is the undo base.
		if(action == Action.SELECTED) {
			if(bridge.input.checkButtonReleased(1)) {
				if(clicked instanceof BridgeVertex) {
					beginSpawn();
					Audio.play("Kotsuzumi", null, .75, null, .95 + Math.random() * .1);
				}else if(clicked instanceof BridgeEdge){
					boolean b = ((BridgeEdge)clicked).toggleRoad();
					logUndo("Toggle Road: " + clicked);
					reset();
					
					if(b) {
						Audio.play("VoiceO_Short", null, .75, null, .95 + Math.random() * .1);
					}else {
						Audio.play("VoiceYo_Short", null, .75, null, .95 + Math.random() * .1);
						
					}
				}else {
					assert false : "Unknown object: " + clicked;
				}
			}else {
				//Detect sufficient drag motion to manipulate the object.
				V2D target = clampedTarget();
				if(target.sqDistance(clicked.pos) > 1) {
					if(clicked.isMovable()) {
						// Saved so that a right click during the drag can put the object back.
						returnPos = clicked.pos.clone();
						action = Action.DRAGGING;
						System.out.println("Drag: " + clicked);
						assertSymmetry();
						Audio.play("SCRAPE", null, .75, null, .95 + Math.random() * .1);
					}else {
						// A drag attempt on an immovable object drops the selection without an
						// undo entry.
						System.out.println("Cannot Move: " + clicked);
						reset();
						Audio.play("err", null, .75, null, .95 + Math.random() * .1);
					}
				}
			}
		}
		
		if(action == Action.DRAGGING) {
			V2D target = clampedTarget();
			clicked.move(target);
			
			//Finalize when released, cancel with RMB
			if(bridge.input.checkButtonReleased(1)) {
				clicked.drop();
				logUndo("Moved: " + clicked);
				reset();
				Audio.play("METAL" + ((int)(1 + Math.random() * 3)), null, .75, null, .95 + Math.random() * .1);
			}else if(bridge.input.checkFrameButton(3)) {
				// Cancelling logs no undo entry; reset then discards the preState taken at
				// selection.
				clicked.move(returnPos);
				clicked.drop();
				System.out.println("Cancel Move: " + clicked);
				reset();
				Audio.play("-kopi av ow", null, .75, null, .95 + Math.random() * .1);
			}
		}
		
		if(action == Action.CREATING) {
			V2D target = clampedTarget();
			spawn.move(target);
			spawn.generateMarkers();
			
			//Finalize when button is pressed
			//Cancel if right clicked
			if(bridge.input.checkFrameButton(1)) {
				//Either finalizes the current creation, or merges with an existing vertex
				BridgeVertex v = spawn.drop();
				logUndo(v == spawn ? "Created: " + spawn : "Joined: " + v);
				Audio.play("CLANK", null, .75, null, .95 + Math.random() * .1);
				priceUpdated();
				//Begin a new spawn
				setClicked(v);
				beginSpawn();
			}else if(bridge.input.checkFrameButton(3)) {
				// Only the pending spawn is destroyed; segments placed earlier in the chain were
				// already logged.
				spawn.destroy();
				System.out.println("Cancel: " + spawn);
				reset();
				Audio.play("shit01", null, .75, null, .95 + Math.random() * .1);
				//Cancel everything
			}
		}
		
		// Shortcuts work only while IDLE, and the first matching branch wins. Redo is tested
		// before undo because its second form is the undo key with an extra modifier held, which
		// the undo branch would otherwise catch.
		if(action == Action.IDLE) {
			//Keyboard shortcuts
			if(bridge.input.checkFrameKey(79) && bridge.input.checkKey(17)) {
				load();
			}else if(bridge.input.checkFrameKey(83) && bridge.input.checkKey(17) && bridge.FIRST_LEVEL == null) {
				save();
			}else if(bridge.input.checkFrameKey(82) && bridge.input.checkKey(17)) {
				toggleRoadMode();
			}else if((bridge.input.checkFrameKey(89) || (bridge.input.checkFrameKey(90) && bridge.input.checkKey(18))) && bridge.input.checkKey(17)) {
				redo();
			}else if(bridge.input.checkFrameKey(90) && bridge.input.checkKey(17)) {
				undo();
			}else if(bridge.input.checkFrameKey(71) && bridge.input.checkKey(17)
					&& completedTest) {
				bridge.next();
			}else if(bridge.input.checkFrameKey(32)) {
				test();
			}
		}else if(action == Action.TESTING) {
			// In demolition mode no key returns to editing.
			if(!demolitionMode) {
				if(bridge.input.checkFrameKey(32)) {
					edit();
				}
			}
		}
		
		// Buttons are hit-tested only when idle with nothing hovered, or during a test. Rows start
		// 16 units below the camera top and end 16 units from its right edge, matching the
		// NORTHEAST text in render; each visible row is one line height tall, and hidden buttons
		// take no row.
		hoverButton = -1;
		if((hover == null && action == Action.IDLE) || action == Action.TESTING) {
			double y0 = bridge.camera.pos.y() + 16;
			double x1 = bridge.camera.pos.x() + bridge.camera.size.x() - 16;
			for(int i = 0; i < buttons.length; ++i) {
				if(!buttons[i].isVisible()) {
					continue;
				}
				
				//Calculate button 
				double y1 = y0 + font.getLineHeight();
				
				if(buttons[i].onClick != null) {
					// The clickable area spans exactly the width of the row's text, measured back
					// from the right edge.
					double x0 = x1 - font.getLineWidth(buttons[i].toString());
					
					if(bridge.cursor.x() >= x0 && bridge.cursor.x() < x1 && bridge.cursor.y() >= y0 && bridge.cursor.y() < y1) {
						hoverButton = i;
						break;
					}
				}
				
				y0 = y1;
			}
		}
		
		if(hoverButton != -1 && bridge.input.checkFrameButton(1)) {
			buttons[hoverButton].doClick();
		}
	}
	
	//Manager helpers
	public void toggleRoadMode() {
		// Affects only edges created afterwards.
		roadMode = !roadMode;

		if(roadMode) {
			Audio.play("VoiceO_Short", null, .75, null, .95 + Math.random() * .1);
		}else {
			Audio.play("VoiceYo_Short", null, .75, null, .95 + Math.random() * .1);
		}
	}
	
	/**
	 * Must only be called after a test has stored recovery.
	 */
	public void edit() {
		assert recovery != null;
		
		editInternal();
		
		Audio.play("Kakko", null, .75, null, .45 + Math.random() * .1);
	}
	
	/**
	 * Teardown runs in this order: effect entities are removed, anchors stop simulating, testers
	 * are ended and goals reset, and the win graphic is removed. Then recovery is deserialized to
	 * rebuild the bridge as it was when the test began.
	 */
	private void editInternal() {
		if(recovery != null) {
			//Get rid of explosion particles
			for(OwgEntity2D e : bridge.getAllIndividuals(MassExplosion.class)) {
				e.destroy();
			}
			for(OwgEntity2D e : bridge.getAllIndividuals(Explosion.class)) {
				e.destroy();
			}
			for(OwgEntity2D e : bridge.getAllIndividuals(Splash.class)) {
				e.destroy();
			}

			for(OwgEntity2D e : bridge.getAllIndividuals(Firework.class)) {
				e.destroy();
			}
			
			
			// deserialize reuses the existing anchors, which it finds by name, so their simulating
			// flag has to be cleared here.
			for(AnchorVertex v : bridge.getAllIndividuals(AnchorVertex.class)) {
				v.simulating = false;
			}

			if(!demolitionMode) {
				for(TesterSpawner s : bridge.getAllIndividuals(TesterSpawner.class)) {
					s.end();
				}
				
				for(TesterGoal t : bridge.getAllIndividuals(TesterGoal.class)) {
					t.reset();
				}
			}
			
			if(win != null) {
				win.destroy();
				win = null;
			}
			
			fromBytes(recovery);
			recovery = null;
		}
		
		action = Action.IDLE;
		
		//Background music
		
		if(!demolitionMode) {
			Audio.playMusic(0, 60, .75, "train1.ogg");
		}
		
		System.out.println("RECOVERY");
	}
	
	public void test() {
		// Over budget, only an error beep plays and the editor stays in edit mode.
		if(cost > budget) {
			Audio.play("beep02", null, .75, null, .95 + Math.random() * .1);
		}else {
			testInternal();
			Audio.play("Kakko", null, .75, null, .95 + Math.random() * .1);
		}
	}
	
	private void testInternal() {
		//Get all selectables, assign their simulations out
        recovery = toBytes();
		
        // Iterates over a copy, so changes to bridge.selectables during beginSimulation don't
        // disturb the loop; entries destroyed by then are skipped.
        Selectable[] selectables = bridge.selectables.toArray(new Selectable[bridge.selectables.size()]);
		for(Selectable s : selectables) {
			if(!s.isDestroyed()) s.beginSimulation();
		}
		
		if(!demolitionMode) {
			//Spawn in the testers
			for(TesterSpawner t : bridge.getAllIndividuals(TesterSpawner.class)) {
				t.begin();
			}
		}
		
		action = Action.TESTING;
		hover = null;
		
		if(!demolitionMode) {
			Audio.playMusic(0, 10, .75, "train2.ogg");
		}else {
			// The level's music setting may list several names separated by ':', which are passed
			// as separate arguments.
			if(!bridge.getSettings().demolitionMusic.get().isEmpty())
				Audio.playMusic(-2, 0, .75, bridge.getSettings().demolitionMusic.get().split("\\:"));
		}

		System.out.println("TESTING");
	}
	
	/**
	 * Taking the snapshot at selection time lets any outcome (move, road toggle or new segment)
	 * log an undo entry against it.
	 */
	private void setClicked(Selectable s) {
		preState = toBytes();
			
		clicked = s;
		// Keeps the grab point, so the object does not jump to the cursor when a drag starts.
		dragOffset = clicked.pos.clone().sub(bridge.cursor);
		action = Action.SELECTED;
		
		assertSymmetry();
		System.out.println("Selected: " + clicked.toString());
	}
	
	private void beginSpawn() {
		// Both callers leave a BridgeVertex in clicked, which the cast relies on.
		spawn = new UserVertex(list, clicked.pos.clone(), userVertexCounter++);
		new BridgeEdge(list, this, (BridgeVertex) clicked, spawn, roadMode);
		
		// A zero offset makes the new vertex follow the snapped cursor directly.
		dragOffset = V2D.ZERO.clone();
		action = Action.CREATING;
		System.out.println("Creating: " + spawn);
		
		assertSymmetry();
	}
	
	private void logUndo(String message) {
		// Each undo entry holds two full snapshots: undo deserializes the state before the change
		// and redo the state after it.
		assert preState != null : "Prestate cannot be null here";
		final byte[] oldState = preState;
		final byte[] newState = toBytes();
		undo.logUndo(new Runnable() {
			@Override
			public void run() {
				fromBytes(oldState);
			}
		}, new Runnable() {
			@Override
			public void run() {
				fromBytes(newState);
			}
		}, message);
	}
	
	//Management and Disk Interaction
	public File getCurrentBridgeFile() {
		// The save name comes from the editor's current map file without its extension; for
		// example, a map named level3.map saves to bridges/level3.bin under the save directory.
		String mapName = Calc.stripExtension(bridge.editor.currentFile().getName());
		return new File(new File(Global.SAVE_DIRECTORY, "bridges"), mapName + ".bin");
	}
	
	//Save the specified byte[] to the current bridge file
	private boolean saveBytes(byte[] bytes) {
		File f = getCurrentBridgeFile();
		
		try {
			Calc.ensureWritable(f);
			try(FileOutputStream fos = new FileOutputStream(f)){
				fos.write(bytes);
				System.out.println("Saved");
				return true;
			}catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Unlike saveBytes, this writes the current state directly.
	 */
	public boolean save() {
		File f = getCurrentBridgeFile();
		
		try {
			Calc.ensureWritable(f);
			try(FileOutputStream fos = new FileOutputStream(f)){
				serialize(fos);
				System.out.println("Saved");
				return true;
			}catch(IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private byte[] toBytes() {
		try(ByteArrayOutputStream bos = new ByteArrayOutputStream()){
			serialize(bos);
			bos.close();
			return bos.toByteArray();
		}catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	//Save the current state to the outputstream
	private void serialize(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		
		//vertex to fileID map
		HashMap<BridgeVertex, Integer> btoi = new HashMap<>();
		int index = 0;
		
		AnchorVertex[] anchorV = bridge.getAllIndividuals(AnchorVertex.class);
		UserVertex[] userV = bridge.getAllIndividuals(UserVertex.class);
		
		dos.writeInt(anchorV.length + userV.length);
		
		dos.writeInt(anchorV.length);
		for(int i = 0; i < anchorV.length; ++i) {
			btoi.put(anchorV[i], index);
			dos.writeUTF(anchorV[i].getName());
			++index;
		}
		
		dos.writeInt(userV.length);
		for(int i = 0; i < userV.length; ++i) {
			btoi.put(userV[i], index);
			dos.writeDouble(userV[i].pos.x());
			dos.writeDouble(userV[i].pos.y());
			++index;
		}
		
		BridgeEdge[] edge = bridge.getAllIndividuals(BridgeEdge.class);
		dos.writeInt(edge.length);
		for(int i = 0; i < edge.length; ++i) {
			dos.writeInt(btoi.get(edge[i].v1));
			dos.writeInt(btoi.get(edge[i].v2));
			
			dos.writeBoolean(edge[i].road);
		}
	}
	
	public boolean load() {
		File f = getCurrentBridgeFile();
		
		try(FileInputStream fis = new FileInputStream(f)){
			deserialize(fis);
			// The undo history is cleared so that older snapshots cannot be applied over the
			// loaded bridge.
			prevCost = 0;
			undo.clear();
			System.out.println("Loaded");
			return true;
		}catch(IOException e) {
			// A missing save file is a normal case for an unplayed level and gets only a message.
			if(e instanceof FileNotFoundException) {
				System.out.println(f + " does not exist.");
			}else {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	private void fromBytes(byte[] bytes) {
		try(ByteArrayInputStream bis = new ByteArrayInputStream(bytes)){
			deserialize(bis);
		}catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	//Load the current file and perform appropriate checks
	private void deserialize(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		
		//map of anchor-names-to-anchors
		HashMap<String, AnchorVertex> stoa = new HashMap<>();
		
		// Anchors are stored by name only and resolved to this level's existing anchors, so their
		// positions come from the level.
		AnchorVertex[] anchorV = bridge.getAllIndividuals(AnchorVertex.class);
		
		for(int i = 0; i < anchorV.length; ++i) {
			stoa.put(anchorV[i].getName(), anchorV[i]);
		}
		
		
		//Prepare a numVerts-length buffer for all of the vertices in the level
		final int numVerts = dis.readInt();
		final BridgeVertex[] allVerts = new BridgeVertex[numVerts];
		
		//Read the names of all of the anchors into the start of that buffer.
		int numAnchors = dis.readInt();
		
		if(numVerts < numAnchors) {
			throw new IOException("numVerts was less than numAnchors: " +
					numVerts + "/" + numAnchors);
		}
		
		for(int i = 0; i < numAnchors; ++i) {
			String aname = dis.readUTF();
			AnchorVertex anchor = stoa.get(aname);
			
			if(anchor == null) {
				throw new IOException("This map contains no anchor vertex with the name " + aname);
			}
			
			allVerts[i] = anchor;
		}
		
		//Next, read each of the user verts.
		int numUserVerts = dis.readInt();
		
		if(numUserVerts + numAnchors != numVerts) {
			throw new IOException("numVerts was wrong: " + numVerts + " should be " + numAnchors + " + " + numUserVerts);
		}
		
		//Prepare a buffer
		final double[] uvxbuf = new double[numUserVerts];
		final double[] uvybuf = new double[numUserVerts];
		
		for(int i = 0; i < numUserVerts; ++i) {
			uvxbuf[i] = dis.readDouble();
			uvybuf[i] = dis.readDouble();
		}
		
		//User vertices have been prepared.
		//Now to prepare edges
		int numEdges = dis.readInt();
		
		final int[] be1buf = new int[numEdges];
		final int[] be2buf = new int[numEdges];
		final boolean[] brbuf = new boolean[numEdges];
		
		
		//Validate each edge before anything is changed.
		for(int i = 0; i < numEdges; ++i) {
			be1buf[i] = dis.readInt();
			
			// Each index must lie in [0, numAnchors + numUserVerts); e.g. with 2 anchors and 3
			// user vertices, 5 is rejected.
			if(be1buf[i] < 0 || be1buf[i] >= (numAnchors + numUserVerts)) {
				throw new IOException("Edge vertex index 1 out of bounds: " +
						be1buf[i] + "/" + (numAnchors + numUserVerts));
			}

			be2buf[i] = dis.readInt();

			if(be2buf[i] < 0 || be2buf[i] >= (numAnchors + numUserVerts)) {
				throw new IOException("Edge vertex index 2 out of bounds: " +
						be2buf[i] + "/" + (numAnchors + numUserVerts));
			}
			
			if(be1buf[i] == be2buf[i]) {
				throw new IOException("Edge doubly connects the same vertex " + 
						be1buf[i]);
			}
			
			brbuf[i] = dis.readBoolean();
		}
		
		//At the end, clear out the current bridge and prepare the level
		clear();
		
		//Create user vertices for the user verts
		
		for(int i = 0; i < numUserVerts; ++i) {
			// clear() has reset the counter, so the rebuilt vertices are numbered from zero again.
			allVerts[numAnchors + i] = new UserVertex(list, new V2D(uvxbuf[i], uvybuf[i]), userVertexCounter++);
		}
		
		//Create edges for the input stuff
		
		for(int i = 0; i < numEdges; ++i) {
			new BridgeEdge(list, this, allVerts[be1buf[i]], allVerts[be2buf[i]], brbuf[i]);
		}
	}
	
	private void clear() {
		// Drops any in-progress interaction first, so no selection or spawn refers to destroyed
		// edges.
		reset();
		
		for(BridgeEdge e : bridge.getAllIndividuals(BridgeEdge.class)) {
			e.destroy();
		}
		
		userVertexCounter = 0;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Also removes the tutorial text and fades the music out.
		if(texter != null) {
			texter.destroy();
			texter = null;
		}
		
		Audio.stopMusic(10);
	}
	
	private void assertSymmetry() {
		// The loop runs only when assertions are enabled for this class.
		if(getClass().desiredAssertionStatus()) {
			for(BridgeEdge e : bridge.getAllIndividuals(BridgeEdge.class)) {
				e.assertSymmetry();
			}
		}
	}
	
	//Snap the drag target to a 16 unit grid
	private V2D clampedTarget() {
		// Snaps each coordinate to the nearest multiple of 16; e.g. cursor (37, 5) with a zero
		// offset gives (32, 0), and 24 gives 32 because Math.round rounds 1.5 up.
		V2D target = bridge.cursor.clone().add(dragOffset);
		target.p[0] = 16.0 * Math.round(target.p[0] / 16.0);
		target.p[1] = 16.0 * Math.round(target.p[1] / 16.0);
		return target;
	}
	
	//Reset interaction elements
	private void reset() {
		preState = null;
		action = Action.IDLE;
		hover = null;
		clicked = null;
		dragOffset = null;
		returnPos = null;
		spawn = null;
		assertSymmetry();
		// Besides its sound, priceUpdated brings prevCost up to date.
		priceUpdated();
	}
	
	private void priceUpdated() {
		// Sounds play only when cost crosses budget. For example, with budget 1000, prevCost 900
		// and cost 1100 the loss sound plays; at later calls both values are over budget, so
		// nothing plays.
		if(cost > budget && prevCost <= budget) {
			Audio.stop("cashgain2");
			Audio.play("cashloss2", null, .75, null, .95 + Math.random() * .1);
		}
		if(cost <= budget && prevCost > budget) {
			Audio.stop("cashloss2");
			Audio.play("cashgain2", null, .75, null, .95 + Math.random() * .1);
		}
		
		prevCost = cost;
	}
	
	@Override
	public void render() {
		// The pulse 0.5*(1+sin) ranges from 0 to 1 and repeats every 60 steps of sixtystage.
		if(hover != null && hover != clicked)
			hover.renderGlow(0.5 * (1 + Math.sin(Math.PI * bridge.sixtystage / 30.0)));
		
		if(clicked != null)
			clicked.renderGlow(0);
		
		if(action == Action.WIN) {
			//Communicated through the Win class
		}else {
			
			StringBuilder sb = new StringBuilder();
			if(!demolitionMode) {
				if(cost > budget) {
					sb.append("#FF0000");
				}
				sb.append("Budget: \u007f" + cost + "/\u007f" + budget);
				if(cost > budget) {
					sb.append("##");
				}
				sb.append('\n');
			}
			
			sb.append(BogusCore.getActualFPS());
			sb.append(" FPS");
			sb.append('\n');
			
			if(hover != null) {
				sb.append(hover.toString());
			}
			sb.append('\n');
			// Shows the hovered object's markers in red under its name.
			if(hover != null && !hover.markers.isEmpty()) {
				sb.append("#FF0000");
				sb.append(hover.markers.toString());
				sb.append("##");
			}
			
			font.render(BogusCore.egl, hcp.processString(sb.toString()),
					(float) (bridge.camera.pos.x() + 16), (float) (bridge.camera.pos.y() + 16), Compass.NORTHWEST, 1, 1, 0);
			
			// The builder is reused for the button column, and the hovered row is wrapped in white
			// markup.
			sb.setLength(0);
			for(int i = 0; i < buttons.length; ++i) {
				if(!buttons[i].isVisible()) {
					continue;
				}
				
				if(hoverButton == i) {
					sb.append("#FFFFFF");
				}
				sb.append(buttons[i].toString());
				
				if(hoverButton == i) {
					sb.append("##");
				}
				sb.append('\n');
			}
			font.render(BogusCore.egl, hcp.processString(sb.toString()),
					(float) (bridge.camera.pos.x() + bridge.camera.size.x() - 16), (float) (bridge.camera.pos.y()  + 16), Compass.NORTHEAST, 1, 1, 0);
		}
	}
	
	//Run when the bridge is successfully tested and the game is won.
	public void win() {
		assert recovery != null;
		if(!demolitionMode) {
			action = Action.WIN;
			if(!tutorialMode) {
				completedTest = true;
				saveBytes(recovery);
			}
			Audio.playMusic(-1, 0, .75, "train3.ogg");
			//Spawn in a win graphic
			win = new Win(list);
		}
	}
}
