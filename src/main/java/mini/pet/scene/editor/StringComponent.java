package mini.pet.scene.editor;

import java.awt.Component;

/**
 * A preview beside a suggestion list: it is fed the name of the chosen suggestion and shows it in
 * its component.
 */
public interface StringComponent
{
	/**
	 * The component shown beside the suggestion list.
	 */
	public Component getComponent();

	/**
	 * Receives the chosen suggestion's name, which the component then shows.
	 */
	public void feedString(String s);
}
