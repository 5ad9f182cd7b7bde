/*
 * Lists every world the game can enter, such as title screens, test scenes, minigames and
 * locations, each with a display name, a spawner that builds its minigame and a content target
 * naming whose content it loads. Progress flags for each world and a log of load times live in one
 * static GlobalStore keyed by world. read and write move that store to and from Global.SAVEFILE
 * with Kryo. onContentLoad records a load and sets current, and getMedals moves pending medals
 * from Medal.UNASSOCIATED_MEDALS into the list of the world each belongs to.
 */
package world;

import bogus.core.WorldImpl;
import bogus.minigame.MinigameBase;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import loc.cafe.CafeSpawner;
import loc.disco.DiscoSpawner;
import loc.dmv.DMVSpawner;
import loc.graveyard.GraveyardSpawner;
import loc.jail.JailSpawner;

import mini.ads.AdsSpawner;
import mini.arms.Arms;
import mini.asmr.AsmrSpawner;
import mini.basket.BasketSpawner;
import mini.boring.BoringSpawner;
import mini.boring.FunSpawner;
import mini.bossmulti.MultibossSpawner;
import mini.breakout.BreakoutSpawner;
import mini.bridge.BridgeDestroySpawner;
import mini.bridge.BridgeSpawner;
import mini.casino.CasinoSpawner;
import mini.click.ClickSpawner;
import mini.collage.Collage;
import mini.credits.Credits;
import mini.dicks.DicksSpawner;
import mini.dotm.DotMatrix;
import mini.drum.DrumSpawner;
import mini.excavate.ExcavateSpawner;
import mini.gallery.GallerySpawner;
import mini.gusbo.GusboSpawner;
import mini.hug.HugSpawner;
import mini.island.IslandSpawner;
import mini.joust.JoustSpawner;
import mini.karaoke.Karaoke;
import mini.karaoke.intro.KaraokeBothSpawner;
import mini.karaoke.intro.KaraokeIntro;
import mini.legs.IceLegsSpawner;
import mini.legs.LegsSpawner;
import mini.lip.Lip;
import mini.loan.LoanSpawner;
import mini.mail.MailSpawner;
import mini.oton.Oton;
import mini.pacman.PacmanHDSpawner;
import mini.pacman.PacmanSpawner;
import mini.payment.PaymentHardSpawner;
import mini.payment.PaymentSpawner;
import mini.peach.PeachSpawner;
import mini.pet.PetSpawner;
import mini.pet.scene.editor.Editor;
import mini.pogo.PogoSpawner;
import mini.reanimate.ReanimateSpawner;
import mini.shepherd.ShepherdSpawner;
import mini.sleuth.SleuthHardSpawner;
import mini.sleuth.SleuthSpawner;
import mini.tetris.TetrisSpawner;
import mini.textbogus.console.BogusTextAdventureSpawner;
import mini.track.TrackSpawner;
import mini.tulips.TulipsSpawner;
import mini.worms.Worms;

import owg.util.Asserter;
import owg.util.data.KryoInstance;

import world.thumbs.ThumbsStatus;

public enum World implements WorldImpl {
	/**
	 * A third argument makes a world share another's content: FUN passes BORING, so
	 * FUN.getContentTarget() returns "BORING". Entries without one target themselves.
	 */
	TITLE       ("TITLE SCREEN",           () -> new title.Title()),
	MAINMENU    ("MAIN MENU",              () -> new title.mainmenu.MainMenu(), TITLE),
	ODDWARG     ("ODDWARG",                () -> new title.oddwarg.Oddwarg(), TITLE),
	WARNING     ("WARNING",                () -> new title.warning.Warning(), TITLE),
	FENLANIX       ("FENLANIX",                  () -> new title.fenlanix.Fenlanix(), TITLE),
	DEMO_TITLE  ("INTRO + DEMO",           () -> new title.DemoTitle(), TITLE),
	DEMO_SELECT ("DEMO SELECT",            () -> new renvenex.RenveNex(), TITLE),
	TEST        ("test",                   () -> new zulu.test.Test()),
	XBR         ("xbr",                    () -> new zulu.test.XBR()),
	EDITOR_TEST ("editTest",               () -> new zulu.editorTest.EditorTest()),
	DUMMY       ("DUMMY",                  () -> new mini.dummy.Dummy()),
	REBIRTH     ("Borgus Reanimated",      new ReanimateSpawner()),
	HUG         ("Bogus Understands Consent",      new HugSpawner()),
	BORING      ("Boring",                 new BoringSpawner()),
	FUN         ("Fun",                    new FunSpawner(), BORING),
	BREAKOUT    ("Borgus' Breakout",       new BreakoutSpawner()),
	PEACH       ("The Teachings of Peachings", new PeachSpawner()),
	POGO        ("Superb Pogus",           new PogoSpawner()),
	SHEPHERD    ("The Good Shepherd",      new ShepherdSpawner()),
	ADS         ("Bogus at the Ad Agency", new AdsSpawner()),
	PACMAN      ("\"PAC MAN\"",            new PacmanSpawner()),
	PACMAN_HD   ("\"PAC MAN 2\"",          new PacmanHDSpawner(), PACMAN),
	WORMS       ("Borgus, the Matchmaker", () -> new Worms()),
	TEXTBOGUS   ("BOGUS TEXT ADVENTURE",   new BogusTextAdventureSpawner()),
	TRACK       ("Track",                  new TrackSpawner()),
	EXCAVATE    ("Bogus Home Renovation",  new ExcavateSpawner()),
	LEGS        ("Gogglegs",               new LegsSpawner()),
	ICELEGS     ("Icelegs",                new IceLegsSpawner(), LEGS),
	CLICK       ("Click the Bogus HD",     new ClickSpawner()),
	DRUM        ("Drumageddon",            new DrumSpawner()),
	BRIDGE      ("Borgus Bridge Builder",  new BridgeSpawner()),
	BRIDGE_DESTROY  ("BOGUS BRIDGE UNBUILDER",  new BridgeDestroySpawner(), BRIDGE),
	MAIL        ("Unboxing with Bogus",    new MailSpawner()),
	DICKS       ("Bogus' Old-time Whittling Projects", new DicksSpawner()),
	GUSBO       ("Gusbo",                  new GusboSpawner()),
	TETRIS      ("Fasong",                 new TetrisSpawner()),
	ISLAND      ("Super Bogus Island",     new IslandSpawner()),
	CASINO      ("Casino...",              new CasinoSpawner()),
	DOTM        ("SUPER BOGUS",            () -> new DotMatrix()),
	PAYMENT     ("Payment",                new PaymentSpawner()),
	PAYMENT_HARD("Payment: Hardenated",    new PaymentHardSpawner(), PAYMENT),
	KARAOKE_BOTH("The Big Band",       new KaraokeBothSpawner()),
	KARAOKE     ("THE BIG BAND",              () -> new Karaoke(), KARAOKE_BOTH),
	KARAOKE_INTRO("INTRO",                    () -> new KaraokeIntro(), KARAOKE_BOTH),
	LOAN        ("Ice Cream Loans",          new LoanSpawner()),
	ARMS        (""              ,             () -> new Arms()),
	TULIPS      ("Bobuck Retirement Simulator", new TulipsSpawner()),
	PET         ("My Virtual Pet", new PetSpawner()),
	PET_SCENE_EDITOR ("CuteTech", () -> new Editor(), PET),
	JOUST       ("Bogus Jousting", new JoustSpawner()),
	CAFE        ("Cafe", new CafeSpawner()),
	GRAVEYARD   ("Graveyard", new GraveyardSpawner()),
	DMV         ("DMV", new DMVSpawner()),
	DISCO       ("The Worm Disco", new DiscoSpawner()),
	JAIL        ("Jail", new JailSpawner()),
	LIP         ("lip", () -> new Lip()),
	COLLAGE     ("collage", () -> new Collage()),
	ASMR        ("ASMR!", new AsmrSpawner()),
	SLEUTH      ("Borgus, Worm Matchmaker", new SleuthSpawner()),
	SLEUTH_HARD ("Return of the Matchmaker", new SleuthHardSpawner(), SLEUTH),
	GALLERY     ("The Peanut Gallery", new GallerySpawner()),
	MULTIBOSS   ("Hell Tower", new MultibossSpawner()),
	OTON        ("oton",                  () -> new Oton()),
	CREDITS     ("Credits",               () -> new Credits()),
	BASKET      ("The Medicine", new BasketSpawner()),
	;
	
	/**
	 * This field is replaced by read and clearGlobalStore, so store() looks it up on every call; a
	 * Store fetched before a read belongs to the discarded GlobalStore.
	 */
	private static GlobalStore store = new GlobalStore();
	/**
	 * Never returns null: the first request for a world creates and registers an empty Store.
	 */
	public Store store() {
		return store.getStore(this);
	}
	
	/**
	 * Held on the constant itself and not in GlobalStore, so write does not include it.
	 */
	public final ThumbsStatus thumbs = new ThumbsStatus();
	
	public final String fullName;
	public final MinigameSpawner spawner;
	/**
	 * Never null once constructed, because a null argument is replaced with the constant itself.
	 */
	public final World contentTarget;
	
	/**
	 * Set by onContentLoad; null until some world has loaded.
	 */
	public static World current;
	/**
	 * Cached so callers skip the copy that values() makes each time; being a public array, any
	 * write to it is seen by every caller.
	 */
	public static final World[] values = values();
	
	/**
	 * read compares it with == against the version in the file, and write stamps it before saving.
	 */
	private static final double CURRENT_SAVEFILE_VERSION = 0.1;
	
	private World(String fullName, MinigameSpawner spawner) {
		this(fullName, spawner, null);
	}
	
	private World(String fullName, MinigameSpawner spawner, World contentTarget) {
		this.fullName = fullName;
		this.spawner = spawner;
		this.contentTarget = contentTarget == null ? this : contentTarget;
	}
	
	/**
	 * A missing file only prints a message and a KryoException prints its stack trace; in both
	 * cases the previous store is kept. The version check runs only after the decoded store has
	 * been installed.
	 */
	public static void read() {
		// try-with-resources closes the Input and the underlying file stream even when decoding
		// throws.
		try (Input input = new Input(new FileInputStream(Global.SAVEFILE))) {
			Kryo kryo = KryoInstance.kryo(null);
			store = kryo.readObject(input, GlobalStore.class);
			Asserter.check(CURRENT_SAVEFILE_VERSION == store.version, "Invalid stats file version: " + store.version + "!");
		} catch (KryoException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			System.out.println("stats file does not exist");
		}
	}

	/**
	 * Serialises the whole GlobalStore, meaning every world's Store and the load log. Errors are
	 * printed, not thrown, so callers get no signal that saving did not happen.
	 */
	public static void write() {
		store.version = CURRENT_SAVEFILE_VERSION;
		
		// Opening a FileOutputStream truncates an existing save file before any bytes are written.
		try (Output output = new Output(new FileOutputStream(Global.SAVEFILE))) {
			Kryo kryo = KryoInstance.kryo(null);
			kryo.writeObject(output, store);
		} catch (FileNotFoundException | KryoException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Order: mark loaded, append a timestamped WorldLoad, then publish as current. Each call
	 * appends another entry, so the log grows with every load and is saved with the store.
	 */
	@Override
	public void onContentLoad() {
		store().addFlag(FLAG_LOADED);
		
		// Here store is the static GlobalStore field, not this world's Store returned by store().
		store.worldLoads.add(new WorldLoad(this, System.currentTimeMillis()));
		
		current = this;
	}
	
	/**Returns true if this world's content has been loaded; in other words, if {@link #onContentLoad} has been called.*/
	public boolean hasBeenLoaded() {
		return store().hasFlag(FLAG_LOADED);
	}
	
	/**Marks this world as "complete".*/
	public void complete() {
		store().addFlag(FLAG_COMPLETED);
	}
	
	/**Returns true if this world has been marked as "complete".*/
	public boolean hasBeenCompleted() {
		return store().hasFlag(FLAG_COMPLETED);
	}
	
	/**
	 * Enum toString is not overridden here, so this is the target's constant name: PACMAN_HD
	 * yields "PACMAN".
	 */
	@Override
	public String getContentTarget() {
		return contentTarget.toString();
	}
	
	/**
	 * For entries built from a lambda, each call constructs a new object.
	 */
	@Override
	public MinigameBase getMinigameInstance() {
		return spawner.makeMinigameInstance();
	}
	
	/**
	 * Not saved; it is filled only by getMedals moving medals out of Medal.UNASSOCIATED_MEDALS.
	 */
	private final List<Medal> medals = new LinkedList<>();
	
	/**Moves any not yet associated medals into their worlds' lists, then returns this world's medals.*/
	public List<Medal> getMedals() {
		// Every pending medal goes to its own world's list, which may not be this world, so a call
		// on any world distributes all of them. Iterator.remove drops each one so it moves only
		// once and the list can shrink during the loop.
		for (final Iterator<Medal> iter = Medal.UNASSOCIATED_MEDALS.iterator(); iter.hasNext(); ) {
			final Medal medal = iter.next();
			medal.getAssociatedWorld().medals.add(medal);
			iter.remove();
		}
		
		// Read-only view over the live list, so medals moved in by later calls show up in it.
		return Collections.unmodifiableList(medals);
	}
	
	/**Flag to store whether or not this minigame has been loaded at least once.*/
	private static final String FLAG_LOADED = "loaded";
	/**Flag to store whether this minigame has been completed in any mode.*/
	private static final String FLAG_COMPLETED = "win";
	
	/**The global store for all information*/
	private static class GlobalStore {
		/**
		 * Zero until write stamps it, and checked by read after loading.
		 */
		private double version;
		private ArrayList<WorldLoad> worldLoads = new ArrayList<WorldLoad>();
		
		/**
		 * Keys are World constants, so the saved map refers to worlds by the enum values
		 * themselves.
		 */
		private Map<World, Store> stores = new HashMap<>();
		
		/**
		 * Lazily creates and remembers a Store, so repeated calls for one world return the same
		 * object.
		 */
		Store getStore(final World world) {
			Store store = stores.get(world);
			if (store != null) return store;
			
			store = new Store();
			stores.put(world, store);
			return store;
		}
	}
	
	/**
	 * Only resets memory: flags, stores and load log are gone until the next write overwrites the
	 * file.
	 */
	public static void clearGlobalStore() {
		store = new GlobalStore();
	}
	
	/**
	 * A view of the current store's list; a view taken before read or clearGlobalStore still shows
	 * the old log.
	 */
	public static List<WorldLoad> getWorldLoads() {
		return Collections.unmodifiableList(store.worldLoads);
	}
}
