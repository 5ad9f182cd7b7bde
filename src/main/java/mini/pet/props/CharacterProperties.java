/*
 * Loads a character's settings (favourite and hated items and foods, hat layering, quirk) from a
 * serialized file, and opens that character's dialogue files as Conversation objects. Both
 * conversation helpers resolve paths under process/characters/<name>/ in the content folder, and
 * both print the stack trace and return null when loading fails.
 */
package mini.pet.props;

import java.io.File;
import java.io.IOException;

import mini.pet.scene.Conversation;
import mini.pet.scene.MalformedDialogException;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.shallowserializer.ShallowSerializer.PrintEnumConstants;
import owg.util.Calc;

import world.Global;

public class CharacterProperties {
	static ShallowSerializer<CharacterProperties> serializer = new ShallowSerializer<CharacterProperties>(CharacterProperties.class);
	
	@Comment("Whether the hat should render behind the eyes")
	public boolean hatBehind;
	
	@Comment("items this body type loves")
	public String[] favoriteItems = new String[0];
	@Comment("foods this body type loves")
	public String[] favoriteFoods = new String[0];
	@Comment("foods this body type hates")
	public String[] hatedFoods = new String[0];
	
	@Comment("quirks")
	@PrintEnumConstants
	public CharacterQuirk quirk = CharacterQuirk.NO_QUIRK;
	
	/**
	 * The loaded object is written straight back to the same file, so each load rewrites the file
	 * through the serializer.
	 */
	public static CharacterProperties read(File file){
		CharacterProperties c = serializer.read(file);
		serializer.write(file, c);
		return c;
	}
	
	/**
	 * File names meant for the file argument of getConversation.
	 */
	public static final String BONE = "bone.txt";
	public static final String CALL_ME = "call me.txt";
	
	public static Conversation getConversation(final String name, final String file){
		try {
			return new Conversation(Global.contentRelative("process/characters/" + name + "/" + file));
		} catch (IOException | MalformedDialogException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Picks one entry of the conversations folder using an index from Calc.random over the
	 * folder's length, then parses it.
	 */
	public static Conversation getRandomConversation(final String name){
		File f = Global.contentRelative("process/characters/" + name + "/conversations");
		File[] conv = f.listFiles();
		try {
			return new Conversation(conv[(int)Calc.random(conv.length)]);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MalformedDialogException e) {
			e.printStackTrace();
		}
		return null;
	}

}
