/*
 * Holds layout data for patron sprites and builds the repository that maps each sprite name to
 * that data. Each entry gives a size and an origin in source pixels, plus a scale factor. The
 * constructor turns these into size-independent values: an aspect-ratio unit and an origin
 * expressed as a fraction of the size. The size, origin and scale helpers only return their
 * arguments, so each put line reads as labelled values.
 */
package loc.cafe;

import fenlanix.util.AspectRatio;
import fenlanix.util.tex.TexMetadata;
import fenlanix.util.tex.TexMetadataRepository;

import owg.util.euclidian.V2F;

public class PatronTexMetadata extends TexMetadata<PatronSubimageMetadata> {

    public final V2F aspectRatioUnit;
    /**
     * Origin divided by size on each axis; for gregg sit, 315/623 and 820/1094 give about 0.506,
     * 0.750.
     */
    public final V2F orientationUnit;
    /**
     * Stored as given, not derived from the size; for example, bobuck sad uses 0.96712327.
     */
    public final float scale;

    private PatronTexMetadata( V2F originalSize, V2F origin, float scale ) {
        super();

        // Checked only when assertions are enabled; otherwise a zero width or height makes the
        // float division give infinity or NaN.
        assert !originalSize.isZero();
        this.aspectRatioUnit = AspectRatio.getUnit( originalSize.x(), originalSize.y() );
        this.orientationUnit = origin.multiply( 1f / originalSize.x(), 1f / originalSize.y() );
        this.scale = scale;
    }

    /**
     * Package-private; each call builds a new repository holding every entry.
     */
    static TexMetadataRepository<PatronTexMetadata, PatronSubimageMetadata> makeRepository() {
        final TexMetadataRepository<PatronTexMetadata, PatronSubimageMetadata> repository =
                new TexMetadataRepository<>( null, new PatronSubimageMetadata() );

        repository.put( "gregg happy", meta( size( 1070, 1239 ), origin( 540, 1067 ), scale( 1.1334311f ) ) );
        repository.put( "gregg shocked", meta( size( 1070, 1239 ), origin( 540, 1067 ), scale( 1.1334311f ) ) );
        repository.put( "gregg sit", meta( size( 623, 1094 ), origin( 315, 820 ), scale( 1 ) ) );
        repository.put( "gregg speak", meta( size( 662, 1093 ), origin( 325, 821 ), scale( 1 ) ) );
        repository.put( "gregg sad", meta( size( 624, 1099 ), origin( 315, 826 ), scale( 1 ) ) );

        repository.put( "bobuck sit", meta( size( 780, 1278 ), origin( 359, 941 ), scale( 1 ) ) );
        repository.put( "bobuck speak", meta( size( 871, 1271 ), origin( 353, 936 ), scale( 1.0141643f ) ) );
        repository.put( "bobuck happy", meta( size( 1106, 1147 ), origin( 562, 872 ), scale( 1.0729483f ) ) );
        repository.put( "bobuck sad", meta( size( 754, 1248 ), origin( 332, 907 ), scale( 0.96712327f ) ) );

        repository.put( "meatfiend idle", meta( size( 709, 1000 ), origin( 351, 780 ), scale( 1 ) ) );
        repository.put( "meatfiend speak", meta( size( 849, 1009 ), origin( 379, 786 ), scale( 1 ) ) );
        repository.put( "meatfiend shock", meta( size( 892, 987 ), origin( 442, 778 ), scale( 1.0154687f ) ) );

        repository.put( "peter nuss", meta( size( 2795, 2636 ), origin( 1492, 1474 ), scale( 1 ) ) );

        repository.put( "trash bag", meta( size( 886, 1002 ), origin( 435, 966 ), scale( 1 ) ) );

        return repository;
    }

    private static V2F size( float x, float y ) {
        return new V2F( x, y );
    }

    private static V2F origin( float x, float y ) {
        return new V2F( x, y );
    }

    private static float scale( float scale ) {
        return scale;
    }

    private static PatronTexMetadata meta( V2F originalSize, V2F origin, float scale ) {
        return new PatronTexMetadata( originalSize, origin, scale );
    }
}
