package mini.tetris;

/**
 * Supplies five skins in the order Skin0, Skin2, Skin1, Skin3, Skin4, and any index outside 0 to 4
 * throws.
 */
public class ChallengeSkinManager extends SequenceSkinManager {
	public ChallengeSkinManager(Tetris t) {
		super(t);
	}

	@Override
	public int numSkins() {
		return 5;
	}

	@Override
	public Skin createSkin(int index) {
		switch (index) {
		case 0:
			return new Skin0(tetris);
		case 1:
			return new Skin2(tetris);
		case 2:
			return new Skin1(tetris);
		case 3:
			return new Skin3(tetris);
		case 4:
			return new Skin4(tetris);
		default:
			throw new RuntimeException("No skin at index "+index);
		}
	}
}
