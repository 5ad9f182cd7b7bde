/*
 * A minigame that shows a lip-synced mouth animation driven by LipSync, in one of two modes chosen
 * by whether output is set. If output is null, init2 plays the audio track and each step runs the
 * normal minigame update. If output is set, init2 switches to 1920x1080 and creates an offscreen
 * framebuffer. The first step then renders every remaining animation frame into numbered PNG files
 * before returning. init2 must run before step, because step uses the lipSync and fbo fields that
 * init2 fills.
 */
package mini.lip;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import mini.owg.OwgMinigame;
import mini.tulips.SkipBloom;

import owg.util.editor2d.Camera2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

import world.Global;

public class Lip extends OwgMinigame {
	private static final int FPS = 24;
	
	public Camera2D cam;

	@Override
	public void completed() {
		
	}

	/**
	 * Prepends '0' until the string reaches size characters; a longer string is returned
	 * unchanged. For example, size 4 turns "7" into "0007" and leaves "12345" as it is.
	 */
	public static String padIntegerString(int size, String s) {
		final char padding = '0';
		while (s.length() < size) {
			s = padding + s;
		}
		return s;
	}
	
	/**
	 * When non-null, this is the directory for rendered frames, and its presence also selects the
	 * offscreen mode in init2 and step.
	 */
	File output = null;
	int width = 864;
	int height = 486;
	LipSync lipSync;
	FramebufferObject fbo;
    @Override
    protected void init2() {
        // The camera is built before the resolution switch below, so it always gets the 864x486
        // size.
        cam = new Camera2D(list, V2D.ZERO.clone(), new V2D(width, height), BogusCore.panel, true, -100, 100);
        
    	if (output != null) {
    		width = 1920;
    		height = 1080;
    	}
    	try {
    		// Maps 1849 source units onto the output height, so at 486 the scale is about 0.263.
    		// The negative y scale flips the image vertically, and the mouth sits at five eighths
    		// of the width and half the height, which is (540, 243) at 864x486.
    		float scale = (float) height / 1849;
    		lipSync = new LipSync(
    				new V2D(width * 5f / 8, (int) (height / 2)), new V2F(scale, -scale),
    				6,
    				FPS,
    				Global.contentRelative("/sync/wip.txt"),
    				Global.contentRelative("/sync/gregg/"),
    				"smear2");
			
		} catch (IOException e) {
			// On failure the trace is printed and initialisation carries on.
			e.printStackTrace();
		}
    	// The framebuffer uses the final width and height, which the offscreen mode has already
    	// set to 1920x1080.
    	if (output != null) {
    		fbo = new FramebufferObject(BogusCore.egl, width, height, true, true);
    	} else {
    		Audio.play("Gregg_Solo", null, 1, null, 1d);
    	}
        
	}
    
    @Override
    public void step() {
    	if (output != null) {
    		// Render every frame offscreen and save it as a numbered PNG
    		int frame = 0;
    		BogusCore.egl.enableFramebuffer(fbo);
    		while (!lipSync.isDone()) {
    			BogusCore.egl.setViewport(0, 0, width, height);
    			BogusCore.egl.setScissorEnabled(false);
    			            
    			MatrixStack projection = BogusCore.egl.projectionMatrix();
    			projection.identity();
    			// The fixed 1920x1080 projection matches the size that offscreen mode sets in
    			// init2.
    			projection.ortho(0, 1920, 1080, 0, -100, 100);
    			BogusCore.egl.modelviewMatrix().identity();
    	        
    			// Each frame is cleared to green before the mouth is drawn on top.
    			BogusCore.egl.clearColor(ColorF.GREEN);
    			lipSync.step();
    			lipSync.render();
    			
    			// Padding the frame number to four digits keeps the file names in order when
    			// sorted as text, up to frame 9999.
    			SkipBloom.savePNG(new File(output, "out." + padIntegerString(4, frame + "") + ".png"), fbo, width, height);
    			System.out.println("saved " + frame + "...");
    			frame++;
    		}
    		BogusCore.egl.disableFramebuffer();
    	} else {
    		super.step();
    	}
    }

	@Override
	public CoreParams getCoreParams() {
        return new CoreParams(FPS, 24, 32, new Dimension(width(), height()), true, false);
	}
 
}
