package owg.util.editor2d;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import owg.util.ReflectionUtil;
import owg.util.awt.TypeEditor;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.operations.Transformation;

/**
 * Shows the pivot object of the selection: its name, its visible properties and its AsButton
 * methods. Edits apply to every selected object with a property of the same name, as undoable
 * operations run by the editor.
 */
public class ObjectParamsPane extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private final Editor2D editor;
	private boolean locked = false;
	
	/**
	 * @return An editor for the property's type, set up by the annotations on the owner's field
	 * holding the property.
	 */
	public static TypeEditor<?> getEditor(Property<?> prop, Object owner) {
		// The field is looked up by the property's name. With no such field, the editor gets no
		// annotations.
		Field f = ReflectionUtil.getField(owner, PropertyUtil.nameOf(prop, owner));
		SP modifiers = new SP(f == null ? null : f.getAnnotations());
		return makeEditor(prop, modifiers);
	}
	
	private static <X> TypeEditor<X> makeEditor(Property<X> prop, SP modifiers) {
		return TypeEditorFactory.getEditor(prop.getType(), prop.get(), modifiers);
	}
	
	public ObjectParamsPane(Editor2D editor) {
		super(new GridBagLayout());
		this.editor = editor;
	}
	
	/**
	 * Rebuilds the pane for a selection. Call on the event thread.
	 * @param p The pivot object of the selection, or null when nothing is selected.
	 * @param index Its index in the editor.
	 * @param selectedCount How many objects are selected.
	 */
	public void show(Placeable2D p, int index, int selectedCount) {
		removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		if (p == null) {
			add(new JLabel("Nothing selected"), c);
		} else {
			c.gridwidth = 2;
			// E.g. "Wall #3 (+2 more selected)" when three objects are selected.
			add(new JLabel(p.getClass().getSimpleName() + " #" + index
					+ (selectedCount > 1 ? " (+" + (selectedCount - 1) + " more selected)" : "")), c);
			c.gridy++;
			c.gridwidth = 1;
			addNameRow(p, c);
			for (Property<?> prop : PropertyUtil.getProperties(p, PropertyUtil.P_NOT_HIDDEN)) {
				// Properties without a type get no editor and are left out.
				if (prop.getType() != null) {
					addPropertyRow(p, prop, c);
				}
			}
			// getMethods gives the public methods, inherited ones included.
			for (Method m : p.getClass().getMethods()) {
				if (m.getAnnotation(AsButton.class) != null) {
					addButtonRow(m, c);
				}
			}
		}
		c.gridx = 0;
		c.gridwidth = 2;
		c.weighty = 1;
		Dimension d = new Dimension(0, 0);
		// This filler takes up any spare height, so the rows stay at the top.
		add(new Box.Filler(d, d, new Dimension(Short.MAX_VALUE, Short.MAX_VALUE)), c);
		// Newly added components start enabled, so the current lock is applied to them again.
		setLocked(locked);
		revalidate();
		repaint();
	}
	
	private void addNameRow(Placeable2D p, GridBagConstraints c) {
		c.gridx = 0;
		c.weightx = 0;
		add(new JLabel("Name"), c);
		JTextField nameField = new JTextField(p.getName());
		nameField.addActionListener(e -> {
			String name = nameField.getText();
			// The text is read now, and the rename runs on the editor's queue.
			editor.enqueue((Runnable)() -> rename(p, name));
		});
		c.gridx = 1;
		c.weightx = 1;
		add(nameField, c);
		c.gridy++;
	}
	
	private void rename(Placeable2D p, String name) {
		int index = editor.indexOf(p);
		// The object may have been removed before the queued rename ran.
		if (index == -1) {
			return;
		}
		if (!Editor2D.isValidName(name) || !editor.isUniqueName(p, name)) {
			editor.editorUI().message("Cannot rename " + p.getName() + " to \"" + name + "\": not a unique identifier.");
			return;
		}
		Integer[] selected = {index};
		// The order matters: inverse is built before setName and op after it, so they differ only
		// by the name.
		Transformation inverse = new Transformation(editor, selected, true);
		String old = p.getName();
		p.setName(name);
		Transformation op = new Transformation(editor, selected, true);
		editor.execute(op, inverse, false, "Renamed " + old + " to " + name, true, false);
	}
	
	private void addPropertyRow(Placeable2D p, Property<?> prop, GridBagConstraints c) {
		String name = PropertyUtil.nameOf(prop, p);
		TypeEditor<?> ed;
		try {
			ed = getEditor(prop, p);
		} catch (IllegalArgumentException e) {
			System.err.println("Warning: Cannot edit " + p + "." + name + ": " + e.getMessage());
			return;
		}
		c.gridx = 0;
		c.weightx = 0;
		JLabel label = new JLabel(prop.getType().getSimpleName() + " " + name);
		label.setToolTipText(ed.getToolTipText());
		add(label, c);
		ed.addActionListener(e -> {
			Object value = ed.getValue();
			// Set by name rather than on p, so the change reaches every selected object with that
			// property.
			editor.enqueue((Runnable)() -> setProperty(name, value));
		});
		c.gridx = 1;
		c.weightx = 1;
		add(ed, c);
		c.gridy++;
	}
	
	/** Sets the named property on every selected object that has it, as one undoable step. */
	private void setProperty(String name, Object value) {
		ArrayList<Integer> having = new ArrayList<>();
		for (Integer i : editor.selectedIndices) {
			// Properties are matched by name, so objects of other classes with a property of the
			// same name are changed too. Objects without it are left out of the operation.
			Placeable2D o = editor.worldObjectsImmutable.get(i).a;
			for (Property<?> prop : PropertyUtil.getProperties(o, PropertyUtil.P_NOT_HIDDEN)) {
				if (PropertyUtil.nameOf(prop, o).equals(name)) {
					having.add(i);
					break;
				}
			}
		}
		// No selected object has the property, so no operation is recorded.
		if (having.isEmpty()) {
			return;
		}
		Integer[] selected = having.toArray(new Integer[having.size()]);
		Transformation inverse = new Transformation(editor, selected, true);
		Transformation op = new Transformation(editor, selected, true, name, value);
		editor.execute(op, inverse, true, "Set " + name + " to " + value, true, false);
	}
	
	private void addButtonRow(Method m, GridBagConstraints c) {
		AsButton a = m.getAnnotation(AsButton.class);
		// An empty AsButton value labels the button with the method name.
		JButton b = new JButton(a.value().isEmpty() ? m.getName() : a.value());
		b.addActionListener(e -> editor.enqueue((Runnable)() -> invoke(m)));
		c.gridx = 0;
		c.gridwidth = 2;
		add(b, c);
		c.gridwidth = 1;
		c.gridy++;
	}
	
	/**
	 * Calls the method on every selected object that has it, in selection order. A method taking
	 * a ProcedureContext gets told which object of the selection it is called on.
	 */
	private void invoke(Method m) {
		AsButton.ProcedureContext ctx = new AsButton.ProcedureContext();
		ctx.editor = editor;
		// Copied, so the loop keeps going over the selection as it was when the button was
		// pressed.
		ctx.selected = editor.selectedIndices.toArray(new Integer[editor.selectedIndices.size()]);
		for (int i = 0; i < ctx.selected.length; i++) {
			ctx.selectedIndex = i;
			Object o = editor.worldObjectsImmutable.get(ctx.selected[i]).a;
			// Objects of other classes are skipped, but they still count in selectedIndex.
			if (!m.getDeclaringClass().isInstance(o)) {
				continue;
			}
			try {
				if (m.getParameterCount() == 0) {
					// A method with any parameter gets the context as its only argument.
					m.invoke(o);
				} else {
					m.invoke(o, ctx);
				}
			} catch (Exception e) {
				// invoke wraps what the method throws, so the cause is the method's own exception.
				// A failure is reported and the remaining objects still get the call.
				Throwable cause = e.getCause() == null ? e : e.getCause();
				cause.printStackTrace();
				editor.editorUI().message(m.getName() + " failed on " + o + ": " + cause);
			}
		}
		editor.editorUI().message("Called " + m.getName());
	}
	
	/** While locked, e.g. during an editor mode, nothing in the pane can be edited. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		setEnabledDeep(this, !locked);
	}
	
	private static void setEnabledDeep(Container c, boolean enabled) {
		for (Component child : c.getComponents()) {
			// Recursive, because editors are containers whose inner fields must be disabled too.
			child.setEnabled(enabled);
			if (child instanceof Container) {
				setEnabledDeep((Container)child, enabled);
			}
		}
	}
}
