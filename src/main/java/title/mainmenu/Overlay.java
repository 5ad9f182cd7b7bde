/*
 * Draws and runs the title menu on top of the 3D scene. The constructor builds three linked option
 * lists: main, options and an erase confirmation. Their actions switch between lists through
 * gotoList. It also schedules the title words to enter one by one, followed by a lightning strike
 * through CamControl and the cat frame. step animates the title pieces and option offsets, moves
 * the selection with the arrow keys and runs the selected option on Enter or Space. render draws
 * in a fixed 864×486 orthographic space. TitlePiece constants are enum singletons, so their
 * animation state lasts for the whole run rather than per Overlay.
 */
package title.mainmenu;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.BogusErrorHandler;
import bogus.core.flow.ChangeMinigameException;
import bogus.main.BogusMkII;
import bogus.settings.SettingsEditor;
import bogus.userInput.Input;

import fenlanix.JavaProcess;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

import world.MedalRepository;
import world.SaveDataEraser;
import world.World;
import world.WorldUtils;

public class Overlay extends MinEntity implements Disposable{
	/**
	 * Three title words slide from the left toward a goal while a pencil sweeps across them; TWO
	 * stays in place and grows from scale 0.
	 */
	private enum TitlePiece{
		SUPER(new V2D(-570,  -16), new V2D(16, 0),     "super"),
		BOGUS(new V2D(-574, 136), new V2D(18,  139),   "bogus"),
		WORLD(new V2D(-610, 291), new V2D(0,  275),    "world"),
		TWO  (new V2D(703,  269), "two");
		
		private V2D position;
		private final V2D goal;
		private final Sprite sprite;
		private float scale;
		private V2D pencilPos;
		private final V2D pencilGoal;
		private boolean in=false;
		
		TitlePiece(V2D position, V2D goal, String sprite){
			this.position = position;
			this.goal = goal;
			this.sprite = new Sprite(sprite, Compass.NORTHWEST);
			this.scale = 1;
			// The pencil starts PENCIL_WIDTH left of the word's goal and travels to the goal plus
			// the word's texture width minus PENCIL_WIDTH plus 96.
			this.pencilPos = new V2D(goal.x() - PENCIL_WIDTH, goal.y());
			this.pencilGoal = new V2D(goal.x() + (this.sprite.texture.width-PENCIL_WIDTH) + 96, goal.y());
		}
		
		TitlePiece(V2D position, String sprite){
			this.position = position;
			this.goal = position;
			this.sprite = new Sprite(sprite);
			this.scale = 0;
			this.pencilGoal = null;
		}
		
		public void step(){
			if (in){
				// Identity check: TWO's goal is the same object as its position, so only TWO
				// scales up. The sliding pieces have a separate goal object, keep accelerating
				// toward it and stay at scale 1.
				if (position == goal)
					scale = Calc.approachDiv(scale, 1, 7);
				else position.accelerateTowards(goal, 10);
				if (pencilGoal != null){
					pencilPos.accelerateTowards(pencilGoal, 12);
				}
			}
		}
		
		public void render(Sprite pencil, boolean cat, float angle, float shake){
			if (pencilGoal != null){
				BogusCore.egl.setBlendMode(BlendMode.INVERT);
				pencil.render(0, pencilPos.x(), pencilPos.y());
			}
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			// cat selects sprite frame 1. shake jitters the position randomly by up to shake*4
			// either way.
			sprite.render(cat ? 1 : 0, position.x() + Calc.rangedRandom(shake*4), position.y() + Calc.rangedRandom(shake*4), scale, scale, angle);
		}
	}
	
	private final Sprite pencil = new Sprite("pencil", Compass.NORTHWEST);
	private final Sprite pencilEast = new Sprite("pencil", Compass.EAST);
	private static final int PENCIL_WIDTH = 846;
	private final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("WC_RoughTrad").deriveFont(Font.PLAIN, 24), 1.3f, ColorF.BLACK, true);
	private final InstanceList instanceList;
	/**
	 * Header and description of main[0] are rewritten by updatePlayOption.
	 */
	private final Option[] main = new Option[3];
	private Option[] currentList;
	/**
	 * Horizontal slide-in offset of each option in currentList, indexed alike.
	 */
	private float[] optionPos;
	private float shake = 0;
	private int selection = 0;
	private boolean cat = false;
	/**
	 * Counts 0 to 119 and drives TWO's wobble.
	 */
	private int sine = 0;
	
	@Override
	public void dispose(boolean isGLThread) {
		instanceList.dispose(isGLThread);
	}
	
	private interface Action{
		public void perform();
	}
	
	private static class Option{
		private String header;
		private String description;
		private final Action action;
		
		private Option(String header, Action action){
			this(header, null, action);
		}
		
		private Option(String header, String description, Action action){
			this.header = header;
			this.description = description;
			this.action = action;
		}
		
		/**
		 * The sound plays before the action, because PLAY's action throws and ends the call.
		 */
		private void perform(){
			Sound.playPitched("select");
			action.perform();
		}
		
		private void render(float offset, Sprite pencil, boolean selected, TTFFontRenderer font){
			// The selected option is shifted 80 units left, and its header text starts 74 units
			// right of the pencil.
			final float addX = offset + (selected ? -80 : 0);
			BogusCore.egl.setBlendMode(BlendMode.INVERT);
			pencil.render(0, addX, 0, -.45f, .25f, 0, selected ? ColorF.WHITE : ColorF.DKGRAY);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
			font.setColor(selected ? ColorF.DKGRAY : ColorF.BLACK);
			font.render(BogusCore.egl, header, 74+addX, 0, Compass.WEST);
		}
	}
	
	private void gotoList(Option[] gotoList, int index){
		// Refreshes the play option's label and description each time a list is shown, so they
		// reflect the save state at that moment.
		updatePlayOption();
		optionPos = new float[gotoList.length];
		// Options start 160 + 48i units to the right (160, 208, 256 for three) and step eases them
		// to 0, so later entries arrive last.
		for (int i=0; i<optionPos.length; i++) optionPos[i] = 160 + i*48;
		selection = index;
		currentList = gotoList;
	}
	
	private void showConfigurationScreen(){
		BogusErrorHandler.tryToHideGameWindow();
		BogusErrorHandler.tryToStopAudio();
		// The callback relaunches the game in a new Java process and exits this one.
		SettingsEditor.showSettingsEditor(false, ()->{
			try {
				ProcessBuilder pb = JavaProcess.createProcessBuilder();
				List<String> cmd = pb.command();
				// The bogus.main.class system property, if set, replaces the class to relaunch;
				// the original arguments plus -skipIntro are passed on.
				String mainClass = System.getProperty("bogus.main.class");
				if (mainClass == null)
					cmd.add(BogusMkII.class.getName());
				else
					cmd.add(mainClass);
				cmd.addAll(Arrays.asList(BogusMkII.args));
				cmd.add("-skipIntro");
				pb.start();
				System.out.println("Restart command: " + cmd);
				// Exit happens only after start succeeded. On IOException an error dialog appears
				// and this process keeps running.
				System.exit(0);
			}
			catch (IOException e) { JOptionPane.showMessageDialog(null, "Error starting new process: \n" + e.toString(), "Error", JOptionPane.ERROR_MESSAGE); }
		});
	}
	
	private void gotoList(Option[] gotoList){
		gotoList(gotoList, 0);
	}
	
	public Overlay(CamControl camControl){
		super(HMinigame.me.list, new V2D(0,0));
		font.forceInitialization(BogusCore.egl);
		instanceList = new TreeInstanceList();
		// options is created before main's lambdas capture it and filled later; the lambdas read
		// it only when run.
		Option[] options = new Option[3];
		main[0] = new Option("PLAY",    ()->{ throw new ChangeMinigameException(World.TRACK); });
		main[1] = new Option("OPTIONS", ()->{ gotoList(options); });
		main[2] = new Option("QUIT",    ()->{ BogusCore.exit(); });
		Option[] confirmClearSaveData = new Option[2];
		confirmClearSaveData[0] = new Option("ERASE", "Your save data will be erased.", ()->{
			Audio.getClip("-kopi av ow").play();
			SaveDataEraser.eraseSaveData();
			gotoList(main, 0);
			// The notice belongs to this overlay's own instanceList, which step and render drive;
			// it sits bottom-left at (16, 470), anchored southwest.
			DataWasErased dataWasErased = new DataWasErased(instanceList, new V2D(16, 470), 0);
			dataWasErased.orientation = Compass.SOUTHWEST;
			dataWasErased.xScale *= .367f;
			dataWasErased.yScale = dataWasErased.xScale;
		});
		confirmClearSaveData[1] = new Option("DON'T ERASE", ()->{ gotoList(options, 0); });
		// The confirmation opens with DON'T ERASE, index 1, preselected.
		options[0] = new Option("DATA", "Manage save data", ()->{ gotoList(confirmClearSaveData, 1); });
		options[1] = new Option("CONFIG", "Open the configuration screen", ()->{ showConfigurationScreen(); });
		// Returns to main with OPTIONS selected.
		options[2] = new Option("GO BACK", ()->{ gotoList(main, 1); });
		
		shake = 0;
		selection = 0;
		cat = false;
		sine = 0;
		setDepth(-100);
		// Title pieces enter at steps 5, 15, 25 and 35. i ends at 45, so the lightning and cat
		// reveal fire at step 135.
		int i = 5;
		for (TitlePiece t : TitlePiece.values()){
			alarm(i, ()->{
				t.in = true;
				Sound.playPitched("in");
			});
			i+=10;
		}
		alarm(i + 90, ()->{
			camControl.lightning();
			cat = true;
			shake = 1;
			Sound.playPitched("cat");
		});
		gotoList(main);
	}
	
	private static String getProgressDescription(){
		// A null description means nothing is drawn under BEGIN.
		if (!World.TRACK.hasBeenLoaded()) return null;
		
		return getMedalCountText();
	}
	
	private static String getMedalCountText(){
		// Counts are in half medals: 5 gives 2 whole and 1 half, "2 1/2 Medals"; 1 gives "1/2
		// Medal"; 2 gives "1 Medal"; 0 gives "0 Medals".
		int totalHalfMedalCount = MedalRepository.asHalfMedals(MedalRepository.getMedalCount(WorldUtils.getAllAwardedMedals()));
		int wholeMedalCount = totalHalfMedalCount/2;
		int halfMedalCount = totalHalfMedalCount%2;
		if (halfMedalCount == 0) return wholeMedalCount == 1 ? "1 Medal" : wholeMedalCount + " Medals";
		else return wholeMedalCount == 0 ? "1/2 Medal" : wholeMedalCount + " 1/2 Medals";
	}
	
	private void updatePlayOption(){
		Option playOption = main[0];
		playOption.header = World.TRACK.hasBeenLoaded() ? "CONTINUE" : "BEGIN";
		playOption.description = getProgressDescription();
	}
	
	@Override
	public void step(){
		for (TitlePiece t : TitlePiece.values()) t.step();
		super.step();
		// Shake and option offsets ease back toward 0 every step.
		shake = Calc.approachDiv(shake, 0, 10);
		for (int i=0; i<optionPos.length; i++) optionPos[i] = Calc.approachDiv(optionPos[i], 0, 10);
		final boolean up = Input.checkFrameKey(KeyEvent.VK_UP);
		final boolean down = Input.checkFrameKey(KeyEvent.VK_DOWN);
		// Wraparound: up at 0 in a 3-entry list gives (-1+3)%3 = 2, and down at 2 gives 0.
		// Pressing both in one frame cancels out but still plays the sound.
		if (up) selection = (--selection + optionPos.length) % optionPos.length;
		if (down) selection = (++selection) % optionPos.length;
		// Enter or Space is ignored in a frame with an arrow press. perform may swap currentList
		// via gotoList, or throw ChangeMinigameException, which skips the rest of step.
		if (up || down) Sound.playPitched("option");
		else if (Input.checkFrameKey(KeyEvent.VK_ENTER) || Input.checkFrameKey(KeyEvent.VK_SPACE))
			currentList[selection].perform();
		// One full sine period for TWO's rotation every 120 steps.
		sine = (++sine) % 120;
		instanceList.step();
	}
	
	@Override
	public void render(){
		// Attributes and both matrices are saved and attributes reset, with the viewport carried
		// over, so the menu draws in its own state and the scene's state is restored afterwards.
		BogusCore.egl.pushAttribs(-5);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.projectionMatrix().push();
		final Rectangle viewport = BogusCore.egl.getViewport();
		BogusCore.egl.resetAttribs(-5);
		BogusCore.egl.setViewport(viewport);			
		BogusCore.egl.setDepthTestEnabled(false);			
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		// 864×486 space with y pointing down and (0, 0) at the top-left.
		BogusCore.egl.projectionMatrix().ortho(0, 864, 486, 0, -1, 1);
		BogusCore.egl.setColor(ColorF.WHITE);
		
		// Drawn first so the erase notice lies beneath the title and options.
		instanceList.render();

		BogusCore.egl.setColor(ColorF.WHITE);
		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(0, 4, 0);
		// Title art is drawn at .425 scale, 4 units down.
		mv.scalef(.425f, .425f, 1);
		// TWO tilts by sin(sine·π/60)·.125; the other pieces use angle 0.
		for (TitlePiece t : TitlePiece.values()) t.render(pencil, cat, t == TitlePiece.TWO ? Calc.fastSin(sine/60f*3.1415927f)*.125f*1 : 0, shake);
		mv.pop();
		
		final Option selectedOption = currentList[selection];
		mv.push();
		mv.translated(680, 460, 0);
		// Options are drawn from last to first, moving 42 units up each time, so the last option
		// sits at y 460 and the first on top; null entries still take a row.
		for (int i=currentList.length-1; i>=0; i--){
			final Option option = currentList[i];
			if (option != null) option.render(optionPos[i], pencilEast, option == selectedOption, font);
			mv.translated(0, -42, 0);
		}
		if (selectedOption != null && selectedOption.description != null){
			font.setColor(ColorF.WHITE);
			// The description is offset by the first option's slide, so it glides in with the
			// list.
			font.render(BogusCore.egl, selectedOption.description, 175 + optionPos[0], 20, Compass.SOUTHEAST);
		}
		mv.pop();
		
		BogusCore.egl.popAttribs();
		BogusCore.egl.projectionMatrix().pop();
		BogusCore.egl.modelviewMatrix().pop();
	}
}
