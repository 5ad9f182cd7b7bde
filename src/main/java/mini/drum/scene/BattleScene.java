/*
 * Runs the battle stage, where hazards drop at both room edges as the drummer runs back and forth.
 * The constructor registers for phase changes and shows any tip found by comparing the current
 * battle state with the previous snapshot. It then takes a fresh snapshot and may set a negative
 * timer as a pause. Each step drops cones or mines in turn, and the camera eases back to centre; a
 * phase change destroys the scene.
 */
package mini.drum.scene;

import mini.drum.BattleState;
import mini.drum.Drum;
import mini.drum.FallingCone;
import mini.drum.MessageLook;
import mini.drum.Mine;
import mini.drum.Phase;
import mini.drum.PhaseListener;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.HexColorProcessor;

public class BattleScene extends Scene implements PhaseListener{
	
	public BattleScene(boolean await){
		Drum.me.addPhaseListener(this);
		
		String tip = Drum.me.current.getTip(Drum.me.previous);
		Drum.me.current.hintType++;
		// The snapshot is taken after hintType is bumped, so the next tip is computed against a
		// state that already includes the bump.
		Drum.me.previous = new BattleState(Drum.me.current);
		
		if(tip.length() > 0){
			play(message);
			hud.permanentMessage(tip, MessageLook.BOBUCK, 432, 120, .05f, 0f);
			HexColorProcessor temp = new HexColorProcessor(ColorF.WHITE);
			
			// The pause scales with the length of the processed tip: a processed length of 36
			// gives -36 * 50 / 18 = -100.
			setTimer(-temp.processString(tip).length() * 50 / 18);
		}else if(await) setTimer(-1 * 60);
	}
	
	public static final double ROOM_HALF_WIDTH = 26,
							   DIR_HALF = 13,
							   DIR_THIRD = 10.4,
							   DRUMMER_RUN_SPEED = .2,
							   DROP_Y = -20;
	
	boolean conePhase = true;
	float previousSign = 0;
	
	/**
	 * BANAAN_TIME works out to 122, two steps longer than the cones get.
	 */
	private static final int CONE_TIME = 120, BANAAN_TIME = CONE_TIME + 2;
	@Override
	protected void stepImpl(int timer) {
		if(timer == 0) hud.clearAllMessages();
		// While the timer is negative the drummer is held still and the white overlay fades by
		// .017 per step.
		if(timer < 0){
			drummer.hspeed = 0;
			if(hud.whiteOver > 0) hud.whiteOver -= .017f;
		}
		float signedSpeed = (float) Math.signum(Drum.me.drummer.hspeed);
		
		double distReq = conePhase ? DIR_THIRD : 0;
		// A drop fires only when the drummer has reversed direction since the last drop and is at
		// least distReq past centre on the side it is heading. For example, running right at x
		// 10.4 drops cones and switches to mines; the mines then need a leftward run at x 0 or
		// less.
		if(timer >= 60 && signedSpeed != 0 && previousSign != signedSpeed &&
		   ((Drum.me.drummer.x >= distReq && Drum.me.drummer.hspeed > 0) || (Drum.me.drummer.x <= -distReq && Drum.me.drummer.hspeed < 0))){
			
			previousSign = (float) Math.signum(Drum.me.drummer.hspeed);
			if(conePhase) coneBoth();
			else banaanBoth();
			
			conePhase = !conePhase;
		}
		
		// Only x is eased, closing a fifth of the gap to 0 each step; lookat copies it so the view
		// stays square to the room.
		cam.pos.x(Calc.approachDiv(cam.pos.x(), 0, 5));
		cam.lookat.x(cam.pos.x());
	}
	
	private void coneBoth(){
		cone(ROOM_HALF_WIDTH, CONE_TIME);
		cone(-ROOM_HALF_WIDTH, CONE_TIME);
	}
	
	private void banaanBoth(){
		mine(ROOM_HALF_WIDTH, BANAAN_TIME);
		mine(-ROOM_HALF_WIDTH, BANAAN_TIME);
	}
	
	private void mine(double x, int time){
		new Mine(new V3D(x, DROP_Y, 0), time);
	}
	
	private void cone(double x, int time){
		new FallingCone(new V3D(x, DROP_Y, 0), time);
	}
	@Override
	public boolean phaseChanged(Phase newPhase) {
		destroy();
		return true;
	}
	
}
