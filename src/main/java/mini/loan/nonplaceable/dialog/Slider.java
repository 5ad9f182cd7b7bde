/*
 * A horizontal drag bar that stores its position as a fraction current in 0..1 and maps it
 * linearly onto minimum..maximum. While it is dragged, each step recomputes the fraction from the
 * mouse x, sends the mapped value to output and resizes the filled front rectangle. The label text
 * comes from string. The setters change only the range and notify no one.
 */
package mini.loan.nonplaceable.dialog;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import java.awt.geom.Rectangle2D;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.DraggableEntity;
import mini.loan.nonplaceable.GameStopperDialog;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Slider extends DraggableEntity {

	private final ColorF back;
	private final ColorF front;

	private float current;
	private double minimum;
	private double maximum;

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	/**
	 * For example, minimum 0, maximum 0.5 and current 0.1 give 0.05.
	 */
	private double val() {
		return minimum + (double) current * (maximum - minimum);
	}

	private void updateFront() {
		frontRectangle.setFrame(pos.x(), pos.y(), getMask().width * current, getMask().height);
	}

	private final Rectangle2D.Double frontRectangle = new Rectangle2D.Double();
	private final SliderOutput output;
	private final SliderString string;
	private final String tooltip;

	/**
	 * This is read once per slider. The first drag stores the key, so sliders created later do not
	 * show the tip, but this one keeps showing it.
	 */
	private final boolean showSlideTip = !LoanGame.instance().hasKey(Slider.class);

	public Slider(V2D pos, V2D size, GameStopperDialog dialogLayer, ColorF back, ColorF front, float current, double minimum, double maximum, String tooltip, SliderOutput output, SliderString string) {
		super(pos, new Rectangle2D.Double(pos.x(), pos.y(), size.x(), size.y()), true, dialogLayer);

		super.setDepth(-240);

		this.back = back;
		this.front = front;
		this.current = current;
		this.minimum = minimum;
		this.maximum = maximum;

		this.tooltip = tooltip;

		this.output = output;
		this.string = string;

		// output is called during construction, so a callback can run before the code that creates
		// the slider has finished.
		output.use(val());

		updateFront();
	}

	private boolean dragging = false;

	public void stepImpl() {
		if (dragging) {
			// The mouse offset from the mask's left edge is divided by its width and clamped to
			// 0..1. For example, 125 pixels into a 250-wide bar gives 0.5.
			current = (float) Math.min(1F, Math.max(0F, (Input.mouseX - getMask().x) / getMask().width));

			output.use(val());

			updateFront();
		}
	}

	public void dragBegin() {
		if (showSlideTip) {
			LoanGame.instance().addKey(Slider.class);
		}

		dragging = true;
	}

	public void dragFinish() {
		dragging = false;
	}

	public boolean isClickable() {
		return true;
	}

	public void moused() {}

	public void renderImpl(Moused m) {
		// The label drops 2 pixels while dragging, otherwise by the ordinal of the Moused state.
		int offset = dragging ? 2 : m.ordinal();

		BogusCore.egl.setColor(back);
		Shape.drawRectangle(getMask());

		BogusCore.egl.setColor(front);
		Shape.drawRectangle(frontRectangle);

		BogusCore.egl.setColor(ColorF.WHITE);

		LoanGame l = LoanGame.instance(LoanGame.class);

		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(getMask().x + getMask().width / 2D, getMask().y + getMask().height / 2D + offset, 0D);
		mv.scalef(1.25F, 1.25F, 1F);
		l.font.render(BogusCore.egl, string.string(val()), 0F, 0F, Compass.CENTER);
		mv.pop();

		if (showSlideTip && m == Moused.MOUSED) {
			l.sliderTip.render(0D, getMask().x, getMask().y + getMask().height / 2D, 0.5F, 0.5F, 0F);
		}
	}

	public String getTooltip() {
		// It returns null while dragging, so the description is not shown during a drag.
		return dragging ? null : tooltip;
	}
}
