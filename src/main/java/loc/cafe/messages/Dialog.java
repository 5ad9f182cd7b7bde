/*
 * Shows a patron's line of speech that appears token by token, playing the patron's voice clip
 * with each reveal, and completes its event task when the player releases the mouse button on the
 * finished text. The static show call builds the dialog inside a task, and the dialog completes
 * that task itself. Each step, Message calls update, which drives updateText, while render draws
 * only the text revealed so far. The patron's vocalizing flag is set on construction and cleared
 * once no tokens remain.
 */
package loc.cafe.messages;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import java.awt.Point;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import loc.cafe.Cafe;
import loc.cafe.placeable.Patron;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.eventscript.EventScriptManager;
import owg.util.eventscript.EventTask;
import owg.util.eventscript.VoidEventTask;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

public class Dialog<T> extends Message {
    private final float scale = 827 / 1024f;

    private String text = "";
    private final Queue<String> remainingTextTokens;

    private final float textY;

    private final Patron patron;
    
    private final GLFont fontRenderer =
    	Cafe.instance(Cafe.class).conversationFontRenderer;
    
    public static final float ADJUST_Y = -24;

    protected final EventTask<T> task;
    protected Dialog(InstanceList list, EventTask<T> task, Patron patron, String text) {
        super(list, new V2D(21, 9));

        final String constrainedText = Cafe.instance(Cafe.class).getConversationFontConstrainedText(text, 736, null);
        // The lookbehind splits after each whitespace or hyphen and keeps that character on the
        // preceding token, so "Oh well-known" becomes "Oh ", "well-" and "known", and joining the
        // tokens restores the constrained text exactly.
        final String[] remainingTextTokens = constrainedText.split("(?<=(\\s|\\-))");
        this.remainingTextTokens = new LinkedList<>();
        Collections.addAll(this.remainingTextTokens, remainingTextTokens);

        // Centers the wrapped block on 102: a block 40 high gives textY 82.
        this.textY = 102 - fontRenderer.getStringHeight(constrainedText) / 2.0f;

        this.task = task;
        this.patron = patron;

        this.patron.vocalizing = true;
    }
    
    public static void show(final InstanceList list, EventScriptManager man, final Patron patron, final String text) {
    	new VoidEventTask(man) {
			@Override
			protected void run() {
				new Dialog<>(list, this, patron, text);
			}
    	}.await();
    }
    
    private int updatesUntilNextWord = 0;
    /**
     * An empty queue returns true. A press appends every remaining token at once but returns
     * false, so the click that skips never also counts as a dismissal.
     */
    protected boolean updateText(boolean framePressed) { // Returna verdadero si el texto esta completo
        if( remainingTextTokens.isEmpty()  ) {
            patron.vocalizing = false;
            return true;
        } else if( framePressed ) {
            text += String.join("", remainingTextTokens);
            remainingTextTokens.clear();

            playSpeechSound();
            patron.vocalizing = false;
            return false;
        }
        
        // If negative, then blow on through
        if( --updatesUntilNextWord <= 0 ) {
            final String token = remainingTextTokens.remove();
            text += token;
            // Tokens ending in punctuation hold back the next reveal for 6 updates, others for 2.
            // The counter starts at 0, so the first token appears on the first update.
            updatesUntilNextWord = endsWithPunctuation(token) ? 6 : 2;

            playSpeechSound();
        }
        
        if( !remainingTextTokens.isEmpty() ) {
        	return false;
        } else {
        	patron.vocalizing = false;
        	return true;
        }
    }

    @Override 
    protected void update(Point mouse, boolean framePressed, boolean frameReleased) {
    	// The release, not the press, is passed as the skip flag. One release reveals all the
    	// text, and a later release on complete text completes the task with null and removes the
    	// dialog.
    	boolean textFinished = updateText(frameReleased);
    	if( textFinished && frameReleased ) {
    		task.complete(null);
        	destroy();
    	}
    }

    /* Rendering */
    @Override
    public void render() {
    	BogusCore.egl.enableTexture2D(TextureLib.tex("message"), 0);
        BogusCore.egl.nwSquare.render(pos.clone().add(0, -34), 1000 * scale, 300 * scale, 1);
        
        fontRenderer.render(BogusCore.egl, text, (float)pos.x() + 49, (float)pos.y() + textY + TOP + ADJUST_Y,
        		Compass.NORTHWEST);
    }
    
    // Utilities
    private void playSpeechSound() {
    	Sound.playPitched(patron.getVoiceClip());
    }

    private static boolean endsWithPunctuation(String text) {
        final String trimmedText = text.trim();
        return trimmedText.endsWith(".") || trimmedText.endsWith("!") || 
               trimmedText.endsWith("?")  || trimmedText.endsWith("--");
    }
}
