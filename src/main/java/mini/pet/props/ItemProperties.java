/*
 * Holds an item's price loaded from a serialized file, and opens the item's share dialogue from
 * process/items/<itemName>/share.txt.
 */
package mini.pet.props;

import java.io.File;
import java.io.IOException;

import mini.pet.scene.Conversation;
import mini.pet.scene.MalformedDialogException;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;

import world.Global;

public class ItemProperties implements Priced{
	static ShallowSerializer<ItemProperties> serializer = new ShallowSerializer<ItemProperties>(ItemProperties.class);

	@Comment("Cost of item")
	public int price;

	public ItemProperties() {
	}

	/**
	 * Each read writes the object back to the same file.
	 */
	public static ItemProperties read(File file) {
		ItemProperties f = serializer.read(file);
		serializer.write(file, f);
		return f;
	}

	@Override
	public int getPrice() {
		return price;
	}

	public static Conversation getShareConversation(String itemName) {
		try {
			return new Conversation(Global.contentRelative("process/items/" + itemName + "/share.txt"));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MalformedDialogException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

}
