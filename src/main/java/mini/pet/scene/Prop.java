/*
 * A sprite placement inside a frame: a sprite index, x and y bytes, and one byte packing the flip
 * flags and the subimage. Bit 7 is the x flip, bit 6 the y flip, and the low six bits hold the
 * subimage; the accessors and setSubimage read or write their own bits and leave the others alone.
 */
package mini.pet.scene;

import java.io.Serializable;

public class Prop implements Serializable{
	private static final long serialVersionUID = 5000182414542883899L;
	
	public static final Prop ZERO = new Prop((byte)0, (byte)0, (byte)0, (byte)0);
	
	public byte sprite;
	public byte x;
	public byte y;
	private byte imageModifiers;
	
	public static final int SUBIMAGE_MASK = (1 << 6) - 1;
	public static final int XFLIP_MASK = 1 << 7;
	public static final int YFLIP_MASK = 1 << 6;
	
	/**
	 * Example: subimage 5 with x flip gives 0x80 | 5, the byte 0x85.
	 */
	public Prop(byte sprite, byte x, byte y, int subimage, boolean xFlip, boolean yFlip){
		this(sprite, x, y, (byte)
				((xFlip? XFLIP_MASK : 0) |
				(yFlip? YFLIP_MASK : 0) |
				((subimage % SUBIMAGE_MASK))));
	}
	
	public Prop(byte sprite, byte x, byte y, byte imageModifiers){
		this.sprite = sprite;
		this.x = x;
		this.y = y;
		this.imageModifiers = imageModifiers;
	}
	
	public Prop(Prop duplicate){
		this.sprite = duplicate.sprite;
		this.x = duplicate.x;
		this.y = duplicate.y;
		this.imageModifiers = duplicate.imageModifiers;
	}
	
	public void setSubimage(int subimage){
		imageModifiers = (byte) ((imageModifiers & (XFLIP_MASK | YFLIP_MASK)) | (subimage % SUBIMAGE_MASK & SUBIMAGE_MASK));
	}
	
	/**
	 * XORs the given mask, so passing XFLIP_MASK or YFLIP_MASK flips that flag on each call.
	 */
	public void toggleImageModifier(int mask){
		imageModifiers ^= mask;
	}
	
	public boolean xFlip(){
		if((imageModifiers & XFLIP_MASK) != 0){
			return true;
		}
		return false;
	}
	
	public boolean yFlip(){
		if((imageModifiers & YFLIP_MASK) != 0){
			return true;
		}
		return false;
	}
	
	public int subimage(){
		return (imageModifiers & SUBIMAGE_MASK);
	}
	
	public void setTo(Prop target){
		this.sprite = target.sprite;
		this.x = target.x;
		this.y = target.y;
		this.imageModifiers = target.imageModifiers;
	}
}
