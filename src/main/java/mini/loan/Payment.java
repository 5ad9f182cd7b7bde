/*
 * Draws a popup for one money change, using Pair's a (an icon, possibly null) and b (the amount).
 * step moves scale by 0.1 toward 1 while life is above LEAVE and back toward 0 after that. A popup
 * therefore lasts 80 steps: it reaches full size after 10 and is back at 0 at the end. step
 * returns true once the popup should be dropped. render draws negative amounts in the NEGATIVE
 * colour and all others in the POSITIVE colour.
 */
package mini.loan;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.text.NumberFormat;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Payment extends Pair<Messageable, Double> {
	private static final long serialVersionUID = 675253842743089245L;
	Payment(final Messageable messageable, final Double amount) { super(messageable, amount); }
	int life = 80;
	float scale = 0;
	private static final int LEAVE = 10;
	public boolean step() {
		scale = Calc.approachLin(scale, life > LEAVE ? 1 : 0, 0.1f);
		--life;
		if(life <= 0) return true;
		return false;
	}
	private static final ColorF NEGATIVE = new ColorF("#D84C71"), POSITIVE = new ColorF("#77DD7C");
	public void render(MatrixStack mv, Sprite banner, NumberFormat nf, TTFFontRenderer ttf) {
		mv.scalef(scale, scale, 1);
		banner.render(0, -32, 0, 2.5f, 1.25f, 0);
		if(a != null) {
			mv.push();
			mv.scalef(0.8f, 0.8f, 1.0f);
			a.messageRender(mv);
			mv.pop();
		}
		ttf.setColor(b < 0 ? NEGATIVE : POSITIVE);
		ttf.render(BogusCore.egl, nf.format(b), 20, 0, Compass.WEST);
	}
}
