/*
 * Runs the worm-matching minigame and shares its fonts, sprites, rules and phase through the
 * static me. initImpl sets me, prepares the fonts, records NO_RULE, creates the camera,
 * background, backdrop worm, mouse and model, and enters INTRO last. Static helpers test the
 * pointer and the click, draw boxed labels, shuffle interests and build lists of worm pairs.
 */
package mini.worms;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.Compass;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Worms extends HMinigame {
    /**
     * generateWorms builds this many pairs, so 12 worms.
     */
    public static final int PAIRS = 6;
    public static final float BIG_MULTIPLY = 1.03f;
    public static final ColorF PINK = new ColorF("#FF6693"), DKBLUE = new ColorF("#1A6899"), PURP = new ColorF("#C272DB"), GOOD = new ColorF(
            "#3DC261");
    public static final String[] INTERESTS = { "Sports", "Drugs", "Dogs", "Cats", "Nature", "Video Games", "Blogging" };
    /**
     * Set in initImpl and cleared in dispose; Worm and Phase reach the game only through this.
     */
    public static Worms me;
    public TTFFontRenderer allele = new TTFFontRenderer(TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.BOLD, 32), 1.7f, ColorF.WHITE,
            true),
            tooltip = new TTFFontRenderer(TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.PLAIN, 10), 2f, ColorF.WHITE, true),
            font = new TTFFontRenderer(TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.BOLD, 24), 1.7f, ColorF.WHITE, true),
            does = new TTFFontRenderer(TTFFontRenderer.getFont("MD Thaitype A").deriveFont(Font.PLAIN, 18), 1.7f, DKBLUE, true),
            name = new TTFFontRenderer(TTFFontRenderer.getFont("Always In My Heart").deriveFont(Font.BOLD, 40), 2f, ColorF.WHITE, true);
    public Sprite wackyWorm = new Sprite("wormintro"), good = new Sprite("good"), bad = new Sprite("bad"), clothespin = new Sprite("clothespin"),
            worm = new Sprite("worm"), wormFrame = new Sprite("wormframe"), wormInfo = new Sprite("worminfo"), wormAllele = new Sprite(
                    "wormallele"),
            couple = new Sprite("couple", Compass.NORTHWEST), cell = new Sprite("cell", Compass.NORTHWEST), dna = new Sprite("dna"),
            borgusSmall = new Sprite("borgusreq"), newbg = new Sprite("wormbg"), brokenheart = new Sprite("brokenheart"),
            nametag = new Sprite("nametag");
    private Worm bgWorm;
    public Mouse mouse;
    public CoupleContainer couples;
    public Background background;
    public Borgus borgus;
    public Camera2D camera;
    public LinkedHashSet<Rule> rules = new LinkedHashSet<>();
    public Phase phase;

    public ObjModel UBERWORM;
    public Armature UBERWORM_ARMATURE;

    /**
     * @return Is the mouse inside rect?
     */
    public static boolean moused(Rectangle r) {
        return r.contains(Input.mouseX, Input.mouseY);
    }

    /**
     * @return Was the left button clicked?
     */
    public static boolean clicked() {
        return Input.checkFrameButton(1);
    }

    @Override
    public void completed() {
    }

    @Override
    public void initImpl() {
        // Assigned first because the Worm constructor and Phase.initialize, both called below,
        // read Worms.me.
        me = this;
        allele.forceInitialization(BogusCore.egl);
        tooltip.forceInitialization(BogusCore.egl);
        font.forceInitialization(BogusCore.egl);
        does.forceInitialization(BogusCore.egl);
        name.forceInitialization(BogusCore.egl);
        // borgus is still null here, so only the rule set is recorded and no text is sent.
        setRules(Rule.NO_RULE);
        camera = getCamera2D();
        background = new Background();
        // phase is still null at this point, so this worm gets no interests and no info card.
        bgWorm = new Worm(Allele.bg);
        mouse = new Mouse();
        UBERWORM_ARMATURE = Armature.get(Global.contentRelative("uberworm.bvh"));
        UBERWORM = ObjModel.get(BogusCore.egl, Global.contentRelative("uberworm.obj"), UBERWORM_ARMATURE, null);
        setPhase(Phase.INTRO);
    }

    public void setPhase(Phase p) {
        // phase is stored before initialize because level setup and every new Worm read it.
        System.gc();
        phase = p;
        phase.initialize();
    }

    public void setRules(Rule... r) {
        String s = "Requirements:\n";

        // Replaces the whole set. Example: setRules(COMMON_LIKE) gives "Requirements:\n-both worms
        // share a common like\n-fulfill genetic requirement".
        rules.clear();
        for (Rule rule : r) {
            rules.add(rule);
            if (rule != Rule.NO_RULE) {
                s += "-" + rule.description + "\n";
            }
        }
        s += "-fulfill genetic requirement";

        if (borgus != null) {
            borgus.setText(s);
        }
    }

    /**
     * Returns a random ordering of INTERESTS by repeatedly moving a random remaining entry into
     * the next slot, so each interest appears exactly once.
     */
    public static String[] getInterests() {
        ArrayList<String> temp = new ArrayList<>();
        for (String s : INTERESTS) {
            temp.add(s);
        }

        String[] out = new String[INTERESTS.length];

        int setIndex = 0;
        while (temp.size() > 0) {
            int i = (int) Calc.random(temp.size());
            String s = temp.get(i);
            temp.remove(i);
            out[setIndex] = s;
            setIndex++;
        }

        return out;
    }

    public ArrayList<Worm> generateWorms() {
        ArrayList<Worm> temp = new ArrayList<>();
        Worm prev = null;
        for (int i = 0; i < PAIRS; i++) {
            // The first worm is bG or Bg. Each later pair starts with a bad mate of the previous
            // pair's first worm, so it fails the allele test against that worm and, under rules
            // other than NO_RULE, also fails isCompatible with it.
            Worm w = prev == null ? new Worm(Calc.choose(Allele.bG, Allele.Bg)) : prev.generateBadMate();
            prev = w;
            temp.add(w);
            // The list alternates worm and optimal mate: w0, mate0, w1, mate1 and so on.
            temp.add(w.generateOptimalMate());
        }
        return temp;
    }

    @Override
    public int getFps() {
        return 60;
    }

    @Override
    public int getSps() {
        return 60;
    }

    /**
     * Draws a purple shadow box at (2, 2) and a blue box at (-3, -3), each text size plus 6, then
     * the pink text twice at the origin. Returns the box height truncated to an int.
     */
    public static int tip(TTFFontRenderer font, String text) {
        int i;
        float w = font.getStringWidth(text) + 6, h = font.getStringHeight(text) + 6;

        BogusCore.egl.setColor(PURP);
        Shape.drawRectangle(true, 2, 2, w, h);
        BogusCore.egl.setColor(DKBLUE);
        Shape.drawRectangle(true, -3, -3, w, h);

        font.setColor(PINK);
        for (i = 0; i < 2; i++) {
            font.render(BogusCore.egl, text, 0, 0, Compass.NORTHWEST);
        }

        return (int) h;
    }

    /**
     * Same layout with padding 4: purple shadow, pink box at (-2, -2), blue text drawn once.
     */
    public static int text(TTFFontRenderer font, String text) {
        int i;
        float w = font.getStringWidth(text) + 4, h = font.getStringHeight(text) + 4;

        BogusCore.egl.setColor(PURP);
        Shape.drawRectangle(true, 2, 2, w, h);
        BogusCore.egl.setColor(PINK);
        Shape.drawRectangle(true, -2, -2, w, h);

        font.setColor(DKBLUE);
        for (i = 0; i < 1; i++) {
            font.render(BogusCore.egl, text, 0, 0, Compass.NORTHWEST);
        }

        return (int) h;
    }

    @Override
    public void dispose(boolean isGLThread) {
        // me is cleared before the engine disposes the game.
        me = null;
        super.dispose(isGLThread);
    }

    public void background() {
        // The backdrop worm is drawn at (483, 243) with scale 10 and angle 1.
        bgWorm.render(483, 243, 10, 1);

        if (phase == Phase.LEVEL1 || phase == Phase.LEVEL2) {
            int x = 330, y = 210;
            // Five purple copies offset 1 to 5 pixels diagonally form a shadow under the pink one;
            // this is done only in LEVEL1 and LEVEL2.
            for (int i = 1; i <= 5; i++) {
                newbg.render(0, x + i, y + i, 1, 1, 0, PURP);
            }
            newbg.render(0, x, y, 1, 1, 0, PINK);
        }
    }

    @Override
    public void render() {
        // list comes from HMinigame and may be null.
        if (list != null) {
            list.render();
        }
    }
}
