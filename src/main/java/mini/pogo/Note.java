/*
 * A level note that shows its text in the dialog frame for as long as the player overlaps it. The
 * text is an editor property in which '#' becomes a newline.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;

import owg.util.data.property.Property;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Note extends Entity
{
	
	private static final float SCALE = 96F / 1600F;
	
	// '#' in the text marks a line break
	private final Property<String> text = new Property<String>((o, oldValue, newValue) -> newValue, "Nothing to see here...");
	
	private String generatedText;
	
	public Note(V2D pos)
	{
		super(pos);
		setDepth(4);
		mask = Pogo.NOTEMASK;
	}
	
	@Override
	public void step()
	{
		// Converted once and cached; later changes to text are not re-read.
		if(generatedText == null)
		{
			generatedText = text.get().replace("#", "\n");
		}
		// Called every step while touching, which keeps the Dialog open, because Dialog closes
		// once it stops receiving text.
		if(!Pogo.me.noteOverride && Pogo.me.collidesWithTag(this, x, y, Pogo.PLAYER))
		{
			Pogo.me.dialog(generatedText);
		}
	}
	
	@Override
	public void render()
	{
		// Drawn 32 units above its position at scale 96/1600.
		Pogo.me.NOTE.render(0, x, y - 32, SCALE, SCALE, 0, ColorF.WHITE);
	}
	
}
