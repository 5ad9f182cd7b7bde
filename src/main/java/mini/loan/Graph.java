/*
 * Plots several time series inside a box whose bottom-left corner sits at pos and whose size is
 * scale, with values rising toward negative screen y. makeTermsGraph builds the series by
 * simulating a debitor under a proposed loan hour by hour, and records marker sprites for the hour
 * the debitor dies or the loan is paid off. The constructor then rescales every series to fit the
 * box. getSpots supplies hoverable legend entries that set lit, and render draws the grid, labels,
 * markers and lines, bringing the lit line to the front with its first and last values.
 */
package mini.loan;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.DoubleFunction;

import mini.loan.nonplaceable.ClickableEntity;
import mini.loan.nonplaceable.GameStopperDialog;
import mini.loan.nonplaceable.dialog.TooltipSpot;

import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Graph {
	private final String xAxis, yAxis;
	private final Graphable[] lines;
	public final V2D pos, scale;
	public final int increments;
	/**
	 * Marker sprites and their colors, keyed by hour offset; render draws the list at key i on
	 * tick i+1 and labels it "(i+1) hours".
	 */
	private HashMap<Integer, LinkedList<Pair<Sprite, ColorF>>> decorations;
	private final Sprite color = new Sprite("graphColor");
	/**
	 * Pattern renderLine uses for segments whose ends were both clamped onto the same edge.
	 */
	private final Sprite stipple = new Sprite("stippled", Compass.WEST);

	/**
	 * Builds one legend spot per line, stacked 32 pixels apart starting 32 right of and 48 below
	 * pos, so the legend sits under the plot. It also adds an asterisk spot just right of the
	 * bottom-right corner. Each legend hit box starts 8 pixels left of and 12 above its point, is
	 * 24 high, and is 32 wider than the line's name.
	 */
	public ArrayList<TooltipSpot> getSpots(final boolean followCamera, final GameStopperDialog dialogLayer) {
		ArrayList<TooltipSpot> t = new ArrayList<>();
		final LoanGame l = LoanGame.instance(LoanGame.class);

		V2D p = new V2D(pos.x() + 32, pos.y() + 48);

		for (final Graphable g : lines) {
			t.add(new TooltipSpot(p.clone(), new Rectangle2D.Double(p.x() - 8, p.y() - 12,
					l.font.getStringWidth(g.name) + 32, 24), followCamera, dialogLayer, g.tooltip) {
				@Override
				public void moused() {
					// Hovering a legend entry marks its line as the one render draws on top;
					// resetLit clears the mark.
					Graph.this.lit = g;
				}

				@Override
				public void renderImpl(ClickableEntity.Moused m) {
					Graph.this.color.render(0, pos.x(), pos.y(), 1, 1, 0, g.color);

					BogusCore.egl.setColor(ColorF.WHITE);
					l.font.render(BogusCore.egl, g.name, (float) pos.x() + 16, (float) pos.y(), Compass.WEST);
				}
			});

			// The position object is shared across iterations, which is why each spot receives a
			// clone of it.
			p.add(0, 32);
		}

		t.add(new TooltipSpot(pos.clone().add(scale.x() + 10, 0), new Rectangle2D.Double(pos.x() + scale.x() + 2,
				pos.y(), 24, 24), followCamera, dialogLayer,
				"This plot is provided in hopes\nthat it will be useful, but\nwith no warranty whatsoever,"
						+ "\nto the maximum extent\npermitted by law. Ms. Peanut\nwill not be held accountable\nfor damages, injury or death\noccurring as a result of\nerrors in the estimates.") {
			@Override
			public void renderImpl(ClickableEntity.Moused m) {
				l.font.render(BogusCore.egl, "*", (float) pos.x(), (float) pos.y(), Compass.NORTHWEST);
			}
		});

		return t;
	}

	public void resetLit() {
		lit = null;
	}

	/**
	 * Line drawn last at full opacity with its end values; while it is set, every other line is
	 * drawn at 20% alpha, and null draws all lines normally.
	 */
	public Graphable lit = null;

	public static final String PAID_AMOUNT = "Paid Amount";
	public static final String SAVINGS = "Savings";

	private static final float TEXT_SCALE = 1.5f;

	/**
	 * Returns the raw, unscaled value of the first line with this name's last sample, or 0 if no
	 * name matches; the matching line must hold at least one sample.
	 */
	public double getEndingValue(String lineName) {
		for (Graphable g : lines) {
			if (g.name.equals(lineName)) {
				ArrayList<Pair<V2D, V2D>> a = g.get();
				return a.get(a.size() - 1).a.y();
			}
		}

		return 0;
	}

	private static Graphable[] getGraphables(Debitor d, Loan loan,
			HashMap<Integer, LinkedList<Pair<Sprite, ColorF>>> decorations) {
		final LoanGame l = LoanGame.instance(LoanGame.class);

		// The projection runs on a SimulatedDebitor built from the debitor's fields plus the
		// proposed loan.
		final SimulatedDebitor sim = new SimulatedDebitor(d.job, d.credit, d.loans, d.expenses, d.savings, loan);

		int time = l.hoursPassed;

		final int startTime = time;

		// Loan lines keep sampling until the loan is paid, and the justPaid term still records the
		// payoff hour itself; savings follows the same rule with death and justDied.
		final DoubleFunction<Boolean> untilPaid = t -> !sim.loan.isPaid || sim.justPaid;

		final Graphable[] graphables = { new Graphable(SAVINGS, "This is the debitor's savings.",
				new ColorF("#FC4B9E"), false, l.currency, t -> sim.savings, t -> !sim.isDead() || sim.justDied),
				new Graphable(PAID_AMOUNT, "This is how much the debitor\nhas paid into their loan.",
						new ColorF("#6DF9D9"), true, l.currency, t -> sim.loan.paidAmount, untilPaid),
				new Graphable("Collateral", "This is the line indicating the\ndepreciation of the collateral.",
						new ColorF("#2AC0F7"), true, l.currency, t -> sim.loan.getItem().getValue(t), untilPaid),
				new Graphable("Unpaid Loan", "This is the remaining value of the loan.", new ColorF("#8A6FF7"), true,
						l.currency, t -> sim.loan.unpaidAmount, untilPaid) };

		boolean markedDead = false, markedPaid = false;

		// Samples run from the current hour up to hour 11, and each line is sampled before
		// simulateHour, so the sample at startTime+k shows the state after k simulated hours.
		// Starting at hour 8, for example, gives four samples.
		for (; time < 12; time++) {
			for (Graphable g : graphables)
				g.add(time);

			sim.simulateHour();

			boolean needToPut = false;
			// A marker under key k was triggered during simulated hour k+1, which matches the tick
			// where render draws it; a list is put into the map only if it was created here.
			LinkedList<Pair<Sprite, ColorF>> li = decorations.get(time - startTime);
			needToPut = (li == null);

			if (needToPut)
				li = new LinkedList<Pair<Sprite, ColorF>>();

			// Each marker type is added once, at the first hour its condition holds.
			if (sim.isDead() && !markedDead) {
				li.add(new Pair<Sprite, ColorF>(new Sprite("dead"), ColorF.RED));
				markedDead = true;
			}

			if (sim.loan.isPaid && !markedPaid) {
				li.add(new Pair<Sprite, ColorF>(new Sprite("paid"), new ColorF("#46B655")));
				markedPaid = true;
			}

			if (needToPut)
				decorations.put(time - startTime, li);
		}

		return graphables;
	}

	public static Graph makeTermsGraph(final V2D pos, final V2D scale, Debitor d, Terms terms, Item item) {
		HashMap<Integer, LinkedList<Pair<Sprite, ColorF>>> decorations = new HashMap<>();

		final Graphable[] graphables = getGraphables(d, new Loan(item, terms), decorations);

		Graph g = new Graph(pos, scale, "Hours", "Dollars", graphables);
		// Markers are attached after construction, because the constructor only rescales the
		// lines.
		g.decorations = decorations;
		return g;
	}

	/**
	 * increments is the longest line's sample count, and the vertical range comes only from lines
	 * with affectsScale. Each line is shifted by -minY and then scaled so that sample index and
	 * value map into the box.
	 */
	public Graph(V2D pos, V2D scale, String xAxis, String yAxis, Graphable... lines) {
		this.pos = pos;
		this.scale = scale;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.lines = lines;

		int increments = Integer.MIN_VALUE;

		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		for (Graphable g : lines) {
			if (g.size() > increments)
				increments = g.size();

			if (g.affectsScale) {
				if (g.max > maxY)
					maxY = g.max;

				if (g.min < minY)
					minY = g.min;
			}
		}

		for (Graphable g : lines) {
			g.translate(0, -minY);
			// Example: with 5 samples, scale (400, 100), min 0 and max 200, each sample is 100
			// pixels apart and a value of 150 maps to y -75. Lines excluded from the range can
			// fall outside the box, and renderLine clamps them.
			g.scale(scale.x() / (increments - 1), -scale.y() / (maxY - minY));
		}

		this.increments = increments;
	}

	/**
	 * Draws relative to pos inside one modelview push/pop, in this order: background, axes, grid,
	 * labels, unlit lines, markers, then the lit line, so the lit line ends up on top.
	 */
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);

		BogusCore.egl.setColor(new ColorF(ColorF.WHITE, 0.75f));
		Shape.drawRectangle(0, -(float) scale.y(), (float) scale.x(), 0);

		BogusCore.egl.setColor(Tamagotchi.OUTLINE);

		// The axes are 5 wide and centered 2.5 pixels outside the box, so they never cover plotted
		// data.
		Shape.drawLine(-2.5, 0, -2.5, -scale.y(), 5);
		Shape.drawLine(0, 2.5, scale.x(), 2.5, 5);

		mv.push();
		// Translations add up across iterations, giving one grid line per sample step; the
		// surrounding push/pop restores the origin.
		for (int i = 0; i < increments - 1; i++) {
			mv.translated(scale.x() / (increments - 1), 0, 0);
			Shape.drawLine(0, 0, 0, -scale.y(), 1);
		}
		mv.pop();

		final LoanGame l = LoanGame.instance(LoanGame.class);

		mv.push();
		mv.translated(scale.x() / 2, 18, 0);
		mv.scalef(TEXT_SCALE, TEXT_SCALE, 1);
		l.font.render(BogusCore.egl, xAxis, 0, 0, Compass.CENTER);
		mv.pop();

		mv.push();
		mv.translated(0, 16, 0);
		mv.scalef(0.75f, 0.75f, 1);
		l.font.render(BogusCore.egl, "0", 0, 0, Compass.CENTER);
		mv.pop();

		mv.push();
		mv.translated(scale.x(), 16, 0);
		mv.push();
		mv.scalef(0.75f, 0.75f, 1);
		// The right end is labelled with the last sample index, increments - 1.
		l.font.render(BogusCore.egl, (increments - 1) + "", 0, 0, Compass.CENTER);
		mv.pop();
		mv.pop();

		mv.push();
		mv.translated(-18, -scale.y() / 2, 0);
		mv.scalef(TEXT_SCALE, TEXT_SCALE, 1);
		mv.rotatef((float) Math.PI / 2, 0, 0, 1);
		l.font.render(BogusCore.egl, yAxis, 0, 0, Compass.CENTER);
		mv.pop();

		for (Graphable g : lines) {
			if (lit != g) {
				BogusCore.egl.setColor(lit == null ? g.color : new ColorF(g.color, 0.2f));
				renderLine(mv, g, l.font, false);
			}
		}

		mv.push();
		// prev alternates each marker sprite between mid-height and 42 pixels lower so adjacent
		// markers don't overlap; a tick with no markers resets it.
		boolean prev = false;
		for (int i = 0; i < increments - 1; i++) {
			mv.translated(scale.x() / (increments - 1), 0, 0);

			LinkedList<Pair<Sprite, ColorF>> li = decorations.get(i);
			if (li != null) {
				for (Pair<Sprite, ColorF> p : li) {
					if (p != null) {
						BogusCore.egl.setColor(p.b);

						Shape.drawLine(0, 0, 0, -scale.y(), 3);
						p.a.render(0, 0, -scale.y() / 2 + (prev ? 42 : 0), 0.325f, 0.325f, 0, ColorF.WHITE);

						if (prev)
							prev = false;
						else
							prev = true;

						l.font.setColor(p.b);

						mv.push();
						// Places the rotated hour label 8 pixels right of the marker line, three
						// quarters of the way up.
						mv.translated(8, -3 * scale.y() / 4, 0);
						mv.scalef(0.75f, 0.75f, 1);
						mv.rotatef((float) Math.PI / 2, 0, 0, 1);
						l.font.render(BogusCore.egl, (i + 1) + " hours", 0, 0, Compass.CENTER);
						mv.pop();

						l.font.setColor(Tamagotchi.OUTLINE);
					}
				}
			} else
				prev = false;
		}
		mv.pop();

		if (lit != null) {
			BogusCore.egl.setColor(lit.color);
			renderLine(mv, lit, l.font, true);
		}

		BogusCore.egl.setColor(ColorF.WHITE);

		mv.pop();
	}

	/**
	 * Clamps a graphed y to [-scale.y, 0]; with scale.y 100, a y of 20 becomes 0 and a y of -130
	 * becomes -100.
	 */
	private double limit(double y) {
		return Math.max(Math.min(0, y), -scale.y());
	}

	/**
	 * Draws segments between consecutive graphed points with clamped ends. When drawEndValues is
	 * set, it also draws value boxes for the first and last samples.
	 */
	private void renderLine(MatrixStack mv, final Graphable g, final TTFFontRenderer font, boolean drawEndValues) {
		mv.push();
		V2D p = null;

		int i = 0;
		Runnable[] post = new Runnable[2];

		for (final Pair<V2D, V2D> v : g.get()) {
			if (p != null) {
				double py = p.y();
				double vy = v.b.y();

				double py2 = limit(p.y());
				double vy2 = limit(v.b.y());

				// The segment gets the stippled sprite when both ends were clamped to the same
				// value, meaning it lies wholly beyond one edge and is drawn along that edge.
				if ((py != py2 && vy != vy2) && py2 == vy2)
					Shape.drawLine(stipple, p.x(), py2, v.b.x(), vy2, 3);
				else
					Shape.drawLine(p.x(), py2, v.b.x(), vy2, 3);
			}

			p = v.b;

			// Label drawing is deferred until every segment is drawn so the boxes cover the line;
			// a one-sample line fills only slot 0.
			if (drawEndValues && (i == 0 || i == g.size() - 1)) {
				post[i == 0 ? 0 : 1] = () -> {
					String s = g.format.format(v.a.y());
					float width = font.getStringWidth(s);

					// Keeps the label box between x 1 and scale.x minus its width.
					float x = (float) Math.min((double) scale.x() - width, Math.max(1, v.b.x()));
					// Moves the label 16 pixels from the point toward the vertical middle, then
					// clamps it to [-scale.y+16, -16] so the 20-pixel box stays inside the plot.
					float y = (float) Math.max(-scale.y() + 16, Math.min(
							v.b.y() + (v.b.y() < -scale.y() / 2 ? 16 : -16), -16));

					BogusCore.egl.setColor(g.color);
					Shape.drawRectangle(x, y - 10, x + width, y + 10);
					font.render(BogusCore.egl, s, x, y, Compass.WEST);
				};
			}

			i++;
		}

		if (drawEndValues)
			for (Runnable r : post)
				if (r != null)
					r.run();

		mv.pop();
	}
}
