/*
 * Holds one creature's look: six frame indices into the manager's layer textures and two tint
 * colours, all fixed at construction. A creature is either rolled at random against the manager's
 * frame counts and a colour palette, or bred from ancestors by taking each trait from its own pick
 * and blending colours from two picks.
 */
package fenlanix.tmgc;

import java.util.Random;

import owg.util.Calc;
import owg.util.opengl.ColorF;

public class Tamagotchi {

	public static final ColorF OUTLINE = new ColorF("#000064");

	public final int torsoStyle, bodyStyle, mouthStyle, headpieceStyle, blushStyle, eyesStyle;
	public final ColorF bodyColor, extraColor;

	public Tamagotchi(TamagotchiManager manager) {
		this(new Random(), manager);
	}

	public Tamagotchi(Random random, TamagotchiManager manager) {

		// Torso frames span the back and front sheets together, and subtracting one lets the value
		// be -1, which the manager draws with no torso layer.
		torsoStyle = random.nextInt(manager.torsoB.length + manager.torsoF.length) - 1;
		bodyStyle = random.nextInt(manager.body.length);
		mouthStyle = random.nextInt(manager.mouth.length);
		headpieceStyle = random.nextInt(manager.headpiece.length);
		blushStyle = random.nextInt(manager.blush.length);
		eyesStyle = random.nextInt(manager.eyes.length);

		bodyColor = body[random.nextInt(body.length)];
		extraColor = body[random.nextInt(body.length)];
	}

	public Tamagotchi(TamagotchiManager manager, Tamagotchi... ancestors) {

		assert ancestors.length > 0;
		torsoStyle = pick(ancestors).torsoStyle;
		bodyStyle = pick(ancestors).bodyStyle;
		mouthStyle = pick(ancestors).mouthStyle;
		headpieceStyle = pick(ancestors).headpieceStyle;
		blushStyle = pick(ancestors).blushStyle;
		eyesStyle = pick(ancestors).eyesStyle;

		// Each mix makes two separate picks, which may be the same ancestor, and weights them
		// equally.
		bodyColor = pick(ancestors).bodyColor.deriveMix(pick(ancestors).bodyColor, .5f);
		extraColor = pick(ancestors).extraColor.deriveMix(pick(ancestors).extraColor, .5f);
	}

	private static final ColorF[] body = { ColorF.WHITE, new ColorF("#FFDCF0"), new ColorF("#FFFF6E"),
			new ColorF("#FFAACD"), new ColorF("#82D2FF"), new ColorF("#8CD223"), new ColorF("#FFFAC7"),
			new ColorF("#FFB900"), new ColorF("#ECECEC"), new ColorF("#FFAACD"), new ColorF("#E5BED7"),
			new ColorF("#82D2FF"), new ColorF("#679044") };

	private static Tamagotchi pick(Tamagotchi[] ancestors) {
		return Calc.choose(ancestors);
	}

}
