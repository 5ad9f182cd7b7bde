/*
 * Orders track materials by shader ordinal, then alpha test off before on, then texture through
 * TextureComparator, then face culling, then alpha threshold, so materials sharing the earlier
 * keys sit next to each other after sorting.
 */
package mini.track.graphics;

import fenlanix.util.tex.TextureComparator;

import java.util.Comparator;

public final class TrackMaterialComparator implements Comparator<TrackMaterial> {
    public static final TrackMaterialComparator instance = new TrackMaterialComparator();

    @Override
    public int compare(TrackMaterial o1, TrackMaterial o2) {
        // Identical references return 0 before any field is read.
        if (o1 == o2) {
            return 0;
        }

        int result = Integer.compare(o1.trackShader.ordinal(), o2.trackShader.ordinal());
        if (result != 0) {
            return result;
        }

        result = Boolean.compare(o1.alphaTestEnabled, o2.alphaTestEnabled);
        if (result != 0) {
            return result;
        }

        result = TextureComparator.instance.compare(o1.texture, o2.texture);
        if (result != 0) {
            return result;
        }

        result = Boolean.compare(o1.cullFaceEnabled, o2.cullFaceEnabled);
        if (result != 0) {
            return result;
        }

        return Float.compare(o1.alphaTestThreshold, o2.alphaTestThreshold);
    }

    private TrackMaterialComparator() {}
}
