/*
 * Drives the side panel: a score counter that tallies up toward the real score, the
 * upcoming-blocks preview, a progress bar toward the next gold block, the speed level, a fading
 * bonus breakdown, and a track-credits banner. step advances the animation state (tally, banner
 * scroll, bonus fade), and render only reads that state. The banner restarts whenever the skin
 * blend drops below 1 and no banner is running. showScore supplies the bonus values and restarts
 * their fade.
 */
package mini.tetris;

import audio.Audio;

import static bogus.core.BogusCore.egl;

import java.util.Iterator;
import java.util.List;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;

public class Hud extends OwgEntity2D {
    /**
     * Pixels the credits banner moves per step; render also uses it to interpolate between steps.
     */
    private final static int SCROLL_SPEED = 6;
    
    private TetrisGame g;
    /**
     * Lags behind g.getScore() and is raised a little on every third step until the two match.
     */
    private long scoreDisplay = 0;
    /**
     * Banner x position; null means no banner is running. It starts at 864, the width render uses
     * for the banner bars.
     */
    private Integer infoScroll;
    private String infoString;
    private int infoWidth;
    /**
     * Bonus values read at indices 0 to 4 in render; null until showScore is called.
     */
    private int bongus[] = null;
    /**
     * Fade level of the bonus display, set to 1 by showScore and lowered to 0 over 190 steps.
     */
    private float bongusDisplay = 0f;
    
    public Hud(TetrisGame g) {
        super(new V2D(), -1001);
        this.g = g;
        this.infoScroll = 864;
        this.infoString = null;
    }
    
    @Override public void step() {
        super.step();
        // On every third step the tally step is 1 + (diff - 1) / 10. A gap of 1 to 10 adds 1, and
        // a gap of 25 adds 3, so large gaps close faster but never overshoot.
        if(g.tetris.sixtystage % 3 == 0 && diff() > 0) {
            Audio.play("tally", null, 1, null, 1);
            long incr = 1 + (diff() - 1) / 10;
            scoreDisplay += incr;
        }
        // A skin change shows up as blend below 1; the banner is only restarted if none is
        // currently scrolling.
        if(g.getSkinManager().getBlend() < 1 && infoScroll == null) {
            this.infoScroll = 864;
        }
        if(infoScroll != null) {
            // The string is built once per banner pass, and its pixel width is cached for the
            // end-of-scroll test.
            if(infoString == null) {
                MusicInfo info = g.getSkinManager().currSkin().getInfo();
                StringBuilder sb = new StringBuilder();
                // An empty label shows just the url; otherwise the result reads "label (url) -
                // artist - album - title".
                if(info.label.isEmpty()) {
                    sb.append(info.url);
                } else {
                    sb.append(info.label);
                    sb.append(" (");
                    sb.append(info.url);
                    sb.append(')');
                }
                sb.append(" - ");
                sb.append(info.artist);
                sb.append(" - ");
                sb.append(info.album);
                sb.append(" - ");
                sb.append(info.title);
                infoString = sb.toString();
                infoWidth = (int) g.tetris.beeb.getStringWidth(infoString);
            }
        }
        if(infoString != null) {
            infoScroll -= SCROLL_SPEED;
            // The banner is done once its right end has passed x = 0. Clearing both fields lets
            // the next skin change start a new pass.
            if(infoScroll < -infoWidth) {
                infoScroll = null;
                infoString = null;
            }
        }
        if(bongusDisplay > 0) {
            // 1/190 per step, so a full fade from 1 takes 190 steps.
            bongusDisplay -= 1/190f;
            if(bongusDisplay <= 0) {
                bongusDisplay = 0;
            }
        }
    }

    /**
     * Positive while the displayed score still trails the real one.
     */
    private long diff() {
        return g.getScore() - scoreDisplay;
    }

    @Override public void render() {
        egl.setColor(ColorF.WHITE);
        String str;
        V2D p = new V2D(608, 32);
        drawTexture(g.tetris.renderSkin.hud, 0, p, Compass.NORTHWEST, 1, 1, 0); // Hud block
        g.tetris.beeb.render(egl, str = "Score", 624, (float) p.y() + 16,
                Compass.NORTHWEST); // Hud
        g.tetris.beeb.render(egl, String.valueOf(scoreDisplay), 848, (float) p.y() + 16,
                Compass.NORTHEAST); // Score
        
        p = new V2D(608, 160);
        drawTexture(g.tetris.renderSkin.hud, 0, p, Compass.NORTHWEST, 1, 1, 0); // Hud block
        List<Integer> nextBlocks = g.getNextBlocks();
        List<ShapeCell> nextShapes = g.getNextShapes();
        int windowX = 624;
        int newCounter = g.getNewCounter();
        // A counter below 4 shifts the preview right by (4 - newCounter) * 20 px, so at 0 it is
        // shifted 80 px. This slides the row in after a new piece is taken; the compound
        // assignment truncates the float.
        if(newCounter < 4) {
            windowX += (4 - newCounter) * 1 * 80 / 4.0f;
        }
        int windowY = (int) (p.y() + 8);
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().translatef(windowX, windowY, 0);
        egl.modelviewMatrix().scalef(1, 1, 1);
        // The two lists are walked in step, so nextShapes must have at least as many entries as
        // nextBlocks. Each block is drawn 80 px to the right of the previous one.
        Iterator<Integer> it1 = nextBlocks.iterator();
        Iterator<ShapeCell> it2 = nextShapes.iterator();
        while(it1.hasNext()) {
            int nextBlock = it1.next();
            ShapeCell nextShape = it2.next();
            Shapes.drawBlock(g.tetris, 0, 0, nextBlock, nextShape, 1);
            egl.modelviewMatrix().translatef(80, 0, 0);
        }
        egl.modelviewMatrix().pop();

        // Aesthetic block
        egl.setColor(ColorF.WHITE);
        p = new V2D(608, 224);
        drawTexture(g.tetris.renderSkin.hud, 0, p, Compass.NORTHWEST, 1, 1, 0); // Hud block
        // f is the fraction of progress from the previous gold count to the next, clamped to 0..1.
        // For example, previous 10, next 24 and destroyed 17 give 1 - 7/14 = 0.5.
        float f = Calc.limit(1 - 
                (float) (g.getNextGoldCtr() - g.getTotalDestroyed())
                / (g.getNextGoldCtr() - g.getPreviousGoldCtr()), 0, 1);

        egl.modelviewMatrix().push();
        egl.modelviewMatrix().translated(p.x() + 16, p.y() + 8, 0);
        // The gold icon normally takes the first 1/7 of the bar. When f is smaller, the icon
        // narrows to f and its texture is scaled by f/gbf, so it is cropped instead of squashed; f
        // = 0.1 gives gbtf = 0.7.
        float gbf = 1 / 7f; float gbtf; // For gold block
        if(gbf > f) {
            gbtf = f / gbf;
            gbf = f;
        } else {
            gbtf = 1;
        }
        // After this scale, the unit square is the whole 224x32 bar, so the following translations
        // and scales are fractions of the bar.
        egl.modelviewMatrix().scalef(224, 32, 1);
        egl.disableTexture();
        egl.setColor(ColorF.DKGRAY);
        egl.nwSquare.render();
        
        // Shifting by 1 - f right-aligns the filled portion, so the bar fills from the right edge.
        egl.modelviewMatrix().translated(1 - f, 0, 0);
        egl.modelviewMatrix().push();
        egl.modelviewMatrix().scalef(gbf, 1, 1);
        egl.setColor(ColorF.GRAY);
        egl.nwSquare.render();
        
        egl.enableTexture2D(g.tetris.renderSkin.gblock, 0);
        egl.setColor(ColorF.WHITE.deriveAlpha(f));
        egl.textureMatrix().push();
        egl.textureMatrix().scalef(gbtf, 1, 1);
        egl.nwSquare.render();
        egl.textureMatrix().pop();
        egl.modelviewMatrix().pop();

        // The translate by 1 - f is still in effect here. The remaining f - gbf of the filled part
        // is drawn after the icon, in a colour mixed further toward gray the lower f is.
        egl.modelviewMatrix().translatef(gbf, 0, 0);
        egl.modelviewMatrix().scaled(f - gbf, 1, 1);
        egl.disableTexture();
        egl.setColor(new ColorF.ColorFMutable(0xFFF25B, false).mix(ColorF.GRAY, 1 - f));
        egl.nwSquare.render();
        // Matches the push made before the bar was drawn.
        egl.modelviewMatrix().pop();
        

        str = "Speed lv";
        p.set(608, 96);
        drawTexture(g.tetris.renderSkin.hud, 0, p, Compass.NORTHWEST, 1, 1, 0); // Hud block
        g.tetris.beeb.render(egl, str, 624, (float) p.y() + 16,
                Compass.NORTHWEST); // Speed level
        g.tetris.beeb.render(egl, String.valueOf(1 + g.getLevel()), 848, (float) p.y() + 16,
                Compass.NORTHEAST); // Speed level

        // Saved so the banner's per-character colour producer does not outlive this frame; it is
        // restored at the end of render.
        GLFont.ColorProducer restoreP = g.tetris.beeb.getColorProducer();
        if(bongusDisplay > 0) {
            // First pass: the bonus text is drawn with the colour writes off. The alpha test at
            // 0.5 keeps only glyph pixels, so only those pixels write 1 into the stencil.
            egl.setStencilTestEnabled(true);
            egl.clearStencil(0);
            egl.setAlphaTestEnabled(true);
            egl.setAlphaTestThreshold(0.5f);
            egl.setColorMask(false, false, false, false);
            // Things below won't show on screen;
            // They'll write to stencil buffer instead.
            egl.setStencilFunc(519, 1, 127); // ALWAYS 1 and 0x7F
            egl.setStencilOp(7680, 7680, 7681); // KEEP, KEEP, REPLACE
            float off = 0;
            float size = 1;
            int maxBongus = -1;
            // Runs from the highest index down; the first nonzero value sets maxBongus. Each later
            // line is drawn 1.5 times smaller, shifted down and left, and prefixed with "+". Every
            // index except 0 gets "x2", and indices above 1 also get their index drawn after it in
            // the smaller font.
            for(int i = 4; i >= 0; i--) {
                if(bongus[i] != 0) {
                    if(maxBongus == -1) maxBongus = i;
                    str = String.valueOf(bongus[i]);
                    if(i != 0) str += "x2";
                    if(size != 1) str = "+" + str;
                    float x = (float) g.pos.x() - 24 - off * 4;
                    float y = 128 + off * g.tetris.beeb.getLineHeight() * 2;
                    g.tetris.beeb.setColor(ColorF.WHITE);
                    g.tetris.beeb.render(egl, str, x, y, Compass.EAST, size * 2, size * 2, 0);
                    if(i > 1) {
                        y -= 0.667f * g.tetris.beeb.getCharHeight();
                        g.tetris.tomThumb.setColor(ColorF.WHITE);
                        g.tetris.tomThumb.render(egl, String.valueOf(i), x, y, Compass.WEST, size * 2, size * 2, 0);
                    }
                    off += size;
                    size /= 1.5f;
                }
            }
            egl.setAlphaTestEnabled(false);
            egl.setColorMask(true, true, true, true);
            // The things above didn't show on screen;
            // They wrote to stencil buffer instead.
            // Things below will show on screen.
            // But, only where something was written to stencil...
            egl.setStencilFunc(514, 1, 127); // EQUAL 1 and 0x7F
            egl.setStencilOp(7680, 7680, 7680); // KEEP, KEEP, KEEP
            egl.setBlendMode(BlendMode.INVERT);
            // Ranges from 0 to 1 with a period of 60 ticks of sixtystage.
            float sinusoid = 0.5f + 0.5f * Calc.fastSin(6.2831855f * g.tetris.sixtystage / 60);
            // Rises with the highest bonus index: 0 gives 0, 2 gives 1 - 0.5^3 = 0.875, and 4
            // gives 1. It scales the pulsing.
            float bong = 1 - (float) Math.pow(1 - (maxBongus / 4f), 3);
            egl.setColor(bongusDisplay * (0.75f + 0.25f * sinusoid * bong), bongusDisplay * 0.75f + 0.25f * sinusoid * bong, bongusDisplay * 0.75f, 1);
            // Covers from the origin to g.pos.x() wide and 486 high, inverting the glyph pixels
            // before the tinted additive pass.
            egl.nwSquare.render(new V2D(), g.pos.x(), 486, 1);
            egl.setBlendMode(BlendMode.ADD);
            egl.setColor(ColorF.DKGRAY.deriveMix(ColorF.DKYELLOW, bong * sinusoid)
                    .deriveAlpha(bongusDisplay * 0.75f));
            egl.nwSquare.render(new V2D(), g.pos.x(), 486, 1);
            egl.setBlendMode(BlendMode.NORMAL_PRE);
            egl.setStencilTestEnabled(false);
        }
        
        if(infoString != null) {
            // Print scrolling info at top and bottom of screen.
            g.tetris.beeb.setColorProducer(new GLFont.ColorProducer() {
                @Override
                public ColorF getColor(CharSequence str, int lineNumber, int charPos) {
                    return ColorF.WHITE.deriveAlpha(0.75f
                                + 0.25f * Calc.fastSin(6.2831855f
                                        * Calc.cyclic(
                                                (charPos * 8 + infoScroll) / 160f, 1)));
                }
            });
            // The bars fade in over the first 864 px of scroll and fade out as the string's tail
            // nears the left edge. The value is capped at 1 and then halved, so the alpha never
            // exceeds 0.5.
            float baa = Calc.min(1, (864 - infoScroll) / 864f, (infoScroll + infoWidth) / 864f) / 2;
            egl.disableTexture();
            egl.setColor(ColorF.BLACK.deriveAlpha(baa));
            p.set(0, 0);
            double H = g.tetris.beeb.getCharHeight() + 16;
            egl.nwSquare.render(p, 864, H, 1);
            p.set(0, 486 - H);
            egl.nwSquare.render(p, 864, H, 1);
            // Subtracting SCROLL_SPEED times the interpolation factor smooths motion between
            // steps. The bottom line moves left, and the top line is mirrored so it moves right,
            // anchored at its east edge.
            g.tetris.beeb.render(egl, infoString,
                    infoScroll - SCROLL_SPEED * g.tetris.getInterp(), 478,
                    Compass.SOUTHWEST);
            g.tetris.beeb.render(egl, infoString,
                    864 - infoScroll + SCROLL_SPEED * g.tetris.getInterp(), 8,
                    Compass.NORTHEAST);
        }
        g.tetris.beeb.setColorProducer(restoreP);
    }

    /**
     * Keeps the given array itself. render reads indices 0 to 4, so it needs at least five
     * elements.
     */
    public void showScore(int[] bongus) {
        this.bongus = bongus;
        this.bongusDisplay = 1;
    }

}
