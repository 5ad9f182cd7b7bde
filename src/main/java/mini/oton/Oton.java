/*
 * Runs the minigame scene: init2 builds an 864 by 486 camera, a core entity, and an editor that
 * loads levels and reports state changes back here. The core entity handles hotspot hover and
 * clicks and draws the cursor with the hovered hotspot's name. It also plays a fake loading bar
 * that fills, fades its white overlay and then adds the Arrive key, which starts Arrive's decay.
 * stateChanged resets the loading values whenever a map starts.
 */
package mini.oton;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.Font;
import java.util.Collections;

import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Global;

public class Oton extends OwgMinigame implements Editor2D.EditorListener {
	private static final boolean PLAY = false;
	@Override public void completed() {}
	Camera2D camera;
	Editor2D editor;
	TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("Roboto-Medium").deriveFont(Font.PLAIN, 22), 2, ColorF.BLACK, true);
	@Override
	protected void init2() {
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864d, 486d), BogusCore.panel, true, -1, 1);
		
		
		//core
		new EntityBase(list, -1000) {
			private Hotspot mine;
			@Override
			public void step() {
				mine = null;
				// When areas overlap, the last match in the set's iteration order wins.
				for (Hotspot h : Hotspot.spots) if (h.rect.contains(Input.mouseX, Input.mouseY))
					mine = h;
				// A click runs the hovered hotspot even while the editor is in editing mode.
				if (mine != null && Input.checkFrameButton(1)) mine.run();
				if (!editor.isEditingEnabled()) {
					load = Calc.approachDiv(load, nextLoad, 10);
					// About one step in forty raises the target by 0.05 to 0.15, so the bar fills
					// in uneven bursts.
					if (Math.random() > 0.975) nextLoad += 0.05f+(float)Math.random()*0.1f;
					if (load > 1) {
						alpha -= 0.01f;
						
						// Once the bar passes full, alpha drops 0.01 per step. Below 0.95, addKey
						// is retried every step, and the sound plays only on steps where it
						// returns true.
						if (alpha < 0.95f) {
							if (addKey(Arrive.class)) {
								Audio.play("loaded", null, 1, null, 1);
							}
						}
					}
				}
				
				
			}
			@Override
			public void render() {
				BogusCore.egl.setColor(ColorF.WHITE);
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.modelviewMatrix().translatef(Input.mouseX,Input.mouseY, 0);
				
				if (mine != null) {
					String n = mine.getName();
					if (n != null) {
						BogusCore.egl.modelviewMatrix().push();
						BogusCore.egl.modelviewMatrix().translatef(0, 24, 0);
						BogusCore.egl.modelviewMatrix().scalef(0.5f, 0.5f, 1);
						font.render(BogusCore.egl, n, 0, 0, Compass.NORTH);
						BogusCore.egl.modelviewMatrix().pop();
					}
				}
				
				BogusCore.egl.modelviewMatrix().scalef(24,24,1);
				BogusCore.egl.modelviewMatrix().translatef(-195f/512f, 0, 0);
				// Texture frame 1 marks hovering over a hotspot, and frame 0 is the idle cursor.
				BogusCore.egl.enableTexture2D(TextureLib.tex("cursor"), mine == null ? 0:1);
				BogusCore.egl.nwSquare.render();
				BogusCore.egl.modelviewMatrix().pop();
				
				
				if (!editor.isEditingEnabled() && alpha > 0) {
					BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(alpha));
					BogusCore.egl.disableTexture();
					BogusCore.egl.modelviewMatrix().push();
					BogusCore.egl.modelviewMatrix().scalef(864f, 486f, 1);
					BogusCore.egl.nwSquare.render();
					BogusCore.egl.modelviewMatrix().pop();
					
					BogusCore.egl.modelviewMatrix().push();
					
					// Stencil values: 519 = GL_ALWAYS, 514 = GL_EQUAL, 517 = GL_NOTEQUAL, 7680 = GL_KEEP, 7681 = GL_REPLACE
					BogusCore.egl.setStencilTestEnabled(true);
					BogusCore.egl.setStencilMask(0xff);
					BogusCore.egl.clearStencil(0x00);
					BogusCore.egl.setStencilFunc(519, 1, 0xff);
					BogusCore.egl.setStencilOp(7680, 7681, 7681);
					BogusCore.egl.modelviewMatrix().translatef(132f, 168f, 0);
					BogusCore.egl.modelviewMatrix().scalef(600,150,1);
					BogusCore.egl.modelviewMatrix().push();
					// Only the filled share of the bar, width load, writes 1 into the stencil. The
					// next two draws use it to show frame 1 over the filled part and frame 0 over
					// the rest.
					BogusCore.egl.modelviewMatrix().scalef(load,1,1);
					BogusCore.egl.nwSquare.render();
					BogusCore.egl.modelviewMatrix().pop();
					BogusCore.egl.setStencilFunc(514, 1, 0xff);
					BogusCore.egl.setStencilOp(7680, 7680, 7680);
					BogusCore.egl.enableTexture2D(TextureLib.tex("load bar"), 1);
					BogusCore.egl.nwSquare.render();
					BogusCore.egl.setStencilFunc(517, 1, 0xff);
					
					BogusCore.egl.enableTexture2D(TextureLib.tex("load bar"), 0);
					BogusCore.egl.nwSquare.render();
					BogusCore.egl.setStencilTestEnabled(false);
					BogusCore.egl.modelviewMatrix().pop();
					
					
					BogusCore.egl.setColor(ColorF.WHITE);
				}
			}
			@Override
			public void beginStep() {}
			@Override
			public void endStep() {}
		};
		editor = new Editor2D(list,
				BogusCore.getCanvas(),
				Global.contentRelative("levels"),
				null,
				false,
				Collections.singleton(this),
				Editor2D.STEP_NOT_PLACEABLE2D,
				BackgroundColorSetting.class,
				null,
				camera,
				true,
				"mini.pacman.Decal", "mini.oton");
		
	}
	
	/**
	 * These values are reset only by stateChanged; until a map starts, nextLoad and alpha stay 0,
	 * so no overlay is drawn.
	 */
	float load = 0, nextLoad, alpha;
	
	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag s) {
		// With PLAY false, each started map replays the loading screen from an empty bar aiming at
		// 0.3, under a fully opaque overlay.
		if (!PLAY && s == Editor2D.Flag.MAP_STARTED) {
			load = 0;
			nextLoad = 0.3f;
			alpha = 1;
		}
		
	}
}
