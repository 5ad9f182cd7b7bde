/*
 * Shows a loan offer for one debitor and lets the player tune it before signing. Two sliders set
 * the interest rate and the hourly minimum payment, and every change goes through updateTerms.
 * That method rebuilds the Terms, the projection graph with its hover spots, the projected paid
 * amount and the acceptance likelihood. Deny and Sign buttons open confirmation dialogs, and
 * signing moves money only when the player can afford the loan and the debitor accepts. renderImpl
 * redraws the figures and the graph each frame, and step clears the graph's lit state before the
 * base step.
 */
package mini.loan.nonplaceable.dialog;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import mini.loan.Debitor;
import mini.loan.Graph;
import mini.loan.LoanGame;
import mini.loan.Terms;
import mini.loan.nonplaceable.GameStopperDialog;
import mini.loan.nonplaceable.Mouse;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Offer extends GameStopperDialog {

	private final Debitor debitor;
	private Terms terms;
	private final double fullPayment;

	/**
	 * Starts equal to the interest slider's initial value (fraction 0.1 of 0..0.5), and the
	 * slider's constructor writes it again anyway.
	 */
	private double interest = 0.05D;
	private double minimumPayment;
	private Graph graph;
	private ArrayList<TooltipSpot> graphSpots = new ArrayList<TooltipSpot>();

	private double paidAmount;

	/**
	 * Replaces the terms, graph and spots as one unit, so the hover spots always belong to the
	 * graph being drawn. The old spots are destroyed before getSpots supplies the new ones.
	 */
	private void updateTerms() {
		terms = new Terms(debitor.collateral, interest, minimumPayment);

		for (TooltipSpot t : graphSpots) {
			t.destroy();
		}

		graphSpots.clear();

		graph = Graph.makeTermsGraph(new V2D(75, 300), new V2D(240, 240), debitor, terms, debitor.collateral);
		graphSpots = graph.getSpots(true, this);

		// The graph's final "Paid Amount" value feeds the estimated profit or loss in renderImpl.
		paidAmount = graph.getEndingValue("Paid Amount");
		acceptanceLikelihood = debitor.getAcceptanceLikelihood(terms);
	}

	private float acceptanceLikelihood = 0F;

	public Offer(Debitor debitor) {
		super(new V2D(378, 0));
		this.debitor = debitor;

		ArrayList<EntityBase> toDestroy = new ArrayList<EntityBase>();
		toDestroy.add(this);

		final LoanGame l = LoanGame.instance(LoanGame.class);

		// The confirm callback closes every game stopper, this offer included, then shows a random
		// insult and sends the debitor away. No money changes hands.
		new CloseButton(new V2D(pos.x() + 50, 450), 0.75F, CloseType.NONE, () -> new MessageDialog("Deny a loan of " + l.currency.format(debitor.wanted) + " to " + debitor.name + "?", debitor, () -> {
			l.getIndividual(Mouse.class).removeAllGameStoppers();
			Sound.playPitched("boo" + (int) Calc.random(3));
			new MessageDialog(debitor.name + " says: \"" + Calc.choose("You suck and I hate you!", "You suck!", "I hate you!", "You're the worst!") + "\"", debitor, () -> {});
			debitor.leaveOffice();
		}, () -> {}), null, this, "Deny Loan");

		// The lambdas read terms and acceptanceLikelihood only when clicked, so the values used
		// are those left by the last slider change.
		new CloseButton(new V2D(pos.x() + 380, 450), new Sprite("ok"), 0.75F, CloseType.NONE, () -> new MessageDialog("Attempt to sign loan of " + l.currency.format(debitor.wanted) + " to " + debitor.name + "? (Likelihood of acceptance is " + l.percent.format(acceptanceLikelihood) + ".)", debitor, () -> {
			l.getIndividual(Mouse.class).removeAllGameStoppers();
			// If the player cannot cover the loan, acceptTerms is never called and the debitor
			// leaves. A refusal by the debitor only shows a message.
			if (l.getMoney() >= debitor.wanted) {
				if (debitor.acceptTerms(terms)) {
					// On acceptance the amount is added to the game's loaned total and deducted
					// from money. Report uses the loaned total in its profit figure.
					l.loaned += debitor.wanted;
					l.addMoney(debitor, -debitor.wanted);
					Sound.playPitched("agreement");
					new MessageDialog(debitor.name + " says: \"" + Calc.choose("I agree to your terms!", "I like these terms!", "I'm a fan of these terms!") + " " + Calc.choose("I will be the best debitor I can be!", "I will be the best debitor on the block!") + "\"", debitor, () -> {});
				} else {
					Sound.playPitched("failure");
					new MessageDialog(debitor.name + " says: \"" + Calc.choose("I cannot agree to your terms!", "I do not like these terms!", "I'm not a fan of these terms!") + " " + Calc.choose("I am afraid I simply cannot sign this!", "I will be going elsewhere for my ice cream loans, thank you very much!") + "\"", debitor, () -> {});
				}
			} else {
				Sound.playPitched("failure");
				new MessageDialog("You don't have enough money to loan!", null, () -> new MessageDialog(debitor.name + " says: \"You vile banker! You have led me astray! I was under the impression that this establishment was called ICE CREAM LOANS, not WE DON'T HAVE ENOUGH MONEY FOR ICE CREAM LOANS! I am leaving at once!\"", debitor, () -> {}));
				debitor.leaveOffice();
			}
		}, () -> {}), null, this, "Sign Loan");

		// These must be set before updateTerms runs below, because Terms is built from
		// minimumPayment.
		this.fullPayment = debitor.collateral.value;
		// This first value lasts only until the payment slider's constructor calls its output with
		// the slider's own starting value.
		this.minimumPayment = this.fullPayment / 5D;

		updateTerms();

		int width = 250;
		int xx = 243 - width / 2;
		// These locals are captured by the anonymous tooltip's renderImpl, which translates to the
		// dialog origin with them.
		double x = pos.x();
		double y = pos.y();

		// Starting fraction 0 makes the initial payment equal the minimum, fullPayment / max(11 -
		// hoursPassed, 2). With a collateral value of 100 and 3 hours passed that is 100 / 8 =
		// 12.5. With 10 hours passed the divisor is held at 2, giving 50, so the minimum never
		// exceeds half the full payment.
		final Slider paymentSlider = new Slider(new V2D(pos.x() + xx, pos.y() + 350 - 55), new V2D(width, 40), this, BACK, FRONT, 0F, fullPayment / Math.max(12 - l.hoursPassed - 1, 2), fullPayment, "This is the payment that\nmust be made hourly.", d -> {
			minimumPayment = d;
			updateTerms();
		}, d -> l.currency.format(d) + "/hr");

		// This is created after paymentSlider, which its callback uses. Its constructor already
		// runs the callback once, which sets the payment maximum to fullPayment * 1.05.
		new Slider(new V2D(pos.x() + xx, pos.y() + 270 - 55), new V2D(width, 40), this, BACK, FRONT, 0.1F, 0, 0.5, "This is the rate at which the\nunpaid amount of the loan will\ncompound. A higher rate may\ndeter debitors.", d -> {
			interest = d;

			// setMaximum does not call the payment slider's output. The slider keeps its fraction,
			// so its label shows a new value while minimumPayment keeps the old one until that
			// slider is dragged.
			paymentSlider.setMaximum(fullPayment * (1 + interest));

			updateTerms();
		}, d -> l.percent.format(d));

		// The tooltip shows depreciation as 1 - percentByHour. For example, 0.9 is shown as
		// 10%/hr.
		new TooltipSpot(null, new Rectangle2D.Double(pos.x() + 300, pos.y() + 130, 175, 40), true, this, debitor.collateral.name + " depreciates\nat a rate of " + l.percent.format(1F - debitor.collateral.percentByHour) + "/hr.") {

			public void renderImpl(Moused m) {
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(x, y, 0D);
				l.spritemap.get(debitor.collateral).render(0D, 430D, 50D, 0.3F, 0.3F, 0F);
				mv.push();
				mv.translated(220D, -60D, 0D);
				header(l.font, new V2D(256D, 205), "-collateral-", Compass.EAST);
				field(l.font, mv, new V2D(256D, 210D), 1.125F, debitor.collateral.name, Compass.NORTHEAST);
				mv.pop();
				mv.pop();
			}

		};

		Sound.playPitched("offer open");

		generatePersonalInfo(pos, this, l, debitor);
	}

	/**
	 * Adds four hover spots: credit rating, job and net income, and the name and portrait. It
	 * takes the owning dialog and origin as parameters instead of using this dialog's state.
	 */
	static void generatePersonalInfo(V2D pos, GameStopperDialog g, LoanGame l, Debitor debitor) {
		double x = pos.x();
		double y = pos.y();

		new TooltipSpot(null, new Rectangle2D.Double(pos.x() + 194, pos.y() + 70 - 55, 180, 40), true, g, debitor.name + " forgets to\n" + "pay their bills\n" + l.percent.format(debitor.nonpaymentRate()) + " of the time.") {

			public void renderImpl(Moused m) {
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(x, y, 0D);
				header(l.font, new V2D(194D, 25D), "-credit rating-", Compass.WEST);
				field(l.font, mv, new V2D(200D, 45D), debitor.credit.description, Compass.WEST);
				mv.pop();
			}

		};

		new TooltipSpot(null, new Rectangle2D.Double(pos.x() + 170 + 20, pos.y() + 130 - 55, 200, 40), true, g, "Income: " + l.currency.format(debitor.job.hourlySalary) + "/hr\n" + "Expenses: " + l.currency.format(debitor.expenses) + "/hr") {

			public void renderImpl(Moused m) {
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(x, y, 0D);
				header(l.font, new V2D(195D, 75D), "-job & net income-", Compass.WEST);

				// A negative net income (salary minus expenses) is drawn in red, otherwise in the
				// outline color. The font color is reset afterwards.
				double net = debitor.job.hourlySalary - debitor.expenses;
				field(l.font, net < 0D ? ColorF.RED : Tamagotchi.OUTLINE, mv, new V2D(190D, 80D), 1.125F, debitor.job.name + "\n " + l.currency.format(net) + "/hr", Compass.NORTHWEST);

				mv.pop();
				GameStopperDialog.resetFontColor(l.font);
			}

		};

		new TooltipSpot(null, new Rectangle2D.Double(pos.x() + 16, pos.y() + 16, 128, 150), true, g, "\"" + debitor.catchphrase + "\"") {
			public void renderImpl(Moused m) {
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(x, y, 0D);
				field(l.font, mv, new V2D(25D, 24D), 1.25F, debitor.name, Compass.WEST);
				mv.translated(80D, 160D, 0D);
				mv.scalef(2.5F, 2.5F, 1F);
				debitor.render(mv, false, false, true);
				mv.pop();
			}

			// backImpl draws the same name and portrait as renderImpl, but passes true as the
			// first flag to debitor.render.
			public void backImpl(Moused m) {
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				mv.push();
				mv.translated(x, y, 0D);
				field(l.font, mv, new V2D(25D, 24D), 1.25F, debitor.name, Compass.WEST);
				mv.translated(80D, 160D, 0D);
				mv.scalef(2.5F, 2.5F, 1F);
				debitor.render(mv, true, false, true);
				mv.pop();
			}
		};

	}

	public void step() {
		// The graph's lit state is cleared every frame before the base step runs.
		if (graph != null) {
			graph.resetLit();
		}
		super.step();
	}

	private static final ColorF BACK = new ColorF("#C1DCFF");
	private static final ColorF FRONT = new ColorF("#64BC72");

	public void destroyImpl() {}

	private final Sprite pamphlet = new Sprite("pamphlet", Compass.NORTHWEST);

	public void renderImpl() {
		final LoanGame l = LoanGame.instance(LoanGame.class);

		// The pamphlet is drawn before the modelview translation, so it is not placed relative to
		// pos.
		pamphlet.render(0, 38, 0, 1, 1, 0);

		final MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0D);

		// 486/512 scales the document sprite to 486 units, the same width the header and field
		// positions are centred on (x 243).
		l.document.render(0D, 0D, 0D, 486F / 512F, 486F / 512F, 0F);

		header(l.font, new V2D(180, 125), "_____________________________", Compass.WEST);

		mv.push();
		{
			mv.translated(120, -60D, 0D);
			header(l.font, new V2D(50D, 205D), "-asking for-", Compass.WEST);
			field(l.font, mv, new V2D(40.0, 225D), 1.25F, l.currency.format(debitor.wanted), Compass.WEST);
		}
		mv.pop();

		header(l.font, new V2D(243D, 205D), "-interest rate-", Compass.CENTER);
		header(l.font, new V2D(243D, 285D), "-minimum payment-", Compass.CENTER);
		header(l.font, new V2D(243D, 420D), "-acceptance likelihood-", Compass.CENTER);

		// This is the projected gain over the amount lent. For example, paid 120 on a loan of 100
		// gives a 20 profit, and paid 80 gives "loss" with 20 in red, since the absolute value is
		// shown.
		final double pl = paidAmount - debitor.wanted;

		field(l.font, mv, new V2D(243D, 440D), 2F, l.percent.format(acceptanceLikelihood), Compass.CENTER);

		mv.push();
		{
			mv.translated(243D, 360, 0D);
			header(l.font, new V2D(), "-estimated " + (pl < 0D ? "loss-" : "profit-"), Compass.CENTER);
			field(l.font, pl < 0D ? ColorF.RED : Tamagotchi.OUTLINE, mv, new V2D(0D, 20D), 1.5F, l.currency.format(Math.abs(pl)), Compass.CENTER);
		}
		mv.pop();

		// A field drawn with a color is followed by a font color reset, so later text keeps the
		// default color.
		GameStopperDialog.resetFontColor(l.font);

		mv.pop();

		// The graph is rendered after the pop because it is built with absolute screen positions,
		// not ones relative to the dialog.
		if (graph != null) {
			graph.render();
		}
		
		if(graph != null) {
			// The time-up sprite is drawn beside the graph's right edge when the graph's increment
			// count equals 12 - hoursPassed.
			if(graph.increments == 12 - l.hoursPassed) {
				timeUp.render(0D, graph.pos.x() + graph.scale.x() + 4D, graph.pos.y() + 40D, 0.35F, 0.35F, 0F);
			}
		}

		GameStopperDialog.resetFontColor(l.font);
	}
	
	private final Sprite timeUp = new Sprite("gameOver2");
}
