/*
 * Runs the cone level: cones and signs are added to the road on a timer schedule, and Bobuck
 * pieces appear at points that depend on how many are held. The timer starts at the checkpoint
 * entry indexed by the piece count. After the last timed piece, the timer rewinds to that
 * checkpoint minus a 180-step quiet spell during which cones are suppressed. Four pieces hand over
 * to BobuckPreAppearScene.
 */
package mini.drum.scene;

import mini.drum.BobuckPiece;
import mini.drum.CollidingEntity;
import mini.drum.Cone;
import mini.drum.Drum;
import mini.drum.Phase;
import mini.drum.PhaseListener;
import mini.drum.Sign;

import owg.util.euclidian.V3D;

public class ConeScene extends Scene implements PhaseListener{

	private int awaitCones = 0;
	private final int[] checkpoints = new int[]{
			0,
			631,
			1331,
			1831,
			2651
	};
	
	public ConeScene(){
		//if already has bobuck pieces, jump immediately to that part of the cone level
		bobuckCheckpoint();
	}
	
	private void bobuckCheckpoint(){
		setTimer(checkpoints[Drum.me.bobuckPieces]);
	}
	
	@Override
	protected void stepImpl(int timer) {
		if(bogus.isDead()){
			destroy();
			return;
		}
		
		if(Drum.me.bobuckPieces >= 4){
			new BobuckPreAppearScene();
			destroy();
			return;
		}
		
		// Below 600, cones come at 120, 240, 360 and 480.
		if(timer > 0 && timer < 600 && timer % 120 == 0) cone();
		
		if(timer >= 600 && timer < 2200){
			//every 100 frames
			if(timer % 100 == 0 && timer != 600 && timer != 1800 && timer < 2200) cone();
		}
		
		// Adds cones at 1210, 1410 and 1610; 1300 can never match because its remainder is 0.
		if(timer < 1800 && timer >= 1200 && timer % 100 == 10 && (timer - 10) % 200 == 0 && timer != 1300) cone();
		
		if(timer >= 1800 && timer < 2200){
			// Adds cones at 1910, 2010 and 2110.
			if(timer % 100 == 10 && timer != 1810) cone();
		}
		
		if(timer >= 2200){
			// From 2200 on, cones come in pairs 10 steps apart every 82 steps: 2200, 2210, 2282,
			// 2292 and so on.
			int mod = (timer - 2200);
			if(mod == 410){
				bobuck();
				
				awaitCones = 60 * 3;
				// With 3 pieces this rewinds to 1831 - 180 = 1651, so the cone-free wait ends as
				// the timer reaches the checkpoint again.
				setTimer((Drum.me.bobuckPieces > 0 ? checkpoints[Drum.me.bobuckPieces] : 0) - awaitCones);
				
			}else if(mod % 82 == 0 || mod % 82 == 10) cone();
		}else if((Drum.me.bobuckPieces == 0 && timer == 60 * 10 + 30) 
			  || (timer == 1330 && Drum.me.bobuckPieces == 1)
			  || (timer == 30 * 61 && Drum.me.bobuckPieces == 2)){
			bobuck();
		}
		
		// Signs come at 540, 900, 1260 and every 360 steps after.
		if(timer > 60 * 3 && timer % (60 * 6) == 60 * 3) addSign(390);
		
		if(awaitCones > 0) awaitCones--;
	}

	private void cone(){
		if(awaitCones <= 0) road.addModel(new Cone(new V3D(390, 432.5, 0)));
	}
	
	private void bobuck(){
		if(Drum.me.bobuckPieces < 4) new BobuckPiece(390, Drum.me.bobuckPieces == 0 ? 424 : 422);
	}
	
	public static CollidingEntity addSign(double x){
		CollidingEntity sign = new Sign(new V3D(x, 432.5, -6));
		Drum.me.road.addModel(sign);
		return sign;
	}
	
	@Override
	public boolean phaseChanged(Phase newPhase) {
		destroy();
		return true;
	}
	
}
