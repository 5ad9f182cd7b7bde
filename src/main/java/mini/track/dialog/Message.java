/*
 * Immutable value pairing a Speaker with a line of text and a lifeFrames count. Two messages are
 * equal only when all three fields match, and hashCode is built from the same three fields.
 */
package mini.track.dialog;

import java.util.Objects;

public class Message {

    public final Speaker speaker;
    public final String text;
    public final int lifeFrames;

    public Message(Speaker speaker, String text, int lifeFrames) {
        this.speaker = speaker;
        this.text = text;
        this.lifeFrames = lifeFrames;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message that = (Message) o;
        // Speaker and text go through Objects.equals, so two null values count as a match.
        return lifeFrames == that.lifeFrames &&
                Objects.equals(speaker, that.speaker) &&
                Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(speaker, text, lifeFrames);
    }
}
