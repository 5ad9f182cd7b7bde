/*
 * Shows a sequence of timed captions loaded from a file of line pairs, a time:x:y line followed by
 * a text line. In playback mode each step compares a step counter with the next caption's start
 * time and moves the label there when it is due. In rearrange mode the label follows the mouse,
 * and each press of key code 114 stamps the current caption with the cursor position and counter,
 * writing the whole file back in the same format after the last one.
 */
package mini.bridge;

import bogus.userInput.Input;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import lombok.SneakyThrows;

import mini.owg.TextLabel;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.GLFont;

public class TutorialTexter extends TextLabel
{
	final File file;
	final boolean rearrange;
	
	class Element
	{
		String eText;
		V2D ePos;
		long eStartTime;
	}
	
	ArrayList<Element> elements;
	
	long time = 0;
	/**
	 * Next caption to show or place; captions are checked strictly in order, so in playback they
	 * must be sorted by start time.
	 */
	int index = 0;
	
	@SneakyThrows
	public TutorialTexter(V2D defaultLocation, int depth, GLFont font, Compass orientation, File file, boolean rearrange)
	{
		super(defaultLocation, depth, font, orientation, "");
		
		this.file = file;
		this.rearrange = rearrange;
		
		elements = new ArrayList<Element>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String line;
			Element element = null;

			int lineNumber = 0;
			
			while ((line = br.readLine()) != null)
			{
				if (element == null)
				{
					element = new Element();
					if (!line.isEmpty())
					{
						// The -1 limit keeps trailing empty fields, so "120:64.5:" still has three
						// parts and fails on the number parse, while "120:64.5:200" yields time
						// 120 at (64.5, 200).
						String[] vars = line.split(":", -1);
						if (vars.length != 3)
						{
							throw new IOException("Even line "+lineNumber+" in "+getClass().getSimpleName()+" file "+file+" must be time:x:y, got: "+line);
						}
						
						String var = vars[0];
						try
						{
							element.eStartTime = Long.parseLong(var);
						}
						catch (NumberFormatException err)
						{
							throw new IOException(this.getClass().getSimpleName()+" file "+file+" is corrupt, "
									+"expected integer, got \""+var+"\" at line "+lineNumber, err);
						}
						
						element.ePos = new V2D();
						var = vars[1];
						try
						{
							element.ePos.p[0] = Double.parseDouble(var);
						}
						catch (NumberFormatException err)
						{
							throw new IOException(this.getClass().getSimpleName()+" file "+file+" is corrupt, "
									+"expected number, got \""+var+"\" at line "+lineNumber, err);
						}
						
						var = vars[2];
						try
						{
							element.ePos.p[1] = Double.parseDouble(var);
						}
						catch (NumberFormatException err)
						{
							throw new IOException(this.getClass().getSimpleName()+" file "+file+" is corrupt, "
									+"expected number, got \""+var+"\" at line "+lineNumber, err);
						}
					}
					else if (!rearrange)
					{
						// A blank even line is an error here; in rearrange mode it is kept with
						// time 0 and no position until a key press fills them in.
						throw new IOException("Even line "+lineNumber
								+" in "+getClass().getSimpleName()+" file "+file
								+" cannot be empty when not in rearrange mode");
					}
				}
				else
				{
					// Literal "\n" sequences become real newlines on load, while on save real newlines are
					// written back as that text.
					element.eText = line.replaceAll("\\\\n", "\n");
					
					elements.add(element);
					element = null;
				}
				
				// Counts from zero, so error messages report zero-based line indices; a final time
				// line with no text line after it never reaches elements.
				lineNumber++;
			}
		}
		catch (IOException err)
		{
			throw new RuntimeException(err);
		}
		
		if (rearrange && !elements.isEmpty())
		{
			this.text = elements.get(0).eText;
		}
	}
	
	@Override
	@SneakyThrows
	public void step()
	{
		super.step();
		
		if (rearrange)
		{
			pos.set(Input.mouseX, Input.mouseY);
			if (Input.checkFrameKey(114))
			{
				if (index < elements.size())
				{
					final Element e = elements.get(index);
					e.ePos = pos.clone();
					e.eStartTime = time;
					index++;
					if (index >= elements.size())
					{
						try (PrintWriter pw = new PrintWriter(file))
						{
							for (Element saved: elements)
							{
								pw.println(saved.eStartTime+":"+saved.ePos.x()+":"+saved.ePos.y());
								pw.println(saved.eText.replaceAll("\n", "\\\\n"));
							}
						}
						catch (IOException err)
						{
							throw new RuntimeException(err);
						}
						
						this.text = "";
					}
					else
					{
						text = elements.get(index).eText;
					}
				}
			}
		}
		else
		{
			if (index < elements.size())
			{
				final Element e = elements.get(index);
				if (time >= e.eStartTime)
				{
					pos.set(e.ePos);
					text = e.eText;
					// At most one caption advances per step, even if several are already due.
					index++;
				}
			}
		}
		
		time++;
	}
}
