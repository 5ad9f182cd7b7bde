package mini.tetris;

import bogus.core.BogusCore;

/**
 * A plain skin that only darkens the game area.
 */
public class DummySkin extends Skin {

	public DummySkin(Tetris t) {
		// Darkens the game area to half black and draws nothing else.
		super(t, null);
	}

	@Override
	public void renderBackground(TetrisGame g) {
		BogusCore.egl.setColor(0,0,0,.5f);
		BogusCore.egl.nwSquare.render(g.pos, g.width, g.height, 1);
	}
	
}
