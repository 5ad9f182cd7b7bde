/*
 * Dream sequence between work hours. start puts the game into dream mode, clears the news and
 * plays dream music. It then queues narration for the current hour, a summary of last hour's loans
 * and repossessions, and the collected dream messages, with pauses between them. Each dialog's
 * close callback pulls the next queued action, so messages play one at a time. When the queue runs
 * dry, an alarm of 90 passes the hour and loads the office map. The class also gathers dying, dead
 * and indebted residents for a monitor and wraps them as Ghast views.
 */
package mini.loan.entity;

import audio.Audio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mini.loan.Debitor;
import mini.loan.Home;
import mini.loan.Loan;
import mini.loan.LoanGame;
import mini.loan.Messageable;
import mini.loan.nonplaceable.ClickableDebitor;
import mini.loan.nonplaceable.PlaceholderConsumerEntity;
import mini.loan.nonplaceable.dialog.MessageDialog;
import mini.loan.nonplaceable.dialog.Status;

import owg.util.data.Pair;
import owg.util.euclidian.V2D;

import world.Global;

public class Dream extends PlaceholderConsumerEntity {

    /**
     * Pending actions. Each one ends by calling next, either when its dialog closes or when its
     * alarm fires, and that call keeps the chain moving.
     */
    private final Queue<Runnable> q = new LinkedList<>();

    /**
     * Queues a dialog rather than opening it, so the message waits its turn and chains to the next
     * action when it closes.
     */
    private void q(final Messageable m, final String s) {
        q.add(() -> new MessageDialog(s, m, this::next));
    }

    public Dream(final V2D pos) {
        super(pos);
    }

    private void next() {
        if (!q.isEmpty())
            q.remove().run();
        else {
            // Reached only once every queued message and pause has run.
            alarm(90, () -> {
                final LoanGame l = LoanGame.instance(LoanGame.class);
                l.passHour(false);
                // Hour 11 gets collapse music instead of the usual office music; HomeDivisor also
                // skips its music from that hour on.
                if (l.hoursPassed == 11) Audio.playMusic(0, 30, 0.9, "collapse.ogg");
                l.editor.gotoMap(Global.contentRelative("levels/office.dat"));
            });
        }
    }

    @Override
    public void start() {
        final LoanGame l = LoanGame.instance(LoanGame.class);
        l.enterDream();
        l.clearNews();
        Audio.playMusic(0, 30, 0.9, "dreams.ogg");

        super.start();

        // Hours 9 and 10, and any hour not listed, get no opening narration and go straight to the
        // summary.
        switch (l.hoursPassed) {
        case 0:
            q(null, "Bogus napped soundly that morning.");
            q(null, "The night prior he had gotten very little sleep. His dreams had been infiltrated by the image of the local ice cream plant suffering a serious meltdown.");
            q(null, "A glittering ooze poured from every opening of the plant. He could hear the screams of the plant workers.");
            break;
        case 1:
            q(null, "Though the previous nap was very satisfying, the endless stream of potential debitors tires Bogus.");
            q(null, "To be perfectly honest, Bogus doesn't even understand the whole ice cream fad. He has no idea why his business model works.");
            break;
        case 2:
            q(null, "Another hour, another nap.");
            q(null, "Bogus continues to ponder the ice cream fad.");
            q(null, "He considers whether or not he even enjoys ice cream.");
            // A pause placed inside the narration, so the final line arrives after a delay.
            wait(90);
            q(null, "After much thought, he concludes that ice cream in general is alright and that pistachio is his favorite flavor.");
            break;
        case 3:
            q(null, "Bogus, tired once again, begins to daydream about pistachio ice cream.");
            q(null, "It's good, but there's nothing particularly pistachio-like about the flavor. And the color is always artificial.");
            q(null, "Does it even contain pistachios? Whatever, Bogus is ready for this nap.");
            break;
        case 4:
            q(null, "Pistachio ice cream cake... Mmm...");
            q(null, "Bogus must admit that it sounds quite appetizing.");
            q(null, "But, he's sleepy again--ready for yet another nap!");
            break;
        case 5:
            q(null, "What's up with all the goo in town? What's the deal with it?");
            q(null, "Bogus must not be too concerned, he can barely keep his eyes open.");
            break;
        case 6:
            q(null, "Bogus hears the wailing of an ice cream truck outside his office.");
            q(null, "He thinks about exhaust systems. What if they produced purplish ooze instead of clouds of smoke?");
            wait(45);
            q(null, " ... ");
            q(null, "Bogus isn't making very much sense right now. Maybe a nap would help him feel better.");
            break;
        case 7:
            q(null, "The image of the purple, glittering ooze invades Bogus' mind. It's getting distracting.");
            q(null, "Bogus needs to take a nap to relax, as another rush of debitors is bound to come through the door in the next hour.");
            break;
        case 8:
            q(null, "The work day has exhausted Bogus. He's grown sick of seeing patriotic ice cream cones after nine hours.");
            q(null, "Bogus feels thoroughly disturbed by these colors. The lengthy exposure causes the hideous hues to mix into one in his eyes.");
            q(null, "Red... White... Blue... Purple ooze...");
            q(null, "Damn, Bogus is so tired.");
            break;
        case 9:
        case 10:
            break;
        }

        wait(90);
        String front = "Last hour, ";
        // The repossession line borrows its opening from here. With 2 loans and 1 repossession it
        // reads "Last hour, Bogus gave out 2 ice cream loans." and then "And he repossessed 1 ice
        // cream-related item." With no loans, the second line starts "Last hour, he".
        if (l.getCounterValue(Loan.class) > 0) {
            q(null, front + "Bogus gave out " + pluralize(l.getCounterValue(Loan.class), " ice cream loan") + ".");
            front = "And ";
        }
        if (l.getCounterValue(Status.class) > 0) q(null, front + "he repossessed " + pluralize(l.getCounterValue(Status.class), " ice cream-related item") + ".");
        q(null, "Needless to say, he considers this nap to be well-deserved.");

        wait(90);
        q(null, "Bogus dreams.");
        for (final Pair<Messageable, String> p : l.getDreams()) {
            q(p.a, p.b);
        }
        // Safe to clear now, because each queued lambda has already captured its pair's speaker
        // and text.
        l.clearDreams();
        // Starts the chain; the first queued dialog opens here.
        next();
    }

    /**
     * Only exactly 1 stays singular: 1 gives "1 ice cream loan", while 0 and 3 add "s".
     */
    private String pluralize(final int i, final String tail) {
        if (i == 1) return i + tail;
        else return i + tail + "s";
    }

    /**
     * A pause that does nothing but fire next after the given time.
     */
    private void wait(final int time) {
        this.q.add(() -> alarm(time, this::next));
    }

    /**
     * Reports 0 until setToMonitor runs and again after clear, whatever the list holds.
     */
    public int length() {
        if (!set) return 0;
        return debitors.size();
    }

    private boolean set = false;
    public boolean equalsMonitor() {
        return set;
    }

    private ArrayList<Debitor> debitors = new ArrayList<>();
    /**
     * Rebuilds the list from scratch. Dying or dead residents of every home come first, then every
     * resident holding at least one loan.
     */
    public void setToMonitor() {
        this.set = true;
        debitors = new ArrayList<>();
        for (final Home h : LoanGame.instance(LoanGame.class).homes) {
            for (final Debitor d : h.residents) {
                if (d.isDying() || d.isDead())
                    debitors.add(d);
            }
        }
        for (final Home h : LoanGame.instance(LoanGame.class).homes) {
            for (final Debitor d : h.residents) {
                if (d.loans.size() > 0) {
                    debitors.add(d);
                }
            }
        }
    }

    public Debitor get(final int i) {
        return debitors.get(i);
    }

    /**
     * Resets the flag as well, so length and equalsMonitor report the unset state.
     */
    public void clear() {
        set=false;
        debitors.clear();
    }

    /**
     * Monitor entries are Ghast views, so debitors shown in the dream cannot be clicked.
     */
    public ClickableDebitor make(final Placeholder p, final Debitor d) {
        return new Ghast(p, d);
    }

}
