/*
 * Adds an editor button that grounds every selected object through Grounder and hands the editor a
 * before and after Transformation.
 */
package mini.track.placeable;

import mini.track.util.Grounder;

import owg.util.editor2d.AsButton;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.operations.Transformation;

public interface WithSetZToGround
{
	@AsButton
	default void setZToGround(final AsButton.ProcedureContext procedureContext)
	{
		// Built before grounding so it holds the old state, passed as the inverse.
		final Transformation inverseTransformation = new Transformation(procedureContext.editor, procedureContext.selected, false);
		for(final int selectedWorldObjectIndex : procedureContext.selected)
		{
			final Placeable2D placeable = procedureContext.editor.worldObjectsImmutable.get(selectedWorldObjectIndex).a;
			Grounder.ground(placeable);
		}
		// Built after grounding so it holds the new state.
		final Transformation transformation = new Transformation(procedureContext.editor, procedureContext.selected, false);
		procedureContext.editor.execute(transformation, inverseTransformation, false, "setZToGround", true, false);
	}
}
