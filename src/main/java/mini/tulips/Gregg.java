/*
 * Drives a character near bobuck through dialogue phases and an animation state machine. When
 * bobuck comes within 32 units, phases advance through HUD messages. Some phases wait for bobuck
 * to sit or for a message to finish, using the wait alarm. Leaving the 64-unit range rolls phase
 * back below maxPhase and cancels that alarm. flee() starts STAND_UP, which leads into FLEE; while
 * fleeing he turns and walks away from the drummer, and canWarp() blocks the base class from
 * warping him back.
 */
package mini.tulips;

import audio.Audio;
import audio.Clip;

import static bogus.core.BogusCore.egl;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

/*
 * Waddling resident who teaches Chuck how to sit.
 */
public class Gregg extends Goofball implements Circle {

    /**
     * The armature is loaded first because the model is built against it.
     */
    private Armature armature = Armature.get(Global.contentRelative("gregg.bvh"));
    private ObjModel model
	    = ObjModel.get(egl, Global.contentRelative("gregg.obj"), armature, null);

    private final HUD hud;
    private final Butterfly butterfly;
    private final Drummer drummer;

    @Override
    protected boolean positionSucks() {
	// Used by the base warp loop to reject spawn spots within 64 units of the butterfly.
	if (pos.distance(butterfly.pos) < 64) {
	    return true;
	}
	return false;
    }

    public void flee() {
	playDist(Audio.getClip("sit up"), distanceToBobuck(), 0.1);
	animation = animation.advanceTo(STAND_UP);

	alarm(8, () -> playDist(
		Audio.getClip("gregg flee"),
		distanceToBobuck(),
		0.375));
    }

    public Gregg(Field field, Butterfly butterfly, Drummer drummer) {
	super(field);

	// Every 10 steps while walking, he plays one of three step clips if within 128 units of bobuck
	// and drops a petal half the time.
	repeatAlarm(() -> 10, () -> {
	    if (animation == WADDLE || animation == FLEE) {
		double d = distanceToBobuck();
		if (d < 128) {
		    playDist(Audio.getClip("step" + ((int) Calc.random(3))), d,
			    0);
		}

		if (Math.random() > 0.5) {
		    field.petal((float) (pos.x() + Calc.rangedRandom(0.5)),
			    (float) (pos.y() + Calc.rangedRandom(0.5)),
			    z);
		}
	    }
	});
	// Runs after super() and the field initializers, so the zAngle it sets is kept.
	warpInFX();

	this.butterfly = butterfly;
	this.drummer = drummer;
	field.registerTrampler(1, this);

	hud = new HUD();
    }

    public static boolean taughtSit() {
	return true;
    }

    @Override
    public void setVisible(boolean visible) {
	super.setVisible(visible);
	hud.setVisible(visible);
    }
    
    @Override
    protected void warpInFX() {
	zAngle = (float) directionToBobuck();
    }

    private final Clip speak = Audio.getClip("gregg speak");

    private void speak() {
	playAt(speak, 1);
    }

    private void setPhase(int newPhase) {
	// maxPhase keeps the highest phase reached, which lets step2 tell a first visit from a return.
	if (newPhase > maxPhase) {
	    maxPhase = newPhase;
	}
	phase = newPhase;
    }

    private boolean notWaiting() {
	// The wait counts as over when none was scheduled or its alarm has already been destroyed.
	if (wait == null || wait.isDestroyed()) {
	    return true;
	} else {
	    return false;
	}
    }

    private Alarm wait = null;

    private int phase = 0;
    private int maxPhase = 0;

    private int addendumAt = 0;
    private final String[] addendum = {
	"Ahhh...", 
	"So this is what a break feels like!",
	"It gets so exhausting, you know... "
	+ "being the garbage disposal for the flock and all.",
	"I feel so unappreciated sometimes...",
	"But this is so nice!",
	"Say, did you find some #3FA4CCbutterflies## to sit under yet?"
    };

    @Override
    protected void step2() {
	// The heading runs from the drummer to Gregg, so he turns away from the drummer; in FLEE he
	// moves 1 unit per step along it.
	if (animation == STAND_UP || animation == FLEE) {
	    zAngle = Calc.approachAngleLin(zAngle,
		    (float) Calc.dir(drummer.pos.x(), drummer.pos.y(),
			    pos.x(), pos.y()), 0.25f);

	    if (animation == FLEE) {
		updatePosition(pos.add(
			Calc.dirX(1, zAngle),
			Calc.dirY(1, zAngle)));
	    }

	} else {
	    double dist = distanceToBobuck();

	    if (dist < 64) {
		if (dist < 32) {
		    // For example, reaching phase 1 and walking off leaves phase 0 with maxPhase 1, so the
		    // return greeting uses the reset text.
		    boolean hasReset = maxPhase > phase;

		    if (phase == 0) {
			setPhase(1);
			if (!Tulips.instance().hasKey(Gregg.class)) {
			    Tulips.instance().addKey(Gregg.class);
			}
			hud.message(hasReset
				? "Chuck, did you figure out how to sit yet? "
				+ "People say it's as simple as pressing "
				+ "#E74869[CONTROL]##, but truthfully I'm not "
				+ "convinced!"
				: 
				"Hey Bobuck! Damn, you sure look "
				+ "tired. I heard once that pressing "
				+ "#E74869[CONTROL]## allows for sitting "
				+ "and relaxation, but I'm too scared to try "
				+ "it by myself!",
			() -> speak());
		    } else if (phase == 1
			    && field.bobuck.isSitting()
			    && notWaiting()) {

			// hud.message returns the display length; phase 2 follows 60 steps after it ends. The
			// inner callback runs when the text appears and sits him down 30 steps later unless he
			// is already sitting.
			wait = alarm(hud.message(
				hasReset
					?
				"Who knew relaxation could be so simple "
				+ "to achieve!"
					: 
				"Oh, that's how it's done, huh? Neat!", 
			    () -> {
				if (animation != SIT && animation != SIT_DOWN) {
				    alarm(30, () -> {
					animation = animation.advanceTo(
						SIT_DOWN);
					playAt(Audio.getClip("sit down"), 1);
				    });
				}
				speak();
			    }) + 60, () -> {
				setPhase(2);
			    });
		    } else if (phase == 2) {
			setPhase(3);
			// Resetting addendumAt replays the follow-up lines each time phase 3 is entered.
			addendumAt = 0;
			wait = alarm(hud.message(
				"This is quite comfortable! "
				+ "I've also heard that "
				+ "sitting under #3FA4CCbutterflies## "
				+ "for long periods of time "
				+ "is as exquisite as a fresh turd!", 
			    () -> speak()) + 60, () -> {

			});
		    } else if (phase == 3
			    && notWaiting()
			    && addendumAt < addendum.length) {

			// One follow-up line per finished wait, until the array is used up.
			wait = alarm(hud.message(addendum[addendumAt],
			    () -> speak()) + 60, () -> {

			});
			addendumAt++;
		    }
		}

		float goal = (float) directionToBobuck();
		// He starts waddling when more than 0.25 off bobuck's direction, turns 0.025 per step, and
		// stops once within 0.025.
		float diff = (float) Math.abs(Calc.dirDiff(zAngle, goal));

		if (animation == IDLE && diff > 0.25f) {
		    animation = animation.advanceTo(WADDLE);

		} else if (animation == WADDLE) {
		    if (diff < 0.025f) {
			animation = animation.advanceTo(IDLE);

		    } else {
			zAngle = Calc.approachAngleLin(
				zAngle, goal, 0.025f);
		    }
		}

	    } else if (maxPhase > 0) {
		// This runs every step while bobuck is out of range, so phase stays at maxPhase - 1.
		// Destroying wait stops a pending phase-1 alarm from setting phase 2.
		setPhase(maxPhase - 1);
		if (wait != null) {
		    wait.destroy();
		    wait = null;
		}
	    }
	}

	Circle.push(this, field.bobuck);

	// step returns the Anim to use next, so the result is stored back.
	animation = animation.step(model, armature);
    }

    private float zAngle = 0.0f;

    @Override
    protected void render2() {
	MatrixStack mv = egl.modelviewMatrix();
	mv.push();

	transformMatrix(mv, zAngle, 1.0f);

	model.render();
	mv.pop();
    }

    private Anim animation = IDLE;

    private static final Anim IDLE = new Anim(
	    153, 213, () -> 0.8, 0.8f, Anim.REPEAT);

    private static final Anim SIT = new Anim(
	    0, 59, () -> 0.8, 0.8f, Anim.REPEAT);

    /**
     * SIT_DOWN and STAND_UP name a following Anim as their last argument, where the looping ones
     * pass Anim.REPEAT.
     */
    private static final Anim SIT_DOWN = new Anim(
	    214, 244, () -> 0.8, 0.8f, SIT);

    private static final Anim FLEE = new Anim(
	    245, 276, () -> 1.0, 0.8f, Anim.REPEAT);

    private static final Anim STAND_UP = new Anim(
	    121, 152, () -> 1.5, 0.8f, FLEE);

    private static final Anim WADDLE = new Anim(
	    307, 326, () -> 0.8, 0.8f, Anim.REPEAT);

    @Override
    public V2D position() {
	return pos;
    }

    @Override
    public double radius() {
	return 2.0;
    }

    @Override
    protected boolean canWarp() {
	// Blocking warps during FLEE lets him walk out of range without being sent back.
	if (animation != FLEE) {
	    return true;
	} else {
	    return false;
	}
    }

    @Override
    protected int minDistance() {
	return 0;
    }

    @Override
    protected int warpDistance() {
	return 128;
    }

    @Override
    public void pushed(V2D newPos) {

    }

    @Override
    protected int tooFarDistance() {
	return 32;
    }

    @Override
    public float trampleSize() {
	// Sizes swing with sixtystage: 4.5–4.75 waddling, 5–5.75 fleeing, and 3.5–4.5 otherwise, since
	// only that case leaves the sine unsigned.
	if (animation == WADDLE) {
	    return 4.5f + Math.abs(Calc.fastSin(
		    Tulips.instance().sixtystage / 30 * Calc.PI)) * 0.25f;

	} else if (animation == FLEE) {
	    return 5f + Math.abs(Calc.fastSin(
		    Tulips.instance().sixtystage / 30 * Calc.PI)) * 0.75f;
	    
	} else {
	    return 4.0f + Calc.fastSin(Tulips.instance().sixtystage / 30 * Calc.PI) * 0.5f;
	}
    }
}
