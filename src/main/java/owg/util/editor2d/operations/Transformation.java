/*
 * Captures the editable state of selected world objects and writes it back later, so the same
 * snapshot can restore or reapply a transform. At construction each selected index yields a
 * TransformationData. It records the object's name and location, its scale and angle where the
 * object supports them, and the values of the properties chosen by the transient filter,
 * optionally replacing one named property value. apply looks each object up again by its stored
 * index, so the indices must still denote the same objects when it runs.
 */
package owg.util.editor2d.operations;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Predicate;

import owg.util.data.KryoInstance;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;

public class Transformation extends Operation {
	
	/**
	 * One snapshot per selected index, in the order of the selected array.
	 */
	private TransformationData[] affections;
	
	public static class TransformationData extends Operation {
		
		public final int affectedIndex;
		public final boolean includeTransientProperties;
		public final String name;
		public final double x;
		public final double y;
		/**
		 * Both scales are null when the object was not a Scaleable2D, and apply then skips
		 * rescaling.
		 */
		public final Float xScale;
		public final Float yScale;
		/**
		 * Null when the object was not a Rotateable2D.
		 */
		public final Float angle;
		/**
		 * Property values keyed by the name PropertyUtil gives each property on the snapshotted
		 * object.
		 */
		public final HashMap<String, Object> parameterValues;
		
		@KryoInstance.K
		private TransformationData() {
			affectedIndex=0;
			name=null;
			x=0;y=0;
			xScale=null;yScale=null;
			angle=null;
			parameterValues=null;
			includeTransientProperties=false;
		}
		
		public TransformationData(Integer i, Placeable2D p, boolean includeTransientProperties, String pName, Object pVal) {
			this.affectedIndex = i;
			this.includeTransientProperties=includeTransientProperties;
			name=p.getName();
			x=p.getX();y=p.getY();
			if (p instanceof Scaleable2D) {
				xScale=((Scaleable2D) p).getXScale();
						yScale=((Scaleable2D) p).getYScale();
			} else {
				xScale=null;
				yScale=null;
			}
			if (p instanceof Rotateable2D) {
				angle=((Rotateable2D) p).getAngle();
			} else {
				angle=null;
			}
			parameterValues=new HashMap<>();
			for (Property<?> prop: PropertyUtil.getProperties(p, propFilter()))
				parameterValues.put(PropertyUtil.nameOf(prop,p), prop.get());
			// The override only replaces an existing key; an unknown name prints a warning and
			// leaves the snapshot unchanged rather than adding an entry.
			if(pName!=null) {
				if(parameterValues.containsKey(pName))
					parameterValues.put(pName,pVal);
				else System.err.println("Warning: "+p+" does not have a "+propertyFilterString()+" with name "+pName);
			}
		}

		@Override
		public void apply(Editor2D w) {
			Placeable2D p = w.worldObjectsImmutable.get(affectedIndex).a;
			if (this.name!=null)
				p.setName(name);
			Property<?>[] props = PropertyUtil.getProperties(p, propFilter());
			// A count mismatch is only reported; the loop below still sets every property whose
			// name has a stored value.
			if (props.length!=parameterValues.size()) {
				System.err.println("Warning: "+p+" has "+props.length+" "+propertyFilterString()+", but "+this+" has "+parameterValues.size()	);
				System.err.println("p2d="+Arrays.toString(props));
				System.err.println("dat="+parameterValues.toString());
			}
			for (Property<?> prop: props) {
				String name = PropertyUtil.nameOf(prop, p);
				if (!parameterValues.containsKey(name))
					System.err.println("Warning: "+p+" has a "+propertyFilterString()+" with name "+name+", but "+this+" does not!");
				else {
					Object val = parameterValues.get(name);
					// A stored value of the wrong type is reported and skipped, so the remaining
					// properties still get applied.
					try {
						set(prop, val);
					} catch (ClassCastException e) {
						System.err.println("Warning: "+val+" cannot be cast to "+prop.getType()+" at field "+p+"."+prop);
					}
				}
			}
			if (xScale!=null) {
				assert yScale!=null;
				if (p instanceof Scaleable2D) {
					((Scaleable2D) p).setScale(xScale, yScale);
				} else System.err.println("Warning: "+this+" has scaling data, but "+p+" is not scaleable...");
			}
			if (angle!=null) {
				if (p instanceof Rotateable2D) {
					((Rotateable2D) p).setAngle(angle);
				} else System.err.println("Warning: "+this+" has rotation data, but "+p+" is not rotateable...");
			}
			p.setLocation(x, y);
		}
		
		private String propertyFilterString() {
			return includeTransientProperties? "non-hidden properties" : "non-hidden, non-transient properties";
		}
		private Predicate<Field> propFilter() {
			return includeTransientProperties? PropertyUtil.P_NOT_HIDDEN : 
				PropertyUtil.P_NOT_HIDDEN_NOT_TRANSIENT;
		}
		/**
		 * Binds the wildcard property to a type variable so the cast result can be passed to set;
		 * Property.cast decides whether the value fits.
		 */
		private <X> void set(Property<X> prop, Object val) throws ClassCastException {
			prop.set(prop.cast(val));
		}
		
		
	}
	
	@KryoInstance.K
	private Transformation() {}
	public Transformation(Editor2D e, Integer[] selected, boolean includeTransientProperties) {
		this(e, selected, includeTransientProperties, null, null);
	}
	public Transformation(Editor2D e, Integer[] selected, boolean includeTransientProperties, String pName, Object pVal) {
		affections = new TransformationData[selected.length];
		for (int i = 0; i < selected.length; i++) {
			affections[i]=new TransformationData(selected[i], e.worldObjectsImmutable.get(selected[i]).a,
					includeTransientProperties, pName, pVal);
		}
	}
	
	public TransformationData getData(int atIndex) {
		return affections[atIndex];
	}
	
	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		for (TransformationData data: affections)
			data.apply(w);
	}

	
}
