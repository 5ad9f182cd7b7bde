/*
 * Describes a town: its outline colour, shop stock lists, featured characters, shop name and goofy
 * scene, read from a serialized file. name is a public field and state is set through setState;
 * together they pick the wallpaper sprite, and name alone picks the town's folder.
 */
package mini.pet.props;

import java.io.File;

import mini.pet.Pet;
import mini.pet.SpriteProp;
import mini.pet.scene.PropRenderable;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.shallowserializer.ShallowSerializer.PrintEnumConstants;

import world.Global;

public class LocationProperties {
	static ShallowSerializer<LocationProperties> serializer = new ShallowSerializer<LocationProperties>(LocationProperties.class);
	
	public transient String name;
	
	@Comment("Outline color local to town")
	@PrintEnumConstants
	private Pet.Outline outline;
	
	@Comment("Items for sale")
	public String[] items;
	@Comment("Wallpapers for sale")
	public String[] wallpapers;
	@Comment("Meals for sale")
	public String[] meals;
	@Comment("Snacks for sale")
	public String[] snacks;
	@Comment("featured characters")
	public String[] characters;
	
	@Comment("quirk that determines when to use alternate goofy scene")
	@PrintEnumConstants
	public AltGoofyQuirk altQuirk = AltGoofyQuirk.NO_ALT;
	@Comment("goofy scene")
	public String goofy;
	
	@Comment("shop name")
	public String shop;
	
	private transient String state;
	
	
	
	public void setState(String state){
		this.state = state;
	}
	
	/**
	 * The sprite name is name followed directly by state, so beach and night give beachnight;
	 * before setState is called, the text null is appended.
	 */
	public PropRenderable getWallpaperRenderable(){
		return SpriteProp.make(name + state);
	}
	
	public Pet.Outline getOutline(){
		return outline;
	}
	
	public static LocationProperties read(File file){
		LocationProperties f = serializer.read(file);
		serializer.write(file, f);
		return f;
	}
	
	/**
	 * Resolves to process/towns/<name> under the content folder.
	 */
	public File getDir(){
		return new File(Global.contentRelative("process/towns"), name);
	}
}
