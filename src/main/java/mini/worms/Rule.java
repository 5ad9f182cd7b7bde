/*
 * Matching rules for pairing worms, each with the line shown in the requirement list; setRules
 * leaves out NO_RULE's empty text.
 */
package mini.worms;

public enum Rule {
    NO_COMMON_LIKE_AND_DISLIKE("one worm cannot dislike something\nthe other likes"),
    COMMON_LIKE("both worms share a common like"),
    COMMON_DISLIKE("both worms share a common dislike"),
    NO_RULE("");

    public final String description;

    Rule(String description) {
        this.description = description;
    }
}
