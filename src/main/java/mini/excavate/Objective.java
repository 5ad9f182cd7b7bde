/*
 * Models a tree of objectives whose completion moves upward. Each child's isComplete notifies its
 * parent, which sets its own flag to true only when every child is complete. Adding a child resets
 * the parent to incomplete. dump and read walk the tree depth-first and expect the same tree shape
 * on both sides. Subclasses add their own saved state through dumpImpl and readImpl, and they
 * react to game events through the empty hook methods.
 */
package mini.excavate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyListener;
import owg.util.data.property.PropertyModifier;

import world.Medal;

public class Objective implements PropertyModifier<Boolean>, PropertyListener<Boolean>{

   public static enum Failability{
      YES, NO, MAYBE
   }

   public final Excavate ex;

   public final String icon;
   public final Item representativeItem;
   public final Property<String> title;
   public final Property<String> description;
   public final Property<Boolean> isComplete = new Property<>(this, false);
   public final boolean isPrimary;

   public final Objective parentObjective;
   protected final ArrayList<Objective> subObjectives = new ArrayList<>();

   public Medal awardOnCompleteMedal;

   public Objective(Excavate ex, Objective parentObjective, boolean isPrimary, String icon,
         String initialTitle, String initialDescription){
      this(ex, parentObjective, isPrimary, icon, null, initialTitle, initialDescription);
   }

   public Objective(Excavate ex, Objective parentObjective, boolean isPrimary, Item representativeItem,
         String initialTitle, String initialDescription){
      this(ex, parentObjective, isPrimary, null, representativeItem, initialTitle, initialDescription);
   }

   public Objective(Excavate ex, Objective parentObjective, boolean isPrimary, String icon, Item representativeItem,
         String initialTitle, String initialDescription){
      this.ex = ex;

      this.parentObjective = parentObjective;
      if(parentObjective != null){
         parentObjective.subObjectives.add(this);
         // A new child starts incomplete, so a parent that had already finished is set back to
         // incomplete.
         parentObjective.isComplete.set(false);

         // The parent listens to this flag, so each change reruns the parent's valueChanged.
         isComplete.addListener(parentObjective);
      }

      this.isPrimary = isPrimary;
      this.icon = icon;
      this.representativeItem = representativeItem;

      title = new Property<>(String.class, initialTitle);
      description = new Property<>(String.class, initialDescription);

      // The medal is awarded when the flag is set to true, but only if one has been assigned.
      isComplete.addListener((p,o,n)->{
         if(awardOnCompleteMedal != null && n)
            awardOnCompleteMedal.award();
      });
   }

   @Override
   public Boolean parameterModification(PropertyImmutable<?> param, Boolean oldValue, Boolean newValue){
      return newValue;
   }
   @Override
   public final void valueChanged(PropertyImmutable<? extends Boolean> property, Boolean oldValue, Boolean newValue){
      // The check ignores which child changed and scans all of them, stopping at the first
      // incomplete one. For example, children [true, false, true] stop at index 1 and give false.
      // With no children the result is true.
      boolean complete = true;

      for(int i = 0; i < subObjectives.size(); ++i){
         Property<Boolean> prop = subObjectives.get(i).isComplete;

         if(!prop.get()){
            complete = false;
            break;
         }
      }

      // Setting this flag in turn notifies this objective's own parent, so a change at a leaf
      // passes up to the root.
      isComplete.set(complete);
   }

   /**
    * The record is: the flag, the subclass data, the child count, '{', each child recursively,
    * then '}'.
    */
   public final void dump(DataOutputStream dos)throws IOException{
      dos.writeBoolean(isComplete.get());
      dumpImpl(dos);
      dos.writeInt(subObjectives.size());
      dos.writeChar('{');
      for(int i = 0; i < subObjectives.size(); ++i)
         subObjectives.get(i).dump(dos);
      dos.writeChar('}');
   }
   public void dumpImpl(DataOutputStream dos) throws IOException{      
   }
   public final void read(DataInputStream dis, short version)throws IOException{
      // The stored flag is applied first. Reading the children afterwards can recompute it through
      // valueChanged from their restored flags.
      isComplete.set(dis.readBoolean());
      readImpl(dis, version);
      int size = dis.readInt();
      // Children are not built from the file; it only refills the ones made in code. Because of
      // that, the count must match the current tree shape.
      if(size != subObjectives.size())
         throw new IOException("Wrong size for sub objective list, expected "+subObjectives.size()+", got: "+size);

      char c;
      // The brace markers catch a stream that has fallen out of step with the tree.
      if((c = dis.readChar()) != '{')
         throw new IOException("Expected {, got: "+c);
      for(int i = 0; i < size; ++i)
         subObjectives.get(i).read(dis, version);
      if((c = dis.readChar()) != '}')
         throw new IOException("Expected }, got: "+c);
   }
   public void readImpl(DataInputStream dis, short version)throws IOException{
   }

   public List<Objective> getSubObjectives(){
      // Returns a read-only view, so children can be added only through the constructor.
      return Collections.unmodifiableList(subObjectives);
   }

   public void itemAcquired(ItemLoc src, ItemWithUID item, int n){
   }

   public void itemPlaced(ItemLoc dst, ItemWithUID item, int n){
   }

   public void playerSleeping(Chunk ch, int xx, int yy, int zz, boolean sleeping){      
   }
}
