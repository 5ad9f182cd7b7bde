/*
 * Draws the 288×162 screen-space overlay each frame and runs its per-tick logic. step maps the
 * mouse angle to a slice of the radial inventory wheel. When neither the wheel nor a dialog is
 * open, step instead reveals objective-completion changes, which arrive through valueChanged from
 * the scenario, as a timed list. render draws, in order, the photo or compass, the item wheel,
 * dialogs, the event list, and then either the crosshair with status text or the mouse cursor with
 * its held item. step, render and getDirectionTo share one slice-angle convention, so they must
 * change together.
 */
package mini.excavate;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import com.jogamp.opengl.GL3;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import owg.util.Calc;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class HeadsUpDisplay extends EntityBase implements PropertyListener<Boolean>{
	
	/**
	 * Game instance whose player, inventory, fonts and scenario the methods here read; fixed at
	 * construction.
	 */
	public final Excavate ex;
	
	/**
	 * Lifetime of a shown event in eventTime ticks, counted from when the change was reported
	 * rather than from when it appeared; an event stamped at 100 is dropped once eventTime reaches
	 * 281.
	 */
	private static final long MAX_EVENT_AGE = 180;

	/**
	 * One reported change of an objective's completion flag: when it arrived, which objective it
	 * was, and whether it became complete (true) or was revoked (false).
	 */
	class ObjectiveEvent{
		long timestamp;
		Objective objective;
		boolean status;
		public ObjectiveEvent(long time, Objective obj, boolean status){
			this.timestamp = time;
			this.objective = obj;
			this.status = status;
		}
	}
	
	public HeadsUpDisplay(Excavate ex){
		// Passes the game's entity list and -1000 to the base class, then subscribes to the
		// scenario's completion changes so that valueChanged receives them.
		super(ex.list, -1000);
		this.ex = ex;
		this.ex.scenario.addCompletionListener(this);
	}

	@Override
	public void beginStep(){
	}

	/**
	 * Tick counter for the event list; it only advances while neither the wheel nor a dialog is
	 * open, so events neither appear nor age during those.
	 */
	private long eventTime = 0;
	/**
	 * Events currently drawn at the top of the screen, in the order they were revealed.
	 */
	private LinkedList<ObjectiveEvent> events = new LinkedList<ObjectiveEvent>();
	/**
	 * Filled by valueChanged, newest first; step moves the whole batch into queuedEvents on its
	 * next normal tick.
	 */
	private LinkedList<ObjectiveEvent> pendingEvents = new LinkedList<ObjectiveEvent>();
	/**
	 * Events waiting to be revealed, one every 8 ticks.
	 */
	private LinkedList<ObjectiveEvent> queuedEvents = new LinkedList<ObjectiveEvent>();
	
	@Override
	public void step(){
		//inventory select
		if(ex.player.getInvSelect() && ex.player.getInvSelectTimer()>=1){
			// The selection only follows the mouse once the wheel timer reaches 1, and it stays
			// unchanged when the inventory is empty or no slice matches.
			ItemWithUID select = null;

			Map<ItemWithUID, Integer> items = ex.player.inventory.listItems();
			if(!items.isEmpty()){
				// Mouse angle around the wheel centre (144,81, the middle of the 288×162 view),
				// shifted back a quarter turn and wrapped into [0, 2π) so that 0 lines up with the
				// first slice as render draws it.
				double mA = Calc.cyclic(Calc.dir(144, 81, Input.mouseX, Input.mouseY) - Math.PI * 0.5, 0, Math.PI * 2.0);
				int i = 0;
				double pA = 0;
				for(Iterator<ItemWithUID> it = items.keySet().iterator();it.hasNext();){
					// Slice i spans [i·2π/n, (i+1)·2π/n); with 4 items, a mouse angle of 1.0 lands
					// in slice 0, which ends near 1.571. This relies on listItems iterating in the
					// same order here as in render.
					double cA = (i + 1) * Math.PI * 2.0 / items.size();
					ItemWithUID val = it.next();
					if(mA >= pA && mA < cA){
						select = val;
						break;
					}
					pA = cA;
					i++;
				}
			}

			if(select!=null){
				ex.player.inventory.setSelectedItem(select);
			}
		}else if(!ex.player.getInvSelect() && !ex.player.getDialogsOpen()){
			//recent events
			queuedEvents.addAll(pendingEvents);
			// Cleared so the same events are not queued twice; each moved batch keeps
			// valueChanged's newest-first order.
			pendingEvents.clear();
			if(!queuedEvents.isEmpty()){
				// Reveals at most one event every 8 ticks and plays the success or failure sound
				// as it appears.
				if(eventTime % 8 == 0){
					ObjectiveEvent e = queuedEvents.pollFirst();
					events.add(e);
					if(e.status){
						Audio.play("succ", null, 0.5, null, 1);
					}else{
						Audio.play("fail", null, 0.5, null, 1);
					}
				}
			}
			eventTime++;
			for(Iterator<ObjectiveEvent> it = events.iterator();it.hasNext();){
				ObjectiveEvent e = it.next();
				// Because age is measured from the report time, an event that waited in the queue
				// stays on screen for fewer than MAX_EVENT_AGE ticks.
				if(eventTime > e.timestamp + MAX_EVENT_AGE){
					it.remove();
				}
			}
		}
	}
	
	@Override
	public void endStep(){
	}

	@Override
	public void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue){
		// Stamps the change with the current eventTime and casts the property's owner to
		// Objective; any other owner makes the cast fail.
		pendingEvents.addFirst(new ObjectiveEvent(eventTime, (Objective)property.getOwner(), newValue));
	}
	
	@Override
	public void render(){
		// Virtual screen size; the ortho call below makes every HUD coordinate use these units,
		// with y growing downward.
		int w = 288, h = 162;

		//basic rendering setup
		{
			MatrixStack pj = BogusCore.egl.projectionMatrix();
			pj.identity();
			pj.ortho(0, w, h, 0, -1, 1);

			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.identity();

			BogusCore.egl.setAlphaTestEnabled(false);
			BogusCore.egl.setDepthTestEnabled(false);
			BogusCore.egl.setCullFaceEnabled(false);
			BogusCore.egl.setFogEnabled(false);
		}

		// A photo view takes the place of the compass.
		if(ex.photo!=null){
			ex.photo.render();
		}else{
			
			double px = ex.player.pos.x(), py = ex.player.pos.y();
			double d = Calc.sqDist(px, py);
			// The compass appears only once Calc.sqDist of the player's x and y exceeds 112
			// squared, comparing squares to avoid a root.
			if(d > 112.0*112.0){
				//render compass

				double target = Calc.dir(px, py, 0, 0),
						current = Calc.dir(0, 0, ex.player.vx.x(), ex.player.vx.y()),
							diff = target - current;
				Tex compass = TextureLib.tex("compass");
				Tex arrow = TextureLib.tex("compassArrow");
				
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(w/2, h-16, 0);
				mv.scaled(24, 12, 1);
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.enableTexture2D(compass, 0);
				BogusCore.egl.unitSquare.render();
				
				BogusCore.egl.setColor(ColorF.RED);
				BogusCore.egl.enableTexture2D(arrow, 0);
				mv.scaled(1, 0.66, 1);
				// The arrow is rotated about -z by the angle toward (0,0) minus the velocity
				// direction, plus a quarter turn; the scales before and after flatten it to fit
				// the compass.
				mv.rotated(diff + Math.PI * 0.5, 0, 0, -1);
				mv.scaled(1, 0.5, 1);
				BogusCore.egl.unitSquare.render();
				mv.pop();
				BogusCore.egl.disableTexture();
			}
		}

		if(ex.player.getInvSelect()){
			Map<ItemWithUID, Integer> items = ex.player.inventory.listItems();
			if(!items.isEmpty()){
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				ItemWithUID selected = ex.player.inventory.getSelectedItem();
				if(selected!=null){
					BogusCore.egl.setColor(0.33F, 0.33F, 0.33F, 0.5F);
					String txt = selected.getName(ex);
					mv.push();
					mv.translatef(w/2, h/2, 0);
					// Grey backing box sized from the font's string width and character height at
					// quarter scale, plus padding.
					mv.scaled(ex.tom.getStringWidth(txt)/4.0F+1.0F, ex.tom.getCharHeight()/4.0F+2, 1.0);
					BogusCore.egl.unitSquare.render();
					mv.pop();
					ex.tom.setColor(new ColorF(1,1,1,0.75F));
					ex.tom.render(BogusCore.egl, txt, w/2, h/2, Compass.CENTER, 0.5F, 0.5F, 0);
				}

				ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
				ColorF duk = new ColorF(1.0F, 1.0F, 1.0F, 0.75F);
				ColorF muk = new ColorF(0.5F, 0.5F, 0.5F, 0.5F);

				ColorF[] cWheel = new ColorF[]{ColorF.CYAN, ColorF.YELLOW, ColorF.MAGENTA};
				int i = 0;
				// Arc segments per slice shrink as items grow, keeping the ring near 45 in total;
				// 4 items give 11 each, and 46 or more give the minimum of 1.
				int res = Math.max(1, 45 / items.size());
				// With h=162, the slices span radii 55 to 79 from the centre.
				int in = h/2 - 26, out = h/2-2;
				double pA = 0;

				for(Iterator<Map.Entry<ItemWithUID, Integer>> it = items.entrySet().iterator();it.hasNext();){
					double cA = (i + 1) * Math.PI * 2 / items.size();
					Map.Entry<ItemWithUID, Integer> val = it.next();
					ItemWithUID item = val.getKey();
					int count = val.getValue().intValue();

					BogusCore.egl.disableTexture();

					int cInd = i%3;
					// The last slice touches slice 0 around the ring, so if it would also be cyan
					// it becomes yellow; with 4 items, slice 3 is yellow instead of cyan next to
					// cyan.
					if(i==items.size()-1 && cInd==0){
						cInd = 1;
					}

					ColorF col = cWheel[cInd];
					// The selected slice is mixed with the bright duk; the others are mixed with
					// the dim grey muk at a heavier weight.
					if(item.equals(ex.player.inventory.getSelectedItem())){
						col = col.deriveMix(duk, 0.5F);
					}else{
						col = col.deriveMix(muk, 0.75F);
					}

					BogusCore.egl.setColor(col);

					im.glBegin(false, GL3.GL_TRIANGLE_STRIP, 2, false, 0, 0);
					for(int seg = 0; seg <= res; seg++){
						double f = (double)seg / res;
						// Runs from pA to cA with the same quarter-turn offset that step removes;
						// sin is negated because y grows downward.
						double a = Math.PI * 0.5 + pA * (1-f) + cA * f;
						double hh = Math.cos(a), vv = -Math.sin(a);
						im.glVertex2d(w/2 + hh * in,h/2 + vv * in);
						im.glVertex2d(w/2 + hh * out,h/2 + vv * out);
					}
					im.glEnd();

					mv.push();
					double a = Math.PI * 0.5 + (pA + cA) * 0.5;
					double hh = Math.cos(a), vv = -Math.sin(a);
					ex.beeb.setCharSeparation(0.88F);
					ex.beeb.setColor(col);
					// The stack count sits 12 units inside the ring at the slice's mid-angle.
					ex.beeb.render(BogusCore.egl, String.valueOf(count), w/2+(float)hh*(in-12), h/2+(float)vv*(in-12), Compass.CENTER, 0.5F, 0.5F, 0);
					ex.beeb.setCharSeparation(1.0F);

					// Item icon at the ring's mid-radius, scaled by 8.
					mv.translated(w/2 + hh * (in + out) * 0.5, h/2 + vv * (in + out) * 0.5, 0);
					mv.scaled(8,8,1);
					itemHere(item.item);
					mv.pop();

					pA = cA;
					i++;
				}
			}else{
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translatef(w/2, h/2, 0);
				ex.beeb.setColor(ColorF.RED);
				// The blank lines leave room for the no-item icon drawn at the centre between the
				// two text lines.
				ex.beeb.render(BogusCore.egl, "You have\n\n\nno items", 0, 1, Compass.CENTER, 0.5F, 0.5F, 0);
				mv.scalef(8,8,1);
				itemHere(null);
				mv.pop();
			}
		}
		
		if(ex.player.getDialogsOpen()){
			ex.vrains.render();
			// Restores normal blending for everything drawn after the dialogs.
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		}

		if(!ex.player.getInvSelect() && !ex.player.getDialogsOpen() && !events.isEmpty()){
			//render event queue
			int n = events.size();
			{
				BogusCore.egl.setColor(0, 0, 0, 0.5F);
				// Darkens a full-width strip, 8 units tall per event and starting at the top-left,
				// behind the event text.
				BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.scalef(w, 8 * n, 1);
				BogusCore.egl.nwSquare.render();
				mv.pop();

				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			}

			for(int i=0;i<n;i++){
				ObjectiveEvent e = events.get(i);
				String str;
				if(e.status){
					ex.tom.setColor(new ColorF(0.5F,1.0F,0.5F,0.75F));
					// An objective without a parent gets the "All ... have been completed"
					// wording.
					if(e.objective.parentObjective==null){
						str = "All " + e.objective.title.get() + " have been completed.";
					}else{
						str = "The objective \"" + e.objective.title.get() + "\" has been completed.";
					}
				}else{
					ex.tom.setColor(new ColorF(1.0F,0.5F,0.5F,0.75F));
					str = "The completion of \"" + e.objective.title.get() + "\" has been revoked.";
				}
				// Rows are 8 units apart, with the first centred at y=4.
				ex.tom.render(BogusCore.egl, str, w/2, 4+8*i, Compass.CENTER, 0.5F, 0.5F, 0);
			}
		}

		if(!ex.player.getInvSelect() && !ex.player.getDialogsOpen() && ex.photo==null){
			if(ex.player.isSleeping()){
				ex.beeb.setColor(new ColorF(1.00F,1.00F,1.00F,0.5F));
				ex.beeb.render(BogusCore.egl, "(Right click to get out of bed)", w/2, h-8, Compass.CENTER, 0.5F, 0.5F, 0);
			}else{
				// The crosshair is drawn with INVERT blending, and NORMAL_PRE is then set for the
				// text and icons after it.
				BogusCore.egl.setBlendMode(BlendMode.INVERT);
				
				//crosshair
				BogusCore.egl.enableTexture2D(TextureLib.tex("sprCrosshair"), 0);
				BogusCore.egl.setColor(ColorF.WHITE);
				{
					final MatrixStack mv = BogusCore.egl.modelviewMatrix();
					mv.push();
					mv.translatef(w/2, h/2, 0);
					mv.scalef(4, 4, 1);
					BogusCore.egl.unitSquare.render();
					mv.pop();
				}

				BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
				
				ItemWithUID selected = ex.player.inventory.getSelectedItem();
				String txt = selected==null ? "No Item" : ex.player.inventory.count(selected) + "x " +selected.getName(ex);

				{
					final MatrixStack mv = BogusCore.egl.modelviewMatrix();
					mv.push();
					mv.translatef(w-8, h-8, 0);
					mv.push();
					mv.scaled(4, 4, 1);
					itemHere(selected==null ? null : selected.item);
					mv.pop();
					// Moves just left of the 4-scaled icon; the EAST anchor right-aligns the text
					// there.
					mv.translatef(-4-1, 1, 0);
					ex.tom.setColor(new ColorF(1.00F,1.00F,1.00F,0.5F));
					ex.tom.render(BogusCore.egl, txt, 0, 0, Compass.EAST, 0.5F, 0.5F, 0);
					mv.pop();
				}

				//varying text based on context
				byte rmbAction = 0;
				Player.Projection proj = null;
				if(ex.player.projInteract!=null){
					rmbAction = 2;
					proj = ex.player.projInteract;
				}else if(ex.player.projHit!=null){
					if(ex.player.projEmpty!=null && !ex.player.projEmpty.ch.intersects(ex.player, ex.player.projEmpty.xx, ex.player.projEmpty.yy, ex.player.projEmpty.zz)){
						rmbAction = 1;
					}
					proj = ex.player.projHit;
				}
				if(proj != null){
					String str;
					if(rmbAction==2){
						ex.tom.setColor(new ColorF(0.5F,1.0F,1.0F,0.75F));
					}else if(rmbAction==1){
						ex.tom.setColor(new ColorF(1.0F,0.75F,0.5F,0.75F));
					}else{
						ex.tom.setColor(new ColorF(1.0F,0.5F,0.5F,0.75F));
					}
					str = Excavate.CUBES[proj.getBlockType()].impl.getBlockName(proj.ch, proj.xx, proj.yy, proj.zz);
					ex.tom.render(BogusCore.egl, str, w/2, h-(rmbAction==2 ? 13 : 5), Compass.CENTER, 0.5F, 0.5F, 0);
					if(rmbAction==2){
						ex.tom.render(BogusCore.egl, "Right click to interact", w/2, h-5, Compass.CENTER, 0.5F, 0.5F, 0);
					}
				}

				ex.tom.setColor(new ColorF(1.00F,1.00F,1.00F,0.5F));
				// Initials are drawn at half opacity, and the rest of each word, with a leading
				// space in the initial's place, at low opacity on the same spot.
				ex.tom.render(BogusCore.egl, "O", 1, h-13, Compass.WEST, 0.5F, 0.5F, 0);
				ex.tom.render(BogusCore.egl, "I", 1, h- 5, Compass.WEST, 0.5F, 0.5F, 0);
				
				ex.tom.setColor(new ColorF(1.00F,1.00F,1.00F,0.125F));
				ex.tom.render(BogusCore.egl, " bjectives", 1, h-13, Compass.WEST, 0.5F, 0.5F, 0);
				ex.tom.render(BogusCore.egl, " nventory", 1, h- 5, Compass.WEST, 0.5F, 0.5F, 0);
			}

		}else if(!ex.isPaused()){
			if(ex.theft!=null){
				ex.beeb.setCharSeparation(0.88F);
				ex.beeb.setColor(ex.vrains.man.getSkin().controlText);
				ex.beeb.render(BogusCore.egl, String.valueOf(ex.theft.count), Input.mouseX+8+2, Input.mouseY+1, Compass.WEST, 0.5F, 0.5F, 0);
				ex.beeb.setCharSeparation(1.0F);

				{
					final MatrixStack mv = BogusCore.egl.modelviewMatrix();
					mv.push();
					mv.translated(Input.mouseX, Input.mouseY, 0);
					mv.scaled(8, 8, 1);
					itemHere(ex.theft.item.item);
					mv.pop();
				}
			}

			Tex spc = TextureLib.tex("sprCursor");
			BogusCore.egl.enableTexture2D(spc, 0);
			BogusCore.egl.setColor(ColorF.WHITE);
			{
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translatef(Input.mouseX, Input.mouseY, 0);
				mv.scalef(spc.width, spc.height, 1);
				// Drawn at the texture's size from its top-left corner at the mouse.
				BogusCore.egl.nwSquare.render();
				mv.pop();
			}
		}
	}

	/**
	 * Draws an icon into the current modelview. The texture matrix narrows the unit square to the
	 * item's tx0..tx1, ty0..ty1 region and is restored afterwards, while null draws the whole
	 * sprNoItem texture.
	 */
	private void itemHere(Item it){
		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.enableTexture2D(TextureLib.tex(it==null ? "sprNoItem" : it.texture), 0);
		if(it==null){
			BogusCore.egl.unitSquare.render();
		}else{
			BogusCore.egl.textureMatrix().push();
			BogusCore.egl.textureMatrix().translatef(it.tx0, it.ty0, 0);
			BogusCore.egl.textureMatrix().scalef(it.tx1-it.tx0, it.ty1-it.ty0, 1);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.textureMatrix().pop();
		}
	}

	/**
	 * Returns the mid-angle of the item's slice in render's convention, π/2 plus the slice centre;
	 * with 4 items, slice 0 gives 3π/4. Returns -1 when the inventory is empty or the item is not
	 * found by equals.
	 */
	public double getDirectionTo(ItemWithUID selectedItem){
		Map<ItemWithUID, Integer> items = ex.player.inventory.listItems();
		if(items.isEmpty()){
			return -1;
		}
		int i = 0;
		double pA = 0;
		for(Iterator<ItemWithUID> it = items.keySet().iterator();it.hasNext();){
			ItemWithUID val = it.next();
			double cA = (i + 1) * Math.PI * 2.0 / items.size();
			if(val.equals(selectedItem)){
				return Math.PI * 0.5 + (pA + cA) * 0.5;
			}
			pA = cA;
			i++;
		}
		return -1;
	}

}
