/*
 * Makes a Reference field on one world object point at another world object, addressing both
 * objects by their index in the editor's world list and the field by name. prepare resolves the
 * indices and the field through reflection once and records the field's current target as a
 * restore value. apply then adds the new target to the reference. An UnreferenceOperation reads
 * the prepared reference, referred and referredRestore fields to undo the change, so prepare must
 * have run before it applies.
 */
package owg.util.editor2d.operations;

import java.lang.reflect.Field;

import owg.util.ReflectionUtil;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceUtil;

public class ReferenceOperation extends Operation{
	
	protected Reference reference;
	protected Object referredRestore;
	protected Object referred;
	
	private int srcObjectIndex;
	private String srcFieldName;
	private int dstObjectIndex;
	
	/**
	 * Guards prepare so the lookup and the restore snapshot happen only on the first call; later
	 * calls keep the first result whatever forceBreak they pass.
	 */
	private boolean prepared=false;

	public ReferenceOperation(Editor2D editor, Object referenceOwner, Reference<?> reference, Object referred) {
		this(editor.indexOf(referenceOwner), ReferenceUtil.nameOf(reference, referenceOwner), editor.indexOf(referred));
	}
	public ReferenceOperation(int srcObjectIndex, String srcFieldName, int dstObjectIndex) {
		this.srcObjectIndex=srcObjectIndex;
		this.srcFieldName=srcFieldName;
		this.dstObjectIndex=dstObjectIndex;
	}

	@Override
	public void apply(Editor2D editor) throws OperationFailedException {
		try {
			applyWithoutCatch(editor);
		} catch (IllegalArgumentException e) {
			throw new OperationFailedException("Illegal arguments: ", e);
		} catch (Exception e) {
			throw new OperationFailedException("An unexpected error occurred while referencing: ", e);
		}
	}
	/**
	 * Lets lookup and referencing errors propagate unwrapped; apply runs the same steps but wraps
	 * any error in OperationFailedException.
	 */
	public void applyWithoutCatch(Editor2D editor) throws IllegalArgumentException {
		prepare(editor, false);
		assert reference != null;
		reference.reference(referred);
		assert reference.contains(referred): "Referencing "+referred+" on "+reference+" failed silently";
	}

	public void prepare(Editor2D editor, boolean forceBreak) {
		if (prepared) return;
		Placeable2D srcObject = getPlaceableOrThrow(srcObjectIndex, editor);
		Placeable2D dstObject = getPlaceableOrThrow(dstObjectIndex, editor);
		Field srcField=getFieldOrThrow(srcObject, srcFieldName);
		Reference fieldValue = (Reference) getFieldValueOrThrow(srcObject, srcField, Reference.class);
		// With forceBreak the old target is not recorded, so undoing leaves the reference without
		// it instead of re-referencing it.
		if (!forceBreak)
			referredRestore = fieldValue.get();
		reference=fieldValue;
		referred=dstObject;
		prepared=true;
	}
	
	private static Field getFieldOrThrow(Placeable2D object, String fieldName) {
		Field srcField = ReflectionUtil.getField(object, fieldName);
		if (srcField==null) throw new IllegalArgumentException(object.getName()+" has no field with the name "+fieldName);
		return srcField;
	}
	private static Placeable2D getPlaceableOrThrow(int index, Editor2D editor) {
		// Accepts only indices from zero to size minus one; for example, index 4 in a list of 4
		// objects throws.
		if (index>=0 && index<editor.worldObjectsImmutable.size())
			return editor.worldObjectsImmutable.get(index).a;
		else throw new IllegalArgumentException("The index "+index+" is out of range(n="+editor.worldObjectsImmutable.size()+")");
	}
	private static <T> T getFieldValueOrThrow(Object object, Field field, Class<T> type) {
		Object fieldValue;
		try {
			fieldValue = field.get(object);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new IllegalArgumentException("An unexpected error occurred while getting the value of "+field.getName()+" on object "+object,
					e);
		}
		if (type.isInstance(fieldValue))
			return type.cast(fieldValue);
		else throw new IllegalArgumentException("The field with name "+field.getName()+" on "+object+" contained "+fieldValue+
				" which is not an instance of "+type.getSimpleName()+"!");
	}


}
