/*
 * Reports the current size of an AWT component, read anew on each call so the result follows
 * resizes.
 */
package owg.util;

import java.awt.Component;

/**
 * The current size of an AWT component.
 */
public class ComponentDimensionSupplier implements DimensionSupplier {
	private final Component component;

	public ComponentDimensionSupplier(Component component) {
		this.component = component;
	}

	@Override
	public int getWidth() {
		return component.getWidth();
	}

	@Override
	public int getHeight() {
		return component.getHeight();
	}
}
