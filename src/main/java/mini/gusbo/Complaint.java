/*
 * Shows a short-lived message of jittering black words at the screen centre and plays a sound when
 * created. The constructor picks one random row of words, alarm 1 steps through that row's words,
 * and alarm 0 destroys the entity after 180 steps. When it ends, Gusbo's complaint field is
 * cleared only if it still points here.
 */
package mini.gusbo;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.EphemeralOwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Complaint extends EphemeralOwgEntity2D
{

	public final Gusbo g;
	String[][] complain = 
		{
				{"I'M","A","PRO","GAMER","SO","WHY","AM","I","NOT","GETTING","THIS","PUZZLE","WHAT","COULD","I","POSSIBLY","BE","MISSING"},
				{"THIS","PUZZLE","IS","TOO","FUCKING","HARD","IT","NEEDS","TO","BE","WAY","EASIER","WTF","AM","I","SUPPOSED","TO","DO",},
				{"THERE","IS","NO","WAY","TO","WIN","STUPID","BROKEN","GAME","FUCK","THIS","SHIT","THIS","IS","A","WASTE","OF","TIME"},
				{"WHAT","THE","HELL","IS","THIS","CRAP","WAS","THIS","STUPID","GAME","EVEN","TESTED","LEARN","TO","GAME","DESIGN","YOU","NERD"},
				{"THIS","GAME","HAS","TO","BE","BUGGED","HOW","DO","I","ENABLE","EASY","MODE","GIVE","ME","A","GOD","DAMN","BREAK"},
				{"WHERE","IS","MY","HINT","THIS","GAMER","NEEDS","A","DANG","HINT","GUSBO!","GUSBO!!","GUSBO!!!","WHAT","DOES","IT","ALL","MEAN"},
		};
	/**
	 * Row of complain chosen at random in the constructor; Math.random() is below 1, so with six
	 * rows the value is 0 to 5.
	 */
	int strtypo;

	int strindex = 0;

	public Complaint(Gusbo g)
	{
		super(new V2D(g.width() / 2, g.height() / 2), 20);
		this.g = g;
		Audio.play("gunshot4", null, 0.4, null, 1.);
		alarm[0] = 180;
		alarm[1] = 10;
		this.strtypo = (int) (Math.random() * complain.length);
	}

	@Override
	protected void alarmTriggered(int index)
	{
		if (index == 0)
		{
			// Guard, because DragBogus or RestartButton may already have destroyed this complaint
			// before its timer ran out.
			if (!isDestroyed())
			{
				destroy();
			}
			// RestartButton can install a newer complaint, so only this instance's own reference
			// is cleared.
			if (g.complaint == this)
			{
				g.complaint = null;
			}
		}
		else if (index == 1)
		{
			strindex++;
			// Re-arming makes the word change repeat every 10 steps, so a 180-step lifetime shows
			// about 18 words, the length of one row.
			alarm[1] = 10;
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();
	}

	@Override
	public void render()
	{
		g.font.setColor(ColorF.BLACK);
		// The modulo wraps strindex back to the row's first word, and x and y get new random
		// offsets each frame to make the text shake.
		g.font.render(BogusCore.egl, this.complain[this.strtypo][this.strindex % this.complain[this.strtypo].length],
				(float) this.pos.x() + 16 * (Calc.random() - 0.5f),
				(float) this.pos.y() - 12 + 8 * (Calc.random() - 0.5f), Compass.CENTER);
	}

}
