/*
 * Reports whether something is open: ALWAYS_OPEN keeps the default true, and OPEN_WITH_MONEY needs
 * the player's money to be at least 29.95.
 */
package mini.legs;

public enum Open {

	ALWAYS_OPEN, ALWAYS_CLOSED {

		@Override
		public boolean isOpen() {
			return false;
		}

	},
	OPEN_WITH_MONEY {

		@Override
		public boolean isOpen() {
			if (Legs.me.money >= 29.95) {
				return true;
			}
			return false;
		}

	};

	public boolean isOpen() {
		return true;
	}
}
