/*
 * Packs keyed image files into one texture column: addImage records each file and its hints under
 * a key, and build loads them all, stacks them top to bottom at the builder's fixed width, copies
 * the pixels into a single Tex and returns an atlas mapping each key to its row span. Column
 * height is the summed image height, optionally rounded up to a power of two. The atlas turns
 * those inclusive pixel rows into texel-centred texture coordinates, writing them into one static
 * vector shared by every atlas.
 */
package mini.track.graphics;

import bogus.core.BogusCore;

import com.jogamp.opengl.util.GLBuffers;

import fenlanix.util.ColorComponents;
import fenlanix.util.opengl.GlType;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import owg.util.data.Pair;
import owg.util.euclidian.V2F;
import owg.util.opengl.Tex;

public final class TexColumnBuilder<TKey> {

    public static enum ImageHint {
        /**
         * Specifies that it is ok to resize the image to 'fit' the column, if necessary.
         */
        RESIZE_OK
    }

    public static enum ColumnHeightHint {
        /**
         * Specifies that it is ideal for the column height to 'fit' the images <i>summed</i> height.
         */
        MINIMIZE,
        /**
         * Specifies that the column height should 'fit' the images <i>summed</i> height,
         * rounded up to the next power-of-two value.
         */
        NEXT_POWER_OF_TWO
    }

    /**
     * Holds a file and its hints until build reads the file; nothing is loaded when an image is
     * added.
     */
    private class ImageFile {
        public final File file;
        public final Set<ImageHint> imageHints;

        private ImageFile(File file, Set<ImageHint> imageHints) {
            this.file = file;
            this.imageHints = imageHints;
        }

        @Override
        public String toString() {
            return "ImageFile{" +
                    "file=" + file.getAbsolutePath() +
                    ", imageHints=" + imageHints +
                    '}';
        }
    }

    /**
     * A HashMap, so build stacks images in hash iteration order, not in the order addImage was
     * called.
     */
    private final Map<TKey, ImageFile> imageFiles = new HashMap<>();
    private final String name;
    /**
     * Column width in pixels; every image is drawn stretched or squeezed horizontally to exactly
     * this width.
     */
    private final int width;
    private final ColumnHeightHint columnHeightHint;
    private final ColorComponents colorComponents;

    public TexColumnBuilder(
            String name,
            int width,
            ColumnHeightHint columnHeightHint,
            ColorComponents colorComponents
    ) {
        this.name = name;
        this.width = width;
        this.columnHeightHint = columnHeightHint;
        this.colorComponents = colorComponents;
    }

    public TexColumnBuilder<TKey> addImage(
            TKey key,
            File file,
            ImageHint... imageHints
    ) {
        // Hints go into a set, so repeated hints collapse and an empty varargs gives an empty set.
        ImageFile imageFile = new ImageFile(file, new HashSet<>(Arrays.asList(imageHints)));
        // A duplicate key replaces the earlier file, so only the latest file for a key is loaded
        // by build; the warning only reports it.
        ImageFile previousImageFile = imageFiles.put(key, imageFile);
        if (previousImageFile != null) {
            System.err.println(
                    "Warning: Adding image file " +
                            "(" + imageFile + ") " +
                            "with duplicate key " + key + ". " +
                            "Previous file: " + previousImageFile
            );
        }

        return this;
    }

    public TexAtlas<TKey> build() {
        if (imageFiles.isEmpty()) {
            System.err.println("Warning: Creating empty tex");
        }

        // Every file is read before any drawing, because the total height must be known to size
        // the column.
        List<Pair<TKey, BufferedImage>> pairs = imageFiles.entrySet().stream()
                .map(
                        e -> {
                            ImageFile imageFile = e.getValue();
                            BufferedImage loadedImage = readBufferedImage(imageFile.file);
                            if (!imageFile.imageHints.contains(ImageHint.RESIZE_OK)
                                    && loadedImage.getWidth() != width) {
                                System.err.println(
                                        "Warning: " +
                                                imageFile +
                                                " is going to be resized to fit the column"
                                );
                            }
                            return Pair.pair(e.getKey(), loadedImage);
                        }
                )
                .collect(Collectors.toList());

        // Sums heights starting from 0, so images 10 and 20 pixels high give 30 and an empty
        // builder gives 0.
        Integer totalImageHeight = pairs.stream()
                .map(p -> p.b.getHeight())
                .reduce(0, Integer::sum);
        int height = getColumnHeight(totalImageHeight, columnHeightHint);

        BufferedImage columnBufferedImage = new BufferedImage(
                width,
                height,
                colorComponents.bufferedImageType
        );
        Graphics columnGraphics = columnBufferedImage.createGraphics();

        Map<TKey, Pair<Integer, Integer>> yInclusiveRanges = new HashMap<>();
        int y = 0;
        for (Pair<TKey, BufferedImage> pair : pairs) {
            BufferedImage bufferedImage = pair.b;
            // Target width is the column width while the height stays the image's own, so images
            // are scaled only horizontally.
            columnGraphics.drawImage(
                    bufferedImage,
                    0,
                    y,
                    columnBufferedImage.getWidth(),
                    bufferedImage.getHeight(),
                    null
            );
            // Ranges are inclusive at both ends: heights 10 then 20 give rows 0..9 and 10..29, and
            // y ends at 30.
            yInclusiveRanges.put(pair.a, Pair.pair(y, y + bufferedImage.getHeight() - 1));
            y += bufferedImage.getHeight();
            bufferedImage.flush();
        }

        columnGraphics.dispose();

        // Sized at bytesPerPixel bytes per pixel, so colorComponents must pair its image type with
        // a raster holding that many byte elements per pixel.
        byte[] data = new byte[
                    columnBufferedImage.getWidth()
                    * columnBufferedImage.getHeight()
                    * colorComponents.bytesPerPixel
        ];
        columnBufferedImage.getRaster().getDataElements(
                0,
                0,
                columnBufferedImage.getWidth(),
                columnBufferedImage.getHeight(),
                data
        );

        // The pixel array is the sole element of the outer array, passed with the column size and
        // the GL format values taken from colorComponents.
        Tex tex = new Tex(
                name,
                new byte[][] {data},
                new Point(),
                columnBufferedImage.getWidth(),
                columnBufferedImage.getHeight(),
                1.f,
                1.f,
                colorComponents.glInternalFormat.value(),
                colorComponents.glFormat.value,
                GlType.UNSIGNED_BYTE.value,
                false,
                true,
                true,
                false
        );

        return new TexColumnImpl<>(tex, yInclusiveRanges);
    }

    /**
     * MINIMIZE returns the sum unchanged; NEXT_POWER_OF_TWO rounds it up through JOGL's GLBuffers,
     * so 30 becomes 32 and 300 becomes 512.
     */
    private static int getColumnHeight(int totalImageHeight, ColumnHeightHint columnHeightHint) {
        switch (columnHeightHint) {
            case MINIMIZE:
                return totalImageHeight;
            case NEXT_POWER_OF_TWO:
                return GLBuffers.getNextPowerOf2(totalImageHeight);
            // Reached only if ColumnHeightHint gains a constant without a case here.
            default:
                throw new IllegalStateException("Unexpected value: " + columnHeightHint);
        }
    }

    /**
     * try-with-resources closes the stream after ImageIO decodes it; an IOException is rethrown
     * unchecked and aborts the whole build.
     */
    private static BufferedImage readBufferedImage(File file) {
        try (InputStream stream = new FileInputStream(file)) {
            return ImageIO.read(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static class TexColumnImpl<TKey> implements TexAtlas<TKey> {

        private final Tex tex;
        private final Map<TKey, Pair<Integer, Integer>> yInclusiveRanges;

        private TexColumnImpl(Tex tex, Map<TKey, Pair<Integer, Integer>> yInclusiveRanges) {
            this.tex = tex;
            this.yInclusiveRanges = yInclusiveRanges;
        }

        @Override
        public Tex getTex() {
            return tex;
        }

        /**
         * Static, so every atlas instance and every call to getTopLeft or getBottomRight writes
         * into this one vector, overwriting the previous corner.
         */
        private static final V2F v2f = new V2F();

        // Coordinates are inset by half a texel to sample texel centres
        @Override
        public V2F getTopLeft(TKey key) {
            // With a tex 64 wide and 32 high and rows 10..29, this sets (0.5/64, 10.5/32).
            return v2f.set(
                    .5f / tex.width,
                    (getYInclusiveRange(key).a + .5f) / tex.height
            );
        }

        @Override
        public V2F getBottomRight(TKey key) {
            // u is the centre of the last column, (width - 0.5) / width; v uses the last row of
            // the range, giving 29.5/32 for rows 10..29.
            return v2f.set(
                    (tex.width - .5f) / tex.width,
                    (getYInclusiveRange(key).b + .5f) / tex.height
            );
        }

        @Override
        public void dispose(boolean isGLThread) {
            // Off the GL thread nothing is released; the Tex is destroyed through the engine's
            // shared EGL only when called on the GL thread.
            if (isGLThread) {
                tex.destroy(BogusCore.egl);
            }
        }

        /**
         * Unknown keys throw NoSuchElementException instead of returning null, so both corner
         * methods fail at once.
         */
        private Pair<Integer, Integer> getYInclusiveRange(TKey key) {
            Pair<Integer, Integer> yInclusiveRange = yInclusiveRanges.get(key);
            if (yInclusiveRange == null) {
                throw new NoSuchElementException("No element with key " + key);
            }
            return yInclusiveRange;
        }
    }
}
