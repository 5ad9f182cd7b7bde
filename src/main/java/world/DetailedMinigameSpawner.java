package world;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.Details;
import bogus.minigame.detail.DetailsRequest;
import bogus.minigame.detail.Panel;
import bogus.minigame.detail.PlaintextBody;
import bogus.minigame.detail.Reactions;
import bogus.minigame.detail.Tab;
import bogus.minigame.detail.controls.Controls;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2F;
import owg.util.opengl.GLFont;

/**
 * extend this class to easily add a variety of details such as instructions, credits, reactions, and medals.
 *
 */
public abstract class DetailedMinigameSpawner implements MinigameSpawner
{
	/**
	 * Evaluated on every getCredits call, so a file-based source is re-read each time.
	 */
	private final Supplier<String> credits;
	
	/**
	 * @param credits the raw credits text to display
	 */
	public DetailedMinigameSpawner(String credits)
	{
		this(spawner -> credits);
	}
	
	/**
	 * credits.txt file is expected to be at the root of the minigame's content directory
	 */
	public DetailedMinigameSpawner()
	{
		// Deferred through the lambda because the associated world is abstract and not available
		// while the constructor runs.
		this(spawner -> readCredits(spawner.getAssociatedWorld()));
	}
	
	private DetailedMinigameSpawner(Function<DetailedMinigameSpawner, String> credits)
	{
		this.credits = () -> credits.apply(this);
		// Runs subclass initialize from the superclass constructor, before subclass field
		// initializers; medals and counters declared there must not depend on them.
		this.initialize(new MinigameSpawnerInitializationContext(this));
	}
	
	/**
	 * @return the {@link World} this minigame belongs to
	 */
	public abstract World getAssociatedWorld();
	
	/**
	 * initialize medals and other resources
	 * @param init the initialization context
	 */
	protected abstract void initialize(MinigameSpawnerInitializationContext init);
	
	/**
	 * @return a new instance of this minigame
	 */
	@Override
	public abstract MinigameBase makeMinigameInstance();
	
	/**
	 * @return the controls to describe to the player
	 */
	protected abstract Controls getControls();
	
	@Override
	public abstract byte[] getCursors();
	
	/**
	 * Gets the details for this.
	 * @param request the details request
	 * @return the details
	 */
	@Override
	public Details getDetails(DetailsRequest request)
	{
		List<Tab> tabs = new LinkedList<>();
		
		GLFont tabFont = request.tabs;
		
		Controls c = getControls();
		if(c != null)
		{
			// Tabs are only added when there is something to show; Reactions is always present.
			Tab t = new Tab(73, "-viewinstructions", c.asRenderable(request.description, request.section, request.mappings));
			t.font = tabFont;
			t.title = "Instructions";
			tabs.add(t);
		}
		
		String creditsText = getCredits();
		if(creditsText != null)
		{
			PlaintextBody body = new PlaintextBody();
			body.font = request.credits;
			body.margin = new V2F(20, 20);
			body.origin = Compass.CENTER;
			body.text = creditsText;
			
			Tab t = new Tab(67, "-viewcredits", body);
			
			t.font = tabFont;
			t.title = "Credits";
			tabs.add(t);
		}
		
		Tab t = new Reactions(getAssociatedWorld());
		t.font = tabFont;
		t.title = "Reactions";
		tabs.add(t);
		
		Details p = new Details();
		
		// Starts on the first tab, whichever of the optional tabs exist.
		p.information = new Panel(request.size, tabs.toArray(new Tab[tabs.size()]), 0);
		
		return p;
	}
	
	@Override
	public String getCredits()
	{
		return credits.get();
	}
	
	private static String readCredits(World creditsSource)
	{
		// A world-named folder under res/content takes precedence over the world's computed
		// content directory.
		File f = new File(Global.fileRelative("res/content/" + creditsSource), "credits.txt");// try load the specific credits file
		if(!f.exists())// fall back to regular
			f = new File(Global.computeContentDirectory(creditsSource), "credits.txt");
		
		try
		{
			return new String(Files.readAllBytes(f.toPath()));
		}
		catch(IOException e)
		{
			// Null means no credits tab is shown.
			return null;// if the file does not exist that's fine
		}
	}
}
