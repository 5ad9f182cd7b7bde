/*
 * Extends the revealing dialog with a column of clickable answers and returns the chosen string to
 * the caller of ask. Updates run in two phases. While text is revealing it reuses updateText, and
 * after a release on finished text it switches to hit-testing the choice rectangles against the
 * mouse. The hovered rectangle found in update is read by renderChoice, which lifts, enlarges and
 * jitters that button.
 */
package loc.cafe.messages;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import java.awt.Point;
import java.awt.Rectangle;

import loc.cafe.Cafe;
import loc.cafe.placeable.Patron;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.EventTask;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class DialogWithChoices extends Dialog<String> {
    private final String[] choices;
    private final Rectangle[] choiceRectangles;
    
    private DialogWithChoices(InstanceList list, EventTask<String> task, Patron patron, String text,
    			String[] choices) {
        super(list, task, patron, text);

        this.choices = choices;
        choiceRectangles = new Rectangle[choices.length];

        // Each button sits 18 left and 58 down from the one before, starting at (665, 183), so
        // three choices sit at x 665, 647, 629 and y 183, 241, 299. Because 58 exceeds the height
        // of 50, the buttons never overlap.
        int x = 665;
        int y = 183;
        for(int i = 0; i < choices.length; ++i, x -= 18, y += 58)
            choiceRectangles[i] = new Rectangle(x, y, 200, 50);
    }
    
    public static String ask(final InstanceList list, EventScriptManager man,
    		final Patron patron, final String text, final String[] choices) {
    	// With no choices there would be no button to complete the task.
    	assert (choices.length > 0);
    	return new EventTask<String>(man) {
			@Override
			protected void run() {
				new DialogWithChoices(list, this, patron, text, choices);
			}
    	}.await();
    }

    private boolean choicesDisplayed = false;
    private Rectangle choicesHover = null;
    @Override
    protected void update(Point mouse, boolean framePressed, boolean frameReleased) {
    	// Update choices
        if( choicesDisplayed ) {
        	// Hover is cleared each update and set to the first rectangle containing the mouse. A
        	// release there completes the task with the matching choice and removes the dialog.
        	choicesHover = null;
        	
            for(int i = 0; i < choiceRectangles.length; ++i ) {
                final Rectangle r = choiceRectangles[i];
                if( r.contains(mouse) ) {
                	choicesHover = r;
                	if( frameReleased ) {
                		task.complete(choices[i]);
                    	destroy();
                	}
                    break;
                }
            }
        } else {
        	// Unlike Dialog, the press is passed as the skip flag here. A press reveals all the
        	// text, and the choices appear on a release once updateText reports the text complete.
        	if( updateText(framePressed) && frameReleased ) {
                choicesDisplayed = true;
                Sound.playPitched("options display");
        	}
        }
    }

    @Override
    public void render() {
    	super.render();
    	
        if( choicesDisplayed ) {
            MatrixStack mv = BogusCore.egl.modelviewMatrix();
            mv.push();

            for(int i = 0; i < choices.length; ++i)
                renderChoice(mv, choiceRectangles[i], choices[i]);

            mv.pop();
            BogusCore.egl.setColor(ColorF.WHITE);
        }
    }

    private void renderChoice(MatrixStack mv, Rectangle r, String text) {
        // Hover is matched by reference to the rectangle that update stored.
        final boolean isHovered = choicesHover == r;

        mv.push();
        if(isHovered) {
            mv.translated(r.x, r.y - 6, 0);
            mv.scalef(1.025f, 1.025f, 1);
            mv.rotatef((float)Calc.rangedRandom(0.005), 0, 0, 1);
        }
        else
            mv.translated(r.x, r.y, 0);

        BogusCore.egl.setColor(isHovered ? ColorF.WHITE : ColorF.LTGRAY);
        BogusCore.egl.enableTexture2D(TextureLib.tex("messageChoice"), 0);
        BogusCore.egl.nwSquare.render(V2D.ZERO, r.width, r.height, 1);
        BogusCore.egl.setColor(ColorF.WHITE);

        // The label is centered at 0.527 of the button's width and 0.5 of its height, so a 200 by
        // 50 button puts it at (105, 25) in the translated frame.
        Cafe.instance(Cafe.class).responseFontRenderer.render(BogusCore.egl, text,
            (int)((0.527f * r.width)), (int)(0.5f * r.height), Compass.CENTER);
        mv.pop();
    }
}
