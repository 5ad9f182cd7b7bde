/*
 * Drives a drummer entity that composes random drum pieces, plays them on two drums placed beside
 * it, and can be slain. Three alarm slots form the loop: alarm 2 builds a piece, alarm 1 takes one
 * beat per playbackDelay and invokes it, and alarm 0 fires that beat's sounds hitDelay later. When
 * the piece runs out, the drummer rests and alarm 2 is rearmed. step() animates the armature and
 * decays the drum squash values set by left() and right(), which render() reads. Receiving a
 * weapon item calls death(), which stops the loop.
 */
package mini.shepherd;

import static bogus.core.BogusCore.egl;
import static owg.util.Calc.approachDiv;
import static owg.util.Calc.choose;
import static owg.util.Calc.dirX;
import static owg.util.Calc.dirY;
import static owg.util.Calc.fastCos;
import static owg.util.Calc.fastSin;
import static owg.util.Calc.random;
import static owg.util.Calc.rangedRandom;
import static owg.util.opengl.ColorF.WHITE;

import audio.Audio;
import audio.Clip;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;

import world.Global;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Drummer extends Entity implements Selectable, Targetable, Progressable {

    private enum Beat {

        /**
         * N has no animation, so invoking it keeps the current pose and plays no sound; LEFT,
         * RIGHT and BOTH are static so these constants can reference them.
         */
        L(Drummer.LEFT),  R(Drummer.RIGHT),  B(Drummer.BOTH),  N(null);

        /**
         * Cached copy of values(), read by getBeatOptions.
         */
        private static final Beat[] values= values();

        public Animation animation;

        private Beat(Animation animation) {
            this.animation= animation;
        }
    }

    /**
     * Always below the minimum playbackDelay of 5, so a stored beat sounds before the next invoke
     * overwrites storedBeat.
     */
    private final int hitDelay= 4;

    private final double z;
    /**
     * Left drum position; the right drum's follows. The constructor derives both from the
     * drummer's spot, with z taken from terrain height.
     */
    private final double lX, lY, lZ;
    private final double rX, rY, rZ;

    private final ObjModel drummer;
    private final ObjModel drum;
    private final Armature drummerArmature;

    private final static Animation RIGHT= new Animation(0, 4, Animation.Style.STOP);
    private final static Animation LEFT= new Animation(5, 9, Animation.Style.STOP);
    private final static Animation BOTH= new Animation(10, 14, Animation.Style.STOP);
    private final Animation REST= new Animation(15, 25);
    private final Animation DEATH= new Animation(26, 31, Animation.Style.STOP);

    private Animation animation;
    /**
     * Beat waiting for alarm 0; set by invoke and cleared when it sounds.
     */
    private Beat storedBeat;

    /**
     * Remaining beats of the current piece, consumed from the front by alarm 1.
     */
    private ArrayList<Beat> piece;
    private int playbackDelay;

    private Clip left;
    private Clip right;

    private double leftPitch, rightPitch;
    /**
     * Hit pulse per drum: set to 1 on a hit and decayed toward 0 each step; render uses it to
     * squash the drum.
     */
    private double leftScale, rightScale;

    private final Sprite money= new Sprite("money");
    private final ColorF color= new ColorF("#FF6428");

    private boolean slain= false;

    private float xRot= 0;

    public Drummer(double x, double y) {
	super(x, y, 3);
	z= Shepherd.me.getZ((float) x, (float) y);

	drummerArmature= Armature.get(Global.contentRelative("drummer.bvh"));
	drummer= ObjModel.get(egl, Global.contentRelative("drummer.obj"), drummerArmature, null);
	drum= ObjModel.get(egl, Global.contentRelative("dassdrum.obj"), null, null);

	setAnimation(REST);
	// Schedules the first piece through alarm 2.
	alarm[2]= 30;

	lX= x + 40;
	lY= y - 1;
	lZ= Shepherd.me.getZ((float) lX, (float) lY);
	rX= x + 1;
	rY= y + 40;
	rZ= Shepherd.me.getZ((float) rX, (float) rY);

	// Poses frame 0 so the model is shaped before the first step.
	drummerArmature.computeFrame(0, 1F, false);
	drummer.updateToArmature();
    }

    public void setAnimation(Animation next) {
	next.reset();
	animation= next;
    }

    @Override
    public void alarmEvent(int alarm) {
	if (alarm == 0) {
	    boolean left, right;

	    left= storedBeat == Beat.L || storedBeat == Beat.B;
	    right= storedBeat == Beat.R || storedBeat == Beat.B;

	    // Cleared before playing so each stored beat sounds only once.
	    storedBeat= null;

	    if (left) left();
	    if (right) right();
	} else if (alarm == 1) {
	    // Sets alarm 1 again after each beat, so a piece plays out at a fixed tempo until the list
	    // is empty.
	    if (piece.size() > 0) {
		invoke(piece.get(0));
		piece.remove(0);
		this.alarm[1]= playbackDelay;
	    } else {
		setAnimation(REST);
		// Rests for 200 plus up to 200 before composing again.
		this.alarm[2]= 200 + (int) random(200);
	    }
	} else if (alarm == 2) {
	    preparePiece();
	}
    }

    public void preparePiece() {
	piece= generateMasterpiece();

	// Tempo for this piece: 5 plus up to 12 per beat.
	playbackDelay= 5 + (int) random(13);
	left= Audio.getClip("left" + (int) (1 + random(3)));
	right= Audio.getClip("right" + (int) (1 + random(3)));

	leftPitch= .85 + random(.3);
	rightPitch= .85 + random(.3);

	// Calls the alarm 1 handler directly so the first beat plays at once, not after a delay.
	alarmEvent(1);
    }

    public void left() {
	left.setPosition(new double[] { lX, lY, lZ }, .9);
	left.setSpeed(null, leftPitch + rangedRandom(.01));
	left.play();
	// Starts the left drum's squash pulse.
	leftScale= 1;
    }

    public void right() {
	right.setPosition(new double[] { rX, rY, rZ }, .9);
	right.setSpeed(null, rightPitch + rangedRandom(.01));
	right.play();
	rightScale= 1;
    }

    @Override
    public void step() {
	// Skips alarms, animation and decay while the game is ending, freezing the drummer.
	if (!Shepherd.me.gameEnding) {
	alarmStep();

	if (animation == REST) animation.advance(.2);
	else if (animation == DEATH) {
	    animation.advance(.25);
	    // Tips the body back 0.1 per step until it stops at -1.4, which takes 14 steps.
	    xRot= Math.max(-1.4F, xRot - .1F);
	} else {
	    animation.advance(.77);
	}

	drummerArmature.computeFrame((int) animation.frame, .4F, false);
	drummer.updateToArmature();

	Shepherd.me.pushAll(this, 80F);

	// Shrinks each pulse toward 0 with divisor 3, so a drum eases back to its rest shape after a
	// hit.
	leftScale= approachDiv(leftScale, 0, 3);
	rightScale= approachDiv(rightScale, 0, 3);
	}
    }

    @Override
    public void endStep() {
	Shepherd.me.shadow(x, y, z, .8F, .8F, angle);
	Shepherd.me.shadow(lX, lY, lZ, 1F, 1F, angle);
	Shepherd.me.shadow(rX, rY, rZ, 1F, 1F, angle);
    }

    @Override
    public void selectionLook() {
	// Stacks money sprites with staggered scales and angles tied to Shepherd.me.angle, so the ring
	// turns as that angle changes.
	if (!slain) {
	    money.render(0, 0, 0, 1.8F, 1.8F, (float) Shepherd.me.angle, WHITE);
	    money.render(0, 0, 0, 1.7F, 1.7F, (float) Shepherd.me.angle + .5F, WHITE);
	    money.render(0, 0, 0, 1.6F, 1.6F, (float) Shepherd.me.angle + 1, WHITE);
	    money.render(0, 0, 0, 1.5F, 1.5F, (float) Shepherd.me.angle + 1.5F, WHITE);
	    money.render(0, 0, 0, 1.4F, 1.4F, (float) Shepherd.me.angle + 2, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 2.5F, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 3, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 3.5F, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 4, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 4.5F, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 5, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 5.5F, WHITE);
	    money.render(0, 0, 0, 1.3F, 1.3F, (float) Shepherd.me.angle + 6, WHITE);
	    money.render(0, 0, 0, 1.5F, 1.5F, -(float) Shepherd.me.angle * 2, WHITE);
	    money.render(0, 0, 0, 1.2F, 1.2F, -(float) Shepherd.me.angle + .7F, WHITE);
	    money.render(0, 0, fastSin((float) Shepherd.me.angle) * 4, 1.4F, 1.4F, -2.25F + fastCos((float) Shepherd.me.angle) * .01F, WHITE);
	} else selectionLookSlain();
    }

    @Override
    public void render() {
	renderSelection();

	egl.modelviewMatrix().push();
	egl.modelviewMatrix().translated(x, y, z);
	float scale= 20;
	egl.modelviewMatrix().scalef(scale, scale, scale);
	egl.modelviewMatrix().rotatef(3.9F, 0, 0, -1);
	egl.modelviewMatrix().rotatef(xRot, 1, 0, 0);
	drummer.render();
	egl.modelviewMatrix().pop();

	scale= 19;

	// The left drum is mirrored by a negative x scale, which flips winding, so face culling is
	// swapped for it and swapped back before the right drum.
	egl.swapCullFace();
	egl.modelviewMatrix().push();
	egl.modelviewMatrix().translated(lX, lY, lZ);
	// Pulse widens x and flattens z: at leftScale 1 the scale is -21, 19, 17.7.
	egl.modelviewMatrix().scalef(-(float) (scale + leftScale * 2), scale, (float) (scale - leftScale * 2) + .7F);
	egl.modelviewMatrix().rotatef(3.9F, 0, 0, 1);
	drum.render();
	egl.modelviewMatrix().pop();

	egl.swapCullFace();
	egl.modelviewMatrix().push();
	egl.modelviewMatrix().translated(rX, rY, rZ);
	egl.modelviewMatrix().scalef((float) (scale + rightScale * 2), scale, (float) (scale - rightScale * 2) + .2F);
	egl.modelviewMatrix().rotatef(3.9F, 0, 0, -1);
	drum.render();
	egl.modelviewMatrix().pop();
    }

    /**
     * Builds a measure of beats slots by laying 1 to 3 layers of distinct beats over all-N slots;
     * later layers overwrite earlier ones where they meet.
     */
    public ArrayList<Beat> generateMeasure(int beats) {
	ArrayList<Beat> temp= new ArrayList<>();

	for (int i= 0; i < beats; i++)
	    temp.add(Beat.N);

	ArrayList<Beat> options= getBeatOptions();
	int layers= 1 + (int) random(3);
	int skip= 1 + (int) random(beats);

	for (; layers > 0; layers--) {
	    Beat beat= options.get((int) random(options.size()));
	    // Removing the chosen beat keeps each layer's beat distinct.
	    options.remove(beat);
	    // Layer starts in the first half; for beats 3, beats/2 is 1 so start is 0.
	    int start= (int) random(beats / 2);

	    // Steps by skip, doubled on one of six choices; each hit slot is set with 80% chance.
	    // Example: beats 8, start 2, skip 3 gives slots 2 and 5.
	    for (int i= start; i < beats; i += skip * choose(1, 1, 1, 1, 1, 2)) {
		if (Math.random() < .8)
		    temp.set(i, beat);
	    }

	    // Next layer's stride: below 2 becomes 2, else doubled or halved with truncation, so 3
	    // becomes 6 or 1.
	    skip= (int) (skip < 2 ? 2 : skip * choose(2.0, .5));
	}

	return temp;
    }

    /**
     * Copies measure, replacing an entry about 40% of the time with a random beat, possibly the
     * same one or N, until variation replacements are used.
     */
    public ArrayList<Beat> variateMeasure(ArrayList<Beat> measure, int variation) {
	ArrayList<Beat> out= new ArrayList<Beat>();

	for (Beat b : measure)
	    if (Math.random() > .6 && variation > 0) {
		out.add(choose(Beat.L, Beat.R, Beat.B, Beat.N));
		variation--;
	    } else out.add(b);

	return out;
    }

    public ArrayList<Beat> generateMasterpiece() {
	// Time signature, 3 or 4; every measure length is a multiple of it except a freshly generated
	// ending.
	int signature= Math.random() > .5 ? 3 : 4;
	ArrayList<Beat> temp= new ArrayList<Beat>();

	ArrayList<Beat> intro= generateMeasure(signature * (int) (1 + random(2)));
	ArrayList<Beat> body= generateMeasure(signature * (int) (1 + random(3)));
	// Appends a varied copy, doubling the body: signature 4 and body 8 become 16.
	body.addAll(variateMeasure(body, (int) (signature * random(1.2))));
	ArrayList<Beat> ending;

	// Ending is the intro itself, a varied intro, or a new short measure of 1 to signature beats.
	if (Math.random() > .55) {
	    if (Math.random() > .5) ending= intro;
	    else ending= variateMeasure(intro, (int) (signature * random(.6)));
	} else {
	    ending= generateMeasure(1 + (int) random(signature));
	}

	temp.addAll(intro);
	temp.addAll(body);
	temp.addAll(ending);

	return temp;
    }

    /**
     * Sets the pose now and defers the sound by hitDelay so the stick motion leads the hit.
     */
    public void invoke(Beat beat) {
	Animation a= beat.animation;
	if (a != null) setAnimation(a);
	alarm[0]= hitDelay;

	storedBeat= beat;
    }

    public ArrayList<Beat> getBeatOptions() {
	ArrayList<Beat> out= new ArrayList<Beat>();

	for (Beat b : Beat.values)
	    if (b != Beat.N) out.add(b);

	return out;
    }

    @Override
    public V3D getPosition() {
	// Slain targets use an offset corner and a wider, shorter box than standing ones.
	if (slain) return new V3D(x - 50, y - 50, z);
	return new V3D(x, y, z);
    }

    @Override
    public V2D getSize() {
	if (slain) return new V2D(80, 100);
	return new V2D(60, 150);
    }

    @Override
    public Compass getOrigin() {
	return Compass.SOUTH;
    }

    @Override
    public ColorF getTitleColor() {
	return color;
    }

    @Override
    public String getTitle() {
	return "Drummer";
    }

    @Override
    public Interaction interactionStyle() {
	if (slain) return null;
	return Interaction.SPEAK;
    }

    @Override
    public void interact(Player.Hand hand) {
	// Speaking queues the slaying mission; the line depends on whether SLAY_YOUR_DOGGS is
	// completed.
	Shepherd.me.player.assignMissionWithDelay(Mission.SLAY_DRUMMER, 200);
	Shepherd.me.player.message(null, this, Mission.SLAY_YOUR_DOGGS.completed() ? "Bogus, you idiot! Since you now have absolutely no liquidatable assets I will have no choice but to take you to court for your failure to make payments on these loans!" : "Bogus! You must repay your loans or else I will have no choice but to repossess another member of your flock--and I would love a new drum!");
    }

    @Override
    public boolean isTargetable() {
	return !slain;
    }

    @Override
    public void receiveItem(Item item) {
	if (isTargetable()) {
	    ItemType type= item.getType();
	    // Non-weapons become green poop thrown from the drummer toward the player.
	    if (type != ItemType.WEAPON) {
		Shepherd.me.player.assignMissionWithDelay(Mission.SLAY_DRUMMER, 200);
		Shepherd.me.player.message(null, this, "Bogus, you fool! You cannot defeat me with that! Trying to escape your debts through violence! How noble! I have transformed your junk into my world-famous Green Poop!");
		V3D pos= getAdjustedPosition();
		item= ItemType.GREENPOOP.instantiate(pos.x(), pos.y(), pos.z());
		// radians to degrees
		item.setDirSpeed(57.29578F * Calc.dir(x, y, Shepherd.me.player.x, Shepherd.me.player.y), 20);
		item.zspeed= random(3);
	    } else {
		death();
		V3D pos= getAdjustedPosition();
		item= ItemType.WEAPON.instantiate(pos.x(), pos.y(), pos.z());
		// Direction runs from player to drummer, so the weapon flies on past the drummer.
		item.setDirSpeed(57.29578F * Calc.dir(Shepherd.me.player.x, Shepherd.me.player.y, x, y), 20);
		item.zspeed= random(3);
	    }
	}
    }

    /**
     * Records the kill, assigns the mission, switches to DEATH, sprays blood, halts the rhythm and
     * awards score.
     */
    public void death() {
	Graveyard.incrementMassGrave(Killable.DRUMMER);
	Shepherd.me.player.assignMission(Mission.SLAY_DRUMMER);
	Sound.playPitched("slay drummer");
	slain= true;
	setAnimation(DEATH);

	double dir= 5.47F;
	double s= 20;
	// Eight blood particles at one offset of 20 along direction 5.47, jittered and raised 100
	// above the ground.
	for (int j= 0; j < 8; j++) {
	    new Particle(x + dirX(s, dir) + rangedRandom(2), y + dirY(s, dir) + rangedRandom(2), z + 100 + rangedRandom(5), Shepherd.BLOOD, z);
	}

	// Sets the three alarm slots that drive the rhythm loop to -1.
	alarm[0]= -1;
	alarm[1]= -1;
	alarm[2]= -1;

	Shepherd.me.player.score(12);
	Shepherd.me.player.bonus(8, 200);
    }

    @Override
    public int getProgress(Progress progress) {
	// Reports 1 only for DRUMMER_SLAIN after death; every other progress kind is 0.
	if (progress == Progress.DRUMMER_SLAIN) return slain ? 1 : 0;
	return 0;
    }
}
