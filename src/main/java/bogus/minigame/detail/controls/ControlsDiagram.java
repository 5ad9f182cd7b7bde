/*
 * Draws the keyboard and mouse pictures of a controls page along with each mapping's connecting
 * lines. Construction gathers the mapping types and mappings from all sections and records, for
 * each picture, whether any mapping of its type exists. render draws both pictures from one
 * texture atlas into a unit square, fading unused ones, then draws every mapping's lines in
 * untextured black, passing the markers they produce to the given accumulator.
 */
package bogus.minigame.detail.controls;

import bogus.core.BogusCore;

import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import owg.util.data.IOrderHashSet;
import owg.util.data.Pair;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

class ControlsDiagram {
    
    private static enum MappingDiagram {
        
        /**
         * The rectangles are stacked atlas pixel regions, with the mouse starting at y 269
         * directly below the 269-tall keyboard, together covering 483 by 435.
         */
        KEYBOARD    (Key.class      , new Rectangle(0, 0, 483, 269)),
        MOUSE       (Button.class   , new Rectangle(0, 269, 483, 166));
        
        final Class<? extends Mapping> associatedType;
        final Rectangle atlasSection;
        static final MappingDiagram values[] = values();
        
        private MappingDiagram(Class<? extends Mapping> associatedType, Rectangle atlasSection) {
            this.associatedType = associatedType;
            this.atlasSection = atlasSection;
        }
        
    }
    
    private final RenderableMapping mappings[];
    private List<Pair<Boolean, MappingDiagram>> activeTextures = new LinkedList<>();

    public ControlsDiagram(RenderableSection sections[]) {
        Set<Class<? extends Mapping>> usedMappingTypes =  new IOrderHashSet<>();
        List<RenderableMapping> mappings = new LinkedList<>();
        for (RenderableSection s : sections) {
            usedMappingTypes.addAll(s.usedMappingTypes);
            mappings.addAll(s.mappings);
        }
        this.mappings = mappings.toArray(new RenderableMapping[mappings.size()]);
        // Both pictures are always kept; the flag only selects full or faded colour.
        for (MappingDiagram md : MappingDiagram.values)
            activeTextures.add(new Pair<Boolean, MappingDiagram>(usedMappingTypes.contains(md.associatedType),md));
    }
    
    private static final ColorF UNUSED = ColorF.WHITE.deriveAlpha(0.5f);
    
    static class RenderConfiguration {
        
        float lineWeight = 0.005f;
        
    }

    public void render(MatrixStack mvm, RenderConfiguration config, ControlsRenderer.MarkerAccumulator markers) {
        MatrixStack tm = BogusCore.egl.textureMatrix();
        BogusCore.egl.setBlendMode(BlendMode.NORMAL);
        BogusCore.egl.enableTexture2D(TextureLib.tex("controls diagram"), 0);
        for (Pair<Boolean, MappingDiagram> p : activeTextures) {
            final Rectangle r = p.b.atlasSection;
            mvm.push();
                // The picture's pixel rectangle is divided by the 483x435 picture size, e.g. the
                // mouse covers y from 269/435 to 1 of the diagram.
                mvm.scalef(1.f/ControlsRenderer.KEYBOARD_MOUSE_TEXTURE_SIZE.x(),1.f/ControlsRenderer.KEYBOARD_MOUSE_TEXTURE_SIZE.y(),1);
                mvm.translatef(r.x, r.y, 0);
                mvm.scalef(r.width, r.height, 1);
                tm.push();
                    // The texture matrix maps the unit square to the same rectangle inside the
                    // 512x512 atlas, so texels line up with the geometry.
                    tm.scalef(1.f/ControlsRenderer.ATLAS_SIZE.x(), 1.f/ControlsRenderer.ATLAS_SIZE.y(), 1);
                    tm.translatef(r.x, r.y, 0);
                    tm.scalef(r.width, r.height, 1);
                    BogusCore.egl.setColor((p.a ? ColorF.WHITE : UNUSED));
                    BogusCore.egl.nwSquare.render();
                tm.pop();
            mvm.pop();
        }
        // Lines need colour and texture switched off; MarkerAccumulator.render re-enables the
        // atlas and sets white before drawing markers.
        BogusCore.egl.setColor(ColorF.BLACK);
        BogusCore.egl.disableTexture();
        for (RenderableMapping rm : mappings) {
            // Each mapping's translations are enclosed in push/pop so they do not accumulate into
            // the next mapping.
            mvm.push();
                rm.renderLinesToMarker(mvm, config.lineWeight, markers);
            mvm.pop();
        }
    }
    
}
