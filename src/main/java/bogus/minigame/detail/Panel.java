/*
 * Draws a row of tabs that share the top edge of a box equally, with exactly one tab selected and
 * its body filling the box. step checks each unselected tab against key or pointer input at its
 * slot, switches the selection on the first match, then forwards the pointer to the selected tab's
 * body. render draws the unselected tabs, then the box, then the selected tab over the box, then
 * the body, so the selected tab overlaps the box edge.
 */
package bogus.minigame.detail;

import bogus.core.BogusCore;

import fenlanix.input.Pointer;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class Panel {
    
    private final Tab tabs[];
    private int selectedTabIndex;
    private Tab getSelected() { return tabs[selectedTabIndex]; }
    public V2D pos = new V2D();
    private double tabWidth;
    public void setSize(V2D newSize) {
        // Tabs split the width equally, e.g. width 300 over 3 tabs gives each tab 100.
        tabWidth = newSize.x() / tabs.length;
        size.set(newSize);
    }private final V2D size = new V2D();
    
    public Panel(V2D size, Tab tabs[], int selectedTabIndex) {
        this.tabs = tabs;
        this.selectedTabIndex = selectedTabIndex;
        // The flag is set directly rather than through select(), so no opening sound plays at
        // construction.
        tabs[selectedTabIndex].selected = true;
        setSize(size);
    }
    
    public void step(Pointer pointer) {
        // wpos walks right by tabWidth, so each tab is tested against its own slot's left edge.
        V2D wpos = pos.clone();
        for (int i = 0; i < tabs.length; i++) {
            Tab t = tabs[i];
            if (!(selectedTabIndex == i) && t.shouldSelect(pointer, wpos, tabWidth)) {
                getSelected().deselect();
                t.select();
                selectedTabIndex = i;
                break;
            }
            wpos.add(tabWidth,0);
        }
        // The body is stepped after any switch, so a newly selected tab's body receives this
        // frame's input.
        getSelected().getBody().step(pointer);
    }
    
    public void render(MatrixStack mvm) {
        Tab selected = getSelected();
        mvm.push();
            mvm.translated(pos.x(), pos.y(), 0);
            mvm.push();
                for (Tab t : tabs) {
                    if (t != selected) {
                        mvm.push();
                            t.render(mvm, tabWidth);
                        mvm.pop();
                    }
                    mvm.translated(tabWidth, 0, 0);
                }
            mvm.pop();
            mvm.push();
                mvm.scaled(size.x(), size.y(), 1);
                BogusCore.egl.enableTexture2D(TextureLib.tex("-box"), 0);
                BogusCore.egl.nwSquare.render();
            mvm.pop();
            mvm.push();
                // The selected tab is drawn last at its slot so it sits on top of the box outline.
                mvm.translated(selectedTabIndex * tabWidth, 0, 0);
                selected.render(mvm, tabWidth);
            mvm.pop();
            mvm.push();
                selected.getBody().render(mvm, size.x(), size.y());
            mvm.pop();
        mvm.pop();
    }
    
}
