/*
 * Removes a list of objects from the editor and records what is needed to restore them. Before
 * anything changes, it maps every reference held by any object to the objects it refers to. For
 * each doomed object it prepares a ReferenceOperation for each reference pointing at it and a
 * LinkOperation for each link to a Placeable2D owner, and it queues the matching undo operations.
 * Only after all records are taken are the queued operations applied, the objects destroyed and
 * the editor notified. The getters return these records and assert that apply has run.
 */
package owg.util.editor2d.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import owg.util.data.KryoInstance;
import owg.util.data.Pair;
import owg.util.data.UnorderedPair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceUtil;

public class Destroyer extends Operation{
	
	/**
	 * Indices into worldObjectsImmutable, processed in array order. The Kryo constructor leaves
	 * this null.
	 */
	private final Integer[] indicesToDelete;

	private ArrayList<Pair<Placeable2D, ConstructorParams>> destroyedObjects;
	private int[] reinsertionIndices;
	
	private ArrayList<LinkOperation> restoreLinkData;
	private ArrayList<ReferenceOperation> restoreReferenceData;
	@KryoInstance.K
	private Destroyer() {
		indicesToDelete=null;
	};
	public Destroyer(Integer[] selected) {
		indicesToDelete = selected;
		destroyedObjects=null;
		reinsertionIndices=null;
	}
	@Override
	public void apply(Editor2D w) throws OperationFailedException {
		List<Pair<Placeable2D, ConstructorParams>> worldObjects = w.worldObjectsImmutable;
			
		// Built once from the unmodified world, so every lookup below sees references as they were
		// before any removal.
		Map<Object, List<Reference<?>>> worldObjectReferences = computeReferredToReferencesMap(getAllReferences(w));
		destroyedObjects = new ArrayList<Pair<Placeable2D,ConstructorParams>>(indicesToDelete.length);
		restoreLinkData = new ArrayList<>();
		restoreReferenceData = new ArrayList<>();
		// Undo operations are only queued here, so every prepare call still reads links and
		// references that are intact.
		LinkedList<Operation> toBeApplied = new LinkedList<>();
		
		// HashSet.add returns false for a pair that is already present, so a link pair reached
		// from two deleted objects is recorded only once.
		HashSet<UnorderedPair<Link<?,?>>> handledLinks = new HashSet<>();
		
		for(int i = 0; i < indicesToDelete.length; ++i){
			Pair<Placeable2D, ConstructorParams> entry = worldObjects.get(indicesToDelete[i]);
			destroyedObjects.add(entry);
			List<Reference<?>> referredBy = worldObjectReferences.get(entry.a);
			if(referredBy!=null){
				for(Reference<?> reference : referredBy){
					ReferenceOperation referenceOperation = new ReferenceOperation(w, reference.discoveredOwner, reference, entry.a);
					// forceBreak is true, so the operation is prepared without preserving the
					// current value.
					referenceOperation.prepare(w, true);
					restoreReferenceData.add(referenceOperation);
					toBeApplied.add(new UnreferenceOperation(referenceOperation));
				}
			}
			
			Link[] links =LinkUtil.getLinkSets(entry.a);
			 
			 for(int j = 0; j < links.length; ++j){
				 // Only links whose opposite owner type is Placeable2D or a subtype are recorded
				 // and broken. Any other link only prints a warning.
				 if(Placeable2D.class.isAssignableFrom(links[j].getOppositeOwnerType())){
					 for(Iterator<?> iterator = links[j].iterator(); iterator.hasNext();){
						 Link<?,?> opl = (Link<?,?>)iterator.next();
						 if(handledLinks.add(new UnorderedPair<>(links[j], opl))){
							 LinkOperation linkOp = new LinkOperation(w, links[j], opl);
							 linkOp.prepare(w, true);
							 restoreLinkData.add(linkOp);
							 toBeApplied.add(new UnlinkOperation(linkOp));
						 }
					 }
				 }else{
					 System.err.println("Warning: Object "+entry.a+" has a non-Hidden link "+links[j]+" with a non-placeable opposite type "+links[j].getOppositeOwnerType());
				 }
			 }
		}
		
		// Runs only after every object is scanned, so unlinking one object cannot hide a link from
		// a later object's scan.
		for(Operation u : toBeApplied){
			u.apply(w);
		}

		// Objects are destroyed after their links and references are removed, then handed to the
		// editor in deletion order.
		for(Pair<Placeable2D, ConstructorParams> entry : destroyedObjects)
			entry.a.destroy();

		reinsertionIndices = w.objectsDestroyed(destroyedObjects);
	}

	/**
	 * With assertions disabled these getters return null before apply instead of failing.
	 */
	public int[] getReinsertionIndices(){
		assert reinsertionIndices != null;
		return reinsertionIndices;
	}

	ArrayList<LinkOperation> getRestoreLinkData(){
		assert restoreLinkData != null: "Destroyer: "+this+" has not been applied! (restoreLinkData="+restoreLinkData+")";
		return restoreLinkData;
	}
	ArrayList<ReferenceOperation> getRestoreReferenceData(){
		assert restoreReferenceData != null;
		return restoreReferenceData;
	}

	public ArrayList<Pair<Placeable2D, ConstructorParams>> getDestroyedObjects(){
		assert destroyedObjects != null;
		return destroyedObjects;
	}

	/**
	 * Inverts references into referred-object lists. For example, a reference R naming A and B
	 * gives A→[R] and B→[R]. If R names A twice, R is listed twice.
	 */
	private static Map<Object, List<Reference<?>>> computeReferredToReferencesMap(Reference<?>[] references){
		HashMap<Object, List<Reference<?>>> map = new HashMap<>();
		for(int i = 0; i < references.length; ++i){
			Reference<?> reference = references[i];
			for(Object referred : reference){
				List<Reference<?>> referredBy = map.get(referred);
				if(referredBy==null){
					referredBy=new ArrayList<Reference<?>>();
					map.put(referred, referredBy);
				}
				referredBy.add(reference);
			}
		}
		return map;
	}
	
	/**
	 * Gathers the references of every world object into one array, in world order.
	 */
	private static Reference<?>[] getAllReferences(Editor2D editor){
		List<Pair<Placeable2D, ConstructorParams>> worldObjects = editor.worldObjectsImmutable;
		List<Reference<?>> references = new ArrayList<>();
		for(int i = 0; i < worldObjects.size(); ++i){
			Placeable2D placeable = worldObjects.get(i).a;
			Collections.addAll(references, ReferenceUtil.getReferences(placeable));
		}
		return references.toArray(new Reference[references.size()]);
	}
}
