/*
 * Pairs a subimage index in the shepherd's symbol sheet with a tint and draws it; SPEAK and HAND
 * are shared instances.
 */
package mini.shepherd;

import owg.util.data.Pair;
import owg.util.opengl.ColorF;

public class Icon {

	public static final Icon SPEAK = new Icon(4, new ColorF("#44CAFF"));
	public static final Icon HAND = new Icon(5, Shepherd.GREEN);

	private final Pair<Integer, ColorF> data;

	public Icon(int image, ColorF color) {
		this.data = new Pair<>(image, color);
	}

	public int getImage() {
		return data.a;
	}

	public ColorF getColor() {
		return data.b;
	}

	public void render(double x, double y, float scale, float xmult) {
		// xmult scales width only, so scale 2 with xmult 0.5 draws 1 wide and 2 tall.
		Shepherd.me.symbol.render(getImage(), x, y, scale * xmult, scale, 0, getColor());
	}

}
