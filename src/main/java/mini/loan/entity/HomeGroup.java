/*
 * Tracks which residents of one home, chosen by the monitor index into the game's homes array, are
 * currently outside, and shows each of them as a clickable figure. equalsMonitor compares the
 * stored set with the residents' live states, and setToMonitor rebuilds the set plus an indexed
 * array that length and get read from. make wraps each debitor in an OutsideDebitor. Clicking that
 * figure opens either a gift dialog or a status view, and hovering it picks a loan caption that
 * renderRel draws on a banner.
 */
package mini.loan.entity;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.HashSet;

import mini.loan.Debitor;
import mini.loan.DebitorState;
import mini.loan.Loan;
import mini.loan.LoanGame;
import mini.loan.nonplaceable.ClickableDebitor;
import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.PlaceholderConsumerEntity;
import mini.loan.nonplaceable.dialog.Button;
import mini.loan.nonplaceable.dialog.MessageDialog;
import mini.loan.nonplaceable.dialog.Status;

import owg.util.Calc;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

public class HomeGroup extends PlaceholderConsumerEntity implements Startable2D {

	/**
	 * Residents that were outside at the last snapshot; equalsMonitor tests membership here.
	 */
	private final HashSet<Debitor> inGroup = new HashSet();

	/**
	 * Index into the game's homes; -1 means unset, and canRegenerate returns false until it is
	 * set, since homes[-1] would throw.
	 */
	public int monitor = -1;
	/**
	 * Array copy of inGroup that gives get an index; its order follows HashSet iteration and may
	 * differ between snapshots.
	 */
	private Debitor[] readFrom = new Debitor[0];

	@Input
	public final SingleLink<HomeGroup, HomeDivisor> owner = new SingleLink(this, HomeDivisor.class, LinkConstraints.noSelfReferences);

	public HomeGroup(V2D pos) {
		super(pos);
	}

	/**
	 * This entity is not actually seen in game.
	 */
	public void render() {
	}

	@Override
	public int length() {
		return inGroup.size();
	}

	@Override
	protected boolean canRegenerate() {
		return monitor != -1 && inGroup != null && readFrom != null;
	}

	@Override
	public boolean equalsMonitor() {
		// Fails on the first resident whose outside state disagrees with membership, e.g. a
		// resident now OUTSIDE but absent from the set; set entries not among the residents are
		// not checked.
		for (Debitor d : LoanGame.instance(LoanGame.class).homes[monitor].residents) {
			boolean contains = inGroup.contains(d);
			if (contains && d.state != DebitorState.OUTSIDE
					|| !contains && d.state == DebitorState.OUTSIDE) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void setToMonitor() {
		inGroup.clear();

		for (Debitor d : LoanGame.instance(LoanGame.class).homes[monitor].residents) {
			if (d.state == DebitorState.OUTSIDE) {
				inGroup.add(d);
			}
		}

		// Built only after the set is filled, so length() and get() describe the same snapshot.
		readFrom = inGroup.toArray(new Debitor[0]);

		assert equalsMonitor();
	}

	@Override
	public Debitor get(int i) {
		// i must lie in 0..length()-1.
		return readFrom[i];
	}

	@Override
	public void clear() {
		inGroup.clear();
		readFrom = new Debitor[0];
	}

	@Override
	public ClickableDebitor make(Placeholder p, Debitor d) {
		ClickableDebitor cd = new OutsideDebitor(p, false, d);
		return cd;
	}

	/**
	 * On success, the gift is added to donations and addMoney is called with the target and the
	 * negated amount. Savings are replaced, not increased, by ten times the gift, so a gift of 10
	 * sets them to 100. The dream fires only for gifts under 100 when at least 100 remains
	 * afterwards; for example, money 150 and a gift of 10 leave 140.
	 */
	private static  void giveAttempt(double give, Debitor target) {
		LoanGame l = LoanGame.instance(LoanGame.class);
		if (l.getMoney() >= give) {
			l.donations += give;
			l.addMoney(target, -give);

			target.savings = 10 * give;
			target.healthify();

			if (give < 100 && l.getMoney() >= 100)
				l.dream(target, "Bogus dreams of the poor person he stiffed, when he clearly could have afforded to give more.\n\"I am such a generous person,\" Bogus thinks to himself.");

			new MessageDialog(target.name + " says:\"Gee whiz, thank you so much, Bogus! The oppressive cloak of poverty has already been lifted! I feel so much better! I ought to head out and invest in some ice cream to celebrate!\"", target, () -> {
			});
		} else {
			new MessageDialog(target.name + " says:\"Oh... It seems you don't have the funds either. Maybe I should try asking for money for the both of us?\"", target, () -> {
			});
		}
	}

	private class OutsideDebitor extends ClickableDebitor {

		private String loanInfo;

		public OutsideDebitor(Placeholder placeholder, boolean followCamera, Debitor debitor) {
			super(placeholder, followCamera, debitor);
		}

		public void clickedImpl() {
			// Dying debitors who are not behind get the gift dialog, and idle debitors with no
			// loans only get the isDead call. Anyone behind, or with loans and not dying, gets a
			// Status view.
			if (!debitor.isBehind() && (debitor.loans.isEmpty() || debitor.isDying())) {
				if (debitor.isDying()) {
					new MessageDialog(
							debitor.name + " says:\"Oh hey Bogus, don't mind me. I'm just dying. But if you could spare some money, that would be kind of you.\"",
							debitor,
							new Button(new Sprite("give1"), () -> giveAttempt(1, debitor)),
							new Button(new Sprite("give10"), () -> giveAttempt(10, debitor)),
							new Button(new Sprite("give100"), () -> {
								// Sampled before giveAttempt changes the balance, matching its own
								// check, so markForCapitalist runs only when the 100 gift actually
								// went through.
								boolean affordable = LoanGame.instance(LoanGame.class).getMoney() >= 100;
								giveAttempt(100, debitor);
								if (affordable)
									debitor.markForCapitalist();
							}),
							new Button(new Sprite("no"), () -> {
								Sound.playPitched("boo" + (int) Calc.random(3));
								new MessageDialog(debitor.name + " says: \"You suck!\"", debitor, () -> {
								});
							}));
				} else {
					debitor.isDead();
				}
			} else {
				new Status(debitor);
			}
		}

		/**
		 * Sets the caption in escalating steps: dead returns at once, no loans keeps the idle
		 * text, and otherwise each loan is scanned.
		 */
		public void moused() {
			if (debitor.isDead()) {
				this.loanInfo = "I'm truly\ndebt-free!";
				return;
			} else {
				this.loanInfo = debitor.isDying() ? "I'm poor\nand I'm dying!"
						: "I'm just\nhanging out!";
			}

			if (debitor.loans.isEmpty()) {
				return;
			} else {
				this.loanInfo = debitor.isDying() ? "I'm in debt\nand I'm dying!"
						: "I have a loan,\nbut I'm fine!";
			}

			// 0 means nothing worse yet, 1 means behind but payable, 2 means dying, which blocks
			// the payable message.
			int sev = 0;

			if (debitor.isDying()) {
				sev = 2;
			}

			boolean allPaid = true;

			for (Loan l : debitor.loans) {
				if (!l.isPaid) allPaid = false;

				if (!l.isBehind()) continue;

				// Unpaid invoices exceed what can be paid next hour
				if (l.unpaidInvoices > debitor.savings + debitor.job.hourlySalary - debitor.expenses) {
					loanInfo = debitor.isDying() ? "This debt is\ngoing to kill me! :-(" : "I'm drowning\nin debt! :-(";
					break;
				}

				if (sev < 1) {
					loanInfo = "I'm behind, but I\nthink I can pay next hour!";
					sev = 1;
				}
			}

			if (allPaid && sev == 0) {
				loanInfo = "I'm debt-free!";
			}
		}

		public void renderRel(ClickableEntity.Moused m) {
			// Draws only when the moused state is past the first ordinal and a caption has been
			// set, placing the text on the banner 110 units above the origin.
			if (m.ordinal() > 0 && loanInfo != null) {
				LoanGame l = LoanGame.instance(LoanGame.class);
				l.banner.render(0, 0, -110, 2.5F, 1.5F, 0);
				l.font.render(BogusCore.egl, loanInfo, 0, -110, Compass.CENTER);
			}
		}
	}
}
