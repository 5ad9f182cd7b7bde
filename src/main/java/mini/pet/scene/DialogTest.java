/*
 * A viewer that steps through every line of every conversation file under the content folder. The
 * constructor keeps the files that pass Conversation.isConversationFile, parses them into
 * filesToDialog and sorts them by modification time, oldest first. forward, confirm and backward
 * move one line at a time, wrapping into the next or previous file; each move sets Speech.DUMMY's
 * text and flags a redraw, which updateDisplay reports once.
 */
package mini.pet.scene;

import bogus.core.BogusCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import mini.pet.Pet;
import mini.pet.Speech;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;

import world.Global;

public class DialogTest implements Displayable {
	private final File[] conversationFiles;

	public DialogTest() {
		List<File> allFiles = new LinkedList<File>();
		List<File> acceptedFiles = new ArrayList<File>();

		// Every file that passes the first-line check is parsed whole; one with a later malformed
		// line is left out, and trips the assert where assertions are on.
		Pet.listAllSubfolderFiles(Global.contentRelative(""), allFiles);
		for (File f : allFiles) {
			if (Conversation.isConversationFile(f)) {
				try {
					filesToDialog.put(f, new Conversation(f).getDialog());
					acceptedFiles.add(f);
				} catch (Exception e) {
					assert(false);
				}
			}
		}

		conversationFiles = acceptedFiles.toArray(new File[0]);

		Arrays.sort(conversationFiles, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));

		// Shows the first line of conversation 0. With dir 0, select2 only re-wraps the index and
		// prints the path, so the path is printed twice here.
		select(0);
		announceViewing();
		
		prop = new Prop((byte) 0, (byte)64, (byte)32, 0, false, false);
		
		conversation = 0;
		dialog = 0;
		update = true;
	}
	
	/**
	 * Declared below the constructor but initialised before the constructor body runs, as all
	 * field initialisers are, so the constructor can fill it.
	 */
	private final HashMap<File, String[]> filesToDialog = new HashMap<File, String[]>();
	private final Prop prop;
	
	private int conversation;
	private int dialog;
	
	private boolean update;
	
	/**
	 * offset is added to the current index and wrapped with Calc.cyclic, so an offset of -1 reads
	 * the previous file's lines.
	 */
	private String[] currentDialog(int offset){
		return filesToDialog.get(conversationFiles[Calc.cyclic(conversation + offset, conversationFiles.length)]);
	}
	
	private void select2(int dir){
		dialog += dir;
		if(dir > 0){
			if(dialog < currentDialog(0).length){
				return;
			}
			dialog = 0;
		}else if(dir < 0){
			if(dialog >= 0){
				return;
			}
			dialog = currentDialog(-1).length - 1;
		}
		conversation = Calc.cyclic(conversation + dir, conversationFiles.length);
		announceViewing();
	}
	
	private void select(int dir){
		select2(dir);
		Speech.DUMMY.setText(currentDialog(0)[dialog]);
		update = true;
	}

	private void announceViewing(){
		System.out.println("viewing: " + conversationFiles[conversation].getAbsolutePath());
	}
	
	@Override
	public void logic() throws DisplayableChangedException {
		
	}

	@Override
	public void display() {
		BogusCore.egl.clearColor(ColorF.WHITE);
		Speech.DUMMY.render(prop);
		
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(2, 98, 0);
		Pet p = Pet.instance(Pet.class);
		p.renderDigits(mv, "" + dialog);
		mv.pop();

		ShaderProgram s = BogusCore.egl.getCurrentProgram();
		BogusCore.egl.useDefaultProgram();
		// Shows the current file index over the highest index, drawing with the default program
		// and then restoring the previous shader.
		p.font.render(BogusCore.egl, conversation + "/" + (conversationFiles.length - 1), 125, 125, Compass.SOUTHEAST);
		BogusCore.egl.useProgram(s);
	}

	@Override
	public boolean updateDisplay() {
		if(update){
			update = false;
			return true;
		}
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void attach() {
	}

	@Override
	public void forward() throws DisplayableChangedException {
		select(1);
	}

	@Override
	public void backward() throws DisplayableChangedException {
		select(-1);
	}

	@Override
	public void cancel() throws DisplayableChangedException {
		// Rebuilds the viewer from a fresh scan of the files and switches to it.
		new DialogTest().throwChange();
	}

	@Override
	public void confirm() throws DisplayableChangedException {
		select(1);
	}

}
