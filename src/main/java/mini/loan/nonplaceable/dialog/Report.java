/*
 * Shows a finances summary computed once, when the dialog is opened. The constructor counts
 * customers, repaid and active loans, sums what is still owed and the collateral held, and stores
 * the results with the game's running totals in a fixed array of fields. Every field reports the
 * shared paper vector as its offset. step moves that vector from y 486 toward zero, so the paper
 * sprite and all figures slide up together.
 */
package mini.loan.nonplaceable.dialog;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.loan.Debitor;
import mini.loan.Home;
import mini.loan.Loan;
import mini.loan.LoanGame;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Report extends GameStopperDialog {

	/**
	 * This single instance is mutated in place by step and returned by every field's getOffset,
	 * which is what keeps them moving together.
	 */
	private final V2D paper = new V2D(0.0D, 486.0D);
	private final V2D goal = new V2D(0.0D, 0.0D);
	private final Field[] fields;

	public Report() {
		super(new V2D(378.0D, 0.0D));

		new CloseButton(pos.clone().add(438.0D, 48.0D), 0.95F, CloseType.LAYER, () -> {}, null, this, null);

		Sound.playPitched("offer open");

		double unpaid = 0D;
		double collateral = 0D;
		int customers = 0;

		int runningLoans = 0;
		int paidLoans = 0;

		LoanGame l = LoanGame.instance(LoanGame.class);

		for (Home h : l.homes) {
			for (Debitor d : h.residents) {
				// A resident counts as a customer if they have at least one loan, paid or not.
				boolean hasLoans = false;

				for (Loan loan : d.loans) {
					hasLoans = true;

					double initialValue = loan.getTerms().initialValue;
					double paidAmount = loan.paidAmount;

					// Unpaid amounts are summed over every loan, including those marked paid.
					unpaid += loan.unpaidAmount;

					if (loan.isPaid) {
						paidLoans += 1;
					} else {
						runningLoans += 1;

						// Collateral is summed only over loans still running, using the item's
						// current value.
						collateral += loan.getItem().getValue();
					}
				}

				if (hasLoans) {
					customers += 1;
				}
			}

		}

		TTFFontRenderer t = l.font;
		double o = 60D;
		// Profit is paid + repossessed + misc - loaned. For example, 300 + 50 + 10 - 400 = -40,
		// which shows as "-loss-" with 40 in red.
		double profitLoss = l.paidAmount + l.repossessed + l.miscellaneous - l.loaned;

		ColorF green = new ColorF("#2AAA6C");

		this.fields = new Field[] {

				f(new V2D(290.0D, 71.0D), Compass.CENTER, null, "FINANCES", 3.0F, t, null, this, null),

				f(new V2D(290.0D, 130.0D), Compass.CENTER, "compiled by Ms. Peanut", null, 1.0F, t, null, this, null),

				f(new V2D(40.0D, 150.0D + o), Compass.WEST, "-repaid loans-", paidLoans + "", 2.0F, t, null, this, null),

				f(new V2D(40.0D, 200.0D + o), Compass.WEST, "-total paid amount-", l.currency.format(l.paidAmount), 1.5F, t, green, this, "Amount paid on loans by customers"),

				f(new V2D(40.0D, 250.0D + o), Compass.WEST, "-repossessed value-", l.currency.format(l.repossessed), 1.5F, t, green, this, "Value of items Bogus has auctioned"),

				f(new V2D(40.0D, 300.0D + o), Compass.WEST, "-misc. incomes-", l.currency.format(l.miscellaneous), 1.5F, t, green, this, "Money Bogus found on the ground"),

				f(new V2D(446.0D, 150.0D + o), Compass.EAST, "-active loans-", runningLoans + "", 2.0F, t, null, this, null),

				f(new V2D(446.0D, 200.0D + o), Compass.EAST, "-unpaid amount-", l.currency.format(unpaid), 1.5F, t, null, this, "Amount owed by customers"),

				f(new V2D(446.0D, 250.0D + o), Compass.EAST, "-collateral value-", l.currency.format(collateral), 1.5F, t, null, this, "Depreciated value of collateral\nitems for all loans"),

				f(new V2D(446.0D, 300.0D + o), Compass.EAST, "-donations-", l.currency.format(l.donations), 1.5F, t, ColorF.RED, this, "Charitable donations made by Bogus"),

				f(new V2D(243.0D, 160.0D), Compass.CENTER, "-customers-", customers + "", 2.0F, t, null, this, null),

				f(new V2D(446.0D, 360.0D + o), Compass.EAST, "-total loaned-", l.currency.format(l.loaned), 1.5F, t, ColorF.RED, this, "Amount given out for loans by Bogus"),

				f(new V2D(40.0D, 360.0D + o), Compass.WEST, profitLoss < 0.0D ? "-loss-" : "-profit-", l.currency.format(Math.abs(profitLoss)), 1.75F, t, profitLoss < 0.0D ? ColorF.RED : green, this, "TOTAL PAID AMOUNT + REPOSSESSED VALUE\n" + "+ MISC. INCOMES - TOTAL LOANED")

				};
	}

	/**
	 * Field positions are given relative to the dialog and turned into absolute ones here.
	 * renderImpl therefore draws the fields outside the pos translation.
	 */
	private final Field f(V2D pos, Compass origin, String header, String field, float fieldScale, TTFFontRenderer font, ColorF fieldColor, GameStopperDialog dialog, String tooltip) {
		return new Field(this.pos.clone().add(pos), origin, header, field, fieldScale, font, fieldColor, dialog, tooltip) {
			public V2D getOffset() {
				return paper;
			}
		};
	}

	public void destroyImpl() {

	}

	public void step() {
		// accelerateTowards is given 24 and its result is ignored, so the shared vector itself is
		// what moves.
		paper.accelerateTowards(goal, 24D);
		super.step();
	}

	private final Sprite sprite = new Sprite("report", Compass.NORTHWEST);

	/**
	 * 972/512, about 1.9, the scale applied to both frames of the report sprite.
	 */
	private final float SCALE = 972.0F / 512.0F;

	public void renderImpl() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();

		mv.push();
		{
			mv.translated(pos.x(), pos.y(), 0D);

			// Frame 0 is drawn at the dialog position. Frame 1 is drawn further shifted by paper,
			// so only it slides.
			sprite.render(0.0D, 0.0D, 0.0D, SCALE, SCALE, 0.0F);

			mv.translated(paper.x(), paper.y(), 0.0D);

			sprite.render(1.0D, 0.0D, 0.0D, SCALE, SCALE, 0.0F);
		}
		mv.pop();

		TTFFontRenderer font = LoanGame.instance(LoanGame.class).font;

		for (GameStopperDialog.Field f : this.fields) {
			mv.push();
			{
				f.render(mv, font);
			}
			mv.pop();
		}
	}
}
