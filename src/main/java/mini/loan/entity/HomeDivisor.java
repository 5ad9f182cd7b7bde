/*
 * Editor entity linked to home groups. On start it sets each linked group's monitor to that
 * group's position in the link set. Before hour 11 it also starts music that plays an intro and
 * then a loop.
 */
package mini.loan.entity;

import audio.Audio;

import mini.loan.LoanGame;
import mini.owg.MinEntity;

import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

/**
 * Entity that assigns a monitor index to each linked home group.
 */
public class HomeDivisor extends MinEntity implements Startable2D {

    @Output
    private final LinkSet<HomeDivisor, HomeGroup> homes = new LinkSet<>(this, HomeGroup.class, LinkConstraints.noSelfReferences);

    public HomeDivisor(final V2D pos) {
        super(pos);
        setDepth(-10);
    }

    public void start() {
        // Numbering follows link order; three linked groups get monitors 0, 1 and 2.
        for (int i = 0; i < homes.size(); i++) {
            ((HomeGroup) homes.get(i).getOwner()).monitor = i;
        }
        if (LoanGame.instance(LoanGame.class).hoursPassed < 11) Audio.playMusic(1, 20, 0.95, "winnerweed-intro.ogg", "winnerweed-loop.ogg");
    }
}
