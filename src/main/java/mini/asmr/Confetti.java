/*
 * Animates a burst of 480 confetti pieces, 80 in each of six colours, and destroys itself once
 * zGrav has drained to 0.6. Each piece's offset, angle, speed, spin and speed factor sit in
 * parallel arrays drawn from a fixed-seed Random, so every burst looks the same. step moves the
 * pieces and drains zGrav, and render draws five copies two units apart that sink and flatten as
 * zGrav falls.
 */
package mini.asmr;

import bogus.core.BogusCore;

import java.util.Random;
import java.util.function.Function;

import mini.owg.MinEntity;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

import world.Global;

public class Confetti extends MinEntity {

	private static final int PIECES_PER_COLOR = 80;
	
	private static final ColorF[] COLORS = { new ColorF("#FF42B6"), new ColorF("#FF8800"), new ColorF("#F2FF00"), new ColorF("#AAFF00"), new ColorF("#00D4FF"), new ColorF("#DA8CFF"), };
	private static final int TOTAL_PIECES = PIECES_PER_COLOR * COLORS.length;

	/**
	 * The seed is fixed, and the arrays below draw from it in declaration order, so reordering
	 * them changes every burst.
	 */
	private final Random r = new Random(23);
	private final float[] pos = new float[TOTAL_PIECES], rot = fillRandom(16), spd = fillRandom(0.15f), rotSpd = fillRandom(0.001f), spdMult;

	private float rangedRandom(final float amplitude) {
		return -amplitude + r.nextFloat() * amplitude * 2;
	}

	private static float[] makeFloatArray(int size, Function<Integer, Float> f) {
		float[] o = new float[size];
		for (int i = 0; i < size; i++)
			o[i] = f.apply(i);
		return o;
	}

	/**
	 * Even indices get an amplitude that shrinks with the index and odd ones the full amplitude:
	 * with 16, piece 240 draws from ±8 and piece 241 from ±16.
	 */
	private float[] fillRandom(float amplitude) {
		float[] o = new float[TOTAL_PIECES];
		for (int i = 0; i < TOTAL_PIECES; i++)
			o[i] = rangedRandom(amplitude * (i % 2 == 0 ? 1 - (float) i / (float) TOTAL_PIECES : 1));
		return o;
	}
	
	{
		// Piece 0 starts further out and moves back without spinning, and since render chains each
		// piece onto the previous one, this shifts every later piece too.
		pos[0] = 6;
		spd[0] = -0.3f;
		rotSpd[0] = 0f;
		// Factors within ±2% of 1 make each speed grow or shrink a little every step.
		spdMult = makeFloatArray(TOTAL_PIECES, index -> {
			return 1 + rangedRandom(0.02f);
		});
	}

	private final float x, zGravSpd;
	private float z, zGrav = 1;

	private final ObjModel[] m;

	{
		// Slot 2 reuses the first model, so cycling through the four slots shows fetty0 twice as
		// often as the others.
		ObjModel[] models = new ObjModel[4];
		models[0] = ObjModel.get(BogusCore.egl, Global.contentRelative("fetty0.obj"), null, null);
		models[1] = ObjModel.get(BogusCore.egl, Global.contentRelative("fetty1.obj"), null, null);
		models[3] = ObjModel.get(BogusCore.egl, Global.contentRelative("fetty2.obj"), null, null);
		m = models;
		m[2] = m[0];
		for (ObjModel o : m)
			o.useMaterials = false;
	}

	private float mAt = 0;
	
	public Confetti(final float x, final float z, final float zspd) {
		super(null);
		this.x = x;
		this.z = z;
		this.zGravSpd = zspd;
	}

	@Override
	public void step() {
		// With zspd 0.01 the burst lasts about 40 steps.
		if (zGrav > 0.6) {
			for (int i = 0; i < TOTAL_PIECES; i++) {
				pos[i] += spd[i] = spd[i] * spdMult[i];
				rot[i] += rotSpd[i];
			}
			zGrav -= zGravSpd;
			mAt += 0.2f + zGrav * 0.5f;
		} else
			destroy();
	}

	@Override
	public void render() {
		BogusCore.egl.setCullFaceEnabled(false);
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		float x = this.x;
		// No piece's transform is pushed, so each one builds on the previous one; xyz and the
		// model index carry over between copies.
		for (int xyz = 0, mAt = (int) this.mAt % m.length, p = 0; p < 5; p++) {
			mv.push();
			mv.translatef(x, 0, z * zGrav + 0.01f);
			// Odd copies get a negative factor, which mirrors them in x and y.
			final float f = Math.max(0.5f, 1 - zGrav) * (p % 2 == 0 ? 1 : -1);
			mv.scalef(0.1f * f, 0.1f * f, 0.1f * zGrav);
			for (int index = 0, i = 0; i < COLORS.length; i++) {
				BogusCore.egl.setColor(COLORS[i]);
				for (int j = 0; j < PIECES_PER_COLOR; j++) {
					matrix(mv, index, xyz);
					m[mAt = increaseOrZero(mAt, 3)].render();
					xyz = increaseOrZero(xyz, 3);
					index++;
				}
			}
			BogusCore.egl.setColor(ColorF.WHITE);
			mv.pop();
			x += 2.0f;
		}
		BogusCore.egl.setCullFaceEnabled(true);
	}
	
	private int increaseOrZero(int val, int inclusiveMax) {
		if (val < inclusiveMax)
			return val + 1;
		return 0;
	}

	private void matrix(MatrixStack mv, int index, int xyz) {
		if (xyz == 0) {
			mv.translatef( 0, 0,      pos[index]);
			mv.rotatef( rot[index], 0, 0, 1);
		} else if (xyz == 1) {
			mv.translatef( 0, pos[index], 0);
			mv.rotatef( rot[index], 0, 1, 0);
		} else {
			mv.translatef( pos[index], 0, 0);
			mv.rotatef( rot[index], 1, 0, 0);
		}
	}

}
