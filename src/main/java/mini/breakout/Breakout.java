/*
 * Sets up and runs the breakout minigame. initImpl publishes the instance in me, creates the
 * cabinet, scenery, camera, shake table and paddle, then lays out the bricks. Bricks and balls
 * reach sprites, shakes and entities through me, so me is set first and cleared on dispose.
 */
package mini.breakout;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

import world.World;

public class Breakout extends HMinigame {
	
	public static final int PADDLE = 1;
	public static final int BALL = 2;
	public static final int BRICK = 3;
	
	public static final ColorF YELLA = new ColorF("#FEFA08");
	public static final ColorF BLU = new ColorF("#009BE7");
	
	public final Sprite LETTERS = new Sprite("letters");
	public final Sprite BLOCK = new Sprite("block");
	public final Sprite BADBLOCK = new Sprite("badblock");
	public final Sprite[] DIGIT = {new Sprite("numbers"), new Sprite("yumbers")};
	
	public Shake[] s;
	
	public static Breakout me;
	
	public int bricks;
	public Camera3D cam;
	public final V3D goal = new V3D(1.95, 0, 3.4);
	public V3D at = new V3D(5, 0, 4);
	
	private double breath = 0;
	
	/**
	 * Picks one of the 16 shakes built in initImpl, so s must exist before any brick is made.
	 */
	public Shake shake() {
		return s[(int) Calc.random(16)];
	}

	@Override
	public void initImpl() {
		me = this;
		banaan = new Banaan(-0.25, 0);
		new ArcadeBox(0, 0);
		new Background();
		bogus = new Bogus(10, 0);
		borgus = new Borgus(0, -3.5);
		cam = new Camera3D(list, new V3D(432, 320, 700), new V3D(432, 243, 0), V3D.Z, BogusCore.panel, 
				(float)(1280/720D), (float)(0.8), 1, 65536F);
		new Eggworld(0, 0);
		s = Shake.shake(16, 4);
		BLOCK.setOrigin(Compass.NORTHWEST);
		BADBLOCK.setOrigin(Compass.NORTHWEST);
		paddle = new Paddle(432, 460);
		// Builds 48 bricks in 4 rows 64 apart; odd rows start 32 further right, colours alternate,
		// and the letter count is 2 or 3 in row 0, 2 in row 1, 2 or 1 in row 2, and 1 in row 3.
		double y = 32;
		for (int i = 0; i < 4; i++) {
			double x = 32 + i%2 *32;
			boolean blue = i%2 == 0;
			for (int j = 0; j < 12; j++) {
				int amount = 1;
				if (i == 0) {
					amount = 2+j%2;
				} else if (i == 1) {
					amount = 2;
				} else if (i == 2) {
					amount = 1 + (j+1)%2;
				}
				new Brick(paddle, x, y, blue, amount);
				bricks++;
				blue = !blue;
				x += 64;
			}
			y += 64;
		}
	}
	
	@Override
	public void dispose(boolean isGLThread) {
		super.dispose(isGLThread);
		me = null;
	}
	
	public Bogus bogus;
	public Borgus borgus;
	public Banaan banaan;
	public Paddle paddle;
	
	public void consoleOn() {
		paddle.on = true;
	}
	
	@Override
	public void step() {
		super.step();
		if (paddle.on) {
			// While the console is on, the camera sits at goal with a z offset swinging by 0.002,
			// advanced 0.7 degrees each step.
			cam.pos.set(goal.clone().add(new V3D(0, 0, Math.sin(breath * 0.01745329238474369) * 0.002)));
			breath = (breath+0.7) % 360.0;
		}
	}

	@Override
	public int getFps() {
		return 60;
	}
	
	@Override
	public void render() {
		BogusCore.egl.setCullFaceEnabled(false);
		BogusCore.egl.setDepthFunc(515);
		BogusCore.egl.setDepthTestEnabled(true);
		super.render();
		// Turns off the stencil test that ArcadeBox.render enabled, once all entities have drawn.
		BogusCore.egl.setStencilTestEnabled(false);
	}

	@Override
	public void completed() {
		World.BREAKOUT.store().setCounter("score", new Double(paddle.score));
	}

	@Override
	public int getSps() {
		return 60;
	}

	
	
}
