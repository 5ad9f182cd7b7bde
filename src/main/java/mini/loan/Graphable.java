/*
 * Records one data series for Graph. Each add evaluates func when approve allows, stores the raw
 * point (sample index, value) together with a copy that translate and scale later move to screen
 * space, and updates min and max from the raw value.
 */
package mini.loan;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.function.DoubleFunction;

import owg.util.data.Pair;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Graphable {
	public final String name, tooltip;
	public final ColorF color;
	public final boolean affectsScale;
	public final NumberFormat format;

	private final DoubleFunction<Double> func;
	/**
	 * A null approve admits every sample; a rejected sample leaves no gap, since x is the list
	 * position, not the time.
	 */
	private final DoubleFunction<Boolean> approve;

	public double max = -Double.MAX_VALUE;
	public double min = Double.MAX_VALUE;

	private final ArrayList<Pair<V2D, V2D>> rawAndGraphed = new ArrayList<>();

	public Graphable(String name, String tooltip, ColorF color, boolean affectsScale, NumberFormat format,
			DoubleFunction<Double> func, DoubleFunction<Boolean> approve) {
		this.name = name;
		this.tooltip = tooltip;
		this.color = color;
		this.affectsScale = affectsScale;
		this.format = format;
		this.func = func;
		this.approve = approve;
	}

	public void add(double time) {
		if (approve == null || approve.apply(time)) {
			double y = func.apply(time);

			V2D v = new V2D(rawAndGraphed.size(), y);
			rawAndGraphed.add(new Pair<V2D, V2D>(v, v.clone()));

			if (y < min)
				min = y;

			if (y > max)
				max = y;
		}
	}

	/**
	 * Graph calls translate before scale, and only the graphed copies change, so the raw values
	 * stay available for labels and getEndingValue.
	 */
	public void translate(double x, double y) {
		for (Pair<V2D, V2D> i : rawAndGraphed)
			i.b.add(x, y);
	}

	public void scale(double x, double y) {
		for (Pair<V2D, V2D> i : rawAndGraphed)
			i.b.multiply(x, y);
	}

	public ArrayList<Pair<V2D, V2D>> get() {
		return rawAndGraphed;
	}

	public int size() {
		return rawAndGraphed.size();
	}
}
