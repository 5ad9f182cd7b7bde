/*
 * Per-constant offset factors returned by val(cur); NULL and any constant without an override
 * return 0.
 */
package mini.loan.entity;

import mini.loan.LoanGame;
import mini.loan.nonplaceable.dialog.Faint;
import mini.owg.OwgMinigame;

import owg.util.Calc;

enum OffsetType {
	NULL,
	BOB {
		double val(double cur) {
			// One sine cycle every 60 stage units; a stage of 15 gives sin(pi/2) = 1.
			return Calc.fastSin(OwgMinigame.instance().sixtystage * 3.1415927f / 30);
		}
	},
	JUMP {
		double val(double cur) {
			// Gives -1 for stages up to 29 and 1 above.
			return OwgMinigame.instance().sixtystage > 29 ? 1 : -1;
		}
	},
	TWITCH {
		double val(double cur) {
			return Calc.rangedRandom(1);
		}
	},
	SMOOTH_TWITCH {
		double val(double cur) {
			// Halves the previous value and adds small noise, so repeated calls settle near the
			// noise range.
			return cur / 2 + Calc.rangedRandom(.1);
		}
	},
	LAST_HOUR {
		double val(double cur) {
			return LoanGame.instance(LoanGame.class).hoursPassed == 11 ? 1 : 0;
		}
	},
	NOT_LAST_HOUR {
		double val(double cur) {
			return LoanGame.instance(LoanGame.class).hoursPassed == 11 ? 0 : 1;
		}
	},
	NOT_LAST_HOUR_NOFAINT {
		double val(double cur) {
			// Gives 0 only in hour 11 when the Faint key is absent.
			return !LoanGame.instance().hasKey(Faint.class) && LoanGame.instance(LoanGame.class).hoursPassed == 11 ? 0 : 1;
		}
	};

	double val(double cur) {
		return 0;
	}
}
