/*
 * Entity that shows a looping video, optionally with a separate alpha-mask video, in a box on the
 * right side of the screen, fading in and out. A load queues texture creation on the executor.
 * step picks up the finished textures and applies them, then consumes decoded frames at the pace
 * of game time, independent of real time. Callers use an anonymous Slideshow wrapper that reads a
 * JSON spec from the videos directory. Rendering interpolates the show opacity from the lerped
 * state.
 */
package mini.credits;

import bogus.core.BogusCore;

import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;
import fenlanix.util.JsonUtils;
import fenlanix.util.TimeSpan;
import fenlanix.util.tex.NextFrameResult;
import fenlanix.util.tex.VideoTex;
import fenlanix.util.tex.VideoTexBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class SlideshowImpl extends LerpedFenlanixEntity<SlideshowImpl.State> implements Disposable {
	public static class State extends EntityState {
		/**
		 * Opacity from 0 to 1; it is clamped in step and interpolated for rendering.
		 */
		public float show = 0.0f;
	}

	private final MaskedVideoRenderer maskedVideoRenderer;
	private final ExecutorService executorService;
	private VideoTex rgbVideoTex;
	private int rgbCurrentFrame;
	private VideoTex alphaVideoTex;
	private int alphaCurrentFrame;
	/**
	 * Number of video frames that should have been consumed so far, given game time; the two
	 * current-frame counters chase it.
	 */
	private int destinationFrame;
	/**
	 * Time left over below one video frame, carried into the next step.
	 */
	private double elapsedSeconds;
	/**
	 * Pending load; it is set by load and cleared once the textures are applied or unloaded.
	 */
	private Future<Pair<VideoTex, VideoTex>> rgbaVideoTexesFuture;
	private final double gameStepSeconds;
	/**
	 * Cap on the real time that one step may spend waiting for frames; create passes 10 ms.
	 */
	private final long maximumPollTimeoutMilliseconds;
	private double videoFrameSeconds;
	private float videoAspectRatio;
	/**
	 * Added to show on every step; the clamp in step stops the fade at 0 or 1.
	 */
	private float showDelta;

	private SlideshowImpl(InstanceList list, int depth, ExecutorService executorService, MaskedVideoRenderer maskedVideoRenderer, long maximumPollTimeoutMilliseconds, double gameStepSeconds) {
		super(list, depth, new State());
		this.executorService = executorService;
		this.maskedVideoRenderer = maskedVideoRenderer;
		this.maximumPollTimeoutMilliseconds = maximumPollTimeoutMilliseconds;
		this.gameStepSeconds = gameStepSeconds;
	}

	public static Slideshow<String> create(InstanceList list, int depth, ExecutorService executorService, MaskedVideoRenderer maskedVideoRenderer, int gameSps, File videosDirectory) {
		// For example, 60 steps per second gives about 0.01667 seconds per step.
		double gameStepSeconds = (double)1 / (double)gameSps;


		SlideshowImpl slideshowImpl = new SlideshowImpl(list, depth, executorService, maskedVideoRenderer, 10, gameStepSeconds);

        // The wrapper hides the entity. load resolves both the spec file and the video file names
        // against videosDirectory.
        return new Slideshow<String>() {
            @Override public void out(int steps) { slideshowImpl.out(steps); }
            @Override public void load(String videoSpecFileName) {
                File videoSpecFile = new File(videosDirectory, videoSpecFileName);
                MaskedVideoSpec maskedVideoSpec = readMaskedVideoSpec(videoSpecFile);

                File rgbVideoFile = new File(videosDirectory, maskedVideoSpec.rgbVideoSpec.fileName);

                // A spec without an alpha video takes the single-texture path.
                if (maskedVideoSpec.alphaVideoSpec == null) {
                    slideshowImpl.load(rgbVideoFile, maskedVideoSpec.rgbVideoSpec.width, maskedVideoSpec.rgbVideoSpec.height, maskedVideoSpec.fps, maskedVideoSpec.aspectRatio);
                    return;
                }

                File alphaVideoFile = new File(videosDirectory, maskedVideoSpec.alphaVideoSpec.fileName);

                slideshowImpl.load(rgbVideoFile, maskedVideoSpec.rgbVideoSpec.width, maskedVideoSpec.rgbVideoSpec.height, alphaVideoFile, maskedVideoSpec.alphaVideoSpec.width, maskedVideoSpec.alphaVideoSpec.height, maskedVideoSpec.fps, maskedVideoSpec.aspectRatio);
            }
            @Override public void in(int steps) { slideshowImpl.in(steps); }
        };
    }

	/**
	 * Blocks on any pending load with get(), so textures still being built are disposed instead of
	 * being left behind. It then disposes the applied textures. The future is cleared even if the
	 * load failed.
	 */
	private void unloadVideoTexes() {
        if (rgbaVideoTexesFuture != null) {
            try {
                Pair<VideoTex, VideoTex> rgbaVideoTexes = rgbaVideoTexesFuture.get();
                rgbaVideoTexes.a.dispose(true);
                if (rgbaVideoTexes.b != null)
                    rgbaVideoTexes.b.dispose(true);
            }
            catch (Exception e) {
                System.err.println("An error occurred while awaiting the rgba video texes future:");
                e.printStackTrace();
            }

            rgbaVideoTexesFuture = null;
        }

        if (rgbVideoTex != null) {
            rgbVideoTex.dispose(true);
            rgbVideoTex = null;
        }

        if (alphaVideoTex != null) {
            alphaVideoTex.dispose(true);
            alphaVideoTex = null;
        }
    }

    @Override
    public void dispose(boolean isGLThread) {
        super.dispose(isGLThread);

        // Textures are released only when disposal happens on the GL thread.
        if (!isGLThread)
            return;

        unloadVideoTexes();
    }

    private void load(File rgbVideoFile, int rgbVideoWidth, int rgbVideoHeight, File alphaVideoFile, int alphaVideoWidth, int alphaVideoHeight, double videoFps, float aspectRatio) {
        assert videoFps > 0;
        // For example, 30 fps gives 0.0333 seconds per video frame.
        videoFrameSeconds = 1.0 / videoFps;
        videoAspectRatio = aspectRatio;

	    // Because unloading waits for the previous load, the old textures are gone before the new
	    // load is queued.
	    unloadVideoTexes();

        VideoTexBuilder rgbVideoTexBuilder = makeVideoTexBuilder(rgbVideoFile, rgbVideoWidth, rgbVideoHeight);
        VideoTexBuilder alphaVideoTexBuilder = makeVideoTexBuilder(alphaVideoFile, alphaVideoWidth, alphaVideoHeight);

        // The textures are built, set to loop and started on the worker thread; step picks up the
        // pair later.
        rgbaVideoTexesFuture = executorService.submit(() -> {
            VideoTex rgbVideoTex = rgbVideoTexBuilder.makeVideoTex();
            VideoTex alphaVideoTex = alphaVideoTexBuilder.makeVideoTex();
            rgbVideoTex.setLooping(true);
            alphaVideoTex.setLooping(true);
            rgbVideoTex.start();
            alphaVideoTex.start();
            return Pair.pair(rgbVideoTex, alphaVideoTex);
        });
    }

    private void load(File rgbVideoFile, int rgbVideoWidth, int rgbVideoHeight, double videoFps, float aspectRatio) {
        assert videoFps > 0;
        videoFrameSeconds = 1.0 / videoFps;
        videoAspectRatio = aspectRatio;

        unloadVideoTexes();

        VideoTexBuilder rgbVideoTexBuilder = makeVideoTexBuilder(rgbVideoFile, rgbVideoWidth, rgbVideoHeight);

        rgbaVideoTexesFuture = executorService.submit(() -> {
            VideoTex rgbVideoTex = rgbVideoTexBuilder.makeVideoTex();
            rgbVideoTex.setLooping(true);
            rgbVideoTex.start();
            // A null second element tells apply and the renderer that there is no mask.
            return Pair.pair(rgbVideoTex, null);
        });
    }

    public void in(int timeSteps) {
        // Spreads the remaining distance over timeSteps; for example, show 0.25 over 30 steps
        // gives 0.025 per step. A timeSteps of 0 gives an infinite delta, which the clamp in step
        // turns into an instant jump.
        if (state.show > 0.999) return;
	    showDelta = (1.0F - state.show) / timeSteps;
    }

    public void out(int timeSteps) {
        if (state.show < 0.001) return;
	    showDelta = -state.show / timeSteps;
    }

	@Override public void renderLerped(State lerped) {
		// Nothing is drawn until step has applied the loaded textures.
		if (rgbVideoTex == null) return;

		MatrixStack txm = BogusCore.egl.textureMatrix();
		MatrixStack mvm = BogusCore.egl.modelviewMatrix();

		mvm.push();

		// The video is centred at (675, 243) with its longer side 300 units long. An aspect ratio
		// of 2 gives 300x150, and 0.5 gives 150x300. The following -0.5 shift centres the unit
		// square.
		mvm.translatef(675, 243, 0);
        if (videoAspectRatio <= 1)
            mvm.scalef(300 * videoAspectRatio, 300, 1);
        else
            mvm.scalef(300, 300 * (1.0F / videoAspectRatio), 1);
		mvm.translatef(-0.5F, -0.5F, 0);

		txm.push();
		// Texture coordinates are shrunk to 99%, so the quad samples slightly less than the full
		// texture.
		txm.scalef(0.99F, 0.99F, 1);

		BogusCore.egl.pushAttribs(64L);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(lerped.show));

        if (alphaVideoTex == null) {
            BogusCore.egl.enableTexture2D(rgbVideoTex.tex(), 0);
            BogusCore.egl.nwSquare.render();
        }
        else
            maskedVideoRenderer.renderMaskedVideo(rgbVideoTex, alphaVideoTex);

		BogusCore.egl.popAttribs();
		
		txm.pop();
		mvm.pop();
	}

	@Override
	public void step() {
	    // While the slideshow is essentially hidden, it neither advances frames nor applies a
	    // finished load.
	    state.show = Math.min(1.0F, Math.max(0.0F, state.show + showDelta));
	    if (state.show < 0.001)
	        return;

		// Deterministically handle normal video frames
		if (rgbVideoTex != null) {
            // Adds the frames owed for this step's game time.
            destinationFrame += getElapsedVideoFrames();

            long startTimeMilliseconds = System.currentTimeMillis();

            // Keeps polling until both textures reach destinationFrame or the time budget runs
            // out. Frames still owed carry over to the next step.
            while (System.currentTimeMillis() - startTimeMilliseconds < maximumPollTimeoutMilliseconds) {
                VideoTex toAdvance = getVideoTexToAdvance();

                if (toAdvance == null) // All textures have reached the destination frame
                    return;

                // The wait grows with time already spent, with a minimum of 1 ms and a cap of half
                // the budget (5 ms). The first poll waits 1 ms, and after 3 ms it waits 3 ms.
                long pollTimeoutMilliseconds = Math.min(maximumPollTimeoutMilliseconds / 2, Math.max(System.currentTimeMillis() - startTimeMilliseconds, 1));
                NextFrameResult nextFrameResult = toAdvance.tryConsumeNextFrame(new TimeSpan(pollTimeoutMilliseconds, TimeUnit.MILLISECONDS));
                // Only a successful result counts as a consumed frame; other results lead to
                // another poll in the loop.
                if (nextFrameResult == NextFrameResult.SUCCESS) {
                    if (toAdvance == rgbVideoTex)
                        rgbCurrentFrame++;
                    else
                        alphaCurrentFrame++;
                }
            }

            return;
        }
		
		// Defensively handle a possible error state here, where we have an alpha tex that is not the rgb tex
		if (alphaVideoTex != rgbVideoTex) {
		    System.err.println("Warning: Alpha video tex is " + alphaVideoTex + " and rgb video tex is " + rgbVideoTex);
		    return;
        }
		
		if (rgbaVideoTexesFuture == null)
		    return;

        // Wait for the loaded textures and apply them
        try {
			// get() blocks the game thread until the worker has finished the load.
			Pair<VideoTex, VideoTex> rgbaVideoTexes = rgbaVideoTexesFuture.get();
			apply(rgbaVideoTexes.a, rgbaVideoTexes.b);
			rgbaVideoTexesFuture = null;
			
		}
		catch (Exception e) {
			System.err.println("An error occurred while awaiting rgba video texes future: ");
			e.printStackTrace();
		}
	}

    /**
     * Turns off texture repeat and resets every counter and the time accumulator, so the new video
     * is paced from frame 0.
     */
    private void apply(VideoTex rgbVideoTex, VideoTex alphaVideoTex) {
        rgbVideoTex.tex().setRepeating(BogusCore.egl, false, false);

        if (alphaVideoTex != null)
            alphaVideoTex.tex().setRepeating(BogusCore.egl, false, false);

        this.rgbVideoTex = rgbVideoTex;
        this.alphaVideoTex = alphaVideoTex;
        rgbCurrentFrame = 0;
        alphaCurrentFrame = 0;
        destinationFrame = 0;
        elapsedSeconds = 0;
    }

    /**
     * Accumulates step time and pays out whole video frames. At 60 steps per second and 30 fps,
     * every second step yields one frame; at 24 fps, frames come about every 2.5 steps.
     */
    private int getElapsedVideoFrames() {
        int videoFrames = 0;

        elapsedSeconds += gameStepSeconds;

        while (elapsedSeconds >= videoFrameSeconds) {
            videoFrames++;
            elapsedSeconds -= videoFrameSeconds;
        }

        return videoFrames;
    }

    /**
     * With a mask, it advances whichever texture is behind, rgb first when they are tied, which
     * keeps the two within one frame of each other. Without a mask, alphaCurrentFrame stays at 0,
     * so the first check fails whenever destinationFrame > 0, and the separate branch decides from
     * the rgb count alone.
     */
    private VideoTex getVideoTexToAdvance() {
        if (rgbCurrentFrame >= destinationFrame && alphaCurrentFrame >= destinationFrame)
            return null;

        if (alphaVideoTex == null) {
            if (rgbCurrentFrame < destinationFrame)
                return rgbVideoTex;

            return null;
        }

        if (rgbCurrentFrame <= alphaCurrentFrame)
            return rgbVideoTex;

        return alphaVideoTex;
    }

    private static VideoTexBuilder makeVideoTexBuilder(File videoFile, int videoWidth, int videoHeight) {
        return new VideoTexBuilder(BogusCore.egl, videoFile, videoWidth, videoHeight).setMinFilter(true).setMagFilter(true);
    }

    /**
     * An IO failure is rethrown unchecked, so it propagates out of the wrapper's load call.
     */
    private static MaskedVideoSpec readMaskedVideoSpec(File videoSpecFile) {
        try {
            return JsonUtils.deserialize(MaskedVideoSpec.class, videoSpecFile);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
