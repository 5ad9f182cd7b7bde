/*
 * Something that can take a worm, telling the giver whether it accepted; giveWorm defaults to
 * giving nothing.
 */
package mini.worms;

public interface WormHolder {
    public boolean receiveWorm(Worm w, WormHolder h);

    public default Worm giveWorm() {
        return null;
    }
}
