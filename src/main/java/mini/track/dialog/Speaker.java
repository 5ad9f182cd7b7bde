/*
 * Describes who says a message: a position supplier, an accent colour, a name and a mutable voice
 * clip. Position is read through the supplier, so a moving source can be followed each time it is
 * queried.
 */
package mini.track.dialog;

import audio.Clip;

import java.util.Objects;
import java.util.function.Supplier;

import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class Speaker {

    public final Supplier<V3F> positionSupplier;
    public final ColorF accentColor;
    public final String name;

    public Clip voice;

    public Speaker(V3F position, ColorF accentColor, String name) {
        // The lambda returns the captured V3F reference, so later changes to that vector show
        // through.
        this(() -> position, accentColor, name);
    }

    public Speaker(Supplier<V3F> positionSupplier, ColorF accentColor, String name) {
        this.positionSupplier = positionSupplier;
        this.accentColor = accentColor;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Speaker that = (Speaker) o;
        // voice is left out of equality.
        return Objects.equals(positionSupplier, that.positionSupplier) &&
                Objects.equals(accentColor, that.accentColor) &&
                Objects.equals(name, that.name);
    }
}
