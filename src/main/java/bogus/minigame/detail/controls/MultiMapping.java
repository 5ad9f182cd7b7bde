/*
 * MultiMapping groups member mappings under one label. The constructor reads each member's diagram
 * origin, so every member must support getDiagramOrigin. It averages these origins and moves the
 * mean up by .125 to make a hub. Rendering draws a line from each member to the hub, then a short
 * stem whose end is where the marker goes. With no members, no hub is computed and no marker is
 * produced, as with ANY_KEY.
 */
package bogus.minigame.detail.controls;

import fenlanix.util.Draw;

import java.awt.event.KeyEvent;
import java.util.Set;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;

public class MultiMapping<T extends Mapping> extends Mapping {

	@SafeVarargs
	public MultiMapping(String mappingName, String description, T... mappings) {
		super(mappingName, description);
		this.mappings = mappings;
		this.mappingOrigins = new V2F[mappings.length];
		this.origin = new V2F();
		if(mappings.length > 0) {
			// Each member's origin is saved for drawing and also added into the running sum.
			for(int i=0;i<mappingOrigins.length;i++) origin.add(mappingOrigins[i] = mappings[i].getDiagramOrigin());
			origin.multiply(1 / (float)mappingOrigins.length);
			// A negative y offset lifts the hub above the members so their converging lines stay
			// visible.
			origin.add(0, -.125f);
		}
	}
	
	/**
	 * The members are reused, so the hub is computed again from the same origins.
	 */
	public MultiMapping(MultiMapping<T> toClone, String newDescription) {this(toClone.readableInput, newDescription, toClone.mappings);}
	
	public MultiMapping(MultiMapping<T> toClone, String newReadableInput, String newDescription) {this(newReadableInput, newDescription, toClone.mappings);}
	
	@Override
	protected void registerUsedMappingTypes(Set<Class<? extends Mapping>> set) {
		// Only the member types are recorded, so a group of Keys adds Key.class and not
		// MultiMapping.
		for(T t : mappings) t.registerUsedMappingTypes(set);
	}
	
	@Override
	protected boolean producesMarker() {return mappings.length > 0;}
	
	@Override
	protected void renderLinesToMarkerImpl(MatrixStack mvm, float weight) {
		// These lines are drawn in the current frame, before the translate, because the origins
		// are absolute diagram positions.
		for(V2F m : mappingOrigins) Draw.line(m.x(), m.y(), origin.x(), origin.y(), weight);
		mvm.translatef(origin.x(), origin.y(), 0);
		// The stem ends .075 above the hub, and the marker is placed at that end.
		drawLineAndTranslate(0, 0, -0, -.075f, weight);
	}
	
	private final T[] mappings;
	private final V2F[] mappingOrigins;
	private final V2F origin;
	
	public static final MultiMapping<Key> ARROW_KEY_MOVEMENT = new MultiMapping<Key>("Arrow Keys", "Movement", 
		new Key(KeyEvent.VK_RIGHT, "Move Right"), new Key(KeyEvent.VK_UP, "Move Up"), new Key(KeyEvent.VK_LEFT, "Move Left"), new Key(KeyEvent.VK_DOWN, "Move Down"));
	public static final MultiMapping<Key> WASD_MOVEMENT = new MultiMapping<Key>("WASD Keys", "Movement", 
		new Key(KeyEvent.VK_D, "Move Right"), new Key(KeyEvent.VK_W, "Move Up"), new Key(KeyEvent.VK_A, "Move Left"), new Key(KeyEvent.VK_S, "Move Down"));
	public static final MultiMapping<Key> ANY_KEY = new MultiMapping<Key>("Any Key", "Default");
	/**
	 * The digit keys have empty descriptions because they only give positions for the hub.
	 */
	public static final MultiMapping<Key> NUMBERS = new MultiMapping<Key>("0-9 Keys", "F", 
		new Key(KeyEvent.VK_0, ""), new Key(KeyEvent.VK_1, ""), new Key(KeyEvent.VK_2, ""), new Key(KeyEvent.VK_3, ""), new Key(KeyEvent.VK_4, ""), 
		new Key(KeyEvent.VK_5, ""), new Key(KeyEvent.VK_6, ""), new Key(KeyEvent.VK_7, ""), new Key(KeyEvent.VK_8, ""), new Key(KeyEvent.VK_9, ""));
}
