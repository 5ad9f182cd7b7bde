/*
 * Draws a taunting sign of five text lines that shake sideways right after the text changes,
 * outlined by eight invisible TextBlockPoint entities. nextText steps through the fixed rows and,
 * once they run out, fills every slot with random capital-letter strings; render draws whichever
 * set is current. destroy takes the points down with the sign.
 */
package mini.bridge;

import bogus.core.BogusCore;

import java.awt.Font;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

public class TextBlock extends OwgEntity2D implements Ephemeral
{
	private final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("WC_RoughTrad").deriveFont(Font.BOLD, 32f), 9f/8f, new ColorF("#005097"), false);
	
	{
		font.forceInitialization(BogusCore.egl);
	}
	
	/**
	 * Each row is one page of exactly five lines, matching the five slots of randomText used after
	 * the last row.
	 */
	private final String[][] text = new String[][]
	{
		{"CEASE", "FUCKING ", "UP MY ", "BRIDGES ", "IDIOT"},
		{"I WON'T", "LET YOU", "DESTROY", "MORE OF", "MY WORK"},
		{"I WORKED", "HARD ON ", "THIS", "DAMN", "BRIDGE"},
		{"IF I", "WASN'T", "LIMITED", "BY THE ", "BUDGET"},
		{"THERE", "IS NO ", "WAY YOU", "WOULD", "SUCCEED"},
		{"YOUR", "CRAPPY", "DYNAMITE", "IS AN", "INSULT"},
		{"TO MY", "BIG", "BRAIN", "ENGINE-", "ERING"},
		{"I BET", "YOU ", "THINK", "YOU'VE", "WON"},
		{"WELL", "THINK", "AGAIN", "STINKY ", "DUMBO"},
		{"I CAN", "REPEL", "YOUR", "FLIMSY", "STICKS"},
		{"USING", "NOTHING", "EXCEPT", "A WALL", "OF TEXT"},
		{"AND IF", "YOU THINK", "THIS IS", "GOING", "TO STOP"},
		{"THEN YOU", "ARE ", "NOT", "VERY ", "SMART"},
		{"BECAUSE", "ALL I", "GOTTA DO", "IS", "THIS"}
	};
	
	String[] randomText = new String[5];
	
	TextBlockPoint[] points = new TextBlockPoint[8];
	
	int textIndex;
	
	public TextBlock(InstanceList list, V2D pos)
	{
		super(list, pos, -2, 1);
		
		texture = TextureLib.tex("textBlock");
		xScale = 2f;
		yScale = 1f;
		orientation = Compass.NORTHWEST;
		texture.origin.setLocation(32,0);
		
		// Starting at -1 makes the first nextText call land on row 0 and arm the shake alarm.
		textIndex = -1;
		nextText();
		
		final float w = 96 * xScale;
		final float h = 96 * yScale;
		final float inx = 16 * xScale; // "in"dent x
		final float iny = 16 * yScale;
		
		// With xScale 2 and yScale 1, w is 192, h is 96 and the indents are 32 and 16, so from pos
		// the points run (192,16), (160,0), (32,0), (0,16), (0,80), (32,96), (160,96), (192,80):
		// an octagon with clipped corners, each index filling its own array slot.
		new TextBlockPoint(list, pos.clone().add(      w,       iny ), points, 0);
		new TextBlockPoint(list, pos.clone().add(w - inx,       0.0 ), points, 1);
		new TextBlockPoint(list, pos.clone().add(  inx  ,       0.0 ), points, 2);
		new TextBlockPoint(list, pos.clone().add(  0.0  ,       iny ), points, 3);
		new TextBlockPoint(list, pos.clone().add(  0.0  , h  -  iny ), points, 4);
		new TextBlockPoint(list, pos.clone().add(  inx  , h         ), points, 5);
		new TextBlockPoint(list, pos.clone().add(w - inx, h         ), points, 6);
		new TextBlockPoint(list, pos.clone().add(      w, h  -  iny ), points, 7);
	}
	
	public void nextText()
	{
		textIndex++;
		if (textIndex >= text.length)
		{
			final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			
			for (int i = 0; i < randomText.length; i++)
			{
				final StringBuilder sb = new StringBuilder();
				// The bound draws a fresh random number on every pass, so string lengths vary from
				// one run to the next.
				for (int j = 0; j < 3+8*Math.random(); j++)
				{
					sb.append(chars.charAt((int)(Math.random()*chars.length())));
				}
				randomText[i] = sb.toString();
			}
		}
		
		alarm[0] = 60;
	}
	
	@Override
	public void render()
	{
		super.render();
		
		final MatrixStack m = BogusCore.egl.modelviewMatrix();
		
		String[] currentText;
		if (textIndex < text.length)
		{
			currentText = text[textIndex];
		}
		else
		{
			currentText = randomText;
		}
		
		for (int i = 0; i < currentText.length; i++)
		{
			m.push();
			final String line = currentText[i];
			// Jitter is alarm[0] times a value in [-0.25, 0.25), so right after nextText sets 60 a
			// line wobbles up to 15 units either way, calming as the alarm falls.
			final float dx = alarm[0] * (Calc.random()-0.5f)/2f;
			m.translated(pos.x()+48f*xScale+dx, pos.y()+4+18*i, 0.0);
			// Stretches each line so that at the 0.5 draw scale its width comes out as
			// 48*xScale-8, or 88 units with xScale 2, whatever its letter count.
			final float scaleX = (48f*xScale - 8f)/(0.5f*font.getStringWidth(line));
			m.scalef(scaleX, 1f, 1f);
			font.begin();
			font.draw(line, 0f, 0f, Compass.NORTH, 0.5f);
			font.end();
			m.pop();
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		
		for (TextBlockPoint e: points)
		{
			if (!e.isDestroyed())
			{
				e.destroy();
			}
		}
	}
}
