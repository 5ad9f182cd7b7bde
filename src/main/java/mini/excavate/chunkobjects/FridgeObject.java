/*
 * Two-cube-tall storage furniture, a fridge or a locker, tied to a chest through uid and facing a
 * stored direction. It registers itself in both the base cell and the cell above, so either cell
 * reaches the same object, and destroy clears both. Interacting opens the inventory screen for its
 * chest. A locker first shows a code-lock dialog whose Open button stays disabled until the typed
 * code matches. Saved data is the uid followed by the direction.
 */
package mini.excavate.chunkobjects;

import bogus.core.BogusCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mini.excavate.Chunk;
import mini.excavate.Excavate;
import mini.excavate.InventoriesUI;
import mini.excavate.PlacementException;
import mini.excavate.Player;
import mini.excavate.PlayerInventory;
import mini.excavate.Point3;
import mini.excavate.WaarkAdapter;
import mini.excavate.cubes.Cube;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.ObjModel;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.dataevent.WActionListener;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;
import owg.waark.widgets.WTextArea;

import world.Global;

public class FridgeObject
extends ChunkObject
{
	public static final int FRIDGE_ID = Cube.FRIDGE.ordinal(), LOCKER_ID = Cube.LOCKER.ordinal();
	public static final Set<Integer> IDS = new HashSet<>(Arrays.asList(
		FRIDGE_ID, LOCKER_ID
	));
	public static final Map<Integer, String> FRIDGE_MODELS_BY_ID = new HashMap<>();
	public static final Map<Integer, ColorF> FRIDGE_COLORS_BY_ID = new HashMap<>();
	static
	{
		FRIDGE_MODELS_BY_ID.put(FRIDGE_ID, "fridge.obj");
		FRIDGE_MODELS_BY_ID.put(LOCKER_ID, "locker.obj");
		FRIDGE_COLORS_BY_ID.put(FRIDGE_ID, ColorF.WHITE);
		FRIDGE_COLORS_BY_ID.put(LOCKER_ID, new ColorF(0.25f,0.625f,0.75f, 1.0f));
	}
	
	/**
	 * Key passed to getChestByUID when the chest is opened. Passing -1 to the placing constructor
	 * asks genChestUID for a new one.
	 */
	public final long uid;
	public final int direction;
	/**
	 * Always the cell directly above the base cell.
	 */
	public final Point3 upperOffset;
	
	public FridgeObject(
		int id, Chunk baseChunk, Point3 baseOffset, DataInputStream din,
		short fileVersion
	)
	throws IOException, PlacementException
	{
		super(id, baseChunk, baseOffset);
		// Saves older than version 3 hold no uid, so a new one is generated. The direction follows
		// in both layouts, in the order dumpImpl writes them.
		if (fileVersion >= 3)
			uid = din.readLong();
		else uid = baseChunk.grid.ex.genChestUID(this);
		direction = din.readInt();
		upperOffset = new Point3(baseOffset.x, baseOffset.y, baseOffset.z+1);
		// A base z of 47 or more is rejected, so the upper cell never goes above z 47.
		if (baseOffset.z>=47)
			throw new PlacementException("Cannot place a fridge this high up...");
		// Both cells must already hold this object's ID.
		if (baseChunk.get(baseOffset)!=id || baseChunk.get(upperOffset)!=id)
			throw new PlacementException("Fridge blocks are missing at this position!");
		baseChunk.addObject(baseOffset, this);
		baseChunk.addObject(upperOffset, this);
	}
	public FridgeObject(
		int id, Chunk baseChunk, Point3 baseOffset, long uid, int direction
	)
	throws PlacementException
	{
		super(id, baseChunk, baseOffset);
		if (uid == -1)
			this.uid = baseChunk.grid.ex.genChestUID(this);
		else
		{
			this.uid = uid;
			baseChunk.grid.ex.getChestByUID(uid);
		}
		this.direction = direction;
		upperOffset = new Point3(baseOffset.x, baseOffset.y, baseOffset.z+1);
		if (baseOffset.z>=47)
			throw new PlacementException("Cannot place a fridge this high up...");
		// Both cells must be air. The check runs before either cell is registered or written.
		if (
			baseChunk.get(baseOffset)!=Cube.AIR.ordinal() ||
			baseChunk.get(upperOffset)!=Cube.AIR.ordinal()
		)
			throw new PlacementException("Fridge is obstructed...");
		baseChunk.addObject(baseOffset, this);
		baseChunk.addObject(upperOffset, this);
		baseChunk.set(baseOffset, id, null);
		baseChunk.set(upperOffset, id, null);
	}
	@Override protected void dumpImpl(DataOutputStream dos)
	throws IOException
	{
		// This order must match the loading constructor: uid first, then direction.
		dos.writeLong(uid);
		dos.writeInt(direction);
	}
	
	@Override public long getUID()
	{ return uid; }
	
	@Override public boolean canInteract(PlayerInventory inventory)
	{ return true; }
	
	/**
	 * Always returns true. A locker opens the code-lock dialog; any other ID opens the inventory
	 * screen directly.
	 */
	@Override public boolean interact(PlayerInventory inventory)
	{
		if (getClassID()==LOCKER_ID)
		{
			Excavate ex = baseChunk.grid.ex;
			WaarkAdapter vrains = baseChunk.grid.ex.vrains;
			WFrameManager w = vrains.man;
			Player player = baseChunk.grid.ex.player;
			WFrame frame = new WFrame(w, "Code Lock", vrains.defaultFont, 13, 3);
			// On close, the player is told the dialog closed. escDialog is cleared only if it
			// still refers to this frame, so a newer dialog is not dropped.
			frame.windowClosedListeners.add((WActionListener)(e)->
			{
				player.dialogClosed();
				if (ex.escDialog==(WFrame)e.source)
					ex.escDialog = null;
			});
			WPanel rootPanel = new WPanel(w);
				WVerticalLayout rootLayout = new WVerticalLayout(rootPanel);
				rootLayout.alignment = Compass.CENTER;
				rootLayout.border = 3;
				rootLayout.axisPadding = 2;
				rootLayout.cStretch[0] = 1;
				rootLayout.cStretch[1] = 1;
				WLabel label = new WLabel(w, vrains.defaultFont, "Enter key code");
				rootPanel.add(label);
				WTextArea keyPad = new WTextArea(w, vrains.defaultFont, "", "0000");
				keyPad.setMultiline(false);
				rootLayout.cStretch[1] = 0;
				rootPanel.add(keyPad);
				WPanel buttonsPanel = new WPanel(w);
					WHorizontalLayout buttonLayout = new WHorizontalLayout(buttonsPanel);
					buttonLayout.cStretch[0] = 1;
					buttonLayout.cStretch[1] = 1;
					WButton openButton = new WButton(w, vrains.defaultFont, null, "Open");
					openButton.actionListeners.add((WActionListener)(a)->
					{
						// The frame is closed before the inventory screen opens, which also runs
						// the close listener above.
						frame.close();
						new InventoriesUI(
							baseChunk.grid.ex, (byte)0,
							inventory, baseChunk.grid.ex.getChestByUID(uid)
						);
					});
					// Starts disabled. The edit listener checks the text against the fixed code on
					// every edit, so removing a digit disables the button again.
					openButton.setEnabled(false);
					buttonsPanel.add(openButton);
					keyPad.editListeners.add((WActionListener)(a)->
					{ openButton.setEnabled(keyPad.getText().equals("8061")); });
					WButton cancelButton = new WButton(w, vrains.defaultFont, null, "Cancel");
					cancelButton.actionListeners.add((WActionListener)(a)->
					{ frame.close(); });
					buttonsPanel.add(cancelButton);
				rootPanel.add(buttonsPanel);
			frame.add(rootPanel);
			// Sizes the frame to its layout's preferred size before centring, so centring uses the
			// final size.
			frame.setContentSize(frame.getContentPanel().getLayout().getPreferredSize());
			frame.center();
			frame.show();
			keyPad.focus();
			// Marks the player as in a dialog and stores this frame in ex.escDialog, clears
			// escAlternative and resets escDialogAge to 0.
			player.dialogOpened();
			ex.escDialog = frame;
			ex.escAlternative = null;
			ex.escDialogAge = 0;
		}
		else new InventoriesUI(
			baseChunk.grid.ex, (byte)0,
			inventory, baseChunk.grid.ex.getChestByUID(uid)
		);
		return true;
	}
	
	@Override
	public void unload()
	{ /*nothing*/ }
	
	@Override
	public void destroyImpl()
	{
		baseChunk.clear(baseOffset.x, baseOffset.y, baseOffset.z, null);
		baseChunk.clear(upperOffset.x, upperOffset.y, upperOffset.z, null);
	}
	
	@Override public void step()
	{}
	
	@Override
	public void render(boolean useMaterials)
	{
		ObjModel model = ObjModel.get(
			BogusCore.egl,
			Global.contentRelative(FRIDGE_MODELS_BY_ID.get(getClassID())),
			null, null
		);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
			mv.translated(
				baseChunk.getWorldX()+baseOffset.x,
				baseChunk.getWorldY()+baseOffset.y,
				baseOffset.z
			);
			mv.translatef(0.5f, 0.5f, 0);
			// Turns (direction+1) quarter turns about -z. For example, direction 0 gives 90° and
			// direction 1 gives 180°.
			mv.rotatef((float)((direction+1)*Math.PI/2), 0,0,-1);
			model.useMaterials = useMaterials;
			// Swaps the per-ID tint into face 0's material only while the model renders, then
			// restores the previous colour, so the change lasts for this draw only.
			Material mat = model.getMaterialForFace(0);
				ColorF oldD = mat.diffuseColor;
				mat.diffuseColor = FRIDGE_COLORS_BY_ID.get(getClassID());
				model.render();
				mat.diffuseColor = oldD;
			
		mv.pop();
	}
}
