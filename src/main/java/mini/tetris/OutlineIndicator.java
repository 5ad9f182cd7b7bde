package mini.tetris;

import static bogus.core.BogusCore.egl;

import mini.owg.OwgEntity2D;

import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLRenderable;

/**
 * A short-lived entity that flashes an outline's border over the board in the outline's skin
 * colour. It lowers the alpha by 1/30 each step and destroys itself at zero, freeing the line
 * model.
 */
public class OutlineIndicator extends OwgEntity2D {

    ColorF.ColorFMutable acolor;
    GLRenderable model;

    public OutlineIndicator(TetrisScreen g, Outline o) {
        // Cells are 32 px, so the cell offset is converted to pixels from the screen's origin.
        super(g.position().clone().add(32 * o.baseX, 32 * o.baseY), -10, 0);
        // A mutable copy is taken, so fading it leaves the skin's palette colour untouched.
        this.acolor = g.tetris().getCurrentSkin().colors[o.color].getMutableCopy();
        this.bm = g.tetris().getCurrentSkin().fxBlendMode;
        this.color = acolor;
        this.model = o.genModel();
    }
    
    @Override public void step() {
        super.step();
        // Starting from full alpha, the entity lives for 30 steps.
        acolor.c[3] -= 1 / 30.0;
        if(acolor.c[3] <= 0) {
            this.destroy();
        }
    }
    

    /**
     * The model is freed here, so nothing may render this entity after it is destroyed.
     */
    @Override public void destroy() {
        super.destroy();
        model.dispose(egl);
    }

    @Override public void render() {
        egl.disableTexture();
        egl.setColor(color);
        egl.setBlendMode(bm);
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().translated(pos.x(), pos.y(), 0);
        egl.modelviewMatrix().scaled(32, 32, 1);
        egl.setLineWidth(2);
        model.render();
        egl.setLineWidth(1);
        egl.setBlendMode(BlendMode.NORMAL_PRE);
        egl.modelviewMatrix().pop();
    }

}
