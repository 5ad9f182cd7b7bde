/*
 * Holds a texture of type T and leaves binding, width, height and the two multipliers to
 * subclasses.
 */
package mini.pet.scene.editor;

public abstract class Bindable<T>
{

	T texture;
	
	protected Bindable(T texture)
	{
		this.texture = texture;
	}
	
	public abstract void bind();
	
	public abstract int width();
	
	public abstract int height();
	
	public abstract float xMult();
	
	public abstract float yMult();
}
