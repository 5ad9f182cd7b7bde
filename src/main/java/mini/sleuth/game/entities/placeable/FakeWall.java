/*
 * Breakable container drawn with a texture chosen in the editor, which wears down as it is hit.
 * Its weight starts at 25; presentedCollisionEvent2 subtracts the weight of the entity passed to
 * it and thrownCollisionEvent2 subtracts 5, and shouldBreak reports true once the weight reaches
 * 0.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import mini.sleuth.Sleuth;
import mini.sleuth.game.Debris;
import mini.sleuth.game.entities.BreakableContainerEntity;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.HoldableCellEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class FakeWall extends BreakableContainerEntity {
	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "normal/sprites", stringProcessor = TextureLib.TexNameStringProcessor.class)
	public final Property<String> textureProperty;

	private Tex tex;

	public FakeWall(V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)") @SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "normal/sprites", stringProcessor = TextureLib.TexNameStringProcessor.class) String texture) {
		super(pos);
		// Each value set through the property reloads tex from TextureLib before the value is
		// stored.
		textureProperty = new Property<>((previous, owner, value) -> {
			tex = TextureLib.tex(value);
			return value;
		}, texture);
	}

	@Override
	public String name() {
		return "?";
	}

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		renderTexture(mv, tex, 0);
	}

	@Override
	public void pickedUpEvent() {

	}

	/**
	 * Remaining toughness, and baseWeight reports this current value rather than the starting 25.
	 */
	private int weight = 25;

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
	}

	@Override
	public int precedence() {
		// One above Jar's value.
		return Integer.MAX_VALUE - 1;
	}

	@Override
	protected int baseWeight() {
		return weight;
	}

	@Override
	protected boolean shouldBreak() {
		// Five hits of weight 5 take 25 to 0; a heavier hit can push the weight below 0, which
		// still counts.
		return weight <= 0;
	}

	@Override
	protected void brokenEvent() {
		Audio.play("crumble", null, 1.0, null, 1.0);
		// Debris uses the wall's current texture, so it matches what was drawn.
		Sleuth.debris(tex, new Debris(pos.clone()));
	}

	@Override
	protected void damagedEvent() {
		Audio.play("damage", null, 1.0, null, 1.0);
	}

	@Override
	protected void presentedCollisionEvent2(HoldableCellEntity thrown) {
		if (thrown != null) {
			weight -= thrown.weight();
		}
	}

	@Override
	protected void thrownCollisionEvent2(CellEntity target) {
		weight -= 5;
	}
}
