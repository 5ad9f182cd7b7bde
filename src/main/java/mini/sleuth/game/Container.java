/*
 * Lets an entity's held item be replaced, or cleared with null.
 */
package mini.sleuth.game;

import mini.sleuth.game.entities.HoldableCellEntity;

public interface Container{
    void setContents(HoldableCellEntity contents);
}
