/*
 * Exposes a subclass's Property values as editor tabs and as a name-keyed Kryo format. The
 * property array is found by reflection once and cached, then shared by the UI builder and the
 * serializer. getUIs groups properties by their Tab annotation and builds one GridBag panel per
 * tab, each row holding a label and a TypeEditor. Edits are not applied on the spot; they are
 * queued on the Editor2D and written back when the queue runs. The serializer stores each
 * property's name and value, and on read it fills a freshly constructed instance by matching those
 * names.
 */
package owg.util.editor2d;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import owg.util.awt.TypeEditor;
import owg.util.data.KryoInstance;
import owg.util.data.ReferenceSet;
import owg.util.data.Referencer;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyListener;
import owg.util.data.property.PropertyUtil;

/**
 * <p>
 * By default, this collects the {@link Property} values of a subclass and
 * generates a tab called "Room Settings" filled with the correlated property
 * editors. Properties annotated with {@link Tab} are placed in the named tab instead.
 * 
 */
@SuppressWarnings("rawtypes")
public abstract class ParametricSettings implements AdditionalSettings {
	
	/**
	 * The stream holds an int count, then one pair per property: its name string, then its value
	 * written with class information. Because pairs are matched by name, fields can be reordered,
	 * added or removed between saves.
	 */
	public static class ParametricSettingsSerializer<S extends ParametricSettings> extends Serializer<S> {

		@Override
		public void write(Kryo kryo, Output output, S object) {
			Property[] props = object.getProperties();
			output.writeInt(props.length);
			for (int i = 0; i < props.length; i++) {
				output.writeString(PropertyUtil.nameOf(props[i], object));
				// writeClassAndObject also accepts a null value, which comes back on read as a
				// null registration.
				kryo.writeClassAndObject(output, props[i].get());
			}
		}

		@Override
		public S read(Kryo kryo, Input input, Class<S> type) {
			S settings;
			try {
				// The settings type needs an accessible no-arg constructor; any failure to build
				// it is rethrown as a KryoException naming the type.
				settings = type.newInstance();
			} catch (Exception e) {
				throw new KryoException(new StringBuilder("Could not create an instance of ").append(type).toString(), e);
			}
			Property[] props = settings.getProperties();
			// Built from the new instance so that stored names can be looked up in any order.
			HashMap<String, Property<?>> propMap = new HashMap<>();
			for (int i = 0; i < props.length; i++) {
				propMap.put(PropertyUtil.nameOf(props[i], settings), props[i]);
			}
			int readProps = input.readInt();
			for (int i = 0; i < readProps; i++) {
				String propName = input.readString();
				// A null registration means a null value was written; valueClass then stays null,
				// the type check is skipped and the property is set to null.
				Registration registration = kryo.readClass(input);
				Class<?> valueClass = registration == null ? null : registration.getType();
				// The value is read before the name lookup, so a pair for an unknown property
				// still consumes its bytes and the next pair starts at the right offset.
				Object valueObject = registration == null ? null : kryo.readObject(input, valueClass);
				Property<?> prop = propMap.get(propName);
				if (prop == null) {
					System.err.println(new StringBuilder("Warning: ").append(settings).append(" does not have a property with the name \"").append(propName).append("\"").toString());
				} else {
					// A primitive registration such as int is widened to its box (Integer), so the
					// assignability check matches a property declared with the boxed type.
					if (valueClass != null && valueClass.isPrimitive()) {
						valueClass = Boxed.getBoxedType(valueClass);
					}
					if (valueClass != null && !prop.getType().isAssignableFrom(valueClass)) {
						System.err.println(new StringBuilder("Warning: ").append(settings).append(".").append(propName).append(" cannot have a value with the type ").append(valueClass).append(" (expected: ").append(prop.getType()).append(")").toString());
					} else {
						setProp(prop, valueObject);
					}
				}
			}
			return settings;
		}
		
		/**
		 * The type parameter X captures the wildcard, so cast and set agree on one element type.
		 */
		private <X> void setProp(Property<X> prop, Object valueObject) {
			prop.set(prop.cast(valueObject));
		}

	}
	
	/**
	 * Runtime retention lets the annotation be read by reflection while the program runs.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Tab {
		public String value();
	}

	
	/**
	 * Both fields are transient and rebuilt lazily on first use, so they are never part of the
	 * saved state.
	 */
	private transient Property<?>[] properties;
	private transient ReferenceSet refs;

	@Override
	public void initialize(Editor2D editor) {
		// Intentionally blank
	}
	
	/**
	 * The first call runs the reflective lookup, and every later call returns that same cached
	 * array.
	 */
	protected Property<?>[] getProperties() {
		if (properties == null) {
			properties = PropertyUtil.getProperties(this);
		}
		return properties;
	}
	
	/**
	 * For example, properties A (no tab), B (tab "X") and C (no tab) give two panels: "Room
	 * Settings" holding A and C, then "X" holding B.
	 */
	@Override
	public JPanel[] getUIs(final Editor2D editor) {
		// Called for its side effect, because the loop below reads the properties field directly.
		getProperties();
		// LinkedHashMap keeps tabs in order of each name's first appearance, so panel order
		// follows property order.
		final LinkedHashMap<String, ArrayList<Property<?>>> tabs = new LinkedHashMap<>();
		for (int i = 0; i < properties.length; i++) {
			Property<?> prop = properties[i];
			Tab t = PropertyUtil.getAnnotation(prop, this, Tab.class);
			String tabName;
			if (t == null) {
				tabName = getDefaultTabName();
			} else {
				tabName = t.value();
			}
			ArrayList<Property<?>> list = tabs.get(tabName);
			if (list == null) {
				list = new ArrayList<>();
				tabs.put(tabName, list);
			}
			list.add(prop);
		}
		
		final JPanel[] tabPanels = new JPanel[tabs.size()];
		int j = 0;
		
		for (Map.Entry<String, ArrayList<Property<?>>> e : tabs.entrySet()) {
			ArrayList<Property<?>> propList = e.getValue();
			
			final JPanel p = new JPanel();
			p.setName(e.getKey());
			p.setLayout(new GridBagLayout());
			
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weighty = 0;
			c.gridx = 0;
			c.gridwidth = 1;
			c.weightx = 0;
			c.gridx = 0;
			c.gridwidth = 4;
			c.weightx = 0;
			c.fill = GridBagConstraints.BOTH;
			
			boolean anyStretch = false;

			// Each row fills its cell horizontally, and vertical weight is chosen per row below.
			c.fill = GridBagConstraints.HORIZONTAL;
			for (int i = 0; i < propList.size(); i++) {
				final Property<?> prop = propList.get(i);
				String name = PropertyUtil.nameOf(prop, this);
				// A property with no type gets no row, and gridy is not advanced, so it leaves no
				// gap.
				if (prop.getType() == null) {
					continue;
				}
				// ArrayList and array properties get vertical weight so they take spare height,
				// which also makes the filler row unnecessary.
				boolean stretch = ArrayList.class.isAssignableFrom(prop.getType()) || prop.getType().isArray();
				if (stretch) {
					c.weighty = 1.0;
					anyStretch = true;
				} else {
					c.weighty = 0.0;
				}

				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0.0;
				// The label shows the simple type name and then the property name, e.g. "Integer
				// width".
				JLabel label = new JLabel(new StringBuilder().append(prop.getType().getSimpleName()).append(" ").append(name).toString());
				p.add(label, c);

				// The editor spans columns 1 to 3 and takes all extra width, while the label
				// column keeps weight 0.
				c.gridx = 1;
				c.gridwidth = 3;
				c.weightx = 1.0;
				final TypeEditor<?> ed = ObjectParamsPane.getEditor(prop, this);
				label.setToolTipText(ed.getToolTipText());
				ed.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The new value is read when the queued task runs, not when the event
						// fires.
						editor.enqueue(new Runnable() {
							@Override
							public void run() {
								Object val = ed.getValue();
								set(prop, val);
							}
							
							// Captures the property's element type so the cast value can be passed
							// to set.
							private <X> void set(Property<X> prop, Object val) {
								prop.set(prop.cast(val));
							}
						});
					}
				});
				p.add(ed, c);
				c.gridy++;
			}
			// When no row stretches, a filler with weight 1 under the last row soaks up the extra
			// height.
			if (!anyStretch) {
				// Fill the remaining space so the rows stay at the top
				c.gridx = 0;
				c.gridwidth = 1;
				c.weightx = 0;
				c.weighty = 1.0;
				Dimension min = new Dimension(0, 0);
				Dimension max = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
				Box.Filler filler = new Box.Filler(min, min, max);
				p.add(filler, c);
				c.gridy++;
			}
			tabPanels[j] = p;
			j++;
		}
		
		return tabPanels;
	}
	
	/**
	 * Created on first use; it is handed to addWeakListener as the owner of weak listeners.
	 */
	protected Referencer refs() {
		if (refs == null) {
			refs = new ReferenceSet();
		}
		return refs;
	}
	
	/**
	 * After registering, the listener is called once with the current value as both old and new,
	 * so its state is set up at once.
	 */
	protected <T> void addWeakListenerAndDispatch(Property<T> p, PropertyListener<T> pl) {
		p.addWeakListener(refs(), pl);
		T t = p.get();
		pl.valueChanged(p, t, t);
	}
	
	private String getDefaultTabName() {
		return "Room Settings";
	}
	
	@Override
	public Serializer<? extends AdditionalSettings> getSerializer(KryoInstance.Version version) {
		// Only format versions with id 2 or higher get the name-based serializer; older versions
		// receive null.
		if (version.id >= 2) {
			return new ParametricSettingsSerializer<>();
		} else {
			return null;
		}
	}

}
