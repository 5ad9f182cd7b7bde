/*
 * A text-entry widget for a FontDrawing's string, in a single 160x72 box. The constructor reads
 * the starting text by casting the target's drawing to FontDrawing, so the target must hold one. A
 * click in the box takes focus when nothing else has it, and typing then edits the string through
 * receiveTyped and backspace. getChange wraps the current text as a STRING change.
 */
package mini.ads;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import java.awt.Rectangle;

import owg.util.euclidian.Compass;
import owg.util.opengl.TTFFontRenderer;

public class StringProperty extends Property
{
    private static final String TEMP = "temp";
    private String string;
    private final TTFFontRenderer font = Ads.me.smallFont;
    /**
     * Visual state passed to BoguShop.button; step recomputes it every frame.
     */
    private ButtonState state = ButtonState.NEUTRAL;

    public StringProperty(double x, double y, PlacedDrawing target)
    {
        super(x, y, target, ChangeType.STRING, new Rectangle[] { new Rectangle((int) x, (int) y, 160, 72) });

        this.string = ((FontDrawing) target.getDrawing()).getString();
    }

    public int getHeight(int padding)
    {
        return this.buttonLocation[0].height + padding;
    }

    public Change getChange()
    {
        return new Change(ChangeType.STRING, this.string);
    }

    /**
     * Accepts letters, digits, whitespace (newline included) and the listed punctuation; any other
     * character is ignored.
     */
    private boolean validCharacter(char c)
    {
        if ((Character.isLetterOrDigit(c)) || (Character.isWhitespace(c)) || (c == '@') || (c == '$') || (c == '%')
                || (c == '&') || (c == ':') || (c == '-') || (c == '!') || (c == '.') || (c == ',') || (c == ';')
                || (c == '?') || (c == '\'') || (c == '#') || (c == '"') || (c == '\n'))
        {
            return true;
        }
        return false;
    }

    public void receiveTyped(char c)
    {
        if (validCharacter(c))
        {
            this.string += c;
        }
    }

    /**
     * Lengths 0 and 1 both become empty, so backspace on an empty string does nothing.
     */
    public void backspace()
    {
        if (this.string.length() > 1)
            this.string = this.string.substring(0, this.string.length() - 1);
        else
            this.string = "";
    }

    public void beginStep()
    {
    }

    /**
     * Hover and pushed states show only when this property or no property is focused.
     */
    public void step()
    {
        boolean mouse = Ads.me.shop.mouse == Ads.me.shop.TYPE;
        boolean moused = (getMoused() == 0) && (Ads.me.shop.active());
        boolean isNull = Ads.me.shop.focusedProperty == null;
        boolean isThis = Ads.me.shop.focusedProperty == this;

        this.state = ButtonState.NEUTRAL;
        if ((isThis) || (isNull))
        {
            if (moused)
            {
                this.state = ButtonState.OVER;
                if (Input.checkButton(1))
                {
                    this.state = ButtonState.PUSHED;
                }
            }
        }
        if (!moused)
        {
            // Outside the box, the typing cursor is turned back to the normal one while nothing is
            // focused.
            if ((mouse) && (isNull))
            {
                Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
            }
            // Focus is dropped by a left press outside the box while this is focused, or by any
            // button-2 press outside the box, whichever property holds focus.
            if (((isThis) && (Input.checkFrameButton(1))) || (Input.checkFrameButton(2)))
            {
                Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
                Ads.me.shop.setFocusedProperty(null);
            }
        }
        else if (isNull)
        {
            Ads.me.shop.setMouse(Ads.me.shop.TYPE);
            if (Input.checkFrameButton(1))
            {
                Ads.me.shop.setFocusedProperty(this);
            }
        }
        else if (isThis)
        {
            Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
        }
    }

    /**
     * Wraps the text to the box width minus 16 pixels and keeps only as many lines as fit the
     * height minus 4. Lines are dropped from the top, so the newest text stays visible.
     */
    private String[] extractLines()
    {
        int wLimit = this.buttonLocation[0].width - 16;
        int hLimit = this.buttonLocation[0].height - 4;
        String s = this.string;
        boolean did = false;
        // A trailing newline would be dropped by split, so pad it with a placeholder line
        if (s.endsWith("\n"))
        {
            s = s + "temp";
            did = true;
        }
        String[] out = this.font.getConstrainedText(s, wLimit, null).split("\n");
        if (did)
        {
            out[(out.length - 1)] = out[(out.length - 1)].replaceAll("temp", "");
        }

        while (this.font.getStringHeight(out.length) > hLimit)
        {
            String[] n = new String[out.length - 1];
            System.arraycopy(out, 1, n, 0, n.length);
            out = n;
        }

        // While focused, a caret is appended to the last visible line.
        if (Ads.me.shop.focusedProperty == this)
        {
            int i = out.length - 1;
            String s1 = out[i];
            out[i] = (s1 + "|");
        }
        return out;
    }

    public void render()
    {
        Rectangle r = this.buttonLocation[0];
        BoguShop.button(r.x, r.y, r.width, r.height, "", this.state);
        this.font.render(BogusCore.egl, extractLines(), r.x + 2, r.y + 2, Compass.NORTHWEST);
    }
}
