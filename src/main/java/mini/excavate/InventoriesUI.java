/*
 * Shows several inventories side by side in one window and lets the player move item stacks
 * between them with the mouse. Pressing an item label records a pending transfer in the shared
 * `ex.theft`. A later mouse press, caught by a global listener, drops it into the inventory panel
 * under the cursor, or cancels it when the cursor is outside that panel. Every label reads
 * `ex.theft` to tint itself and to show its count minus what is pending. Closing the window saves
 * edited names, detaches the listener and tells the player the dialog closed.
 */
package mini.excavate;

import bogus.userInput.Input;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.EGL;
import owg.util.opengl.TextureLib;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.inputevent.WMouseEvent;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;
import owg.waark.widgets.WScrollPane;
import owg.waark.widgets.WTextArea;

public class InventoriesUI implements MouseListener {

	Excavate ex;
	WFrame frame;
	
	/**
	 * A pending transfer; `count` shrinks as partial drops land, and the theft is cleared once it
	 * reaches zero.
	 */
	public static class Theft {
		private final DecoratedItem srcItem;
		private final long timestamp;
		public final ItemWithUID item;
		public int count;
		
		Theft(long timestamp, DecoratedItem srcItem, ItemWithUID item, int count) {
			this.timestamp = timestamp;
			this.srcItem = srcItem;
			this.item = item;
			this.count = count;
		}
	}
	
	/**
	 * Binds one stack of one inventory to a focusable label, which the constructor appends to that
	 * inventory's items panel.
	 */
	protected static class DecoratedItem {
		final Excavate ex;
		final InventoryUI inv;
		final ItemWithUID item;
		final WLabel label;
		boolean highlighted=false;
		
		DecoratedItem(final InventoryUI inv, final ItemWithUID item) {
			this.ex = inv.ex;
			this.inv = inv;
			this.item = item;
			label = new WLabel(inv.ex.vrains.man, TextureLib.tex("sprNoItem"), 1f, 1f, 2, inv.ex.vrains.defaultFont, getTitle(0)) {
				@Override
				public boolean canFocus() {
					return true;
				}
				
				@Override
				protected void renderIcon(final EGL<?> egl, final WRectangle bds, final int iconX, final int iconY, final int iconWidth, final int iconHeight) {
					// The texture matrix maps the unit square onto the item's sub-rectangle
					// (tx0..tx1, ty0..ty1), so one shared square draws any sprite or terrain tile.
					final Item it = DecoratedItem.this.item.item;
					egl.setColor(iconColor.get());
					egl.enableTexture2D(TextureLib.tex(it.texture), 0);
					final MatrixStack tm = egl.textureMatrix();
					tm.push();
					tm.translatef(it.tx0, it.ty0, 0f);
					tm.scalef(it.tx1-it.tx0, it.ty1-it.ty0, 1f);
					final MatrixStack mvm = egl.modelviewMatrix();
					mvm.push();
					mvm.translatef(iconX, iconY, 0);
					mvm.scalef(iconWidth, iconHeight, 1f);
					egl.nwSquare.render();
					mvm.pop();
					tm.pop();
					egl.disableTexture();
				}
				
				@Override
				public void mouse(WMouseEvent e) {
					if (e.type == WMouseEvent.Type.ENTER) {
						highlighted = true;
						updateLabel();
					}
					else if (e.type == WMouseEvent.Type.EXIT) {
						highlighted = false;
						updateLabel();
					}
					else if (e.type == WMouseEvent.Type.PRESS && inv.ex.theft == null) {
						int count = 0;
						// Left click: Take the whole stack.
						if (e.button == WMouseEvent.Button.LEFT) {
							count = inv.inventory.count(item);
						}
						// Right click: Take half (rounded up)
						else if (e.button == WMouseEvent.Button.RIGHT) {
							// Half rounded up: 5 gives 3, 1 gives 1, so a single item can still be
							// taken.
							count = (inv.inventory.count(item)+1)/2;
						}

						// Count stays 0 for other buttons, so no theft starts, but the label is
						// still refreshed.
						if (count > 0) {
							inv.ex.theft = new Theft(inv.ex.time, DecoratedItem.this, item, count);
						}
						updateLabel();
					}
				}
			};
			inv.itemsPanel.add(label);
		}

		void add(final int count) {
			inv.inventory.add(item, count);
			updateLabel();
		}

		/**
		 * An emptied stack loses its label through `purge` instead of showing "x0".
		 */
		void remove(final int count) {
			inv.inventory.remove(item, count);
			if (inv.inventory.has(item)) {
				updateLabel();
			}
			else {
				inv.purge(this);
			}
		}

		/**
		 * `deduct` hides the pending amount, e.g. 10 held with 3 taken shows "x7".
		 */
		String getTitle(final int deduct) {
			return item.getName(inv.ex)+" x"+(inv.inventory.count(item)-deduct);
		}

		/**
		 * During a theft only the source label is tinted and deducted, and hover highlighting is
		 * ignored; other labels lose their background but keep their current text color.
		 */
		void updateLabel() {
			int deduct = 0;
			if (inv.ex.theft != null) {
				// Source:
				if (inv.ex.theft.srcItem == this) {
					label.backgroundColor.set(ex.vrains.man.getSkin().activeCaption);
					label.textColor.set(ex.vrains.man.getSkin().activeCaptionText);
					deduct = inv.ex.theft.count;
				}
				
				// Other:
				else {
					label.backgroundColor.set(null);
				}
			}
			else if (highlighted) {
				label.backgroundColor.set(ex.vrains.man.getSkin().inactiveCaption);
				label.textColor.set(ex.vrains.man.getSkin().inactiveCaptionText);
			}
			else {
				label.backgroundColor.set(null);
				label.textColor.set(ex.vrains.man.getSkin().controlText);
			}
			label.setTitle(getTitle(deduct), true);
		}
	}
	
	protected static class InventoryUI {
		Excavate ex;
		InventoriesUI inv;
		Inventory inventory;
		WPanel uiPanel;
		WTextArea nameField;
		WScrollPane scrollPane;
		WPanel itemsPanel;
		ArrayList<DecoratedItem> items;

		InventoryUI(final InventoriesUI inv, final byte dir, final Inventory inventory) {
			ex = inv.ex;
			this.inv = inv;
			this.inventory = inventory;
			
			final WaarkAdapter vrains = ex.vrains;
			final WFrameManager w = vrains.man;
			
			uiPanel = new WPanel(w);
			uiPanel.backgroundColor.set(vrains.man.getSkin().disabledWindow);
			WVerticalLayout rootPanelLayout = new WVerticalLayout(uiPanel);
			rootPanelLayout.border = 1;
			rootPanelLayout.axisPadding = 3;
			rootPanelLayout.cStretch[0] = 1;
			
			nameField = new WTextArea(w, vrains.defaultFont, inventory.getName(), null);
			nameField.setMultiline(false);
			// The player's inventory name is read-only, and `frameClosed` never writes it back.
			if (inventory instanceof PlayerInventory) {
				nameField.setEnabled(false);
			}
			rootPanelLayout.cStretch[1] = 0;
			uiPanel.add(nameField);

			itemsPanel = new WPanel(w);
			itemsPanel.backgroundColor.set(vrains.man.getSkin().enabledWindow);
			WVerticalLayout itemsPanelLayout = new WVerticalLayout(itemsPanel);
			itemsPanelLayout.border = 0;
			itemsPanelLayout.axisPadding = 1;
			itemsPanelLayout.cStretch[0] = 0;
			itemsPanelLayout.cStretch[1] = 0;
			
			items = new ArrayList<>();
			// Labels follow the map's insertion order.
			final Iterator<Map.Entry<ItemWithUID, Integer>> it = inventory.stacks.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<ItemWithUID, Integer> item = it.next();
				final DecoratedItem itm = new DecoratedItem(this, item.getKey());
				items.add(itm);
			}

			scrollPane = new WScrollPane(w, itemsPanel, true, 0, 13);
			scrollPane.setPreferredSize(new WCoordinate(112, 96));
			rootPanelLayout.cStretch[1] = 1;
			uiPanel.add(scrollPane);
		}

		void purge(final DecoratedItem decoratedItem) {
			items.remove(decoratedItem);
			itemsPanel.remove(decoratedItem.label);
		}

		/**
		 * Copies the edited name back to non-player inventories.
		 */
		void frameClosed() {
			if (!(inventory instanceof PlayerInventory)) {
				inventory.setName(nameField.getText());
			}
		}

		/**
		 * Requires `ex.theft` to be non-null. Button 1 moves everything pending, button 3 moves
		 * one item, and other buttons do nothing.
		 */
		void executeTransfer(final MouseEvent e) {
			// Left mouse (most common): Transfer N items (all selected)
			int transferCount = 0;
			if (e.getButton() == MouseEvent.BUTTON1) {
				transferCount = ex.theft.count;
			}
			
			// Right mouse (alternative): Transfer 1 item
			else if (e.getButton() == MouseEvent.BUTTON3) {
				transferCount = 1;
			}

			if (transferCount > 0) {
				// Figure out where to place the item stack. If it already exists, combine with it.
				// If it didn't exist, append to the end of the list.
				int targetIndex = -1;
				for (int i=0; i<items.size(); i++) {
					if (items.get(i).item.equals(ex.theft.item)) {
						targetIndex = i;
						break;
					}
				}
				// A stack missing here gets a new label appended at the end, showing "x0" until
				// `add` runs.
				if (targetIndex == -1) {
					targetIndex = items.size();
					items.add(new DecoratedItem((InventoryUI)this, ex.theft.item));
				}
				
				// Layout runs first so a newly appended label has a position before it is scrolled
				// into view.
				itemsPanel.layout();
				final DecoratedItem target = items.get(targetIndex);
				scrollPane.ensureYVisible(target.label.getY(), target.label.getHeight());
				
				// Add to the stack, remove from source
				target.add(transferCount);
				DecoratedItem src = ex.theft.srcItem;
				ex.theft.count -= transferCount;
				if (ex.theft.count <= 0) {
					ex.theft = null;
				}
				src.remove(transferCount);
				
				// System inventories need to be notified.
				if (src != target) {
					if (target.inv.inventory instanceof PlayerInventory) {
						ex.scenario.itemAcquired(new ItemLoc.StorageInventoryLoc(src.inv.inventory), src.item, transferCount);
					}
					else  {
						ex.scenario.itemPlaced(new ItemLoc.StorageInventoryLoc(target.inv.inventory), target.item, transferCount);
					}
				}
			}
		}
		
		
	}

	InventoryUI[] invs;
	
	/**
	 * Registers this object as a global mouse listener for as long as the frame is open.
	 */
	public InventoriesUI(final Excavate ex, final byte dir, final Inventory ... inventories) {
		this.ex = ex;
		
		final WaarkAdapter vrains = ex.vrains;
		final WFrameManager w = vrains.man;

		final Player player = ex.player;

		Input.addMouseListener(this);
		frame = new WFrame(w, "Inventory", vrains.defaultFont, 13, 3);
		frame.windowClosedListeners.add(e->{
			for (final InventoryUI inv : invs) {
				inv.frameClosed();
			}
			Input.removeMouseListener(this);
			player.dialogClosed();
			// Only clears `escDialog` if it still points at this frame.
			if (ex.escDialog == e.source) ex.escDialog = null;
		});
		WPanel rootPanel = new WPanel(w);
		rootPanel.backgroundColor.set(vrains.man.getSkin().disabledWindow);
		WHorizontalLayout rootPanelLayout = new WHorizontalLayout(rootPanel);
		rootPanelLayout.axisPadding = 3;
		rootPanelLayout.border = 0; // rootPanel displayed on frame, already has border.
		rootPanelLayout.cStretch[0] = 1;
		rootPanelLayout.cStretch[1] = 1;

		invs = new InventoryUI[inventories.length];
		for (int i = 0; i<invs.length; i++) {
			invs[i] = new InventoryUI(this, dir, inventories[i]);
			rootPanel.add(invs[i].uiPanel);
		}

		frame.add(rootPanel);
		frame.setContentSize(frame.getContentPanel().getLayout().getPreferredSize());
		// Place the frame horizontally according to dir, centered vertically
		frame.setLocation(new WCoordinate((w.getWidth()*(2+dir)/2 - frame.getWidth())/2, (w.getHeight()-frame.getHeight())/2));
		frame.show();

		player.dialogOpened();
		ex.escDialog = frame;
		ex.escAlternative = null;
		ex.escDialogAge = 0;
	}

	/**
	 * Transfers happen on press only.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/** Convert actively selected items to inventory objects. */
	@Override
	public void mousePressed(MouseEvent e) {
		// Time must have advanced past the theft's timestamp, so the press that started a theft
		// cannot also drop it.
		if (ex.theft != null && ex.time > ex.theft.timestamp) {
			final WFrame f = ex.vrains.man.getFrameAt(new WCoordinate(Input.mouseX, Input.mouseY));
			InventoryUI target = null;
			if (f == frame) {
				WRectangle contentBounds = f.getContentPanel().getBoundsInCanvas();
				// Converts the mouse position to content-panel coordinates, the space the
				// inventory panel bounds are compared in.
				WCoordinate frameMouse = new WCoordinate(Input.mouseX-contentBounds.x, Input.mouseY-contentBounds.y);
				for (InventoryUI inv : invs) {
					WRectangle panBounds = inv.uiPanel.getBounds();
					if (panBounds.contains(frameMouse)) {
						target = inv;
						break;
					}
				}
			} else {
				target = null;
			}
			// Cancels the theft, then refreshes the source label so its full count and colors
			// return.
			if (target == null) {
				final DecoratedItem src = ex.theft.srcItem;
				ex.theft = null;
				src.updateLabel();
			}
			else {
				target.executeTransfer(e);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
}
