/*
 * Places a Python environment event bound to a script file. It keeps two implementations of that
 * script. getCutsceneEnvironmentEvent returns the base-class implementation.
 * getImmediateEnvironmentEvent builds a second one once, from the source with every line ending in
 * '#' removed. start creates both up front and hides the marker.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.Touchable16;
import fenlanix.entity.py.BoundPythonScriptPlaceable;
import fenlanix.entity.py.PythonScriptFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mini.track.event.EnvironmentEvent;
import mini.track.event.EventContext;

import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class PlaceableEnvironmentEvent extends BoundPythonScriptPlaceable<EnvironmentEvent>
        implements Startable2D, Touchable16 {
    /**
     * Defaults to the current time in milliseconds as text, so events created in different
     * milliseconds get different keys.
     */
    public final Property<String> key = new Property<>(System.currentTimeMillis() + "");
    public final Property<Integer> precedence = new Property<>(0);

    public PlaceableEnvironmentEvent(InstanceList list, Editor2D editor, V2D pos) {
        super(list, editor, pos, 0, EnvironmentEvent.class);
    }

    @Override
    public void renderLerped(EntityStatePosD<V2D> lerped) {
        BogusCore.egl.enableTexture2D(TextureLib.tex("key destroy create"), 0);
        BogusCore.egl.unitSquare.render(lerped.pos, 8);
    }

    public EnvironmentEvent getCutsceneEnvironmentEvent() {
        return getImplementation();
    }

    /**
     * Built on the first call and reused afterwards.
     */
    public EnvironmentEvent getImmediateEnvironmentEvent() {
        if (immediateEnvironmentEvent == null) {
            return immediateEnvironmentEvent = makeImmediateEnvironmentEvent();
        }
        else {
            return immediateEnvironmentEvent;
        }
    }

    public boolean devForceShouldRun = false;
    private EnvironmentEvent immediateEnvironmentEvent;

    private EnvironmentEvent makeImmediateEnvironmentEvent() {
        File scriptFile = computeScriptFile();
        String transformedSourceCode = getTransformedSourceCode(scriptFile);
        // The injector argument is ignored. The script is compiled from the filtered text under
        // the file name plus " (Transformed)", with the base class's interpreter configuration.
        return makeImplementation(injector ->
                PythonScriptFactory.makePythonScript(scriptFile.getName() + " (Transformed)",
                        transformedSourceCode,
                        configureInterpreter
                )
        );
    }

    // Drops every line whose trimmed text ends with '#'
    private static String getTransformedSourceCode(File scriptFile) {
        // An IOException becomes a RuntimeException. Kept lines are joined with the platform
        // separator, with no trailing separator.
        try (Stream<String> lines = Files.lines(scriptFile.toPath())) {
            return lines
                    .filter(PlaceableEnvironmentEvent::doesNotEndWithPound)
                    .collect(Collectors.joining(System.lineSeparator()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean doesNotEndWithPound(String line) {
        String trimmedLine = line.trim();

        // Blank lines are kept. For example, "x = 1  #" is dropped, while "# note" and "   " stay.
        if (trimmedLine.length() == 0) {
            return true;
        }

        if (trimmedLine.charAt(trimmedLine.length() - 1) != '#') {
            return true;
        }

        return false;
    }

    @Override
    public void step() {
    }

    @Override
    public void start() {
        // Calling both here makes the two scripts be built at start rather than on first use.
        getImplementation();
        getImmediateEnvironmentEvent();

        setVisible(false);
    }

    @Override
    protected EnvironmentEvent makeBadImplementation() {
        // The event's shouldRun always returns false and its run does nothing.
        return new EnvironmentEvent() {
            @Override
            public boolean shouldRun() {
                return false;
            }

            @Override
            public void run(EventContext eventContext) {
            }
        };
    }
}
