/*
 * Runs a highway scene. A fixed camera bobs over the level's road model while three vehicles cycle
 * along the road. The screen fades in from black, and the score text fades in after a delay. Timed
 * alarms then raise a chair into view and finally call nextLevel.
 */
package mini.ads;

import audio.Audio;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.breakout.Camera3D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Highway extends Entity implements BackDropper {
	private static final V3D AT = new V3D(150, -400, 30),
		LOOKAT = new V3D(-200, 0, 30);
	public static final float SCALE = 10;
	private final int score;
	private ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
	private boolean in = false, chair = false;
	private int count = 0;
	private float fadeAlpha = 1, textAlpha = 0;
	private V3D BOB = new V3D(0, 0, 0);
	private final int level = Ads.me.level;
	private final ModelRender model = Ads.me.HIGHWAY[level];
	private float cScale = 0;
	
	public Highway(int score) {
		super(0, 0, 3);
		setDepth(9000);
		this.score = score;
		sprite = new Sprite("testbanner");
		// The three vehicles start 250 units apart along y. The third argument differs only on
		// level 0.
		vehicles.add(new Vehicle(0, -700, Ads.me.level == 0 ? 37 : -2, level));
		vehicles.add(new Vehicle(0, -450, Ads.me.level == 0 ? 19.5 : -2, level));
		vehicles.add(new Vehicle(0, -200, Ads.me.level == 0 ? 2 : -2, level));
		Ads.me.CHAIR_Z = -80;
		Audio.playMusic(0, 0, 1, "highway.ogg");
		// Alarm times are counted in steps: the text starts fading in at 240, the chair starts
		// rising at 660 and the scene ends at 690.
		alarm[0] = 240;
		alarm[1] = 690;
		alarm[2] = alarm[1]-30;
	}
	
	@Override
	public void alarmEvent(int i) {
		if (i == 0) in = true;
		else if (i == 1) end();
		else if (i == 2) chair = true;
	}
	
	public void end() {
		in = false;
		textAlpha = 0;
		Ads.me.nextLevel();
	}
	
	@Override
	public void step() {
		++count;
		// The bob offset swings between -1 and 1 and is added to both the camera height and the
		// chair height.
		BOB.z(Calc.fastSin(count * 0.05F));
		// Each alpha moves by 1/180 per step, so a full fade takes 180 steps.
		if (fadeAlpha > 0) fadeAlpha -= 1F/180;
		if (in && textAlpha < 1) textAlpha += 1F/180;
		// Finished vehicles are collected first and swapped out after the loop, because removing
		// them during iteration would throw. Each one is replaced at the start position, so there
		// are always three.
		ArrayList<Vehicle> temp = new ArrayList<Vehicle>();
		for (Vehicle v : vehicles) if (v.step()) temp.add(v);
		for (Vehicle v : temp) {
			vehicles.remove(v);
			vehicles.add(new Vehicle(0, -700, level == 0 ? 37 : -2, level));
		}
		alarmStep();
		if (chair) {
			cScale = Calc.approachDiv(cScale, 1, 20);
			// Starting from -80 and rising 4 per step, the chair reaches 40 after 30 steps, which
			// matches the 30-step gap before the scene ends.
			if (Ads.me.CHAIR_Z < 40) Ads.me.CHAIR_Z += 4;
			else chair = false;
		}
	}

	@Override
	public void render() {
		
	}

	@Override
	public void backDrop(Camera3D cam) {
		cam.pos = new V3D(AT.x(), AT.y(), AT.z() + BOB.z());
		cam.lookat = LOOKAT;
		BogusCore.egl.useProgram(Ads.me.badShader);
		// A w of 0 makes the light a direction, so the modelview transform rotates it without
		// translating it before it is normalised.
		float[] lit = new float[] {1, 0, 1, 0};
		BogusCore.egl.modelviewMatrix().transform(lit);
		Calc.normalize(lit);
		Ads.me.badShader.enableUniform1f("shiny", (float)(0.5 + Calc.rangedRandom(0.001)));
		Ads.me.badShader.enableUniform3fv("sun", lit, 0);
		Ads.me.badShader.enableUniform1f("brightness", (float)(0.75 + Calc.rangedRandom(0.001)));
		model.render(0, 0, 0, 10);
		for (Vehicle v : vehicles) v.render();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(LOOKAT.x()+50, LOOKAT.y()-180, -40);
		BogusCore.egl.modelviewMatrix().scalef(13, 13, 13);
		BogusCore.egl.modelviewMatrix().rotatef(3.8F, 0, 0, 1);
		Billboard.render(sprite);
		BogusCore.egl.modelviewMatrix().pop();
		Ads.me.CHAIR.render(112, -355, Ads.me.CHAIR_Z - 24 + BOB.z(), 6, 0, 0, 0.8F * cScale);
		BogusCore.egl.useDefaultProgram();
	}

	@Override
	public void inFront() {
		// A full-screen black overlay whose falling alpha produces the fade-in.
		BogusCore.egl.setColor(new ColorF(ColorF.BLACK, fadeAlpha));
		Shape.drawRectangle(0, 0, 864, 486);
		BoguShop.text(Ads.me.highwayFont, 16, 316, score + " MMPSP :)", new ColorF(ColorF.GREEN, textAlpha), Compass.NORTHWEST);
	}
}
