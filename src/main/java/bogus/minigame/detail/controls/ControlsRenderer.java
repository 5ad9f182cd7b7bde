/*
 * Acts as a tab body that lays out a controls page from top to bottom: the wrapped description,
 * then the keyboard and mouse diagram scaled to the width between the side margins, then every
 * section below it. Markers reported while drawing are collected in one accumulator and drawn
 * after each stage with an identity matrix, so they land on top. The diagram's markers are drawn
 * and cleared before the sections add their own.
 */
package bogus.minigame.detail.controls;

import bogus.core.BogusCore;
import bogus.minigame.detail.Tab;

import java.util.LinkedList;
import java.util.List;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TextureLib;

public class ControlsRenderer implements Tab.Body {
    
    static final V2F ATLAS_SIZE                 = new V2F(512,512);
    static final V2F KEYBOARD_MOUSE_TEXTURE_SIZE = new V2F(483,435);
    /**
     * Keeps the picture's aspect ratio: width 1 and height 435/483, about 0.90.
     */
    private static final V2F KEYBOARD_MOUSE_UNIT = new V2F(1, KEYBOARD_MOUSE_TEXTURE_SIZE.y()/KEYBOARD_MOUSE_TEXTURE_SIZE.x());
    
    private final Controls source;
    private final ControlsDiagram diagram;
    private final RenderableSection sections[];
    private final RenderConfiguration config;
    
    ControlsRenderer(Controls source, RenderableSection sections[], RenderConfiguration config) {
        this.source = source;
        this.diagram = new ControlsDiagram(sections);
        this.sections = sections;
        this.config = config;
    }

    @Override
    public void render(MatrixStack mvm, double width, double height)  {
        TextureLib.tex("controls diagram").setRepeating(BogusCore.egl, false, false);
        MarkerAccumulator accumulator = new MarkerAccumulator();
        mvm.push();
            // Transforming the point (0,0) records the body's top-left in absolute coordinates for
            // the section pass, which resets the matrix.
            float origin[] = new float[2];
            mvm.transform(origin);
            mvm.translatef(0, config.topMargin, 0);
            String constrainedDescription = config.description.getConstrainedText(source.description, (float)(width - (config.descriptionHMargin * 2)), null);
            config.description.render(BogusCore.egl, constrainedDescription, (float)(width/2), 0, Compass.NORTH);
            // Moves below the wrapped text by its measured height plus the vertical diagram
            // margin.
            mvm.translatef(0, config.diagramMargin.y() + config.description.getStringHeight(constrainedDescription), 0);
            float hMargin = config.diagramMargin.x();
            mvm.translatef(hMargin,0,0);
            double w = (width - (hMargin * 2));
            // Diagram space becomes a unit box, e.g. width 400 leaves w = 250 after the 75-unit
            // margins, giving a height of about 225.
            mvm.scaled(w, w * KEYBOARD_MOUSE_UNIT.y(), 1);
            diagram.render(mvm, config.controlsConfig, accumulator);
            mvm.translatef(0, 1, 0);
            float diagramBottom[] = new float[2];
            // Unit y 1 is the diagram's bottom edge; its absolute position decides where sections
            // start.
            mvm.transform(diagramBottom);
        mvm.pop();
        accumulator.render(mvm, config.diagramMarkerRadius);
        // Clearing after drawing at radius 5 keeps the diagram's markers from being drawn again at
        // the section radius.
        accumulator.markers.clear();
        mvm.push();
            mvm.identity();
            mvm.translatef(origin[0], diagramBottom[1] + config.diagramMargin.y(), 0);
            float sectionWidth = (float)width;
            for (RenderableSection rs : sections) 
                rs.render(mvm, sectionWidth, config.sectionConfig, accumulator);
        mvm.pop();
        accumulator.render(mvm, config.sectionMarkerRadius);
    }
    
    /**
     * Converts picture pixels to unit diagram coordinates, e.g. (163, 356) becomes about (0.337,
     * 0.818).
     */
    static V2F asKeyboardMouseTextureUnit(float x, float y) { return new V2F(x/KEYBOARD_MOUSE_TEXTURE_SIZE.x(), y/KEYBOARD_MOUSE_TEXTURE_SIZE.y()); }
    
    static class MarkerAccumulator {
        
        private List<RenderableMapping.Marker> markers = new LinkedList<>();
        
        public void append(RenderableMapping.Marker m) { markers.add(m); }
        
        /**
         * Using the identity matrix means positions held by each marker are used as given,
         * independent of the caller's transform.
         */
        private void render(MatrixStack mvm, float scale) {
            BogusCore.egl.enableTexture2D(TextureLib.tex("controls diagram"), 0);
            BogusCore.egl.setColor(ColorF.WHITE);
            mvm.push();
                mvm.identity();
                for (RenderableMapping.Marker m : markers) {
                    m.render(mvm, scale);
                }
            mvm.pop();
        }
        
    }
    
    static class RenderConfiguration {
        
        public float topMargin = 8;
        public GLFont description;
        public float descriptionHMargin = 8;
        public V2F diagramMargin = new V2F(75,6);
        public ControlsDiagram.RenderConfiguration controlsConfig = new ControlsDiagram.RenderConfiguration();
        public float diagramMarkerRadius = 5;
        public RenderableSection.RenderConfiguration sectionConfig;
        public float sectionMarkerRadius = 6;
        
    }
    
}
