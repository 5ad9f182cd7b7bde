/*
 * Shows an animated loading screen while Global.contentLoad runs, then hands control to the
 * world's minigame. init starts the load, and render draws a grid of four sprites whose two frames
 * swap every 8 steps. step acts only after a frame has been drawn: once loading ends it fetches
 * the instance and clears rendered. It calls loadingCompleted only after a further frame is drawn.
 */
package loader;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.WorldImpl;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;

import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.ComponentDimensionSupplier;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

import world.Global;

/**
 * 
 * A Minigame which renders bogus to give a loader effect.
 * 
 */
public class MiniLoader implements MinigameBase {
	private WorldImpl world;
	private MinigameBase instance;
	private Sprite[] bog = {
			new Sprite("loadingBog1", Compass.SOUTH),
			new Sprite("loadingBog2", Compass.SOUTH),
			new Sprite("loadingBog3", Compass.SOUTH),
			new Sprite("loadingBog4", Compass.SOUTH)
	};
	private Sprite loading = new Sprite("loadingText", Compass.SOUTHEAST);
	
	private boolean rendered = false;
	private long timer = 0;
	
	public MiniLoader(WorldImpl world) {
		this.world = world;
	}
	
	@Override
	public void init() {
		Global.contentLoad(world, false);
	}
	
	@Override
	public void completed() {}
	
	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(30);
	}
	
	@Override
	public void step() {
		// Fetching the instance clears rendered, so loadingCompleted cannot run in the same step
		// that fetched it.
		if(rendered) {
			if(instance == null) {
				if(!Global.isLoading()) {
					instance = world.getMinigameInstance();
					rendered = false;
				}
			}else if(!Global.isLoading()) BogusCore.loadingCompleted(instance);
		}
		timer++;
	}
	
	protected void render(int img) {
		img %= 2;
		ColorF WBL = ColorF.WHITE.deriveAlpha(0.25f);
		
		int w = 1442, h = 811;
		
		Camera2D.establishScissorAndViewportFromAspectRatios(new ComponentDimensionSupplier(BogusCore.panel), 16.0 / 9.0);
		
		BogusCore.egl.clearScreen(new ColorF(0x5A8696, false));
		BogusCore.egl.projectionMatrix().ortho(0, w, h, 0, -1, 1);
		
		int xi = 0, maxx = w - 64, maxy = h - 64;
		// Cells are 128 apart and the leftover is split as margin. 1442 % 128 = 34, so x runs from
		// 64 + 17 = 81 to 1361 (11 columns). 811 % 128 = 43, so y runs from 85 to 725 (6 rows).
		for(int x = 64 + w % 128 / 2; x <= maxx; x += 128, xi++) {
			int yi = 0;
			for(int y = 64 + h % 128 / 2; y <= maxy; y += 128, yi++) {
				//Ignore bogus in the bottom right corner to make room for loading text
				if(y + 128 > maxy && x + 128 > maxx - 128) continue;
				
				// Picks one of four sprites in a repeating 2×2 pattern. inv is 1 where exactly one
				// of xi and yi is in the upper half of its period of 4, which offsets the frame in
				// alternating 2×2 blocks. In the row at y = 725 the corner rule skips x = 1233 and
				// 1361.
				int bogu = (xi % 2) + ((yi % 2) * 2);
				byte inv = (byte) ((((xi % 4) >= 2 ? 1 : 0) ^ ((yi % 4) >= 2 ? 1 : 0)) != 0 ? 1 : 0);
				
				//Render shadow of bogus
				BogusCore.egl.setBlendMode(BlendMode.SHADOW);
				BogusCore.egl.setColor(WBL);
				bog[bogu].render(Calc.cyclic(img + inv, 2), x - 3, y + 56 + 3, 2, 2, 0);
				
				//Render bogus
				BogusCore.egl.setBlendMode(BlendMode.NORMAL);
				BogusCore.egl.setColor(ColorF.WHITE);
				bog[bogu].render(Calc.cyclic(img + inv, 2), x, y + 56, 2, 2, 0);
			}
		}
		
		//Render loading text (shadow drawn first)
		BogusCore.egl.setBlendMode(BlendMode.SHADOW);
		BogusCore.egl.setColor(WBL);
		// In Java (-1442) % 128 is -34, so the text sits at x = 1442 - 17 = 1425 and y = 811 + 8 -
		// 21 = 798, matching the grid's 17-pixel margin.
		loading.render(img, w + -w % 128 / 2 - 3, h + 8 + -h % 128 / 2 + 3, 2, 2, 0);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		BogusCore.egl.setColor(ColorF.WHITE);
		loading.render(img, w + -w % 128 / 2, h + 8 + -h % 128 / 2, 2, 2, 0);
		
		rendered = true;
	}
	
	@Override
	public void render() {
		render((int) (timer / 8 % 2));
	}
	
	@Override
	public void dispose(boolean isGLThread) {}
	
	@Override
	public PauseManager getPauseManager() {
		return null;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("MiniLoader{")
				.append("world=").append(this.world)
				.append('}').toString();
	}
}
