/*
 * Tests two things: that Option.match runs exactly one branch, and that ScrumVideoConverter hands
 * frames over as Left and end-of-stream reasons as Right. The converter test builds single-colour
 * PNGs with writeFrame and packs them into a scrum file. It reads both frames, then the stop
 * signal, then ALREADY_STOPPED. It then restarts the same converter in looping mode, checks that
 * terminate returns within five seconds, and checks that start and terminate still work
 * afterwards.
 */
package fenlanix.functional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenlanix.util.ScrumFileSerializer;
import fenlanix.util.TimeSpan;
import fenlanix.util.tex.NoFrameDataReason;
import fenlanix.util.tex.ScrumVideoConverter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EitherOptionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void optionTakesExactlyOneBranch() {
        final AtomicInteger noneCalls = new AtomicInteger();
        final List<String> seen = new ArrayList<>();

        Option<String> some = new Some<>("value");
        // Some takes the value branch, so "value" becomes "value!" and the none supplier never
        // runs.
        assertEquals("value!", some.match(v -> v + "!", () -> { noneCalls.incrementAndGet(); return "none"; }));
        some.match(v -> { seen.add(v); }, () -> { noneCalls.incrementAndGet(); });
        assertEquals(0, noneCalls.get());
        assertEquals(1, seen.size());

        Option<String> none = new None<>();
        // None returns the supplier's "none", and the value lambda must not touch seen.
        assertEquals("none", none.match(v -> { seen.add(v); return v; }, () -> "none"));
        none.match(v -> { seen.add(v); }, () -> { noneCalls.incrementAndGet(); });
        // The only increment comes from the void match on None just above.
        assertEquals(1, noneCalls.get());
        assertEquals(1, seen.size());
    }

    /**
     * The converter hands each frame over as a Left and the end of the stream as a Right; a
     * looping reader blocked on its full queue is stopped by terminate, after which it can start
     * again.
     */
    @Test(timeout = 30000)
    public void converterFramesAreLeftAndEndIsRight() throws Exception {
        // Two colours give two distinct file names in writeFrame: "frame112233.png" and
        // "frame445566.png".
        File[] frames = { writeFrame(0x112233), writeFrame(0x445566) };
        File scrum = folder.newFile("frames.scrum");
        Files.write(scrum.toPath(), ScrumFileSerializer.createScrumFileBytes(frames));

        // The second argument gives the queue of one that the looping part below relies on.
        ScrumVideoConverter converter = new ScrumVideoConverter(scrum, 1);
        converter.start();
        TimeSpan wait = new TimeSpan(10, TimeUnit.SECONDS);

        for (int i = 0; i < 2; i++) {
            // A Right would map to null here and fail on data.length.
            byte[] data = converter.next(wait).match(left -> left, right -> null);
            // Each frame is 4 by 3 pixels at 3 bytes per pixel (TYPE_3BYTE_BGR), so 36 bytes.
            assertEquals(4 * 3 * 3, data.length);
        }
        assertEquals(NoFrameDataReason.JUST_READ_STOP_SIGNAL, converter.next(wait).match(left -> null, right -> right));

        final List<NoFrameDataReason> rights = new ArrayList<>();
        // Any Left fails the test, and the Right is collected so its value can be checked below.
        converter.next(wait).match(left -> { throw new AssertionError("a frame after the end"); }, right -> { rights.add(right); });
        assertArrayEquals(new Object[] { NoFrameDataReason.ALREADY_STOPPED }, rights.toArray());
        converter.terminate();

        // Looping with a queue of one: the reader blocks in put until terminate interrupts it.
        converter.setLooping(true);
        converter.start();
        // The first frame arrives as a Left, after which the reader refills the queue of one and
        // blocks.
        assertTrue(converter.next(wait).match(left -> true, right -> false));
        long before = System.nanoTime();
        converter.terminate();
        assertFalse("terminate took too long", System.nanoTime() - before > TimeUnit.SECONDS.toNanos(5));
        // A converter that was terminated while blocked must still start and terminate again.
        converter.start();
        converter.terminate();
    }

    private File writeFrame(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 3; y++)
                image.setRGB(x, y, rgb);
        File f = folder.newFile("frame" + Integer.toHexString(rgb) + ".png");
        ImageIO.write(image, "png", f);
        return f;
    }
}
