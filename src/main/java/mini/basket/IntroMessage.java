/*
 * On construction, shows the intro message texture, places an IntroMessageButton 48 units below
 * its own position and plays the "message" sound.
 */
package mini.basket;

import audio.Audio;

import mini.owg.OwgEntity2D;

import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class IntroMessage extends OwgEntity2D implements Ephemeral {
	public IntroMessage(V2D pos) {
		super(pos);
		texture = TextureLib.tex("introMessage");
		new IntroMessageButton(pos.clone().add(0, 48));
		Audio.play("message", null, 1, null, 1);
	}
}
