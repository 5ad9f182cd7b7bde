/*
 * Shows the remaining sentence as an mm:ss timer under a label and counts it down. A repeating
 * alarm takes one second off Jail's counter and plays a tick. When the counter reaches zero, it
 * stops the alarm, plays a release sound and starts the fade that leads to the station map.
 */
package loc.jail;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import mini.owg.MinEntity;

import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Sentence extends MinEntity implements Startable2D {

	private final ColorF color = new ColorF("#FF0C35");
	private final TTFFontRenderer LED = new TTFFontRenderer(
			TTFFontRenderer.getFont("TickingTimebombBB").deriveFont(0, 48f), 1.3f, color, true);
	private String time;
	private Alarm alarm;

	private String digit(int digit) {
		// Pads to two characters, so 125 seconds shows as 02:05.
		return digit < 10 ? "0" + digit : digit + "";
	}

	private int updateTime() {
		int sentence = (int) Jail.getSentence();
		this.time = digit(sentence / 60) + ":" + digit(sentence % 60);
		return sentence;
	}

	public Sentence(V2D pos) {
		super(HMinigame.me.list, pos);
		LED.forceInitialization(BogusCore.egl);
		updateTime();
		this.alarm = repeatAlarm(() -> {
			// An interval of 30 matches Jail's 30 steps per second, so each firing counts one
			// second.
			return 30;
		}, () -> {
			Jail.sentence(-1);
			if (updateTime() <= 0) {
				new FromCell();
				alarm.destroy();
				Sound.play("freed");
			} else {
				Sound.playPitched("tick");
			}
		});
		this.setDepth(-5);
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(pos.x(), pos.y(), 0);
		float offset = 1;
		// The first pass draws in black, shifted one unit down and right as a shadow. The second
		// pass undoes the shift and redraws in the LED color.
		mv.translatef(offset, offset, 0);
		LED.setColor(ColorF.BLACK);

		for (int i = 0; i < 2; i++) {
			mv.push();
			mv.translated(0, -4, 0);
			mv.scalef(.5f, .5f, 1);
			LED.render(BogusCore.egl, "REMAINING SENTENCE", 0, 0, Compass.SOUTHWEST);
			mv.pop();
			mv.push();
			mv.translated(0, 4, 0);
			mv.scalef(1, 1, 1);
			LED.render(BogusCore.egl, time, 0, 0, Compass.NORTHWEST);
			mv.pop();
			if (i == 0) {
				LED.setColor(color);
				mv.translatef(-offset, -offset, 0);
			}
		}

		mv.pop();
	}

	@Override
	public void start() {
		Sound.play("locked");
	}

}
