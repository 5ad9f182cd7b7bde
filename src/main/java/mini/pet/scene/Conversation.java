/*
 * Parses a conversation text file into per-line text and speaker, and plays it as a chain of talk
 * scenes taken from the Pet's scene table. Each scene's onEnd puts the next line into Speech.DUMMY
 * and throws a change to the next scene, so one throwChange runs the whole conversation. Optional
 * arrive and leave scenes wrap the chain, and a flipped play swaps which scene each speaker uses.
 */
package mini.pet.scene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mini.pet.Pet;
import mini.pet.Speech;

public class Conversation {
	/**
	 * dialog[i] and speaker[i] describe the same line; speaker true means the character spoke it.
	 */
	private final String[] dialog;
	private final boolean[] speaker;

	public String[] getDialog() {
		return dialog;
	}
	
	public static boolean isConversationFile(File check){
		if(!check.getName().endsWith(".txt")){
			return false;
		}
		// Only the first line is checked. An empty file gives a null first line, new Dialog(null)
		// then throws, and the outer catch returns false.
		try {
			InputStream is = new FileInputStream(check);
			BufferedReader buf = new BufferedReader(new InputStreamReader(is));
			String line = buf.readLine();
			
			buf.close();
			is.close();
			
			try {
				@SuppressWarnings("unused")
				Dialog d = new Dialog(line);
			} catch (MalformedDialogException e) {
				return false;
			}
		} catch (Exception e){
			return false;
		}
		return true;
	}

	public Conversation(File conversation) throws IOException, MalformedDialogException {
		List<Dialog> d = new ArrayList<Dialog>();

		InputStream is = new FileInputStream(conversation);
		BufferedReader buf = new BufferedReader(new InputStreamReader(is));

		for (String line = buf.readLine();
			line != null;
			line = buf.readLine()) {
			d.add(new Dialog(line));
		}

		buf.close();
		is.close();

		final int length = d.size();
		// A file with no lines is rejected here, so play can always read dialog[0].
		if (length == 0) {
			throw new MalformedDialogException();
		}
		dialog = new String[length];
		speaker = new boolean[length];
		for (int i = 0; i < length; ++i) {
			dialog[i] = d.get(i).dialog;
			speaker[i] = d.get(i).speaker;
		}
	}
	
	/**
	 * Replaces props 1 and 2 of each given scene with the pet's character and its friend wrapper.
	 */
	private static void flip(Pet p, Scene...needFlip){
		for(int i  = 0; i < needFlip.length; i++){
			needFlip[i].replaceProp(1, p.status.character);
			needFlip[i].replaceProp(2, p.friendWrapper);
		}
	}

	public void play(Runnable onEnd, boolean arrive, boolean leave) {
		play(onEnd, arrive, leave, false);
	}

	public void playFlipped(Runnable onEnd, boolean arrive, boolean leave) {
		play(onEnd, arrive, leave, true);
	}

	private void play(Runnable onEnd, boolean arrive, boolean leave, boolean flip) {
		Pet p = Pet.instance(Pet.class);

		Scene friend = p.scenes.get("talk friend");
		Scene character = p.scenes.get("talk character");
		// Only the copies, not the scenes held in p.scenes, receive the replaced props.
		if(flip){
			friend = friend.deepCopy();
			character = character.deepCopy();
			
			flip(p, friend, character);
		}
		Scene first = makeScene(0, flip,friend, character);

		Scene last = first;
		// Example with three lines, arrive and leave: arrive, s0, s1, s2, leave, then the caller's
		// onEnd.
		for (int i = 1; i < dialog.length; ++i) {
			Scene prev = last;
			last = makeScene(i, flip, friend, character);
			Scene next = last;
			final int j = i;
			prev.onEnd = () -> {
				Speech.DUMMY.setText(dialog[j]);
				next.throwChange();
			};
		}

		if (leave) {
			Scene out = p.scenes.get("leave");
			if(flip){
				out = out.deepCopy();
				flip(p, out);
			}

			Scene o = out;
			last.onEnd = () -> o.throwChange();
			last = o;
		}

		Speech.DUMMY.setText(dialog[0]);
		// This runs after the leave link, so onEnd fires after the leave scene when there is one.
		last.onEnd = onEnd;

		if (arrive) {
			Scene in = p.scenes.get("arrive");
			if(flip){
				in = in.deepCopy();
				flip(p, in);
			}

			Scene i = in;
			i.onEnd = () -> first.throwChange();

			i.throwChange();
		} else {
			first.throwChange();
		}
	}

	private Scene makeScene(int index, boolean flip, Scene friend, Scene character) {
		// Unflipped, a friend line (speaker false) uses the friend scene and a character line uses
		// the character scene; flip inverts this.
		Scene s = (!speaker[index] ^ flip ? friend : character).shallowCopy();
		s.canSkip = true;
		return s;
	}
}
