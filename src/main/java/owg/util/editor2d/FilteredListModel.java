package owg.util.editor2d;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * A list model showing the elements of an array that a filter accepts, in array order.
 */
public class FilteredListModel<T> extends AbstractListModel<T> {
	private static final long serialVersionUID = 1L;
	
	public static interface Filter<T> {
		public boolean accept(T object);
	}
	
	private final T[] elements;
	/** Array index of each shown element. */
	private final ArrayList<Integer> shown = new ArrayList<>();
	
	/**
	 * @param filter The initial filter; null shows every element.
	 */
	public FilteredListModel(T[] elements, Filter<T> filter) {
		this.elements = elements;
		setFilter(filter);
	}
	
	/** Applies a new filter; null shows every element. */
	public void setFilter(Filter<T> filter) {
		int oldSize = shown.size();
		shown.clear();
		for (int i = 0; i < elements.length; i++) {
			if (filter == null || filter.accept(elements[i])) {
				shown.add(i);
			}
		}
		// Listeners are told the whole old range went and the whole new range came, not the exact
		// changes.
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		if (!shown.isEmpty()) {
			fireIntervalAdded(this, 0, shown.size() - 1);
		}
	}
	
	@Override
	public int getSize() {
		return shown.size();
	}
	
	@Override
	public T getElementAt(int index) {
		return elements[shown.get(index)];
	}
	
	/** @return The index in the original array of the element shown at the given index. */
	public int getOriginalIndexFor(int index) {
		// The index is into the shown list. An index outside it throws.
		return shown.get(index);
	}
}
