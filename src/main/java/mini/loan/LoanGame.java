/*
 * Holds the loan minigame's shared state and runs its hourly clock. The constructor builds the
 * homes, sprites and number formats. init2 sets up the camera and level editor, registers the game
 * as its own Hourly and fills the office for the first hour. passHour calls onHour on every
 * registered Hourly, and enterDream calls finishHour on each. Money changes go through addMoney,
 * which also queues a Payment popup on the Mouse, while news and dream messages wait in queues.
 */
package mini.loan;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.TreeSet;

import mini.loan.entity.Bogus;
import mini.loan.nonplaceable.Mouse;
import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class LoanGame extends OwgMinigame implements Hourly, Editor2D.EditorListener {

	// consider this a reference constant
	public static final double RENT = 3000;
	
	public LoanGame() {
		// The seed is fixed, so every game gets the same sixteen homes.
		Random r = new Random(69);
		ArrayList<Home> temp = new ArrayList<Home>();
		while(temp.size() < 4 * 4) temp.add(new Home(this, r));
		homes = temp.toArray(new Home[0]);
		placeholder = new Sprite("placeholder", TamagotchiManager.TAMAGOTCHI_ORIGIN.x(), TamagotchiManager.TAMAGOTCHI_ORIGIN.y());
		arrow = new Sprite("arrow", 0.453125f, 0.5f);
		document = new Sprite("document", Compass.NORTHWEST);
		directionalButton = new Sprite("directionalButton");
		close = new Sprite("close");
		doubloons = new Sprite("doubloons");
		overdue = new Sprite("overdue");
		dead = new Sprite("dead");
		banner = new Sprite("messy");
		paid = new Sprite("paid");
		goo = new Sprite("goo");
		sliderTip = new Sprite("sliderTip", Compass.EAST);
		dreamQueue = new LinkedList<Pair<Messageable, String>>();
		created = 0;
		currencyIllegibleForNegative = NumberFormat.getCurrencyInstance(Locale.US);
		percent = new DecimalFormat("#0.00%");
		// Negatives get a minus sign before the formatted absolute value, so -12.5 becomes
		// "-$12.50" with the US currency format; other numbers pass straight through.
		currency = new NumberFormat() {
			private static final long serialVersionUID = 6257106235053315372L;
			@Override
			public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
				if(number < 0) return currencyIllegibleForNegative.format(Math.abs(number), toAppendTo.append("-"), pos);
				else return currencyIllegibleForNegative.format(number, toAppendTo, pos);
			}

			@Override
			public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
				if(number < 0) return currencyIllegibleForNegative.format(Math.abs(number), toAppendTo.append("-"), pos);
				else return currencyIllegibleForNegative.format(number, toAppendTo, pos);
			}

			@Override
			public Number parse(String source, ParsePosition parsePosition) {
				return currencyIllegibleForNegative.parse(source, parsePosition);
			}
		};
		gameTimeEnabled = true;
		hoursPassed = 0;
		gooAlert = new SpriteMessageable(goo);
		newsfeed = new LinkedList<News>();
		spritemap = Item.getSpritemap();
		money = 1000;
	}
	
	@Override
	public void completed() {
	}
	
	public boolean hasRent() {
		return money >= RENT;
	}
	
	public final TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("consola").deriveFont(Font.BOLD, 16), 1.8f, Tamagotchi.OUTLINE, false);

	/**
	 * Hourly.PriorityComparator fixes the order of the onHour and finishHour calls. A TreeSet
	 * keeps only one of any two entries the comparator ranks equal.
	 */
	private TreeSet<Hourly> hourlies = new TreeSet<Hourly>(new Hourly.PriorityComparator());
	public void addHourly(Hourly h) { hourlies.add(h); }
	public void removeHourly(Hourly h) { hourlies.remove(h); }
	/**
	 * With init true the hour counter stays put, so the opening call from init2 sets up hour 0
	 * without using up one of the MAX_HOURS.
	 */
	public void passHour(boolean init) {
		System.out.println("hour passed!");
		if(!init) hoursPassed++;
		for(Hourly h : hourlies) h.onHour();
	}
	/**
	 * Calls removeKey for Bogus before every hourly gets its finishHour call.
	 */
	public void enterDream() {
		removeKey(Bogus.class);
		for(Hourly h : hourlies) h.finishHour();
	}

	// readonly
	public TamagotchiManager tama = new TamagotchiManager();
	
	// readonly
	public final Home[] homes;
	// readonly
	public final Sprite placeholder;
	// readonly
	public final Sprite arrow;
	// readonly
	public final Sprite document;
	// readonly
	public final Sprite directionalButton, close, doubloons, overdue, dead, banner, paid, goo, sliderTip;
	// readonly
	public static final String[] CATCHPHRASES = new String[]{"I smoke weed!", "I'm ugly!", "Help me!" };

	public Camera2D camera;
	public Editor2D editor;
	
	private static final boolean PLAY = true;
	
	private Queue<Pair<Messageable, String>> dreamQueue;
	private int created;

	private final NumberFormat currencyIllegibleForNegative;
	public final NumberFormat percent, currency;
	
	
	public Queue<Pair<Messageable, String>> getDreams() { return dreamQueue; }
	public void  dream(Messageable messageable, String str) { dreamQueue.add(new Pair<Messageable, String>(messageable, str)); }
	public void clearDreams() { dreamQueue.clear(); clearCounters(); }
	
	/** increments the created count and returns the job for it.*/
	public Job getJob() {
		// The counter goes up before the lookup, so the first call asks for job index 1.
		created++;
		return Job.getJobByIndex(created);
	}
	
	@Override
	protected void init2() {
		// The game joins the hourlies only here, once the minigame is initialised; passHour(true)
		// below then runs onHour to fill inOffice.
		addHourly(this);

		// The camera view is 864 by 486, the same width News uses for its ticker.
		camera = new Camera2D(list, V2D.ZERO.clone(), new V2D(864, 486), BogusCore.panel, PLAY, -100f, 100f);
		editor = new Editor2D(
			list, BogusCore.getCanvas(),
			Global.contentRelative("levels"),
			Global.contentRelative("levels/office.dat"),
			PLAY, Collections.singleton((Editor2D.EditorListener) this), Editor2D.STEP_NOT_PLACEABLE2D,
			BackgroundColorSetting.class, null, camera, false, "mini.pacman.Decal", "mini.loan.entity");
		new Mouse(); // auto injected into list
		passHour(true);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
	}
	
	
	/**
	 * Field initialisers run before the constructor body, so this false and the hoursPassed 0 are
	 * replaced by the constructor's values, and the game starts with time enabled.
	 */
	private boolean gameTimeEnabled = false;
	public void setGameTimeEnabled(boolean enabled) { gameTimeEnabled = enabled; }
	public boolean isGameTimeEnabled() { return gameTimeEnabled; }
	public int hoursPassed = 0;
	public static final int MAX_HOURS = 12;
	
	public int getTime() { return hoursPassed; }

	SpriteMessageable gooAlert;
	public void addNews(Messageable messageable, String str) {
		newsfeed.add(new News(messageable, str, font));
		// While hoursPassed is MAX_HOURS - 1 (hour 11), every news item added is followed by the
		// goo alert.
		if(hoursPassed == MAX_HOURS - 1) newsfeed.add(new News(gooAlert, "Goo Alert! Ice Cream Supply has been tainted with Goo! Do not eat ice cream!", font));
	}
	public void clearNews() { newsfeed.clear(); getIndividual(Mouse.class).clearActiveNews(); }
	private Queue<News> newsfeed;
	public News getNews() {
		// Returns null on an empty feed instead of letting remove throw.
		return newsfeed.peek() == null ? null : newsfeed.remove();
	}
	
	public final LinkedHashMap<Item, Sprite> spritemap;
	
	@Override
	public void dispose2(boolean isGLThread) {
		tama.dispose();
		// tama is null after this, so nothing may use it once disposed.
		tama = null;
	}

	private double money;
	
	public double getMoney() {
		return money;
	}
	
	public double loaned = 0;
	public double paidAmount = 0;
	public double repossessed = 0;
	public double miscellaneous = 0;
	public double donations = 0;

	/**
	 * The amount may be negative, and the Payment recorded for the Mouse then renders in its
	 * negative colour.
	 */
	public void addMoney(Messageable has, double add) {
		money += add;
		Sound.playPitched("money");
		getIndividual(Mouse.class).payments.add(new Payment(has, add));
	}
	
	private static final int IN_OFFICE_MAX = 8;
	public LinkedList<Debitor> inOffice = new LinkedList<Debitor>();
	@Override
	public void onHour() {
		Sound.playPitched("bell toll");
		// The previous hour's visitors always leave, and from hour MAX_HOURS on nobody new
		// arrives.
		inOffice.clear();
		if(hoursPassed < MAX_HOURS) {
			// Each home chosen by Calc.chooseN sends at most one resident. The search starts at a
			// random resident and wraps around; with 3 residents and start 2 the order is 2, 0, 1.
			// The first non-null getOfficeDebitor result wins, and the loop stops once
			// IN_OFFICE_MAX (8) debitors are in.
			ArrayList<Home> availableHomes = Calc.chooseN(12, homes);
			for(Home h : availableHomes) {
				int start = (int) Calc.random(h.residents.length);
				for(int i = 0; i < h.residents.length; i++){
					Debitor debitor = h.residents[(i + start) % h.residents.length].getOfficeDebitor(money);
					if(debitor != null) {
						inOffice.add(debitor);
						break;
					}
				}
				if(inOffice.size() >= IN_OFFICE_MAX) break;
			}
		}
	}


	@Override
	public int getPriority() {
		// This is the lowest possible int priority; where it places the game among the hourlies
		// depends on Hourly.PriorityComparator.
		return Integer.MIN_VALUE;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
		// Music stops when the level editor switches into edit mode.
		if(flag == Editor2D.Flag.EDIT_MODE_STARTED) {
			Audio.stopMusic(0);
		}
	}

	@Override
	public void finishHour() {
	}
	
}
