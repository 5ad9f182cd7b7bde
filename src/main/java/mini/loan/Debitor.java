/*
 * Models a town resident who borrows money, within a loan game held by the LoanGame singleton.
 * Each hour, onHour may change the job, updates savings, collects interest on every loan, rebuilds
 * the overdue list and advances or resets a death counter; finishHour then adds a dream if the
 * resident is dying. An office visit runs getOfficeDebitor, then acceptTerms, which calls
 * leaveOffice and rolls against getAcceptanceLikelihood. getAcceptanceLikelihood simulates
 * repayment to weigh the total cost against a desperation-inflated value of the item. render draws
 * the resident's tamagotchi, collateral items and status markers.
 */
package mini.loan;

import bogus.core.BogusCore;

import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Debitor extends SuperDebitor implements Hourly, Messageable {
	private final Tamagotchi tamagotchi;
	public final String name;
	public final String catchphrase = Calc.choose(LoanGame.CATCHPHRASES);
	public Item collateral;
    public double wanted;
	public LinkedList<Loan> loans = new LinkedList<Loan>();
	public DebitorState state = DebitorState.OUTSIDE;
	/**
	 * A death counter: 0 means healthy, 1 means dying, and DEATH_VALUE (2) or more means dead.
	 */
	private int dead = 0;
	private boolean toEvolve = false;
	
	/**
	 * A static counter, so ids are handed out in creation order.
	 */
	private static int idInc = 0;
	private int id = idInc++;
	
	public Debitor(LoanGame loan, String lastName, Tamagotchi tamagotchi) {
		loan.addHourly(this);
		this.name = generateName(lastName, new Random());
		this.tamagotchi = tamagotchi;
		this.credit = Calc.choose(Credit.values);
		this.job = loan.getJob();
		System.out.println(job);
		// Starting savings are 20 plus one hour's salary.
		this.savings = 20 + job.hourlySalary;
		updateExpensesToJob();
	}
	
	public float getAcceptanceLikelihood(Terms terms) {
		// If the minimum payment is no more than one hour's interest, the loan never shrinks and
		// the repayment loop below would not end, so the likelihood is 0.
		if (terms.minimumPayment <= terms.initialValue * terms.interest) return 0;
		double netIncome = this.job.hourlySalary - expenses;
		// This is the number of hours needed to save up for the item without a loan; it falls back
		// to 12 when net income is zero or negative.
		double howLongToAffordWithoutLoan = netIncome > 0 ? wanted / netIncome : 12;
		// Simulate paying off the loan at the minimum payment
		double loan = terms.initialValue, totalCost = 0, savingsSum = savings, savingsEnd = savings;
		// Each pass is one hour: interest is added, then the smaller of the balance and the
		// minimum is paid. For example, 100 at 0.1 with a minimum of 60 goes 110 to 50, then 55 to
		// 0, for a total cost of 115. savingsEnd keeps the lowest running savings.
		while (loan > 0) {
			loan *= (1 + terms.interest);
			double payment = Math.min(loan, terms.minimumPayment);
			savingsSum += netIncome - payment;
			savingsEnd = Math.min(savingsEnd, savingsSum);
			loan -= payment;
			totalCost += payment;
		}
		// Because savingsEnd starts at savings and only falls, this is the lowest savings divided
		// by the starting savings, clamped at 0. For example, 50 falling to 20 gives 0.4.
		double livelyhood = Math.max(0, savingsEnd / Math.max(savings, savingsEnd));
		double subjectiveValue = wanted;
		// The item's value compounds by desperation once per whole hour needed. For example,
		// wanted 100, grade B and 2.5 hours gives three passes and 133.1.
		for (int i = 0; i < howLongToAffordWithoutLoan; i++) subjectiveValue *= 1 + credit.desperation;
		double dealValue = subjectiveValue - totalCost;
		
		// Halving livelyhood only matters below 0.5, where it scales the likelihood down. The
		// spread shrinks as salary grows.
		return (float) (Math.min(1, livelyhood * 2) 
				* prob((float) dealValue, 0.5f, 0.75f / (float) job.hourlySalary));
	}
	
	/**
	 * Maps any value onto a probability: baseline at 0, rising toward 1 for positive values and
	 * falling toward 0 for negative ones. With baseline 0.5 and polarization 0.075, a value of 20
	 * gives 0.8 and -20 gives 0.2.
	 */
	private static float prob(float like, float baseline, float polarization) {
		if (like >= 0) {
			return 1 - (1 - baseline) / ((like * polarization) + 1);
		} else {
			return baseline / ((- like * polarization) + 1);
		} 
	}
	
	private static final String[] LAST_NAMES = new String[]{
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
	};
	
	public static String lastName(Random r) {
		return LAST_NAMES[r.nextInt(LAST_NAMES.length)] + ".";
	}
	
	private static final String[] PREFIX = new String[] {
			"An", "Aduc", "Attic",
			"Bum", "Bun",
			"Crem",
			"Dem",
			"Effe", "Fef", "Fel", 
			"Gib", "Gil",
			"Hep", "Hip",
			"Id", "Jis", "Jep", "Ko", "Kor",
			"Lem", "Lam", "Mem", "Meme", "Vape", "Weed", 
			"Quak", "Mep",
			"Nop", "Nun",
			"Orp", "Orb",
			"Po", "Pop", "Pap",
			"Que",
			"Rem",
			"Stil", "Sep",
			"Tung", "Tork",
			"Umb",
			"Vemp", "Vap",
			"Wub", "Wip",
			"Yon",
			"Zed"
		};
	private static final String[] SUFFIX = new String[] {
			"pus",
			"mus",
			"tus",
			"ster",
			"gus",
	};
	
	private static final int DEATH_VALUE = 2;
	/**
	 * Combines a random prefix and suffix with the given last name, for example "Bunpus Q.".
	 */
	public static String generateName(String lastName, Random r) {
		return PREFIX[r.nextInt(PREFIX.length)] + SUFFIX[r.nextInt(SUFFIX.length)] + " " + lastName;
	}
	
	public boolean isHealthy() {
		if (dead == 0) return true;
		return false;
	}
	
	public boolean isDying() {
		if (!isHealthy() && !isDead()) return true;
		return false;
	}
	
	@Override
	public boolean isDead() {
		if (this.dead >= DEATH_VALUE) return true;
		return false;
	}
	
	/**
	 * Jumps straight to dead, whatever the counter was, records the death and sends the debitor
	 * outside.
	 */
	private void die() {
		dead = DEATH_VALUE;
		Graveyard.incrementMassGrave(Killable.DEBITOR);
		LoanGame game = LoanGame.instance(LoanGame.class);
		game.addNews(this, name + " died...");
		game.dream(this, "Bogus sees the " + Calc.choose(new String[]{"haunting", "terrifying", "ghoulish"}) + " " + Calc.choose(new String[]{"specter", "image"}) + " of the deceased " + name + " in his dreams. He briefly considers that their death could be his fault.");
		state = DebitorState.OUTSIDE;
	}

	public void healthify() {
		dead = 0;
	}

	public void markForCapitalist() {
		toEvolve = true;
	}
	
	/**
	 * Returns null when the funds are below this debitor's savings, when a loan is overdue, when
	 * there are three or more loans, or when the debitor is not healthy. Otherwise it picks an
	 * item the savings suggest and moves the debitor into the office.
	 */
	public Debitor getOfficeDebitor(double availableFunds) {
		if (availableFunds < savings || isBehind()) return null;
		if (loans.size() < 3 && isHealthy()) {
			collateral = Item.getRationalPurchase(savings);
			wanted = collateral.value;
			state = DebitorState.AT_OFFICE;
			return this;
		}
		return null;
	}

	public boolean acceptTerms(Terms terms) {
		// Leaving comes first, so the debitor exits the office whether or not the terms are
		// accepted.
		leaveOffice();
		if (Math.random() <= getAcceptanceLikelihood(terms)) {
			// New loans go to the front of the list.
			loans.addFirst(new Loan(collateral, terms));
			LoanGame game = LoanGame.instance(LoanGame.class);
			game.modifyCounter(Loan.class, 1);
			if (terms.interest > 0.25) {
				game.dream(this, (String) Calc.choose(new String[]{"Bogus", "He"}) + " dreams of the outrageous interest he charged to " + name + " and " + (String) Calc.choose(new String[]{"smirks. ", "chortles. ", "chuckles. ", "snickers. ", "giggles. "}) + (String) Calc.choose(new String[]{"Total sucker.", "What a sucker."}));
			}
			return true;
		}
		return false;
	}
	
	public void leaveOffice() {
		// Must only be called while the debitor is at the office, and acceptTerms inherits this
		// precondition.
		assert (state == DebitorState.AT_OFFICE);
		state = DebitorState.OUTSIDE;
		LoanGame.instance(LoanGame.class).inOffice.remove(this);
	}
	
	private boolean hasLoans() {
		return !loans.isEmpty();
	}
	
	private void updateExpensesToJob() {
		// Expenses are one eighth of salary plus Calc.random of 7.5/8 of salary; for example, a
		// salary of 16 gives 2 plus Calc.random(15).
		expenses = job.hourlySalary/8.0 + Calc.random(job.hourlySalary * 7.5/8.0);
	}
	
	@Override
	public void onHour() {
		// An office visit never lasts past the hour.
		if (state == DebitorState.AT_OFFICE) state = DebitorState.OUTSIDE;
		if (!isDead()) {
			savingsInterest();
			
			// A job change happens with a 2.5% chance, or always after markForCapitalist. An
			// unemployed debitor gets a different random job, while an employed one loses the job.
			// No salary is earned in an hour with a change.
			if (Math.random() > 0.975 || toEvolve) {
				if (job == Job.UNEMPLOYED || toEvolve) {
					Job next = null;
					while (next == null || next == job) next = Calc.choose(Job.values);
					job = next;
					// This overrides the random pick, so a marked debitor always becomes
					// CAPITALIST.
					if (toEvolve) job = Job.CAPITALIST;
					if (hasLoans()) LoanGame.instance(LoanGame.class).addNews(this, name + " became an " + job.name + "!");
				} else {
					job = Job.UNEMPLOYED;
					if (hasLoans()) LoanGame.instance(LoanGame.class).addNews(this, name + " lost their job...");
				}
				updateExpensesToJob();
			} else {
				savings += job.hourlySalary;
			}
			
			savings -= expenses;
			toEvolve = false;
		}
		// Interest is collected from every loan, even for dead debitors, and at most one
		// missed-payment news item is posted per hour.
		boolean shown = false;
		behindOn.clear();
		double toPay = 0;
		for (Loan loan : loans) {
			toPay += loan.interest(this);
			if (loan.isBehind()) {
				behindOn.add(loan);
				if (!shown && !isDead()) {
					LoanGame.instance(LoanGame.class).addNews(this, name + " didn't make their minimum payment...");
					shown = true;
				}
			}
		}
		if (toPay > 0) {
			LoanGame.instance(LoanGame.class).addMoney(this, toPay);
			LoanGame.instance(LoanGame.class).paidAmount += toPay;
		}
		// Each hour with savings at or below zero advances the counter, so two such hours in a row
		// kill the debitor. An hour with positive savings resets a dying debitor to healthy.
		if (savings <= 0) {
			if (!isDead()) {
				this.dead++;
				if (isDead()) {
					die();
				}
			}
		} else if (!isDead()) {
			this.dead = 0;
		} 
		
		// When hoursPassed reaches 11, any debitor still alive dies.
		if (!isDead() && LoanGame.instance(LoanGame.class).hoursPassed == 11) {
			die();
		}
	}
	
	/**
	 * This list is cleared and rebuilt on every onHour, from the loans that are behind.
	 */
	private Queue<Loan> behindOn = new LinkedList<Loan>();
	public boolean isBehind() {
		return !behindOn.isEmpty();
	}
	
	/**
	 * The loan is removed from both lists, so isBehind stops reporting it.
	 */
	public void removeOverdueLoan(Loan loan) {
		behindOn.remove(loan);
		loans.remove(loan);
	}
	

	private static final ColorF DEAD_COLOR = new ColorF(ColorF.WHITE, 0.5f);
	private static final ColorF DYING_COLOR = new ColorF("#A56E2B");
	private static final float TAMAGOTCHI_MESSAGE_SCALE = 1.25f;
	private static final int TAMAGOTCHI_MESSAGE_WIDTH = 55;
	private static final int TAMAGOTCHI_MESSAGE_HEIGHT = 68;
	private List<Item> getItemsFromLoans() {
		ArrayList<Item> o = new ArrayList<Item>();
		for (Loan loan : loans) {
			o.add(loan.getItem().getType());
		}
		return o;
	}
	
	public void render(MatrixStack mv, boolean ugly, boolean renderItem, boolean renderMarkers) {
		LoanGame game = LoanGame.instance(LoanGame.class);

		// Here dead means dying or dead, while deceased means fully dead.
		boolean dead = !isHealthy(), deceased = isDead();
		// The normal sprite is drawn only when the debitor is healthy and ugly is false. Otherwise
		// the ugly sprite is drawn, tinted brown for dying or half-transparent white for dead.
		if (!ugly && !dead) {
			game.tama.render(tamagotchi, TamagotchiManager.TAMAGOTCHI_ORIGIN, mv, 1, 1, 0);
		}else {
			if (dead) BogusCore.egl.setColor(deceased ? DEAD_COLOR : DYING_COLOR);
			game.tama.renderUgly(tamagotchi, TamagotchiManager.TAMAGOTCHI_ORIGIN, mv, 1, 1, 0);
		}
		
		BogusCore.egl.setColor(ColorF.WHITE);
		if (renderItem) {
			// At the office the collateral is shown; otherwise each loan's item type is shown,
			// stacked 25 units apart.
			List<Item> items = state == DebitorState.AT_OFFICE ? Collections.singletonList(collateral) : (loans.isEmpty() ? null : getItemsFromLoans());
			if (items != null) {
				mv.push();
					for (Item item : items) {
						game.spritemap.get(item).render(0, 0, -50, 0.25f, 0.25f, 0);
						mv.translated(0, -25, 0);
					}
				mv.pop();
			}
		}
		
		if (isBehind()) {
			game.overdue.render(0, 0, -32, 0.25f, 0.25f, 0.2f);
		}
		
		if (renderMarkers && deceased) {
			game.dead.render(0, 0, 3, 0.25f, 0.25f, 0);
		}
	}
	
	@Override
	public int getPriority() {
        return 0;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void messageRender(MatrixStack mv) {
		mv.translated(0, 20, 0);
		// The message view draws the debitor enlarged, shifted down, without items but with the
		// death marker.
		mv.scalef(TAMAGOTCHI_MESSAGE_SCALE, TAMAGOTCHI_MESSAGE_SCALE, 1);
		this.render(mv, false, false, true);
	}

	@Override
	public final int getWidth() {
		return TAMAGOTCHI_MESSAGE_WIDTH;
	}

	@Override
	public int getHeight() {
		return TAMAGOTCHI_MESSAGE_HEIGHT;
	}

	@Override
	public void finishHour() {
		LoanGame game = LoanGame.instance(LoanGame.class);
		// Only a debitor whose counter is at 1 triggers this dream.
		if (isDying()) {
			game.dream(this, "He dreams of that dying, impoverished person in town. " + Calc.choose(new String[]{"It makes him feel icky.", "It causes him to sweat."}) + Calc.choose(new String[]{" What was their name again?", " Will they be there tomorrow?"}));
		}
	}

	@Override
	public double getPaymentImpl(double minimum, double payment, double maximum) {
		// Pays nothing with probability nonpaymentRate(); otherwise pays the proposed amount,
		// without using minimum or maximum.
		if (Math.random() > 1 - nonpaymentRate()) {
			return 0;
		}
		return payment;
	}
}
