/*
 * Represents a labelled tab header with an optional shortcut key, an opening sound and a body that
 * a container shows while the tab is selected. select plays the sound and sets the flag, and the
 * flag picks a smaller vertical offset, so a selected tab is shifted 2 units less than unselected
 * ones both when drawn and when hit-tested. The key name, if any, is appended to the title when
 * rendering.
 */
package bogus.minigame.detail;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.input.ButtonEdgeState;
import fenlanix.input.Pointer;
import fenlanix.input.PointerButton;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

public class Tab {
    
    public GLFont font;
    public String title;
    /**
     * Null means the tab has no shortcut key and can only be chosen by clicking.
     */
    private final Integer keyCode;
    private final Clip open;
    private final Body body;
    boolean selected;
    
    public static interface Body {
        
        default void step(Pointer pointer) {}
        void render(MatrixStack mvm, double width, double height);
        
    }
    
    public Tab(Integer keyCode, String openClipName, Body body) {
        this.keyCode = keyCode;
        // The clip is looked up once here and reused on every select().
        open = Audio.getClip(openClipName);
        this.body = body;
    }
    
    public Body getBody() { return body; }
    
    public void select() {
        open.play();
        selected = true;
    }
    
    public void deselect() {
        selected = false;
    }
    
    private static final float SELECTED_Y_OFFSET = 6;
    private static final float UNSELECTED_Y_OFFSET = 8;
    private static final float TAB_HEIGHT = 40;
    private static final float TAB_HMARGIN = 12;
    
    /**
     * The same offset feeds both render and shouldSelect, keeping the clickable band aligned with
     * the drawn one.
     */
    private double computeYOffset() {
        return selected ? SELECTED_Y_OFFSET : UNSELECTED_Y_OFFSET;
    }
    
    public boolean shouldSelect(Pointer pointer, V2D bottomLeft, double width) {
        Rectangle2D bb = new Rectangle();
        double yOff = computeYOffset();
        // The band runs from bottomLeft.y - 40 + yOff to bottomLeft.y, so it is 34 units tall when
        // selected and 32 when not, excluding the strip the drawn tab extends past the panel edge.
        bb.setRect(
                bottomLeft.x(),
                bottomLeft.y() - TAB_HEIGHT + yOff,
                width,
                TAB_HEIGHT - yOff);
        // A shortcut key pressed this frame selects regardless of pointer position; otherwise a
        // primary press that began this frame inside the band is required.
        return (
                keyCode != null
                && Input.checkFrameKey(keyCode))
                || (pointer.getEdgeState(PointerButton.PRIMARY) == ButtonEdgeState.JUST_WENT_DOWN
                && bb.contains(pointer.getPosition().x(), pointer.getPosition().y()));
    }
    
    public void render(MatrixStack mvm, double width) {
        mvm.push();
            mvm.translated(0, computeYOffset(), 0);
            mvm.push();
                mvm.scaled(width, TAB_HEIGHT, 1);
                // Shifting by -1 after scaling makes the square cover heights -40 to 0, so the tab
                // rises above its offset line.
                mvm.translatef(0, -1, 0);
                BogusCore.egl.enableTexture2D(TextureLib.tex("-tab"), 0);
                BogusCore.egl.nwSquare.render();
            mvm.pop();
            String title = this.title;
            if (keyCode != null) title += " ["+KeyEvent.getKeyText(keyCode)+"]";
            // The title is shrunk to fit between the 12-unit side margins but never enlarged, e.g.
            // width 100 leaves 76, so a 152-wide title renders at scale 0.5.
            float scale = Math.min(1, (float)((width - (TAB_HMARGIN * 2)) / font.getStringWidth(title)));
            mvm.translatef(((float)width)/2, -TAB_HEIGHT/2, 0);
            mvm.scalef(scale, scale, 1);
            font.render(BogusCore.egl, title, 0, 0, Compass.CENTER);
        mvm.pop();
    }
    
}
