/*
 * Keyboard-driven controller that also draws an animated keyboard with three fingers. Left and
 * right arrows map straight to confirm and cancel. Up and down arrows raise one-shot backward and
 * forward flags that step() re-raises while the key stays held. Each flag stays set until
 * forward() or backward() reads it. render() poses finger armatures from the live key state and
 * slides the device in or out using the shared `in` amount.
 */
package mini.pet.controls;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

public class FakeGamer implements Controller {
	@Override public void dispose(boolean isGLThread) {
		
	}

	/**
	 * Left arrow confirms and right arrow cancels, each true only on the frame the key goes down.
	 */
	@Override public boolean confirm() { return Input.checkFrameKey(KeyEvent.VK_LEFT); }
	@Override public boolean cancel() { return Input.checkFrameKey(KeyEvent.VK_RIGHT); }
	/**
	 * Reading the flag clears it, so one raised flag yields exactly one true result.
	 */
	@Override public boolean forward() {
		if (f) {
			f = false;
			return true;
		} else return false;
	}
	@Override public boolean backward() {
		if (b) {
			b = false;
			return true;
		} else return false;
	}
	/**
	 * Pending one-shot steps; b() and f() each clear the other flag, so only the latest direction
	 * is pending.
	 */
	private boolean f = false;
	private boolean b = false;
	
	/**
	 * Steps between repeats while a direction key is held; the first repeat waits twice as long.
	 */
	private static final int HOLD_UPDATE = 3;
	
	private int fHold;
	private int bHold;
	
	/**
	 * Field initializers have already loaded the armatures and models by now. The board starts in
	 * its inactive pose (frame 1), with the fingers slid fully out.
	 */
	public FakeGamer() {
		boardArmature.computeFrame(1, 1, false);
		board.updateToArmature();
		middleOnUp = true;
		in = 0;
	}
	
	/**
	 * Raises a backward step and restarts its repeat countdown at HOLD_UPDATE times mult.
	 */
	private void b(int mult) {
		b = true;
		f = false;
		bHold = HOLD_UPDATE * mult;
	}
	private void f(int mult) {
		b = false;
		f = true;
		fHold = HOLD_UPDATE * mult;
	}
	
	/**
	 * Tracing a held up key: on the press frame b(2) sets bHold to 6, and the decrement below
	 * lowers it to 5. Five more steps reach 0, and b(1) fires a repeat with bHold at 3, so later
	 * repeats come every 3 steps. If both keys are held, up takes priority.
	 */
	@Override public void step() {
		if (Input.checkFrameKey(KeyEvent.VK_UP)) b(2);
		else if (Input.checkFrameKey(KeyEvent.VK_DOWN)) f(2);
		
		if (Input.checkKey(KeyEvent.VK_UP)) {
			bHold--;
			if (bHold == 0) b(1);
		} else if (Input.checkKey(KeyEvent.VK_DOWN)) {
			fHold--;
			if (fHold == 0) f(1);
		}
	}
	
	@Override public void onDisplayableChanged() { }
	
	/**
	 * Armatures are declared before the models that bind them, so they are already loaded when
	 * those initializers run.
	 */
	private Armature boardArmature = Armature.get(Global.contentRelative("fakegamer.bvh"));
	private Armature leftArmature = Armature.get(Global.contentRelative("leftfinger.bvh"));
	private Armature middleArmature = Armature.get(Global.contentRelative("middlefinger.bvh"));
	private Armature rightArmature = Armature.get(Global.contentRelative("rightfinger.bvh"));
	
	private ObjModel board = ObjModel.get(BogusCore.egl, Global.contentRelative("fakegamer.obj"), boardArmature, null);
	private ObjModel fingerleft = ObjModel.get(BogusCore.egl, Global.contentRelative("fingerleft.obj"), leftArmature, null);
	private ObjModel fingermiddle = ObjModel.get(BogusCore.egl, Global.contentRelative("fingermiddle.obj"), middleArmature, null);
	private ObjModel fingerright = ObjModel.get(BogusCore.egl, Global.contentRelative("fingerright.obj"), rightArmature, null);
	
	/**
	 * Key models have no armature; key() animates them only by translation.
	 */
	private ObjModel keyright = ObjModel.get(BogusCore.egl, Global.contentRelative("keyright.obj"), null, null);
	private ObjModel keyup = ObjModel.get(BogusCore.egl, Global.contentRelative("keyup.obj"), null, null);
	private ObjModel keyleft = ObjModel.get(BogusCore.egl, Global.contentRelative("keyleft.obj"), null, null);
	private ObjModel keydown = ObjModel.get(BogusCore.egl, Global.contentRelative("keydown.obj"), null, null);
	
	/**
	 * Depth offset along z for a pressed key.
	 */
	private static final float PRESS = -0.07f;
	
	/**
	 * Push and pop keep the press offset from leaking into the models drawn later.
	 */
	private void key(MatrixStack mv, ObjModel keymodel, int key) {
		mv.push();
		mv.translated(0, 0, Input.checkKey(key) ? PRESS : 0);
		keymodel.render();
		mv.pop();
	}
	
	/**
	 * Whether the middle finger rests over the up key (true) or the down key; it keeps the last
	 * vertical key used.
	 */
	boolean middleOnUp;
	
	/**
	 * Finger poses are only recomputed while active, so an inactive device keeps its last finger
	 * pose as it slides away.
	 */
	@Override public void render(MatrixStack mv, boolean active) {
		in = Calc.approachDiv(in, active ? 1 : 0, 4);
		
		if (active) {
			float interp = 0.8f;
			
			boolean press = false;
			if (Input.checkKey(KeyEvent.VK_UP)) {
				middleOnUp = true;
				press = true;
			} else if (Input.checkKey(KeyEvent.VK_DOWN)) {
				middleOnUp = false;
				press = true;
			}
			
			leftArmature.computeFrame(Input.checkKey(KeyEvent.VK_LEFT) ? 1 : 0, interp, false);
			// Middle finger frames: 0 rests on up, 1 presses up, 2 rests on down, 3 presses down.
			middleArmature.computeFrame((middleOnUp?0:2) + (press ? 1:0), interp, false);
			rightArmature.computeFrame(Input.checkKey(KeyEvent.VK_RIGHT) ? 1 : 0, interp, false);
			
			fingerleft.updateToArmature();
			fingermiddle.updateToArmature();
			fingerright.updateToArmature();
		}
		mv.push();
		// The fingers slide in from 2 units below: at in = 0 the offset is -2, at in = 1 it is 0.
		mv.translated(0, (1-in)*-2, 0);
		fingerleft.render();
		fingermiddle.render();
		fingerright.render();
		mv.pop();
		
		// Keys are drawn only once the device has almost fully slid in.
		if (in > 0.95) {
			key(mv, keyright, KeyEvent.VK_RIGHT);
			key(mv, keyup, KeyEvent.VK_UP);
			key(mv, keyleft, KeyEvent.VK_LEFT);
			key(mv, keydown, KeyEvent.VK_DOWN);
		}
		
		
		// The board is posed every frame, frame 0 when active and frame 1 when inactive.
		boardArmature.computeFrame(active ? 0 : 1, 0.5f, false);
		board.updateToArmature();
		board.render();
	}
	
	/**
	 * Slide-in amount, which render() moves toward 1 when active and toward 0 otherwise.
	 */
	float in;
	
	@Override public boolean deviceConfirmHeld() { return false; }
	@Override public boolean deviceCancelHeld() { return false; }

	@Override public String learnTextureName() {
		return "fakegamerLearn";
	}
}
