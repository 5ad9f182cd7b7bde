/*
 * Harder Rotate: every second spawn adds a paired gem, and waves jump farther and avoid
 * quarter-turn steps. Spawns come sooner and gems fly faster as more gems have been seen, it pays
 * more, and its perfect key unlocks no scene.
 */
package mini.pet.game;

import owg.util.Calc;

public class RotatePlus extends Rotate
{
	public static final String PERFECTED = "rot plus perf";
	
	@Override
	protected void newWave()
	{
		// The old direction and its two quarter-turn neighbours are rejected: waveDir 5 gives 5, 9
		// and 1.
		int p = Calc.cyclic(this.waveDir, Rotate.ROTATION_TICKS);
		int p2 = Calc.cyclic(p + Rotate.ROTATION_TICKS / 4, Rotate.ROTATION_TICKS);
		int p3 = Calc.cyclic(p - Rotate.ROTATION_TICKS / 4, Rotate.ROTATION_TICKS);
		while (this.waveDir == p || this.waveDir == p2 || this.waveDir == p3)
		{
			this.waveDir = (int) Calc.random(Rotate.ROTATION_TICKS);
		}
		this.waveTime = 1 + (int) Calc.random(3);
	}
	
	private int spawn = 0;
	
	@Override
	protected void spawn(float dir)
	{
		spawn++;
		this.addGem(dir);
		if (spawn % 2 == 0) this.addGem(dir + (float) (Math.PI / 2) * (Math.random() > 0.5 ? 1 : -1));
		int diff = (3 + (int) Calc.random(this.score > 5 ? 4 : 3)) * (Math.random() > 0.5 ? 1 : -1);
		// Magnitudes are at least 3, so only a quarter-turn jump is nudged: 4 becomes 5 and −4
		// becomes −5.
		if (diff == 0 || diff == ROTATION_TICKS / 4) diff++;
		else if (diff == -(ROTATION_TICKS / 4)) diff--;
		this.waveDir += diff;
	}
	
	@Override
	public int getWinnings()
	{
		if (this.isPerfect())
		{
			return 500;
		}
		else
		{
			int s = this.score * 9;
			return s - s % 10;
		}
	}
	
	@Override
	protected int getSpawnTime()
	{
		// Drops by one tick per gem seen: 60 at start, 30 once 30 gems are scored or in flight.
		return 60 - this.gemsSeen();
	}
	
	@Override
	protected float getGemSpeed()
	{
		// Rises about 1/60 per gem seen, from 0.5 to about 1.0 at 30.
		return 0.5f + this.gemsSeen() * 0.01667f;
	}
	
	@Override
	protected String getGemTexName()
	{
		return "hell gem";
	}
	
	@Override
	protected String getBgTexName()
	{
		return "Hell";
	}
	
	@Override
	public String perfectKey()
	{
		return PERFECTED;
	}

	@Override
	public boolean keyUnlockScene()
	{
		return false;
	}
	
}
