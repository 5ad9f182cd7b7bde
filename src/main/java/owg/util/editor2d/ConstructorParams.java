package owg.util.editor2d;

import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashMap;

import owg.util.data.KryoInstance;
import owg.util.editor2d.entity.SerializeAsConstructor;
import owg.util.euclidian.V2D;

/**
 * Represents a 2D editor object's constructor, with the actual parameter values
 */
public class ConstructorParams {
	/**
	 * Indicates the constructor parameter indices for important arguments supplied automatically by
	 * reflection methods within the 2D editor, if they are present within the object's constructor.
	 */
	public static class ParameterIndices {
		/**
		 * Each index is -1 when its kind was not found in the leading run of parameters; start is
		 * always at least 0 and at most the parameter count.
		 */
		public final int start, posIndex, iListIndex, editorIndex, gameArgIndex;
		
		/**
		 * Kryo instance constructor
		 * Creates a dummy instance, which must be overwritten with actual field values
		 * when deserializing.
		 */
		@KryoInstance.K
		@SuppressWarnings("unused")
		private ParameterIndices() {
			start = 0;
			posIndex = -1;
			iListIndex = -1;
			editorIndex = -1;
			gameArgIndex = -1;
		}
		
		
		
		public ParameterIndices(Parameter[] parameterList, Object gameArg) {
			int posIndex = -1, iListIndex = -1, editorIndex = -1, gameArgIndex = -1, i = 0;
			
			// The scan stops at the first parameter that is not one of the four auto-supplied
			// kinds or repeats a kind already found, so start is the index of the first
			// user-supplied parameter. Example: (V2D, InstanceList, int) gives start=2,
			// posIndex=0, iListIndex=1.
			for (; i < parameterList.length; i++) {
				if (parameterList[i].getType().equals(V2D.class) && posIndex == -1) {
					posIndex = i;
				} else if (InstanceList.class.isAssignableFrom(parameterList[i].getType()) && iListIndex == -1) {
					iListIndex = i;
				} else if (Editor2D.class.isAssignableFrom(parameterList[i].getType()) && editorIndex == -1) {
					editorIndex = i;
				} else if (gameArg != null && parameterList[i].getType().isInstance(gameArg) && gameArgIndex == -1) {
					gameArgIndex = i;
				} else {
					break;
				}
			}
			
			this.start        = i;
			this.posIndex     = posIndex;
			this.iListIndex   = iListIndex;
			this.editorIndex  = editorIndex;
			this.gameArgIndex = gameArgIndex;
		}
		
		
		/**
		 * Describes the <code>ParameterIndices</code> in <code>[startIndex, posIndex, instanceListIndex,<br>
		 * editorIndex, gameArgIndex]</code> format.
		 */
		@Override
		public String toString() {
			return new StringBuilder()
				.append("[start=").append(this.start)
				.append(", posIndex=").append(this.posIndex)
				.append(", iListIndex=").append(this.iListIndex)
				.append(", editorIndex=").append(this.editorIndex)
				.append(", gameArgIndex=").append(this.gameArgIndex)
				.append("]")
				.toString();
		}
	}
	
	
	
	public final Class<?>   declaringType;
	public final Class<?>[] paramTypes;
	public final Object[]   params;
	
	/**
	 * Built lazily by parameterIndices; the explicit and automatic ordering methods read this
	 * field directly, so it must be set before getConstructorToSerialize builds a replacement.
	 */
	protected ParameterIndices paramInds = null;
	/**
	 * Transient, so a deserialized instance has no cached constructor and constructor() looks it
	 * up again from declaringType and paramTypes.
	 */
	protected transient Constructor<?> cachedConstructor = null;
	
	
	/**
	 * Kryo instance constructor
	 * Creates a dummy instance, which must be overwritten with actual field values
	 * when deserializing.
	 */
	@KryoInstance.K
	@SuppressWarnings("unused")
	private ConstructorParams() {
		this.declaringType = null;
		this.paramTypes    = null;
		this.params        = null;
	}
	
	
	public ConstructorParams(Constructor<?> constructor, Object[] params, ParameterIndices paramInds) {
		this.cachedConstructor = constructor;
		
		this.declaringType = constructor.getDeclaringClass();
		this.paramTypes = constructor.getParameterTypes();
		this.params = params;
		
		this.paramInds = paramInds;
	}
	
	
	@Override
	public String toString() {
		return this.declaringType.getSimpleName() + Arrays.toString(this.params);
	}
	
	
	/**
	 * @return The actual constructor linked to this <code>ConstructorParams</code> instance.
	 */
	public Constructor<?> constructor() throws NoSuchMethodException {
		if (this.cachedConstructor == null) {
			try {
				// getConstructor only finds public constructors, and requires the stored types to
				// match exactly.
				this.cachedConstructor = this.declaringType.getConstructor(this.paramTypes);
			} catch (NoSuchMethodException e) {
				// try again by replacing parameter types with their
				// primitive/warpper alternatives
				// NOTE: This can give a false positive in very rare situations.
				// E.g. if using [Double, Integer], two constructors would be
				// tested: ([Double, Integer] and [double, int])
				for (int i = 0; i < this.paramTypes.length; i++) {
					Class<?> alt = Alternatives.get(this.paramTypes[i]);
					if (alt != null) this.paramTypes[i] = alt;
				}
				
				// If the swapped types also fail, this NoSuchMethodException propagates to the
				// caller.
				this.cachedConstructor = this.declaringType.getConstructor(this.paramTypes);
			}
		}
		
		return this.cachedConstructor;
	}
	
	/**
	 * @return The actual constructor linked to this <code>ConstructorParams</code> instance
	 * which should be serialized and saved to disk. If the original constructor is annotated by
	 * <code>SerializeAsConstructor</code>, this values represents the 'substitute' constructor
	 * whose parameters are re-ordered in an expected manner RE the game argument.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ConstructorParams getConstructorToSerialize(Object gameArg) {
		try {
			Constructor<?> c = this.constructor();
			SerializeAsConstructor sac = c.getAnnotation(SerializeAsConstructor.class);
			
			// no substitute? replace nothing
			if (sac == null) return this;
			this.parameterIndices(gameArg);
			
			// update c to be replacement
			try {
				// locate replacement
				Class[] reParamTypes = sac.value();
				Constructor<?> replacementC = this.declaringType.getConstructor(reParamTypes);
				
				// indices & parameters for replacement
				ParameterIndices reParamInds = new ParameterIndices(replacementC.getParameters(), gameArg);
				// Slots before reParamInds.start are left null here; both ordering methods only
				// fill from start onward.
				Object[] reParamVals = new Object[reParamTypes.length];
				int[] order = sac.parameterOrder();
				
				// pick ordering algorithm
				if (order == null || order.length == 0) {
					this.getParametersWithAutomaticOrder(reParamInds, reParamTypes, reParamVals);
				} else {
					this.getParametersWithExplicitOrder(reParamInds, reParamTypes, reParamVals, order);
				}
				
				return new ConstructorParams(replacementC, reParamVals, reParamInds);
			} catch (IllegalArgumentException e) {
				if (sac.parameterOrder() == null || sac.parameterOrder().length == 0) {
					System.err.println(new StringBuilder()
							.append("Warning: Failed to infer parameter order for ")
						    .append(SerializeAsConstructor.class.getSimpleName())
						    .append(" annotation on ")
						    .append(this.declaringType.getName())
						    .append(".")
						    .append(Arrays.toString(this.paramTypes))
						    .toString());
				} else {
					System.err.println(new StringBuilder()
						    .append("Warning: Bad parameter order for ")
						    .append(SerializeAsConstructor.class.getSimpleName())
						    .append(" annotation on ")
						    .append(this.declaringType.getName())
						    .append(".")
						    .append(Arrays.toString(this.paramTypes))
						    .append(": ")
						    .append(Arrays.toString(sac.parameterOrder()))
						    .toString());
				}
				e.printStackTrace();
				return this;
			} catch (NoSuchMethodException e) {
				System.err.println(new StringBuilder()
					.append("Warning: Bad parameter types for ")
					.append(SerializeAsConstructor.class.getSimpleName())
					.append(" annotation on ")
					.append(this.declaringType.getName())
					.append(".")
					.append(Arrays.toString(this.paramTypes))
					.append(": ")
					.append(Arrays.toString(sac.value()))
					.toString());
				e.printStackTrace();
				return this;
			}
		} catch (NoSuchMethodException e) {
			System.err.println(new StringBuilder()
				.append("Warning: Failed to locate constructor with parameter types ")
				.append(Arrays.toString(this.paramTypes))
				.append(" when requesting constructor to serialize")
				.toString());
			e.printStackTrace();
			return this;
		}
	}
	
	
	/**
	 * <code>getParametersWithExplicitOrder</code> is used <b>instead of</b> <code>getParametersWithAutomaticOrder</code>
	 * after the <code>@SerializeAsConstructor</code> annotation is worked out.
	 * <p>
	 * "<b>Explicit Order</b>" means that the order of the parameters must be explicitly given by a series of indices
	 * specifying the location of each parameter from the constructor this method was called from. Parameters get merged
	 * into the replacement parameters array based on the index specified by this method's parameter.
	 * @param reParamInds The <code>ParameterIndices</code> of the replacement constructor (the one specified by
	 * 	      the annotation)
	 * @param reParamTypes The parameter types of the replacement constructor
	 * @param reParamVals The parameter values of the replacement constructor
	 * @param order The explicitly ordered array of parameter indices
	 */
	private void getParametersWithExplicitOrder(ParameterIndices reParamInds,
			Class[] reParamTypes, Object[] reParamVals, int[] order) {
			
		// Confirm the order array is of the correct length
		if (order.length != reParamTypes.length)
			throw new IllegalArgumentException(
					"Incorrect length for parameter order: Should be " + reParamTypes.length + ", got: " + order.length);
		
		// Confirm the order array has the V2D, IList and Editor2D parameters in the correct index (if they exist there)
		if (reParamInds.posIndex >= 0 && order[reParamInds.posIndex] != this.paramInds.posIndex)
			throw new IllegalArgumentException(
					"The parameter at " + reParamInds.posIndex
					+ " was inferred to be the object position, "
					+ "but the lookup parameter (" + order[reParamInds.posIndex]
					+ ") specified by the parameter order did not match the object position index ("
					+ this.paramInds.posIndex + ") for the annotated constructor");
		else if (reParamInds.iListIndex >= 0 && order[reParamInds.iListIndex] != this.paramInds.iListIndex)
			throw new IllegalArgumentException(
					"The parameter at " + reParamInds.iListIndex
					+ " was inferred to be the instance list, "
					+ "but the lookup parameter (" + order[reParamInds.iListIndex]
					+ ") specified by the parameter order did not match the instance list index ("
					+ this.paramInds.iListIndex + ") for the annotated constructor");
		else if (reParamInds.editorIndex >= 0 && order[reParamInds.editorIndex] != this.paramInds.editorIndex)
			throw new IllegalArgumentException(
					"The parameter at " + reParamInds.editorIndex
					+ " was inferred to be the editor, "
					+ "but the lookup parameter (" + order[reParamInds.editorIndex]
					+ ") specified by the parameter order did not match the editor index ("
					+ this.paramInds.editorIndex + ") for the annotated constructor");
		// TODO should probably also check that the game parameter has the same index in both the replacement
		//      and the original
			
		// Perform remapping/reordering
		for (int i = reParamInds.start; i < order.length; i++) {
			// Each entry of order is an index into this instance's params, not into the
			// replacement's.
			if (order[i] < 0 || order[i] >= this.params.length)
				throw new IllegalArgumentException(
						"Index (" + order[i] + ") specified by the explicit parameter order is out of bounds, "
						+ "must be in range [0, " + this.params.length + ">");
			
			// Example: order {0, 2, 1} with params {p, a, b} and start 0 gives reParamVals {p, b,
			// a}.
			reParamVals[i] = this.params[order[i]];
		}
	}
	
	/**
	 * <code>getParametersWithAutomaticOrder</code> is used <b>instead of</b> <code>getParametersWithExplicitOrder</code>
	 * after the <code>@SerializeAsConstructor</code> annotation is worked out.
	 * <p>
	 * "<b>Automatic Order</b>" means that the order of the parameters must be inferred by examining the array of
	 * parameter <b>types</b>. To clarify: The "automatic order" isn't actually ordering the parameter <b>values</b>
	 * in any way, it's just providing an automatic way to figure out <b>where</b> the values supplied to this method's
	 * parameters will be used.
	 * @param reParamInds The <code>ParameterIndices</code> of the replacement constructor (the one specified by
	 * 	      the annotation)
	 * @param reParamTypes The parameter types of the replacement constructor
	 * @param reParamVals The parameter values of the replacement constructor
	 */
	private void getParametersWithAutomaticOrder(ParameterIndices reParamInds,
			Class[] reParamTypes, Object[] reParamVals) {
			
		// Used for (index, type) relationships for matching parameters of the same type
		HashMap<Class<?>, Integer> lastFoundIndexForType = new HashMap<>();
		
		// Perform prioritized ordering
		Class<?> type;
		int oldIndex;
		for (int i = reParamInds.start; i < reParamVals.length; i++) {
			type = reParamTypes[i];
			
			// Find the next possible matching location for the parameter
			if (lastFoundIndexForType.containsKey(type)) {
				// Same-typed parameters are consumed in order: a second int in the replacement
				// takes the first int after the one already used, so their relative order is kept.
				oldIndex = lastFoundIndexForType.get(type) + 1;
			} else {
				// Search begins after the auto-supplied leading parameters, so those are never
				// copied into user slots.
				oldIndex = this.paramInds.start;
			}
			
			// Look for the next location
			for (int j = oldIndex; ; j++) {
				if (j >= this.paramTypes.length) {
					// At the end of the array, and the type was never found
					throw new IllegalArgumentException("Not enough parameters of type: " + type + " in the annotated constructor");
				}
				// Types are compared by exact equality, so a subclass or a boxed/primitive
				// counterpart does not match.
				if (this.paramTypes[j].equals(type)) {
					reParamVals[i] = this.params[j];
					lastFoundIndexForType.put(type, j);
					break;
				}
			}
		}
	}
			
	public ParameterIndices parameterIndices(Object gameArg) {
		if (this.paramInds == null) {
			try {
				// The gameArg passed on the first call decides gameArgIndex; later calls with a
				// different gameArg get the cached result.
				this.paramInds = new ParameterIndices(this.constructor().getParameters(), gameArg);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}
		return this.paramInds;
	}
}
