/*
 * An attendee that wants to see certain paintings hung near it, judges its progress by a count
 * from its quirk, and answers with a desired, almost or satisfied line. The painting callbacks
 * update a per-texture counter map and a set of observed paintings, play reactions, and keep the
 * best progress reached in desiredMax, which is saved in Gallery.state() under the attendee's name
 * and read back by the constructor. step eases a 0–10 meter toward that best value and animates
 * five bars that render2 draws through g.yelp while the meter is enabled. Removals caused by the
 * player are only counted in the callbacks and then voiced once per step in beginStep2.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3F;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class NeedyAttendee extends Attendee implements Speaker {
	final Tex tex;
	final String	name;
	final AttendeeProperties	properties;

	/**
	 * Chooses the count that getMessage compares with properties.N: N_PAINTINGS counts distinct
	 * observed Painting objects, while N_UNIQUE_PAINTINGS counts texture names that still have at
	 * least one observed painting.
	 */
	enum	Quirk {
		N_PAINTINGS {
			int getValue(NeedyAttendee n) { return n.satisfyingObserved.size(); }
		},
		N_UNIQUE_PAINTINGS {
			int getValue(NeedyAttendee n) { return n.satisfyingCounters.size(); }
		};
		int getValue(NeedyAttendee n) {
			return 0;
		}
	}
	/**
	 * Best quirk count ever reached; it never decreases when paintings are removed, so the meter
	 * keeps its level.
	 */
	int	desiredMax = 0;

	public NeedyAttendee(InstanceList list, V3F pos, Tex tex, String name, Function<String, String> processor, List<PaintingListener> paintingListeners) {
		super(list, pos, tex, paintingListeners);
		this.tex = tex;
		this.name = name;
		this.properties = AttendeeProperties.read(Global.contentRelative("/attendees/"+name+"txt"), processor);
		Integer i;
		// If the state lookup throws NullPointerException the constructor returns at once, so
		// neither the saved value nor the offset at the end is applied.
		try {
			i = Gallery.state().getValue(name, Integer.class);
		} catch (NullPointerException e) { return; }
		if (i != null)
			desiredMax = i;
		pos.add(properties.offset);
	}

	/**
	 * Per-bar scale now and one step earlier (kept for interpolation), per-bar easing speed, and a
	 * scratch buffer filled in render2.
	 */
	final float[]	yelpScale = new float[5];
	final float[]	yelpScalePrev = new float[yelpScale.length];
	final float[]	yelpSpeed = new float[yelpScale.length];
	final float[]	yelpWorking = new float[yelpScale.length];
	private static final float	YELP_ANIM_SPEED = 2.2F;
	private boolean	yelpEnabled = false;

	public void mouseOver() {
		yelpEnable();
		super.mouseOver();
	}

	private void yelpEnable() {
		// A meter that is already showing restarts at 1.2 and settles back; a hidden one grows
		// from 0.
		float fillWith = yelpEnabled ? 1.2F : 0F;

		Arrays.fill(yelpScale, fillWith);
		Arrays.fill(yelpScalePrev, fillWith);
		randomizeYelpSpeed();
		yelpEnabled = true;
	}

	/**
	 * Speeds fall in [2.2, 4.4); step shrinks them by 5% per step down to 2.2, and a bar whose
	 * speed is still above 2.2 aims for 1.25 instead of 1, so fresh bars overshoot.
	 */
	private void randomizeYelpSpeed() {
		final Random r = Gallery.instance().getIndividual(Random.class);
		for (int i = 0; i < yelpScale.length; i++)
			yelpSpeed[i] = YELP_ANIM_SPEED+r.nextFloat()*YELP_ANIM_SPEED;
	}

	private int	yelpLife = 0;
	/**
	 * The meter stays active while the mouse is over the attendee, or for yelpLife steps after a
	 * desired painting arrives.
	 */
	private boolean	yelpActive() {
		return isMoused() || yelpLife > 0;
	}

	public void mouseLeave() {
		super.mouseLeave();
		randomizeYelpSpeed();
	}

	/**
	 * With N = 3, a count of 0 gives desiredMessage, 1 or 2 gives almostMessage, and 3 or more
	 * gives satisfiedMessage.
	 */
	private String getMessage() {
		final int i = properties.quirk.getValue(this);
		if (i == 0)
			return properties.desiredMessage;
		if (i >= properties.N)
			return properties.satisfiedMessage;
		return properties.almostMessage;
	}

	public void mouseClicked() {
		wiggle += 1;
		sfx("tama talk");
		speak(getMessage(), 120);
		Gallery.<Gallery>instance(Gallery.class).player.onceTalked = true;
	}

	@Override
	public String description() {
		return "Talk to "+name;
	}

	@Override
	public float radius() {
		return 1.5F;
	}

	private double	prevValue = 0;
	private double	value = 0;

	/**
	 * Returns a number between 0 and 10.
	 */
	int getValue() {
		// Example: desiredMax 2 and N 4 give 0.5*10 = 5; desiredMax 6 and N 4 clamp to 1 and give
		// 10.
		return (int)(Math.min(1F, (float)desiredMax/properties.N)*5F*2);
	}

	@Override
	protected void beginStep2() {
		super.beginStep2();
		// One step can remove several paintings in a chain, so the removals are totalled and
		// answered with a single line, worded in the plural when the count is above 1.
		if (complainedThisStep > 0) {
			sfx("tama upset");
			speak(Calc.choose("Hey!\n", "", "Watch it!\n", "Aw jeez!\n")
					+Calc.choose(complainedThisStep > 1 ? "Those were " : "That was ", "You knocked down ", "You took down ")
					+(complainedThisStep > 1 ? "my " : "one of my ")
					+(Calc.choose("beloved", "favorite"))
					+" paintings!", 105);
			complainedThisStep = 0;
		}
	}

	@Override
	public void step() {
		super.step();
		final int	count = getValue();
		prevValue = value;
		// value is eased toward the whole-number target, and prevValue is kept for the
		// interpolated draw.
		value = Calc.approachLin(value, count, 0.125);
		// The previous scales are copied before the update so that render2 can blend between two
		// steps.
		System.arraycopy(yelpScale, 0, yelpScalePrev, 0, yelpScale.length);
		if (yelpEnabled) {
			boolean yelpActive = yelpActive();
			boolean yelpFailed = !yelpActive;
			for (int i = 0; i < yelpScale.length; i++) {
				// The speed is decayed and floored in place, then used as the easing divisor in
				// the same call; inactive bars aim for 0.
				yelpScale[i] = Calc.approachDiv(yelpScale[i], yelpActive ? (yelpSpeed[i] > YELP_ANIM_SPEED ? 1.25F : 1F) : 0F, (yelpSpeed[i] = Math.max(YELP_ANIM_SPEED, yelpSpeed[i]*0.95F)));
				// While inactive, each bar also loses 0.02 per step, clamped at 0; one bar still
				// above 0 is enough to keep the meter enabled, and once every bar reaches 0 it is
				// switched off.
				if (!yelpActive && (yelpScale[i] = Math.max(0F, yelpScale[i]-0.02F)) > 0F)
					yelpFailed = false;
			}
			if (yelpFailed)
				yelpEnabled = false;
		}
		// yelpLife only counts down after the meter has caught up with its target, so the 30-step
		// hold starts when the easing ends.
		if (value >= count && yelpLife > 0)
			yelpLife--;
	}

	@Override
	protected Tex tex() {
		return tex;
	}

	@Override
	protected void render2(Gallery g, double dir) {
        // Nothing is drawn in pass 0 or while the meter is off.
        if (g.pass == 0 || !yelpEnabled)
            return;
		BogusCore.egl.modelviewMatrix().scalef(1.2F, 1.2F, 1.2F);
        BogusCore.egl.modelviewMatrix().translatef(0, 0, 1.5F);
        BogusCore.egl.modelviewMatrix().rotated(dir+(float)(Math.PI/2), 0, 0, -1D);
        BogusCore.egl.modelviewMatrix().rotatef(-(float)(Math.PI/2), 1, 0, 0);
        // The attributes are pushed so that turning off depth testing and depth writes, which lets
        // the bars draw over the scene, is undone by popAttribs.
        BogusCore.egl.pushAttribs(768L);
        BogusCore.egl.setDepthTestEnabled(false);
        BogusCore.egl.setDepthMask(false);
        BogusCore.egl.modelviewMatrix().translatef(0, -1, 0);
        BogusCore.egl.modelviewMatrix().scalef(0.25F, 0.25F, 1F);
        BogusCore.egl.modelviewMatrix().translatef(-4.4F, 0, 0);
        for (int i = 0; i < yelpWorking.length; i++)
            yelpWorking[i] = CellEntity.lerp(yelpScalePrev[i], yelpScale[i], BogusCore.getInterp());
        g.yelp(yelpWorking, BogusCore.egl.unitSquare, YELP_ANIM_SPEED, CellEntity.lerp(prevValue, value, BogusCore.getInterp()));
        BogusCore.egl.popAttribs();
	}

	@Override
	public void dispose(boolean isGLThread) {
        if (isGLThread)
            model.dispose(BogusCore.egl);
	}

	@Override
	public void dropped() {
	}

	@Override
	public Tex portrait() {
		return tex;
	}

	private HashMap<Object, Integer>	satisfyingCounters = new HashMap<>();
	/**
	 * Adds value to the count stored under counterKey and returns the new count. A key that is
	 * missing must start with a positive value, and a count that reaches 0 removes the key, so the
	 * map size counts only textures that are still present.
	 */
	private int modifyCounter(Object counterKey, int value) {
		Integer found = satisfyingCounters.get(counterKey);
		if (found == null) {
			assert value > 0;
			satisfyingCounters.put(counterKey, value);
			return value;
		}
		int newVal = found+value;
		if (newVal == 0) {
			satisfyingCounters.remove(counterKey);
			return 0;
		} else {
			satisfyingCounters.put(counterKey, newVal);
			return newVal;
		}
	}

	private final Set<Painting>	satisfyingObserved = new HashSet<>();
	private boolean	disturbed = false;
	@Override
	protected void paintingAddedAt2(V3F pos, float sqDist, boolean tooClose, Painting painting) {
		// The first painting placed too close gets one line and sets disturbed; any later one gets
		// the complaint.
		if (tooClose) {
			wiggle += 2;
			sfx("tama upset");
			speak(disturbed ? "How am I supposed to see the art\n" +
							"if it's plastered to my face?!" : "Wow...\n"+
					"I've never been this intimate with art before.", 90);
			disturbed = true;
		} else if (sqDist < 100) {
			if (properties.desiredTexNames.contains(painting.texName)) {
				final int	prevProg = properties.quirk.getValue(this);
				modifyCounter(painting.texName, 1);
				satisfyingObserved.add(painting);
				final int	prog = properties.quirk.getValue(this);
				wiggle += 2;
				// A line is spoken when progress first leaves 0, when the count does not change
				// (for example a second copy of a texture under N_UNIQUE_PAINTINGS), or when it
				// reaches N exactly.
				if (prevProg == 0 || prog == prevProg || prog == properties.N) {
					sfx("tama talk");
					speak(getMessage(), 120);
				}
				if (prog != prevProg || prog > desiredMax) {
					react(TextureLib.tex("heart"), Audio.getClip("kiss"));
				}
				// The new best is saved so that the constructor can restore it.
				if (prog > desiredMax) {
					desiredMax = prog;
					Gallery.state().put(name, desiredMax);
				}
				yelpEnable();
				yelpLife = 30;
			} else
				wiggle += 0.75F;
		}
	}

	private int	complainedThisStep = 0;
	@Override
	protected void paintingRemoved2(Painting painting, Object source) {
		// Only paintings that were counted earlier undo their count; a removal counts as a
		// complaint only when the player is the source.
		if (satisfyingObserved.remove(painting)) {
			modifyCounter(painting.texName, -1);
			wiggle += 2;
			react(TextureLib.tex("heartbreak"), Audio.getClip("break"));
			if (source == Gallery.<Gallery>instance(Gallery.class).player)
				complainedThisStep++;
		}
	}

	@Override
	public boolean affectsHUD() {
		return true;
	}
}
