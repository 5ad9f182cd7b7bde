/*
 * Builds the world for each story phase of the drumming game. Each phase's enter fills the world's
 * model list, starts music through Audio, places the bogus, drummer, bobuck and camera fields of
 * the shared Drum.me instance, and then constructs that phase's scene. The restart flag separates
 * replaying a phase from reaching it through play. Comparing with Drum.START_PHASE lets a phase
 * grant the songs and HUD settings that earlier phases would otherwise have granted. The chase
 * phases share roadModels to rebuild the scrolling road world, and LEARN2 and LEARN3 keep the
 * empty default enter.
 */
package mini.drum;

import audio.Audio;

import java.util.ArrayList;

import mini.drum.scene.BattleScene;
import mini.drum.scene.BobuckAppearScene;
import mini.drum.scene.BobuckLessonScene;
import mini.drum.scene.ConeAppearScene;
import mini.drum.scene.ConeScene;
import mini.drum.scene.DrummerMercyScene;
import mini.drum.scene.IntroScene;
import mini.drum.scene.PreTrafficScene;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public enum Phase {
	INTRO() {
		@Override
		public void enter(Phase previous, boolean restart) {
			// The house, bobuck, flags and laptop models share this rotation, the scale below and
			// the point (432, 243, 0), so they line up as one set.
			V3F homeAngle = new V3F(0, 0, 3.0f);
			V3F homeScale = new V3F(13, 13, 13);

			ArrayList<ModelEntity> temp = new ArrayList<ModelEntity>();

			ModelEntity model = new DrumModelEntity("drummerhouse.obj",
					new V3D(432, 243, 0));
			model.setCullBackface(false);
			model.setScale(homeScale);
			model.setAngle(homeAngle);
			temp.add(model);

			model = new DrumModelEntity("bobuck.obj", new V3D(432, 243, 0));
			model.setScale(homeScale);
			model.setAngle(homeAngle);
			temp.add(model);

			model = new DrumModelEntity("flags.obj", new V3D(432, 243, 0));
			model.setScale(homeScale);
			model.setAngle(homeAngle);
			temp.add(model);

			model = new DrumModelEntity("laptop.obj", new V3D(432, 243, 0));
			model.setScale(homeScale);
			model.setAngle(homeAngle);
			temp.add(model);

			float platAngle = 4.556f;
			model = new DrumModelEntity("platform.obj", new V3D(432, 243.5, 0));
			model.setScale(new V3F(26, 26, 26));
			model.setAngle(new V3F(0, 0, platAngle));
			temp.add(model);

			model = new FakeRoad(new V3D(432, 244.5, 20));
			model.setScale(new V3F(26, 26, 26));
			model.setAngle(new V3F(0, 0, (float) Math.PI / 2));
			temp.add(model);

			// Builds 32 rows of two buildings, 180 apart in z starting at 100, each position
			// jittered by Calc.rangedRandom(10).
			for (int i = 0; i < 32; i++) {
				// x is reset to -80 for every row and negated after each building, so each row
				// gets one building at x 352 and one at x 512.
				int x = -80;

				for (int j = 0; j < 2; j++) {
					model = new DrumModelEntity(Drum.me.building, new V3D(432
							+ x + Calc.rangedRandom(10), 320
							+ Calc.rangedRandom(10), 100 + i * 180
							+ Calc.rangedRandom(10)));
					// Buildings get a uniform scale of 18 plus Calc.random(4), stretched 1.8 times
					// along z.
					float s = 18 + (float) Calc.random(4);
					model.setScale(new V3F(s, s, s * 1.8f));
					// The tilt sign follows the side of the road, -0.1 on the left and +0.1 on the
					// right, scaled by 0.8 plus Calc.random(0.2). The spin around z is random up
					// to 6.28, about one full turn.
					model.setAngle(new V3F(0, (x < 0 ? -0.1f : 0.1f)
							* (float) (0.8 + Calc.random(0.2)),
							(float) Calc.random(6.28)));
					temp.add(model);

					x *= -1;
				}
			}

			// Adds a row of eight buildings at x 112, 192 and so on up to 672, placed near z -100
			// on the far side.
			for (int i = 0; i < 8; i++) {
				model = new DrumModelEntity(Drum.me.building, new V3D(112
						+ i * 80 + Calc.rangedRandom(10), 320
						+ Calc.rangedRandom(10), -100 + Calc.rangedRandom(20)));
				float s = 18 + (float) Calc.random(4);
				model.setScale(new V3F(s, s, s * 1.8f));
				model.setAngle(new V3F(0, 0, (float) Calc.random(6.28)));
				temp.add(model);
			}

			model = new DrumModelEntity("grass.obj", new V3D(0, 320, 0));
			model.setScale(new V3F(2000, 2000, 2000));
			temp.add(model);

			Drum.me.setModels(temp);

			Drum.me.availableSongs.add(Song.JUMP);

			Audio.playMusic(0, 0, 1.0, "studio.ogg");

			new IntroScene();
		}
	},
	LEARN2(),
	LEARN3(),
	RUNNING_OUT() {
		public void leave() {
		}
	},
	VIDEO_GAME1() {
		@Override
		public void enter(Phase previous, boolean restart) {
			// Only a fresh start directly at this phase grants the songs and HUD icons that
			// earlier phases would have set up. A restart keeps what is already there.
			if (Drum.START_PHASE == this && restart == false) {
				Drum.me.availableSongs.add(Song.JUMP);
				Drum.me.availableSongs.add(Song.CONSTRUCTION);
				Drum.me.hud.setDisplayIcons(true);
			}

			// Records this phase, so a restart re-enters it with restart true.
			Drum.me.setRestartPhase(this);

			Audio.musicVolume = 1.0f;
			Drum.me.hud.setMusicVolume(1.0f);

			Audio.playMusic(0, 0, 1, "first chase.ogg");

			Drum.me.bogus.setDefaultRest(Drum.me.bogus.RUN, 7);
			Drum.me.drummer.setDefaultRest(Drum.me.drummer.RUN, 7);

			Drum.me.bogus.setDrumVisible(true);
			Drum.me.hud.setInputType(InputType.FREE);
			Drum.me.hud.setTarget(Drum.me.bogus);
			Drum.me.hud.setPerformSongEvents(true);

			// The offset moves both runners 8 units left, putting bogus at x 437 and drummer at x
			// 450.
			final int adjust = -8;

			Drum.me.bogus.x = 445 + adjust;
			Drum.me.bogus.y = 432;
			// ystart is copied after y is set, so it holds 432.
			Drum.me.bogus.ystart = Drum.me.bogus.y;
			Drum.me.bogus.z = 0;
			Drum.me.bogus.zspeed = 0;
			Drum.me.bogus.angle = -1.9707963f;
			Drum.me.bogus.hspeed = -0.001;

			Drum.me.drummer.setDrumVisible(false);
			Drum.me.drummer.animate(Drum.me.drummer.RUN);
			Drum.me.drummer.x = 458 + adjust;
			Drum.me.drummer.y = 432;
			Drum.me.drummer.ystart = Drum.me.drummer.y;
			Drum.me.drummer.z = 0;
			Drum.me.drummer.zspeed = 0;
			Drum.me.drummer.hspeed = -0.005;
			Drum.me.drummer.angle = Drum.me.bogus.angle;

			Drum.me.camera.pos.set(432, 416, 30);
			Drum.me.camera.lookat.set(432, 423, 0);

			// Swaps the intro scenery for the road, ground and buildings.
			roadModels();

			new PreTrafficScene();
		}
	},
	CONES_APPEAR() {
		@Override
		public void enter(Phase previous, boolean restart) {
			new ConeAppearScene();
		}
	},
	VIDEO_GAME2() {
		@Override
		public void enter(Phase previous, boolean restart) {
			Drum.me.bogus.setSweating(false);
			Drum.me.drummer.setSweating(false);

			Audio.playMusic(0, 0, 1, "chase.ogg");

			Drum.me.bogus.setDefaultRest(Drum.me.bogus.RUN, 7);
			Drum.me.drummer.setDefaultRest(Drum.me.drummer.RUN, 7);

			// The road world and a sign at x 432 are rebuilt only on restart. On a normal entry
			// nothing here rebuilds them.
			if (restart) {
				roadModels();
				ConeScene.addSign(432);
			}

			new ConeScene();
		}
	},
	BOBUCK_APPEAR() {
		@Override
		public void enter(Phase previous, boolean restart) {
			// Both runners switch to their REST pose, and the road-speed multiplier drops to 0.
			// Road.step reads hud.getRoadSpeed every frame.
			Drum.me.bogus.setDefaultRest(Drum.me.bogus.REST, 25);
			Drum.me.drummer.setDefaultRest(Drum.me.drummer.REST, 25);
			Drum.me.hud.setRoadSpeedMultiplier(0f);
			new BobuckAppearScene();
		}
	},
	BOBUCK_LESSON() {
		@Override
		public void enter(Phase previous, boolean restart) {
			// When play starts here, bobuck does not exist yet. It must be created before the
			// lines below dereference Drum.me.bobuck.
			if (Drum.START_PHASE == this) {
				Drum.me.availableSongs.add(Song.JUMP);
				Drum.me.bobuck = new Bobuck(0, 0);
				Drum.me.bobuck.scale = 1.2f;
				Drum.me.bogus.setDrumVisible(true);
				Audio.playMusic(0, 0, 1, "country boy.ogg");
			}

			// The camera's up vector becomes a clone of NEG_Y, so the shared constant is never
			// handed out.
			Drum.me.camera.up.set(V3D.NEG_Y.clone());
			Drum.me.camera.clearColor = ColorF.WHITE;
			Drum.me.hud.whiteOver = 1f;
			Drum.me.bobuck.x = 0;
			Drum.me.bobuck.y = 0;
			Drum.me.bobuck.ystart = Drum.me.bobuck.y;
			Drum.me.bobuck.z = 4.0;
			Drum.me.bobuck.angle = 0;

			Drum.me.bogus.x = 0;
			Drum.me.bogus.ystart = Drum.me.bogus.y = 0;
			Drum.me.bogus.z = -4.0;
			Drum.me.bogus.angle = (float) Math.PI;

			Drum.me.camera.pos.set(8, -2.5, -12);
			Drum.me.camera.lookat.set(0, -4.5, 3);

			// The lesson takes place on a white background, so all scenery models are removed.
			Drum.me.destroyModels();

			Drum.me.drummer.setVisible(false);
			Drum.me.bobuck.setDrumVisible(true);

			new BobuckLessonScene();
		}
	},
	FINAL() {
		@Override
		public void enter(Phase previous, boolean restart) {
			// On restart this branch only revives the drummer with undie. HUD setup, visibility
			// and the restart phase are set only on the first entry.
			if (!restart) {
				if (Drum.START_PHASE == this) {
					Drum.me.availableSongs.add(Song.JUMP);
					Drum.me.availableSongs.add(Song.LULLABY);

					Drum.me.hud.setPerformSongEvents(true);
					Drum.me.hud.setDisplayIcons(true);
					Drum.me.hud.setInputType(InputType.FREE);
					Drum.me.hud.setTarget(Drum.me.bogus);
				}

				Drum.me.hud.clearAllMessages();
				// This is set again outside the START_PHASE check, so an entry reached through
				// play also enables song events.
				Drum.me.hud.setPerformSongEvents(true);
				Drum.me.hud.whiteOver = 1f;
				Drum.me.setRestartPhase(this);

				Drum.me.drummer.setVisible(true);
				// bobuck is null when play starts at FINAL, because only BOBUCK_LESSON creates it
				// there.
				if (Drum.me.bobuck != null)
					Drum.me.bobuck.setVisible(false);

				Drum.me.drummer.setDrumVisible(false);
				Drum.me.bogus.setDrumVisible(true);
			} else {
				Drum.me.drummer.undie();
			}

			ArrayList<ModelEntity> temp = new ArrayList<ModelEntity>();
			ModelEntity model = new DrumModelEntity("boball.obj", new V3D(0, 0,
					0));
			model.setScale(new V3F(50, 50, 50));
			temp.add(model);

			// Adds four chevrons at y 5, -10, -25 and -40, each rotated -1.5 about x.
			for (int i = 0; i < 4; ++i) {
				model = new DrumModelEntity(Drum.me.chevron, new V3D(0, 5
						- i * 15, -10));
				model.setScale(new V3F(10, 10, 10));
				model.setAngle(new V3F(-1.5f, 0, 0));
				temp.add(model);
			}
			// Adds five block models at x -40, -20, 0, 20 and 40.
			for (int i = -2; i <= 2; ++i) {
				model = new DrumModelEntity(Drum.me.boblock, new V3D(i * 20, 0,
						0));
				model.setScale(new V3F(10, 10, 10));
				temp.add(model);
			}

			Audio.playMusic(0, 0, 0.8, "secret weapon.ogg");
			// Keeps the HUD's volume in step with the 0.8 music volume.
			Drum.me.hud.setMusicVolume(0.8f);

			Drum.me.camera.clearColor = ColorF.WHITE;
			Drum.me.setModels(temp);

			Drum.me.bogus.x = 0;
			Drum.me.bogus.y = 0;
			Drum.me.bogus.ystart = Drum.me.bogus.y;
			Drum.me.bogus.z = 0;
			Drum.me.bogus.angle = (float) Math.PI;
			Drum.me.drummer.y = 0;
			Drum.me.drummer.ystart = Drum.me.drummer.y;
			Drum.me.drummer.z = 0;

			Drum.me.drummer.battlePrepare();

			Drum.me.bogus.setDefaultRest(Drum.me.bogus.REST, 7);
			Drum.me.drummer.setDefaultRest(Drum.me.drummer.RUN, 7);

			// A zero speed holds the camera still at z 40, looking at (0, -15, 0).
			Drum.me.camera.speed.set(V3D.ZERO.clone());
			Drum.me.camera.lookat.set(0, -15, 0);
			Drum.me.camera.pos.set(0, -15, 40);

			// BattleScene receives true only on the first entry, not on a restart.
			new BattleScene(!restart);
		}
	},
	DRUMMER_MERCY() {
		@Override
		public void enter(Phase previous, boolean restart) {
			Drum.me.availableSongs.remove(Song.LULLABY);
			Audio.stopMusic(60);
			new DrummerMercyScene();
		}
	};

	/**
	 * Creates a new Road and stores it in Drum.me.road. It then adds a ground plane, 26 buildings
	 * and any extra entities, and hands the list to setModels.
	 */
	private static void roadModels(ModelEntity... entities) {
		ArrayList<ModelEntity> temp = new ArrayList<ModelEntity>();

		Drum.me.road = new Road(new V3D(-26, 432.5, 0));
		temp.add(Drum.me.road);

		ModelEntity model = new DrumModelEntity("grass.obj", new V3D(0, 480, 0));
		model.setScale(new V3F(2000, 2000, 2000));
		temp.add(model);

		// two staggered rows of buildings along the road
		for (int i = 0; i < 2; ++i) {
			// For row 0, sin(0) is 0, so xstart is 212. For row 1, sin(1.514) is about 0.998, so
			// xstart is about 251. Rows sit at y -50 and -100.
			final int xstart = 212 + (int) (Calc.fastSin(i * 1.514f) * 40);
			int y = -50 * (i + 1);

			for (int j = 0; j < 13; j++) {
				// Each row holds 13 buildings spaced 40 apart, so row 0 runs from x 212 to 692.
				model = new Building(xstart + 40 * j, y, xstart, 800);
				temp.add(model);
			}
		}

		for (ModelEntity e : entities)
			temp.add(e);
		Drum.me.setModels(temp);
	}

	public void enter(Phase previous, boolean restart) {
	}

	public void leave() {
	}
}
