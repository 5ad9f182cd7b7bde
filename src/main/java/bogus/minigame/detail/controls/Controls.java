/*
 * Pairs a description text with sections of input mappings, converting the sections into their
 * renderable form once at construction and building a renderer from three fonts on request. The
 * copy constructor reuses the converted sections under a new description.
 */
package bogus.minigame.detail.controls;

import owg.util.opengl.GLFont;

public class Controls {
    
    public final String description;
    private final RenderableSection sections[];
    
    public Controls(String description, Section... metaSections) {
        this.description = description;
        sections = new RenderableSection[metaSections.length];
        // The one-element array is passed to every section, so whatever count it holds carries
        // from one section's conversion to the next.
        int markerNumber[] = new int[1];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = metaSections[i].asRenderable(markerNumber);
        }
    }
    
    public Controls(String description, Mapping... mappings) {
        // Wraps loose mappings in a single unnamed section.
        this(description, new Section(mappings));
    }
    
    public Controls(String description) {
        // The explicitly typed empty array selects the Section constructor, giving a Controls with
        // no sections.
        this(description, new Section[0]);
    }
    
    public Controls() {
        this(null);
    }
    
    /**
     * Copy ctor; shares the sections of the given instance.
     */
    public Controls(Controls toClone, String newDescription) {
        this.description = newDescription;
        this.sections = toClone.sections;
    }

    /**
     * Builds a fresh configuration tree from the fonts, leaving other settings at their defaults;
     * each call yields a new renderer with its own diagram.
     */
    public ControlsRenderer asRenderable(GLFont description, GLFont section, GLFont mapping) {
        ControlsRenderer.RenderConfiguration config = new ControlsRenderer.RenderConfiguration();
        config.description = description;
        config.sectionConfig = new RenderableSection.RenderConfiguration();
        config.sectionConfig.headingFont = section;
        config.sectionConfig.mappingConfig = new RenderableMapping.RenderConfiguration();
        config.sectionConfig.mappingConfig.font = mapping;
        return new ControlsRenderer(this, sections, config);
        
    }
    
}
