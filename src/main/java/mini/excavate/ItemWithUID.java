/*
 * Pairs an inventory Item with a long identifier so that otherwise identical items can be told
 * apart. The pair is saved as an int ordinal followed by a long, and two pairs are equal only when
 * both the item and the uid match. NO_UID marks a plain item.
 */
package mini.excavate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemWithUID {

   public static final int NO_UID = -1;

   public final Item item;
   public final long uid;

   public ItemWithUID(DataInputStream dis)throws IOException{
      int ord = dis.readInt();

      // Checks the ordinal against the ITEMS table before indexing, so a corrupt value such as -1
      // or ITEMS.length fails as an IOException rather than an array error.
      if((ord >= 0) && (ord < Inventory.ITEMS.length))
         item = Inventory.ITEMS[ord];
      else
         throw new IOException("Invalid stack item ordinal in inventory file "+ord+"/"+Inventory.ITEMS.length);

      uid = dis.readLong();
   }
   public ItemWithUID(Item item){
      this(item, NO_UID);
   }

   public ItemWithUID(Item item, long uid){
      this.item = item;
      this.uid = uid;
   }

   public void dump(DataOutputStream dos)throws IOException{
      dos.writeInt(item.ordinal());
      dos.writeLong(uid);
   }

   @Override
   public String toString(){
      // Plain items print as the item alone; otherwise the uid is appended directly, with no
      // separator.
      if(uid == NO_UID)
         return item.toString();
      else
         return item.toString() + uid;
   }

   @Override
   public int hashCode(){
      return (int) (item.ordinal() + uid * 256);
   }
   @Override
   public boolean equals(Object obj){
      return (obj instanceof ItemWithUID) && (((ItemWithUID) obj).item == item) && (((ItemWithUID) obj).uid == uid);
   }

   public String getName(Excavate ex){
      return item.getName(ex, uid);
   }
}
