/*
 * An entity that puts one Drawing on the shop workspace with its own position, per-axis scale,
 * overall scale, angle and color. Each frame, step turns mouse presses into selection requests
 * and, for the focused object, into drag moves. getVertices builds the rotated outline quad that
 * both renderSelection and intersects use. Property widgets built by getProperties send edits back
 * through receiveChange. Focus, background, cursor, clipboard and the drawing list all live in the
 * shared Ads.me.shop, which both read and write.
 */
package mini.ads;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Entity;

import java.util.ArrayList;
import java.util.List;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class PlacedDrawing extends Entity
{
    private static final double SELECTION_WIDTH = 1.8D;
    private static final float SELECTION_TO_DRAG_DISTANCE = 5.0F;
    /**
     * Fixed for the lifetime of the placement; every tooltip, name, tag, size and worth query is
     * forwarded to it.
     */
    public final Drawing drawing;

    /**
     * Sprite drawings start white and every other drawing starts black; its alpha also feeds the
     * hidden-piece test in getWorth.
     */
    private ColorF color;
    /**
     * Set once a held drag has moved far enough, and cleared again when the button is released.
     */
    private boolean dragging;
    /**
     * Mouse position recorded by select(); it is the drag start point, and null means no press is
     * in progress.
     */
    private V2F selectionPoint;
    /**
     * Offset from the cursor to the object's position, taken on the first drag frame so the object
     * does not jump to the cursor.
     */
    private V2F selectionOffset;
    /**
     * Overall multiplier applied on top of xscale and yscale; the constructor overwrites it with
     * the drawing's default scale.
     */
    protected float scale = 1.0F;

    public PlacedDrawing(double x, double y, Drawing d)
    {
        super(x, y);
        this.color = new ColorF(d instanceof SpriteDrawing ? ColorF.WHITE : ColorF.BLACK);
        this.drawing = d;
        this.scale = d.getDefaultScale();
    }

    public String getTooltip(String separator)
    {
        return this.drawing.getTooltip(separator);
    }

    public String getName()
    {
        return this.drawing.getName();
    }

    public Drawing getDrawing()
    {
        return this.drawing;
    }

    /**
     * Starts from the drawing's own worth for the job and triples it for a hidden piece: any of
     * abs(xscale), abs(yscale), alpha or scale is below 0.1, yet all of them are above zero. Only
     * four pieces per shop get the bonus, because each call increments b.subliminalClaimed, so
     * repeated calls keep using up that allowance. Shape-tagged drawings qualify only with
     * SUBLIMINAL_WHEN_SMALL. Example: base worth 2 with xscale 0.05 gives 6.
     */
    public int getWorth(BoguShop b)
    {
        Job j = b.job;

        int w = this.drawing.getWorth(j);
        if ((!this.drawing.hasTag(Tag.SHAPE) || this.drawing.hasTag(Tag.SUBLIMINAL_WHEN_SMALL))
                && b.subliminalClaimed < 4)
        {
            if ((Math.abs(this.xscale) < 0.1F) || (Math.abs(this.yscale) < 0.1F)
                    || (this.color.getAlpha() < 0.1F) || (this.scale < 0.1F))
            {
                if (((this.scale > 0.0F) && (Math.abs(this.xscale) > 0.0F) && (Math.abs(this.yscale) > 0.0F) && (this.color.getAlpha() > 0.0F)))
                {
                    b.subliminalClaimed += 1;
                    w *= 3;
                }
            }
        }
        return w;
    }

    /**
     * Keeps a half-extent at 16 or more so that tiny, zero or mirrored placements stay clickable.
     * Example: width 100 at xscale 0.1 and scale 1 gives 5, which is raised to 16.
     */
    private double minimumSize(double size)
    {
        return Math.max(Math.abs(size), 16.0D);
    }

    /**
     * Corner offsets relative to (x, y), rotated by angle, in the order top-left, top-right,
     * bottom-right, bottom-left; renderSelection and intersects both rely on that order.
     */
    public V2D[] getVertices()
    {
        double w = minimumSize(this.drawing.getWidth() * this.xscale * 0.5D * this.scale);
        double h = minimumSize(this.drawing.getHeight() * this.yscale * 0.5D * this.scale);

        return new V2D[] { Calc.transformPointByAngle(-w, -h, this.angle),
                Calc.transformPointByAngle(w, -h, this.angle), Calc.transformPointByAngle(w, h, this.angle),
                Calc.transformPointByAngle(-w, h, this.angle) };
    }

    public void renderSelection()
    {
        BogusCore.egl.setColor(ColorF.BLACK);
        V2D[] v = getVertices();
        V2D topLeft = v[0];
        V2D topRight = v[1];
        V2D bottomRight = v[2];
        V2D bottomLeft = v[3];
        Shape.drawLine(this.x + topLeft.x(), this.y + topLeft.y(), this.x + topRight.x(), this.y + topRight.y(), 1.8D);

        Shape.drawLine(this.x + topRight.x(), this.y + topRight.y(), this.x + bottomRight.x(), this.y + bottomRight.y(),
                1.8D);

        Shape.drawLine(this.x + bottomRight.x(), this.y + bottomRight.y(), this.x + bottomLeft.x(),
                this.y + bottomLeft.y(), 1.8D);

        Shape.drawLine(this.x + bottomLeft.x(), this.y + bottomLeft.y(), this.x + topLeft.x(), this.y + topLeft.y(),
                1.8D);
    }

    /**
     * Moves the point into the same origin-relative frame as the vertices before the quad test.
     */
    public boolean intersects(V2D point)
    {
        V2D[] v = getVertices();
        V2D a = v[0];
        V2D b = v[1];
        V2D c = v[2];
        V2D d = v[3];
        return Ads.inQuad(new V2D(point.x() - this.x, point.y() - this.y), a, b, c, d);
    }

    /**
     * Packs the scales as (xscale, yscale, overall), the same layout setScale reads back.
     */
    public V3F getScale()
    {
        return new V3F(this.xscale, this.yscale, this.scale);
    }

    public float getAlpha()
    {
        return this.color.getAlpha();
    }

    /**
     * Adds p and returns the y just below it, using 4 as padding.
     */
    public int addPropertyGetY(Property p, int y, List<Property> l)
    {
        l.add(p);
        return y + p.getHeight(4);
    }

    public Tag[] getTags()
    {
        return this.drawing.getTags();
    }

    /**
     * Lays out the side-panel widgets in a column at x 688, starting at y 24. The background gets
     * only a color widget. On level 3 the color widget is followed by a single delete button.
     * Otherwise the full set is added, and the drawing inserts its own widgets after alpha through
     * addProperties, which returns the next free y.
     */
    public List<Property> getProperties()
    {
        List<Property> temp = new ArrayList<Property>();
        int y = 24;
        y = addPropertyGetY(new ColorProperty(688.0D, y, this), y, temp);
        if (Ads.me.shop.background != this)
        {
            if (Ads.me.level != 3)
            {
                y = addPropertyGetY(new DragProperty(688.0D, y, this, ChangeType.ALPHA), y, temp);
                // Extra 10-pixel gaps separate the groups of widgets.
                y += 10;
                y = this.drawing.addProperties(temp, this, y);
                y = addPropertyGetY(new DragProperty(688.0D, y, this, ChangeType.ROTATION), y, temp);
                y = addPropertyGetY(new DragProperty(688.0D, y, this, ChangeType.BIG_SCALE), y, temp);
                y = addPropertyGetY(new DragProperty(688.0D, y, this, ChangeType.X_SCALE), y, temp);
                y = addPropertyGetY(new DragProperty(688.0D, y, this, ChangeType.Y_SCALE), y, temp);
                y += 10;
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.FORWARD), y, temp);
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.BACKWARD), y, temp);
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.FRONT), y, temp);
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.BACK), y, temp);
                y += 10;
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.COPY), y, temp);
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.DELETE), y, temp);
                y += 10;
            }
            else
            {
                y += 10;
                y = addPropertyGetY(new ButtonProperty(688.0D, y, this, ChangeType.DELETE), y, temp);
            }
        }
        return temp;
    }

    public void setLocation(V2D p)
    {
        this.x = p.x();
        this.y = p.y();
    }

    public void setScale(V3F scale)
    {
        this.xscale = scale.x();
        this.yscale = scale.y();
        this.scale = scale.z();
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
    }

    public void setColor(ColorF color)
    {
        this.color = color;
    }

    /**
     * Replaces the color object instead of changing it, so other holders of the old ColorF, such
     * as a clipboard entry made by COPY, keep their value.
     */
    public void setAlpha(float alpha)
    {
        this.color = new ColorF(this.color, alpha);
    }

    /**
     * Called when this becomes the selection; step measures drag distance from this point.
     */
    public void select()
    {
        this.selectionPoint = new V2F(Input.mouseX, Input.mouseY);
    }

    /**
     * Acts only while the mouse is inside the workspace. A fresh left press over the quad only
     * applies for selection, and the shop decides which candidate wins. A drag needs focus, a
     * recorded selectionPoint and a move of at least 5 pixels. Example: object at (100,100)
     * selected at (110,105) gives offset (-10,-5), so the mouse at (200,150) moves it to
     * (190,145).
     */
    public void step()
    {
        V2F mouse = new V2F(Input.mouseX, Input.mouseY);
        if (BoguShop.WORKSPACE.contains((int) mouse.x(), (int) mouse.y()))
            if (Input.checkFrameButton(1))
            {
                if (intersects(new V2D(mouse.x(), mouse.y())))
                {
                    Ads.me.shop.applyForSelectionCandidacy(this);
                }

            }
            else if (Ads.me.shop.background != this)
            {
                if (!Input.checkButton(1))
                {
                    // The guard lets only an object with a press in progress reset the cursor, so
                    // idle objects don't override it every frame.
                    if (this.selectionPoint != null)
                    {
                        Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
                        this.selectionPoint = null;
                        this.dragging = false;
                    }

                }
                else if ((Ads.me.shop.focusedPlaced == this) && (this.selectionPoint != null)
                        && (this.dragging || (this.selectionPoint.distance(new V2F(Input.mouseX,
                                Input.mouseY)) >= 5.0F)))
                {
                    // The offset is taken only on the first drag frame and then stays fixed while
                    // the button is held.
                    if (!this.dragging)
                    {
                        this.selectionOffset = new V2F((float) this.x - this.selectionPoint.x(),
                                (float) this.y - this.selectionPoint.y());
                    }

                    this.dragging = true;
                    Ads.me.shop.setMouse(Ads.me.shop.MOVE);
                    this.x = (mouse.x() + this.selectionOffset.x());
                    this.y = (mouse.y() + this.selectionOffset.y());
                }
            }
    }

    public void render()
    {
        // The drawing receives the combined per-axis scales, xscale times scale and yscale times
        // scale.
        if (this.drawing != null)
            this.drawing.render(this.x, this.y, this.xscale * this.scale, this.yscale * this.scale, this.angle,
                    this.color);
    }

    /**
     * COLOR is applied even to the background. Every other change applies only to other objects
     * and goes first to the drawing, so drawing-specific types reach it. DELETE clears focus if
     * this is focused, removes the object from the shop list and destroys it. COPY saves the look
     * without the position.
     */
    public void receiveChange(Change c)
    {
        if (c != null)
        {
            if (c.type == ChangeType.COLOR)
            {
                setColor((ColorF) c.value);
            }
            if (Ads.me.shop.background != this)
            {
                this.drawing.receiveChange(c);
                if (c.type == ChangeType.POSITION)
                {
                    setLocation((V2D) c.value);
                }
                else if (c.type == ChangeType.ROTATION)
                {
                    setAngle(((Float) c.value).floatValue());
                }
                else if (c.type == ChangeType.SCALE)
                {
                    setScale((V3F) c.value);
                }
                else if (c.type == ChangeType.X_SCALE)
                {
                    this.xscale = ((Float) c.value).floatValue();
                }
                else if (c.type == ChangeType.Y_SCALE)
                {
                    this.yscale = ((Float) c.value).floatValue();
                }
                else if (c.type == ChangeType.BIG_SCALE)
                {
                    this.scale = ((Float) c.value).floatValue();
                }
                else if (c.type == ChangeType.ALPHA)
                {
                    setAlpha(((Float) c.value).floatValue());
                }
                else if (c.type == ChangeType.DELETE)
                {
                    Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
                    if (Ads.me.shop.focusedPlaced == this)
                    {
                        Ads.me.shop.focusedProperty = null;
                        Ads.me.shop.setFocusedDrawing(null);
                    }
                    Ads.me.shop.drawings.remove(this);
                    destroy();
                }
                else if (c.type == ChangeType.COPY)
                {
                    Ads.me.shop.clipboard = new StoredDrawing(this.drawing, this.xscale, this.yscale, this.scale,
                            this.angle, this.color);
                }
                else if (c.type == ChangeType.BACKWARD)
                {
                    Ads.me.shop.backward(this);
                }
                else if (c.type == ChangeType.FORWARD)
                {
                    Ads.me.shop.forward(this);
                }
                else if (c.type == ChangeType.BACK)
                {
                    Ads.me.shop.sendToBack(this);
                }
                else if (c.type == ChangeType.FRONT)
                {
                    Ads.me.shop.bringToFront(this);
                }
            }
        }
    }
}
