/*
 * Builds one editor object by calling a stored constructor with a copy of the stored parameter
 * list, then registers the result with the editor. Slots that parameterIndices marks for the
 * instance list, the editor, the game argument or the position are filled from the editor and
 * startPos. Every other slot keeps the user value, deep-copied unless it is immutable. The created
 * Placeable2D is named and passed to objectCreated, and getCreatedObject hands it out afterwards.
 * Any failure is logged with the constructor signature and parameters, then rethrown as
 * OperationFailedException.
 */
package owg.util.editor2d.operations;

import java.util.Arrays;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

public class ConstructorInvoker extends Operation{


	private ConstructorParams cons;
	private Pair<Placeable2D, ConstructorParams> myObject=null;
	/**
	 * Starts at -1; each apply passes the current value to objectCreated and stores what it
	 * returns.
	 */
	private int createdAtIndex=-1;
	private V2D startPos;
	private boolean clearSelection;
	private boolean appendSelection;
	/**
	 * The no-argument constructor carries the KryoInstance marker and leaves every field at its
	 * initializer value.
	 */
	@KryoInstance.K
	private ConstructorInvoker() {};
	public ConstructorInvoker(ConstructorParams cons, V2D startPos, boolean clearSelection, boolean appendSelection) {
		this.cons=cons;
		this.startPos=startPos;
		this.myObject=null;
		this.clearSelection=clearSelection;
		this.appendSelection=appendSelection;
		this.createdAtIndex=-1;
	}
	
	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		apply(w, false);
	}

	/**
	 * Static and never reset, so the DEFAULT_ numbering is shared by all instances, e.g.
	 * DEFAULT_0, then DEFAULT_1.
	 */
	private static long DEFAULT_NAME_COUNTER=0;
	
	/**Applies the operation; if skipNameGeneration is set, the object gets a generic DEFAULT_ name instead of a unique one.*/
	public void apply(Editor2D w, boolean skipNameGeneration) throws OperationFailedException{
		try{
			ConstructorParams.ParameterIndices paramInds = cons.parameterIndices(w.getGameArg());
			Object[] params = cons.params;
			Object[] clonedParams = new Object[params.length];
			// Slots are tested in order: instance list, editor, game argument, position. Null,
			// Number, Enum, Boolean and String values are passed by reference.
			for(int i = 0;i<params.length;++i){ //Substitutions
				if(i == paramInds.iListIndex)
					clonedParams[i]= w.instanceList;
				else if(i == paramInds.editorIndex)
					clonedParams[i]= w;
				else if(i == paramInds.gameArgIndex)
					clonedParams[i]= w.getGameArg();
				else if(i == paramInds.posIndex)
					clonedParams[i]= startPos.clone();
				else if(params[i]==null || params[i] instanceof Number || params[i] instanceof Enum 
						|| params[i] instanceof Boolean || params[i] instanceof String){
					clonedParams[i]=params[i];
				}else {
					// Mutable values are deep-copied so objects built from the same params never
					// share one instance.
					clonedParams[i]=KryoInstance.kryo(null).copy(params[i]);
				}
			}
			// Reflection and constructor exceptions thrown here fall into the catch below, which
			// wraps them.
			Object created = cons.constructor().newInstance(clonedParams);
			if(created instanceof Placeable2D){
				myObject=new Pair<Placeable2D, ConstructorParams>((Placeable2D)created, cons); 
				if(skipNameGeneration) {
					myObject.a.setName("DEFAULT_"+(DEFAULT_NAME_COUNTER++));
				}else {
					myObject.a.setName(w.getUniqueName(myObject.a, myObject.a.getDefaultName()));
				}
				// The selection flags and the previous index go to objectCreated, and its result
				// is the index that toString reports.
				createdAtIndex=w.objectCreated(myObject, clearSelection, appendSelection, createdAtIndex);
			}else{
				throw new IllegalArgumentException("The created object is not a Placeable2D: "+created);
			}
		}catch(Exception err){
			System.err.println("Failed to invoke constructor: "+cons.declaringType.toString()+Arrays.toString(cons.paramTypes));
			System.err.println("with parameter indices: "+cons.parameterIndices(w.getGameArg()));
			System.err.println("and user-specified parameters: "+Arrays.toString(cons.params));
			throw new OperationFailedException(err);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+": "+cons+" at "+createdAtIndex;
	}

	/**
	 * Returns null before a successful apply. When erase is true the stored pair is cleared after
	 * it is read, so a second call returns null.
	 */
	public Pair<Placeable2D, ConstructorParams> getCreatedObject(boolean erase) {
		Pair<Placeable2D, ConstructorParams> val= myObject;
		if(erase)
			myObject=null;
		return val;
	}
}
