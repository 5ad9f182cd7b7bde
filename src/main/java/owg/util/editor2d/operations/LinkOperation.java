/*
 * Connects a named Link field on one editor object to a named Link field on another. Both ends are
 * identified by object index and field name. prepare resolves them once through reflection. It
 * checks that both fields hold Link values and that Linking.fits accepts the pairing. It then
 * caches the two connectors and, unless forceBreak is set, the current targets of single-valued
 * connectors. applyWithoutCatch prepares and then links source to destination unless they are
 * already linked. apply turns IllegalArgumentException into OperationFailedException.
 */
package owg.util.editor2d.operations;

import java.lang.reflect.Field;

import owg.util.ReflectionUtil;
import owg.util.data.Hidden;
import owg.util.data.KryoInstance;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.modes.Linking;

public class LinkOperation extends Operation{

	/**
	 * Hold the targets of single-valued connectors as read by prepare. They are null when
	 * forceBreak was set or the connector is multi-valued.
	 */
	protected Link srcConnectorRestoreValue;
	protected Link dstConnectorRestoreValue;

	protected Link srcConnector;
	protected Link dstConnector;
	private int srcObjectIndex;
	private int dstObjectIndex;
	private String srcFieldName;
	private String dstFieldName;
	/**
	 * Once true, prepare returns at once and ignores its arguments, including forceBreak.
	 */
	private boolean prepared=false;

	@KryoInstance.K
	private LinkOperation() {};
	/**
	 * Owner indices and field names are resolved when the operation is constructed, not when it is
	 * applied.
	 */
	public LinkOperation(Editor2D e, Link<?,?> srcField, Link<?,?> dstField){
		this(e, e.indexOf(srcField.getOwner()), LinkUtil.nameOf(srcField),
			e.indexOf(dstField.getOwner()), LinkUtil.nameOf(dstField));
	}
	public LinkOperation(Editor2D e, int srcObjectIndex, String srcFieldName, int dstObjectIndex, String dstFieldName){
		this.srcObjectIndex=srcObjectIndex;
		this.srcFieldName=srcFieldName;
		this.dstObjectIndex=dstObjectIndex;
		this.dstFieldName=dstFieldName;
	}

	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		try{
			applyWithoutCatch(w);
		}catch(IllegalArgumentException err){
			throw new OperationFailedException("Unexpected error during linking: ", err);
		}
	}

	public void applyWithoutCatch(Editor2D w) throws IllegalArgumentException {
		prepare(w, false);

		// An existing link is reported by printing a stack trace and is not treated as an error.
		if(srcConnector.contains(dstConnector)){
			new Throwable("Warning: "+srcConnector+" already linked to "+dstConnector).printStackTrace();
		}else
			srcConnector.link(dstConnector);

		assert srcConnector.contains(dstConnector) : "Linking "+srcConnector+" to "+dstConnector+" failed silently"; 
	}

	/**Prepares the LinkData.
	 * 
	 * @param w the editor
	 * @param forceBreak if true, the current values of single-valued connectors are not recorded for restoring.
	 */
	public void prepare(Editor2D w, boolean forceBreak) {
		
		if(!prepared){
			// Each index must be below the current number of world objects.
			if(srcObjectIndex >= w.worldObjectsImmutable.size())
				throw new IllegalArgumentException("The src index "+srcObjectIndex+" is out of range(n="+w.worldObjectsImmutable.size()+")");
			Placeable2D srcObject = w.worldObjectsImmutable.get(srcObjectIndex).a;

			if(dstObjectIndex >= w.worldObjectsImmutable.size())
				throw new IllegalArgumentException("The dst index "+dstObjectIndex+" is out of range(n="+w.worldObjectsImmutable.size()+")");
			Placeable2D dstObject = w.worldObjectsImmutable.get(dstObjectIndex).a;
	
			// A null result is treated as a missing field.
			Field srcField = ReflectionUtil.getField(srcObject, srcFieldName);
			if(srcField == null)
				throw new IllegalArgumentException(srcObject.getName()+" has no field with the name "+srcFieldName);
			
			Field dstField = ReflectionUtil.getField(dstObject, dstFieldName);
			if(dstField == null)
				throw new IllegalArgumentException(dstObject.getName()+" has no field with the name "+dstFieldName);
	
			Object srcFieldValue, dstFieldValue;
			byte srcFunc=0, dstFunc=0;
			// Any exception from reading annotations or field values is rethrown as
			// IllegalArgumentException, which apply then wraps.
			try{
				if(srcField.getAnnotation(Hidden.class) != null){
					System.err.println("Warning: The linked srcField "+srcField+" is Hidden...");
				}
				if(dstField.getAnnotation(Hidden.class) != null){
					System.err.println("Warning: The linked dstField "+dstField+" is Hidden...");
				}
	
				//Function flags: 2 = output, 1 = input, 3 = both
				if(srcField.getAnnotation(Output.class)!=null)
					srcFunc|=2;
				if(srcField.getAnnotation(Input.class)!=null)
					srcFunc|=1;
				// Flags are 2 for output, 1 for input and 3 for both. A field with only @Output
				// gets 2, and a field with neither annotation gets 3.
				if(srcFunc==0)
					srcFunc=3;
	
	
				if(dstField.getAnnotation(Output.class)!=null)
					dstFunc|=2;
				if(dstField.getAnnotation(Input.class)!=null)
					dstFunc|=1;
				// dstFunc is 0 here, so OR-ing in 3 is the same as assigning 3.
				if(dstFunc==0)
					dstFunc|=3;
	
				// Required to read fields that are not public.
				srcField.setAccessible(true);
				dstField.setAccessible(true);
	
				srcFieldValue = srcField.get(srcObject);
				dstFieldValue = dstField.get(dstObject);
			}catch(Exception err){
				throw new IllegalArgumentException("Failed to get field value: ", err);
			}
	
			if(!(srcFieldValue instanceof Link<?,?>)){
				throw new IllegalArgumentException("The field with name "+srcFieldName+" on "+srcObject+" contained "+srcFieldValue+" which is not an instance of "+Link.class.getSimpleName()+"!");
	
			}
			if(!(dstFieldValue instanceof Link<?,?>)){
				throw new IllegalArgumentException("The field with name "+dstFieldName+" on "+dstObject+" contained "+dstFieldValue+" which is not an instance of "+Link.class.getSimpleName()+"!");
			}
			Link srcConnector = (Link<?,?>)srcFieldValue;
			Link dstConnector = (Link<?,?>)dstFieldValue;
	
			// fits returns null when the pairing is allowed, otherwise a reason used in the
			// exception message.
			String err;
			if((err=Linking.fits(srcObject.getClass(), srcConnector.getOppositeOwnerType(), srcFunc, 
					dstObject.getClass(), dstConnector.getOppositeOwnerType(), dstFunc))!=null){
				throw new IllegalArgumentException(srcFieldName+" on "+srcObject+" cannot connect to "+dstFieldName+" on "+dstObject+" because: "+err);
			}
	
			Link<?,?> srcConnectorRestoreValue=null;
			Link<?,?> dstConnectorRestoreValue=null;
			// forceBreak keeps both restore values null, even for single-valued connectors.
			if(!forceBreak){
				if(srcConnector.isSingleValued()){
					srcConnectorRestoreValue=srcConnector.get();
				}
				if(dstConnector.isSingleValued()){
					dstConnectorRestoreValue=dstConnector.get();
				}
			}
		
			// Fields are assigned only after every check passes, so a failed prepare leaves the
			// operation unprepared and it can be retried.
			this.srcConnector=srcConnector;
			this.dstConnector=dstConnector;
			this.srcConnectorRestoreValue=srcConnectorRestoreValue;
			this.dstConnectorRestoreValue=dstConnectorRestoreValue;
			prepared=true;
		}
	}
}
