/*
 * Models one worm: a random name, an allele, likes and dislikes drawn according to Worms.me.phase,
 * and a list of sprite layers. All of these are fixed in the constructor. render draws everything
 * under a pushed modelview transform, with an optional info card, allele badge and clothespin. The
 * mate generators keep building random worms until isCompatible and the Allele.ALLELE_DESIRED
 * table give the wanted answer. Worms.me must be set before a Worm is built or drawn.
 */
package mini.worms;

import bogus.core.BogusCore;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class Worm {
    /**
     * z = scale
     */
    public static final V3F INFO_POSITION = new V3F(0, -232, 1f), ALLELE_POSITION = new V3F(80, -330, 1f);
    public static final V3F INFO_NORTHWEST = new V3F(-100, -150, 1f), ALLELE_NORTHEAST = new V3F(70, -150, 2f);
    public static final V3F INFO_SOUTH = new V3F(0, 270, 1.1f), INFO_SOUTH_MOUSE = new V3F(0, 320, 1.7f);

    public final String name = generateName();
    public final Allele allele;
    public final LinkedHashSet<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
    private final String interestsAsString;
    private final boolean renderInterests;
    /**
     * Frame indices of the worm sprite, drawn in this order.
     */
    private final int[] images;
    private static final float INFO_XSCALE = 4f;
    private static final float INFO_YSCALE = 3.8f;

    public Worm(Allele allele) {
        this.allele = allele;

        //----------Allocate interestsAsString
        boolean addDislikes = Worms.me.phase == Phase.LEVEL3;
        // Likes are allowed in INTRO, LEVEL2 and LEVEL3, and dislikes only in LEVEL3, so a LEVEL1
        // worm (or one built while phase is null) has no interests.
        boolean addLikes = Worms.me.phase == Phase.LEVEL2 || addDislikes || Worms.me.phase == Phase.INTRO;

        int total = 0;
        if (addLikes || addDislikes) {
            // First pass over a shuffled list, so each interest is seen once and can't land in
            // both sets. An interest is only taken when a draw beats 0.7, with at most 3 in total
            // and 2 per set. A like also needs a draw above 0.4, and otherwise falls to dislikes
            // when they are allowed.
            for (String s : Worms.getInterests()) {
                if (Calc.random(1) > 0.7 && total < 3) {
                    if (addLikes && Calc.random(1) > 0.4 && likes.size() < 2) {
                        likes.add(s);
                        total++;
                    } else if (addDislikes && dislikes.size() < 2) {
                        dislikes.add(s);
                        total++;
                    }
                }
            }
        }

        // Top-up target per set. Example for LEVEL3 with an empty first pass: likes grow to 2
        // (total 2), then dislikes stop at 1 because total reaches 3.
        int desire = Worms.me.phase == Phase.LEVEL2 ? 1 : 2;

        if (addLikes) {
            while (likes.size() < desire && total < 3) {
                String s = "";
                // The empty string only forces the first draw; drawing repeats until the interest
                // isn't already in the other set.
                while (s.equals("") || dislikes.contains(s)) {
                    s = Worms.INTERESTS[(int) Calc.random(Worms.INTERESTS.length)];
                }
                likes.add(s);
                total++;
            }
        }

        if (addDislikes) {
            while (dislikes.size() < desire && total < 3) {
                String s = "";
                while (s.equals("") || likes.contains(s)) {
                    s = Worms.INTERESTS[(int) Calc.random(Worms.INTERESTS.length)];
                }
                dislikes.add(s);
                total++;
            }
        }

        //----------Allocate images
        ArrayList<Integer> temp = new ArrayList<>();

        // Base layer 1 for BG and 0 otherwise, then one of 2 or 3 always, one of 4 or 5 and one of
        // 6 or 7 each on a draw above 0.2, and 8 on a draw above 0.5.
        temp.add(allele == Allele.BG ? 1 : 0);

        temp.add(2 + (int) Calc.random(2));

        if (Calc.random(1) > 0.2) {
            temp.add(4 + (int) Calc.random(2));
        }

        if (Calc.random(1) > 0.2) {
            temp.add(6 + (int) Calc.random(2));
        }

        if (Calc.random(1) > 0.5) {
            temp.add(8);
        }

        images = new int[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            images[i] = temp.get(i);
        }

        //----------Build interestsAsString
        if (likes.size() > 0) {

            String top = generateInterestString("-Likes: ", likes),
                    bottom = generateInterestString("-Dislikes: ", dislikes);

            if (dislikes.size() > 0) {
                // Adds a newline between the two parts unless wrapping already left one at the
                // join.
                if (!(top.endsWith("\n") || bottom.startsWith("\n"))) {
                    top += '\n';
                }
                interestsAsString = (top + bottom).trim();
            } else {
                interestsAsString = top.trim();
            }

            renderInterests = true;
        } else {
            interestsAsString = "";
            renderInterests = false;
        }
    }

    /**
     * Appends each entry with ", ", cuts off the final separator, and wraps the result to width
     * 260 with the shared font.
     */
    private String generateInterestString(String name, LinkedHashSet<String> interest) {
        for (String s : interest) {
            name += s + ", ";
        }
        name = name.substring(0, name.length() - 2);
        name = Worms.me.font.getConstrainedText(name, 260, null);
        return name;
    }

    public void render(double x, double y, float scale, float angle) {
        render(x, y, scale, angle, null, null, false);
    }

    public void render(double x, double y, float scale, float angle, V3F infoPos, V3F allelePos, boolean clothespin) {
        // Every transform sits between this push and the pop at the end, so the caller's matrix
        // comes back unchanged. The order is translate to (x, y), rotate by -angle about z, then
        // scale.
        BogusCore.egl.modelviewMatrix().push();

        BogusCore.egl.modelviewMatrix().translatef((float) x, (float) y, 0);
        BogusCore.egl.modelviewMatrix().rotatef(-angle, 0, 0, 1);
        BogusCore.egl.modelviewMatrix().scalef(scale, scale, 1);

        Worms.me.wormFrame.render(0, 0, -16, 1.22293f, 1.22293f, 0, ColorF.WHITE);

        for (int image : images) {
            Worms.me.worm.render(image, 0, 0, 1, 1, 0, ColorF.WHITE);
        }

        Worms.me.name.setColor(Worms.DKBLUE);
        Worms.me.name.render(BogusCore.egl, name, 0, 148, Compass.CENTER);

        if (clothespin) {
            Worms.me.clothespin.render(0, 0, -216, 1.8f, 2.2f, 0, ColorF.WHITE);
        }

        // Passing null skips that part; the four-argument overload passes null for both and no
        // clothespin.
        if (infoPos != null) {
            renderInfo(infoPos);
        }
        if (allelePos != null) {
            renderAllele(allelePos);
        }

        BogusCore.egl.modelviewMatrix().pop();
    }

    public void renderInfo(V3F p) {
        if (renderInterests) {
            BogusCore.egl.modelviewMatrix().push();

            // The card sits in the worm's local space, so it moves, turns and scales along with
            // the worm.
            BogusCore.egl.modelviewMatrix().translatef(p.x(), p.y(), 0);
            BogusCore.egl.modelviewMatrix().scalef(p.z(), p.z(), 1);

            Worms.me.wormInfo.render(0, 0, 0, INFO_XSCALE, INFO_YSCALE, 0, ColorF.WHITE);

            // The inner push keeps the 1.08 by 1.25 text stretch from affecting the card behind
            // it.
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().scalef(1.08f, 1.25f, 1);
            Worms.me.font.setColor(Worms.DKBLUE);
            Worms.me.font.render(BogusCore.egl, interestsAsString, 0, 0, Compass.CENTER);
            // Draws the text a second time one unit to the right.
            Worms.me.font.render(BogusCore.egl, interestsAsString, 1, 0, Compass.CENTER);
            BogusCore.egl.modelviewMatrix().pop();

            BogusCore.egl.modelviewMatrix().pop();
        }
    }

    public void renderAllele(V3F p) {
        BogusCore.egl.modelviewMatrix().push();

        BogusCore.egl.modelviewMatrix().translatef(p.x(), p.y(), 0);
        BogusCore.egl.modelviewMatrix().scalef(p.z(), p.z(), 1);

        Worms.me.wormAllele.render(0, 0, 0, 4, 4, 0, ColorF.WHITE);
        Worms.me.allele.setColor(Worms.DKBLUE);
        Worms.me.allele.render(BogusCore.egl, allele.name(), 0, 0, Compass.CENTER);

        BogusCore.egl.modelviewMatrix().pop();
    }

    /**
     * Loops with no bound until a random candidate satisfies the rules and the allele table. Each
     * candidate reads the current phase for its interests. bG and Bg appear twice in the candidate
     * list.
     */
    public Worm generateOptimalMate() {
        Worm other = null;
        while (other == null || !isCompatible(other) || !producesDesiredOffspring(other)) {
            other = new Worm(Calc.choose(
                    Allele.bG,
                    Allele.Bg,
                    Allele.bG,
                    Allele.Bg,
                    Allele.BG,
                    Allele.bg
            ));
        }
        return other;
    }

    public Worm generateBadMate() {
        Worm other = null;
        boolean noRules = Worms.me.rules.contains(Rule.NO_RULE);
        // A bad mate must fail the allele table, and unless NO_RULE is active it must also fail
        // isCompatible.
        while (other == null || (!noRules && isCompatible(other)) || producesDesiredOffspring(other)) {
            other = new Worm(Calc.choose(
                    Allele.bG,
                    Allele.Bg,
                    Allele.bG,
                    Allele.Bg,
                    Allele.BG,
                    Allele.bg
            ));
        }
        return other;
    }

    public boolean isCompatible(Worm other) {
        // NO_RULE accepts every pair, whatever other rules are present.
        if (Worms.me.rules.contains(Rule.NO_RULE)) {
            return true;
        }

        boolean commonLike = Worms.me.rules.contains(Rule.COMMON_LIKE);
        boolean commonDislike = Worms.me.rules.contains(Rule.COMMON_DISLIKE);
        boolean cantLikeDislike = Worms.me.rules.contains(Rule.NO_COMMON_LIKE_AND_DISLIKE);

        // Starts true unless COMMON_LIKE is required. Example: with COMMON_LIKE, likes {Dogs}
        // against other likes {Dogs, Cats} flips passed to true.
        boolean passed = !commonLike;

        if (commonLike || cantLikeDislike) {
            for (String i : likes) {
                if (commonLike && other.likes.contains(i)) {
                    passed = true;
                }
                if (cantLikeDislike && other.dislikes.contains(i)) {
                    return false;
                }
            }
        }

        // The like-versus-dislike ban is checked in both directions, so either worm disliking
        // something the other likes fails.
        if (cantLikeDislike) {
            for (String i : other.likes) {
                if (dislikes.contains(i)) {
                    return false;
                }
            }
        }

        // A shared dislike is only checked once the earlier rules have passed, and at least one
        // must be found.
        if (commonDislike && passed) {
            passed = false;
            for (String i : dislikes) {
                if (other.dislikes.contains(i)) {
                    passed = true;
                }
            }
            return passed;
        }

        return passed;
    }

    public boolean producesDesiredOffspring(Worm other) {
        // Indexes by this worm's allele first and the other's second, so swapping the worms can
        // change the answer.
        return Allele.ALLELE_DESIRED[allele.position][other.allele.position];
    }

    public final static String generateName() {
        // A first name chosen by Calc.choose, then a space and a capital initial with a period,
        // for example "Anna K.".
        return ((String) Calc.choose("Albert", "Anna", "Bart", "Bertha", "Collin", "Cassie", "Donald", "Diana", "Edward", "Evelyn", "Frederick", "Fanny", "Garth", "Gabbie", "Herbert", "Helen", "Isaac", "Iris",
                "Jonathan", "Judy", "Kyle", "Karen", "Lemar", "Lucy", "Mark", "Melinda", "Nate", "Natasha", "Oswald", "Olivia",
                "Peter", "Patricia", "Quentin", "Quinn", "Robert", "Rose", "Stanley", "Sally", "Todd", "Tara", "Ulysses", "Uma",
                "Vanak", "Valerie", "Wilbur", "Wanda", "Xavier", "Xia", "Yannis", "Yamin", "Zach", "Zoe")) + " " + ((char) ('A' + (int) Calc.random(26))) + ".";
    }
}
