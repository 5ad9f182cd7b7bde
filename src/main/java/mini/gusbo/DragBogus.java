/*
 * One of two linked puzzle pieces that the player drags with mouse button 1. On press it takes the
 * shared cursor handle and then follows the mouse, keeping the grab offset. On release it compares
 * its distance to targetPos and either locks in place (ok) or resets to gray. Locking also moves
 * the partner's target next to this piece and asks Gusbo whether both pieces are done. After win()
 * it sprays coloured HemBogus copies on every step.
 */
package mini.gusbo;

import audio.Audio;

import bogus.userInput.Input;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class DragBogus extends OwgEntity2D
{

	private static final ColorF DEAD = ColorF.GRAY;
	private static final ColorF DRAG = ColorF.LTGRAY;
	private static final ColorF LIVE = ColorF.WHITE;
	public final Gusbo g;

	public final V2D targetPos;

	boolean press = false;
	V2D dragOffset = new V2D();

	boolean win = false;
	
	public DragBogus other;
	public boolean ok = false;

	public DragBogus(Gusbo g, int index, V2D startPos, V2D targetPos)
	{
		super(startPos, -10);
		this.g = g;
		this.targetPos = targetPos;
		this.texture = TextureLib.tex("bogus");
		this.imageIndex = index;
		this.orientation = Compass.NORTHWEST;
		this.color = DEAD;
	}

	@Override
	public void step()
	{
		super.step();
		if (win && Gusbo.instance() != null)
		{
			this.color = new ColorF(Calc.random(), Calc.random(), Calc.random(), 1f);
			HemBogus b = new HemBogus(pos.clone(), (int) this.imageIndex);
			b.color = this.color;
		}
		else if (!ok)
		{

			boolean touch = g.touches(this.pos, this.texture.width, this.texture.height);
			if (touch)
			{
				// Claims the hover for the hand cursor only if nothing else set it this step;
				// Cursor resets it to null after reading it.
				if (g.cur.touched == null)
				{
					g.cur.touched = true;
				}
			}
			if (Input.checkFrameButton(1) && touch && g.cur.handle(this))
			{
				this.press = true;
				// dragOffset is pos minus mouse: a piece at (100,50) grabbed at (120,60) gets
				// (-20,-10), so the grab point stays under the cursor.
				this.dragOffset.set(this.pos).add(-Input.mouseX, -Input.mouseY);
				this.color = DRAG;
				this.other.setDepth(-11);
				this.setDepth(-10);
			}
			if (g.cur.handle == this)
			{
				this.pos.set(Input.mouseX, Input.mouseY).add(this.dragOffset);
			}
			if (Input.checkButtonReleased(1))
			{
				g.cur.unhandle(this);
				if (this.press)
				{
					// The first piece placed only needs to land within 192 px of its start target;
					// the second must come within 48 of the target the first one set.
					int thres = this.other.ok ? 48 : 192;
					if (this.pos.distance(this.targetPos) < thres)
					{
						if (g.complaint != null)
						{
							Audio.stop("gunshot4");
							g.complaint.destroy();
							g.complaint = null;
						}
						if (!this.other.ok)
						{
							this.other.setDepth(-10);
							this.setDepth(-11);
						}
						this.color = LIVE;
						ok = true;
						// The partner's target becomes this position shifted 320 px: right for
						// image 0 and left for image 1. For example, piece 0 locked at (300,200)
						// sends piece 1 to (620,200).
						this.other.targetPos.set(this.pos);
						this.other.targetPos.p[0] += 320 * (this.imageIndex == 0 ? 1 : -1);
						// check() returns true when both pieces are locked and starts the win, so
						// the "yes" sound plays only for the first piece.
						if (!g.check())
						{
							Audio.play("yes", null, 0.75, null, 1.);
						}
					}
					else
					{
						ok = false;
						this.color = DEAD;
						Audio.play("no", null, 0.75, null, 1.);
					}
				}
				this.press = false;
			}

		}

	}

	/** The players have won the game */
	public void win()
	{
		this.win = true;
	}

}
