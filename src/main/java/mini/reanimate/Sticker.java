/*
 * Draws one sprite frame at a fixed position, shifted by whatever Shake the caller passes, at
 * scale 1 and in white.
 */
package mini.reanimate;

import fenlanix.deprecated.Shake;
import fenlanix.deprecated.Sprite;

import owg.util.opengl.ColorF;

public class Sticker
{

	private final Sprite sprite;

	private final double x;

	private final double y;

	public Sticker( Sprite sprite, double x, double y )
	{
		this.sprite = sprite;
		this.x = x;
		this.y = y;
	}

	public void
		render( Shake s )
	{
		sprite.render( 0, this.x + s.x, this.y + s.y, 1, 1, 0, ColorF.WHITE );
	}

}
