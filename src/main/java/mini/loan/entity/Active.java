/*
 * Decides whether an entity is active. ALWAYS is active until the game holds a Newspaper key.
 * SLEEP also needs Bogus present, an empty office and an hour other than 11.
 */
package mini.loan.entity;

import mini.loan.LoanGame;

enum Active {
    ALWAYS,
    SLEEP {
        public boolean isActive() {
            final LoanGame l = LoanGame.instance(LoanGame.class);
            if (l.hoursPassed != 11 && l.inOffice.isEmpty() && l.hasKey(Bogus.class) && super.isActive()) return true;
            return false;
        }
    };
    public boolean isActive() {
        return !LoanGame.instance().hasKey(Newspaper.class);
    }
}
