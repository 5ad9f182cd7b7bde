/*
 * A Container whose contents can also be read back, as Birgus does.
 */
package mini.sleuth.game;

import mini.sleuth.game.entities.HoldableCellEntity;

public interface Thievable extends Container{
    HoldableCellEntity getContents();
}
