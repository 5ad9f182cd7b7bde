/*
 * Spawns an entity on a circle around field.bobuck and moves it back onto that circle whenever it
 * strays out of range or the subclass rejects its spot. Each step, when canWarp() allows, it
 * checks the distance to bobuck. If the spot fails, it sprays petals, sets warpInProgress and
 * schedules a respawn 30 steps later, while alpha shrinks to zero. alpha also sets the render
 * path: the dither shader during a warp, otherwise the lit shader tinted by distance. Subclasses
 * supply the distances, step2 and render2.
 */
package mini.tulips;

import audio.Clip;

import static bogus.core.BogusCore.egl;

import fenlanix.GoodLightingUtil;

import mini.ads.Dither;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;

/*
 * Springs into existence near Bobuck, and warps back out when it ends up
 * too close, too far away or in a bad position.
 */
public abstract class Goofball extends MinEntity implements Trampler {

    protected final Field field;
    protected float z;

    Goofball(Field field) {
	super(new V2D());
	this.field = field;
	// warpDistance() runs here, before the subclass constructor body, so an override must not
	// depend on subclass fields.
	updatePosition(warp());
    }

    protected final void playAt(Clip c, double vol) {
	c.setPosition(new double[]{pos.x(), pos.y(), z}, vol);
	c.setSpeed(null, 1 + Calc.rangedRandom(0.075));
	c.play();
    }

    protected final void playDist(Clip c, double dist, double min) {
	// Volume falls linearly from 1 at distance 0 to min at 256 or more; for example, dist 128 with
	// min 0.1 gives 0.1 + 0.5 * 0.9 = 0.55.
	playAt(c, min + (1 - Math.min(1, dist / 256)) * (1 - min));
    }

    protected abstract boolean canWarp();
    
    protected abstract int minDistance();
    
    protected abstract int warpDistance();
    
    protected abstract int tooFarDistance();

    private final V2D warp() {
	V2D p = new V2D(field.bobuck.pos.x(), field.bobuck.pos.y());
	// The result lies exactly warpDistance() units from bobuck, in a random direction.
	return p.add(V2D.unitRandom().multiply(warpDistance()));
    }

    protected final void updatePosition(V2D pos) {
	this.pos = pos;
	// z is re-read from the field at the new spot, so positions must be set through this method to
	// keep z in step with pos.
	z = field.getDisplacement((float) pos.x(), (float) pos.y());
    }

    protected abstract void step2();
    
    protected abstract void render2();
    
    protected void warpOutFX() {
	for (int i = 0; i < 16; i++) {
	    field.petal((float) (pos.x() + Calc.rangedRandom(1.0)),
		    (float) (pos.y() + Calc.rangedRandom(1.0)),
		    z - 8 + i);
	}
    }
    
    protected void warpInFX() {
	
    }

    protected boolean positionSucks() {
	return false;
    }

    @Override
    public final void step() {
	if (canWarp()) {
	    if (!warpInProgress) {
		alpha = Calc.approachLin(alpha, 1, 0.1f);
		double dist = distanceToBobuck();
		// With Gregg's values (0, 128, 32), a warp starts once he is more than 160 units away.
		if (positionSucks() || dist < minDistance() || dist > warpDistance() + tooFarDistance()) {
		    warpOutFX();
		    warpInProgress = true;

		    // canWarp() is checked again because state can change during the 30-step delay.
		    alarm(30, () -> {
			if (canWarp()) {
			    warpInProgress = false;
			    alpha = 0;
			    updatePosition(warp());
			    // Respawns repeat until positionSucks() accepts the spot; there is no attempt
			    // limit.
			    while (positionSucks()) {
				updatePosition(warp());
			    }
			    warpInFX();
			} else {
			    return;
			}
		    });
		}
	    } else {
		// Squaring makes the fade speed up: 1 becomes 0.96, then 0.8816, and so on, clamped at 0.
		alpha = Math.max(0, alpha * alpha - 0.04f);
	    }
	}

	step2();

	super.step();
    }

    protected double distanceToBobuck() {
	return pos.distance(field.bobuck.pos.asV2D());
    }

    protected double directionToBobuck() {
	return Calc.dir(pos.x(), pos.y(), field.bobuck.pos.x(), field.bobuck.pos.y());
    }

    protected boolean warpInProgress() {
	return warpInProgress;
    }

    private boolean warpInProgress = false;
    protected float alpha;

    private static final ColorF DARK = new ColorF("#6B2331");

    protected final void transformMatrix(MatrixStack m, float zRot, float scale) {
	m.translated(pos.x(), pos.y(), z);
	// The added quarter turn lines the model up with zRot.
	m.rotatef(zRot + 1.5707964f, 0, 0, -1);
	// At alpha 0 the model is flat in x and y and twice as tall; at alpha 1 it has normal
	// proportions.
	m.scalef(alpha * scale, alpha * scale, (2 - alpha) * scale);
    }

    @Override
    public final void render() {
	egl.setColor(ColorF.WHITE);

	if (canWarp() && warpInProgress) {
	    ShaderProgram dither = Tulips.instance(Tulips.class).dither;
	    egl.useProgram(dither);
	    dither.enableUniform1f("visibility", alpha);
	    egl.enableTexture2D(1, Dither.DITHER_TEXTURE, 16, 16);

	} else {

	    ShaderProgram s = Tulips.instance(Tulips.class).drummerLight;

	    // interp is 0.9 within 25.6 units, 0.75 at 64 and 0 at 256 or more, so closer entities
	    // take more of bobuck's light.
	    float interp = 1 - (float) Math.max(0.1, Math.min(1.0, (distanceToBobuck() / 256)));
	    GoodLightingUtil.setMaterial_Good(
		    Bobuck.light(s, DARK.deriveMix(Bobuck.lightColor, interp)),
		    1000000,
		    DARK.deriveMix(new ColorF(Bobuck.white),
			    interp).getFloat(),
		    DARK.deriveMix(new ColorF(Bobuck.black),
			    interp).getFloat());

	    s.enableUniform2fv("offset", new float[]{0, 0}, 0);
	    // influence grows from 0.025 when near to 0.2 when far, and base drops by the same amount.
	    float influence = 0.025f + (1 - interp) * 0.175f;
	    s.enableUniform1f("base", 1.2f - influence);
	    s.enableUniform1f("influence", influence);

	    egl.enableTexture2D(1, Tulips.instance(Tulips.class).colorNoise, 0);
	}

	render2();

	// Resets the shader, colour and texture unit 1 so later entities draw with default state.
	egl.useDefaultProgram();
	egl.setColor(ColorF.WHITE);

	egl.disableTexture(1);
    }

    @Override
    public final V3F tramplePosition() {
	return new V3F((float) pos.x(), (float) pos.y(), z);
    }
}
