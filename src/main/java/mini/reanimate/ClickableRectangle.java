/*
 * A screen rectangle stored as two corners, tested against the global mouse position for hover and
 * against frame button 1 for clicks.
 */
package mini.reanimate;

import bogus.userInput.Input;

import owg.util.Calc;

public class ClickableRectangle {

    public int x1, y1, x2, y2;

    public ClickableRectangle (int x1, int y1, int w, int h)
    {
        this.x1 = x1;
        this.y1 = y1;
        // The far corner is derived from the size, so x1 = 99 with w = 210 gives x2 = 309.
        x2 = x1 + w;
        y2 = y1 + h;
    }

    public boolean moused()
    {
        if (Calc.isContained (Input.mouseX, x1, x2))
            if (Calc.isContained (Input.mouseY, y1, y2))
                return true;
        return false;
    }

    public boolean clicked()
    {
        if (Input.checkFrameButton (1) && moused())
            return true;
        return false;
    }
}
