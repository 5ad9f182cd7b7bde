/*
 * Draws a bobbing boat: a hull textured from layer 0 of the boat texture, an emote image whose
 * name, offset and scale are editable properties, and then outlines from layer 1 on top. A frame
 * counter drives both the vertical sine bob and the small sine tilt.
 */
package mini.bridge;

import bogus.core.BogusCore;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Boat extends MinEntity {

	final Property<String> tx = new Property<String>("drummer");
	final Property<Float> txScale = new Property<Float>(1f);
	final Property<Float> txX = new Property<Float>(0f);
	final Property<Float> txY = new Property<Float>(0f);

	public Boat(InstanceList list, V2D pos) {
		super(list, pos);
	}

	int frame = 0;
	@Override
	public void render() {
		BogusCore.egl.setColor(ColorF.WHITE);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		// frame is incremented both here and in the tilt line, so each render advances the wave by
		// 2.
		mv.translated(pos.x(), pos.y() + Calc.fastSin((((float) pos.x()) + frame++) * 0.05f) * 2f, 0);
		mv.rotatef(Calc.fastSin((((float) pos.x() + frame++  + 25f) * 0.06f)) * 0.02f, 0, 0, 1);
		// base color
		BogusCore.egl.enableTexture2D(TextureLib.tex("boat"), 0);
		// scale
		mv.push();
		mv.scalef(Bridge.METER * 1.5f, Bridge.METER * 0.75f, 1f);
		BogusCore.egl.unitSquare.render();
		mv.pop();
		// draw emote
		BogusCore.egl.enableTexture2D(TextureLib.tex(tx.get()), 0);
		mv.push();
		mv.translatef(txX.get(), txY.get(), 0f);
		mv.scalef(txScale.get(), txScale.get(), 1f);
		BogusCore.egl.unitSquare.render();
		mv.pop();
		// draw outlines
		BogusCore.egl.enableTexture2D(TextureLib.tex("boat"), 1);
		// scale
		mv.push();
		mv.scalef(Bridge.METER * 1.5f, Bridge.METER * 0.75f, 1f);
		BogusCore.egl.unitSquare.render();
		mv.pop();
		// This pop matches the push made before the bob translation.
		mv.pop();
	}

}
