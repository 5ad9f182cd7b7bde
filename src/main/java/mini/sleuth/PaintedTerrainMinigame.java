/*
 * Contract for minigames that expose an InstanceList and pick which PaintedTerrain class to use,
 * defaulting to the base class.
 */
package mini.sleuth;

import owg.util.editor2d.InstanceList;

public interface PaintedTerrainMinigame
{
	default Class<? extends PaintedTerrain> getPaintedTerrainClass()
	{
		return PaintedTerrain.class;
	}
	
	InstanceList getList();
}
