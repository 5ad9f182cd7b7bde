/*
 * Mirrors the game's inOffice list in a local copy. equalsMonitor compares the two lists in order,
 * setToMonitor copies the game's list, and make wraps each debitor in an OfficeDebitor that opens
 * an Offer when clicked. On start it plays music before hour 11.
 */
package mini.loan.entity;

import audio.Audio;

import java.util.LinkedList;

import mini.loan.Debitor;
import mini.loan.LoanGame;
import mini.loan.nonplaceable.ClickableDebitor;
import mini.loan.nonplaceable.PlaceholderConsumerEntity;
import mini.loan.nonplaceable.dialog.Offer;

import owg.util.euclidian.V2D;

public class OfficeLine extends PlaceholderConsumerEntity {

	private final LinkedList<Debitor> inOffice = new LinkedList();

	/**
	 * Bound to the game's list object at construction, so a LoanGame instance must already exist
	 * then.
	 */
	private final LinkedList<Debitor> monitor = LoanGame.instance(LoanGame.class).inOffice;

	public OfficeLine(V2D pos) {
		super(pos);
	}

	/**
	 * This entity is not actually seen in the game world.
	 */
	public void render() {
	}

	protected boolean canRegenerate() {
		return inOffice != null && monitor != null;
	}

	@Override
	public int length() {
		return inOffice.size();
	}

	@Override
	public boolean equalsMonitor() {
		// LinkedList equality is order-sensitive, so a reordering alone counts as a change.
		return inOffice.equals(monitor);
	}

	@Override
	public void setToMonitor() {
		inOffice.clear();
		inOffice.addAll(monitor);
	}

	@Override
	public Debitor get(int i) {
		return inOffice.get(i);
	}

	@Override
	public void clear() {
		inOffice.clear();
	}

	@Override
	public void start() {
		super.start();

		LoanGame l = LoanGame.instance(LoanGame.class);

		// The isMusicPlaying check keeps an already playing track from restarting.
		if (l.hoursPassed < 11 && !Audio.isMusicPlaying("peanut ballad.ogg")) {
			Audio.playMusic(0, 30, 0.875, "peanut ballad.ogg");
		}
	}

	private class OfficeDebitor extends ClickableDebitor {

		public OfficeDebitor(Placeholder placeholder, boolean followCamera, Debitor debitor) {
			super(placeholder, followCamera, debitor);
		}

		public void clickedImpl() {
			new Offer(debitor);
		}
	}

	@Override
	public ClickableDebitor make(Placeholder p, Debitor d) {
		ClickableDebitor cd = new OfficeDebitor(p, false, d);
		return cd;
	}
}
