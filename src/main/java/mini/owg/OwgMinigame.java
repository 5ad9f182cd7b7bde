/*
 * Base minigame that keeps a static handle to the running game, its instance list and pause
 * manager, plus shared state for entities. That state is a registry of individuals per exact
 * class, a set of keys, integer counters and step counters that advance only while unpaused. init
 * builds the list and pause, publishes the instance, then calls init2. dispose withdraws the
 * instance before dispose2 and tears the list down last. newEditor assembles an Editor2D from
 * overridable hooks.
 */
package mini.owg;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.Pause;
import bogus.minigame.PauseManager;

import fenlanix.ResetTimingOnMapStart;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import owg.util.editor2d.AdditionalSettings;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceCondition;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;

import world.Global;

public abstract class OwgMinigame implements MinigameBase {

	protected static OwgMinigame me = null;
	
	/**
	 * Null before init and after dispose begins.
	 */
	public static OwgMinigame instance() {
		return me;
	}
	public static<T extends OwgMinigame> T instance(Class<T> type) {
		return type.cast(me);
	}

	{
		currentStep = 0;
		blink = 0;
		fourstage = 0;
		sixtystage = 0;
	}
	
	/**
	 * These advance only on unpaused steps: sixtystage cycles 0 to 59, fourstage 0 to 3, blink 0
	 * and 1.
	 */
	public long currentStep;
	public byte blink;
	public byte fourstage;
	public byte sixtystage;
	
	// ########
	// Individuals
	// ########
	
	private final HashMap<Class, LinkedList> individuals = new HashMap<>();
	
	private <T> LinkedList<T> getIndividualsList(Class<T> type) {
		LinkedList<T> list = individuals.get(type);
		return list;
	}
	
	protected Editor2D newEditor(Camera2D cam, File startFile, Class<? extends AdditionalSettings> roomSettingsClass, Editor2D.EditorListener...additionalListeners) {
		ArrayList<String> pkg = new ArrayList<>();
		getEditorPackages(pkg);
		ArrayList<Editor2D.EditorListener> l = new ArrayList<>(additionalListeners.length + 2);
		l.addAll(Arrays.asList(additionalListeners));
		// Listeners go in this order: the caller's, then the timing reset, then this game if it
		// implements EditorListener.
		l.add(new ResetTimingOnMapStart());
		if(this instanceof Editor2D.EditorListener) l.add((Editor2D.EditorListener) this);
		return new Editor2D(getEditorInstanceList(), BogusCore.getCanvas(), 
				getEditorWorkingDirectory(),
				startFile, getEditorStartImmediately(startFile), l, 
				getEditorStepCondition(), roomSettingsClass,
				this, cam, getEditorCanEdit(startFile),
				pkg.toArray(new String[pkg.size()]));
	}
	
	protected InstanceList getEditorInstanceList() {
		return list;
	}
	
	protected boolean getEditorCanEdit(File startFile) {
		// With no start file the editor opens for editing; with one it starts the level at once
		// and editing is off.
		if(startFile == null) return true;
		return false;
	}
	
	protected boolean getEditorStartImmediately(File startFile) {
		if(startFile != null) return true;
		return false;
	}
	
	protected File getEditorWorkingDirectory() {
		return Global.contentRelative("/levels");
	}
	
	protected InstanceCondition getEditorStepCondition() {
		return Editor2D.STEP_NOT_PLACEABLE2D;
	}
	
	protected void getEditorPackages(ArrayList<String> dst) {
		dst.add(getClass().getPackage().getName());
	}

	/**
	 * Each class keeps its registrations in order, and the last one counts as current. Returns the
	 * previous current object, or null for the first. Duplicates are caught only when assertions
	 * are on.
	 */
	public <T> T registerIndividual(Class<T> type, T obj) {
		T r;
		LinkedList<T> s = getIndividualsList(type);
		if (s == null) {
			r = null;
			s = new LinkedList<>();
			individuals.put(type, s);
		} else {
			r = s.isEmpty() ? null : s.getLast();
		}
		assert !s.contains(obj);
		s.add(obj);
		return r;
	}

	public <T, U extends T> Object registerIndividual(U obj) {
		@SuppressWarnings("unchecked")
		Class<T> t = (Class<T>) obj.getClass();
		return registerIndividual(t, obj);
	}

	public <T> boolean unregisterIndividual(Class<T> type, T obj) {
		LinkedList<T> s = getIndividualsList(type);
		if (s == null) return false;
		return s.remove(obj);
	}

	public <T, U extends T> boolean unregisterIndividual(U obj) {
		@SuppressWarnings("unchecked")
		Class<T> t = (Class<T>) obj.getClass();
		return unregisterIndividual(t, obj);
	}

	public <T> T getIndividual(Class<T> type) {
		LinkedList<T> s = getIndividualsList(type);
		if (s == null || s.isEmpty()) return null;
		return type.cast(s.getLast());
	}

	public <T> T[] getAllIndividuals(Class<T> type) {
		LinkedList<T> s = getIndividualsList(type);
		if (s == null || s.isEmpty()) {
			@SuppressWarnings("unchecked")
			T[] r = (T[]) Array.newInstance(type, 0);
			return r;
		}
		@SuppressWarnings("unchecked")
		T[] r = (T[]) Array.newInstance(type, s.size());
		s.toArray(r);
		return r;
	}

	public <T> int getNumIndividuals(Class<T> type) {
		LinkedList<T> s = getIndividualsList(type);
		if (s == null || s.isEmpty()) return 0;
		return s.size();
	}
	
	// ########
	// Keys
	// ########
	HashSet<Object> keySet = new HashSet<>();
	
	public boolean addKey(Object key) {
		// Set semantics: returns false if the key was already present.
		return keySet.add(key);
	}
	
	public boolean removeKey(Object key) {
		return keySet.remove(key);
	}
	
	public boolean hasKey(Object key) {
		return keySet.contains(key);
	}
	
	public void clearKeys() {
		keySet.clear();
	}
	
	public void clearCounters() {
		counters.clear();
	}
	
	// ########
	// Counters
	// ########
	HashMap<Object, Integer> counters = new HashMap<>();
	
	public int modifyCounter(Object counterKey, int value) {
		// Missing counters start at 0, so adding 3 and then -5 to a new key gives -2.
		int newVal = counters.getOrDefault(counterKey, 0) + value;
		counters.put(counterKey, newVal);
		return newVal;
	}
	
	public int getCounterValue(Object counterKey) {
		return counters.getOrDefault(counterKey, 0);
	}
	
	// ########
	// MinigameBase
	// ########
	protected InstanceList list;
	protected Pause pause;
	
	@Override
	public final void init() {
		// The list and pause exist before me is published, and me before init2, so entities made
		// in init2 can reach instance().list.
		list = makeInstanceList();
		pause = new Pause(this, list);
		me = this;
		init2();
	}

	protected InstanceList makeInstanceList() {
		return new TreeInstanceList();
	}

	protected abstract void init2();

	@Override
	public final void dispose(boolean isGLThread) {
		// instance() is null while dispose2 runs, and the list is disposed only after it.
		me = null;
		dispose2(isGLThread);
		list.dispose(isGLThread);
	}

	protected void dispose2(boolean isGLThread) {

	}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(60, 30, 32 * 1.0f, new Dimension(width(), height()), true, false);
	}

	public int width() {
		// 864 wide and 486 high.
		return 27 * 32;
	}

	public int height() {
		return 27 * 18;
	}

	@Override
	public void step() {
		// The list steps even while paused; only the counters below stop.
		list.step();
		if(!isPaused()) {
			sixtystage = (byte) ((sixtystage + 1) % 60);
			fourstage = (byte) ((fourstage + 1) % 4);
			blink = (byte) ((blink + 1) % 2);
			++currentStep;
		}
	}

	@Override
	public void render() {
		list.render();
	}

	@Override
	public final PauseManager getPauseManager() {
		return pause;
	}
	
	public float getInterp() {
		// While paused the interpolation factor is held at 1.
		if(this.isPaused()) return 1;
		return BogusCore.getInterp();
	}
}
