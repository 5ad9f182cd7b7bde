// Replaces the waark widget library's label (owg.waark.widgets.WLabel): an optional icon and a title of one or more lines, placed in its bounds by its alignment.
package owg.waark.widgets;

import owg.util.data.property.Property;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.GLFont;
import owg.util.opengl.Tex;
import owg.waark.WFrameManager;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;

public class WLabel extends WComponent
{
	static final int PAD = 1;
	
	public final Property<Compass> alignment = new Property<>(Compass.WEST);
	public final Property<ColorF> textColor;
	public final Property<ColorF> iconColor = new Property<>(ColorF.WHITE);
	
	protected final GLFont font;
	protected Tex icon;
	protected String title;
	protected final float iconScaleX, iconScaleY;
	/** Space between the icon and the title. */
	protected final int iconGap;
	
	public WLabel(WFrameManager manager, GLFont font, String title)
	{
		this(manager, null, 1, 1, 0, font, title);
	}
	
	public WLabel(WFrameManager manager, Tex icon, float iconScaleX, float iconScaleY, int iconGap, GLFont font, String title)
	{
		super(manager);
		this.icon = icon;
		this.iconScaleX = iconScaleX;
		this.iconScaleY = iconScaleY;
		this.iconGap = iconGap;
		this.font = font != null ? font : manager.getSkin().defaultFont;
		this.title = title;
		textColor = new Property<>(manager.getSkin().controlText);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/** @param relayout whether to lay the frame out again for the new size */
	public void setTitle(String title, boolean relayout)
	{
		this.title = title;
		if (relayout)
			relayout();
	}
	
	/** @param relayout whether to lay the frame out again for the new size */
	public void setIcon(Tex icon, boolean relayout)
	{
		this.icon = icon;
		if (relayout)
			relayout();
	}
	
	private int iconWidth()
	{
		return icon == null ? 0 : Math.round(icon.width * iconScaleX);
	}
	
	private int iconHeight()
	{
		return icon == null ? 0 : Math.round(icon.height * iconScaleY);
	}
	
	private int textWidth()
	{
		return title == null || title.isEmpty() ? 0 : (int) Math.ceil(font.getStringWidth(title));
	}
	
	private int textHeight()
	{
		return title == null || title.isEmpty() ? 0 : (int) Math.ceil(font.getStringHeight(title));
	}
	
	private int contentWidth()
	{
		int gap = icon != null && textWidth() > 0 ? iconGap : 0;
		return iconWidth() + gap + textWidth();
	}
	
	@Override
	protected WCoordinate computePreferredSize()
	{
		return new WCoordinate(contentWidth() + 2 * PAD, Math.max(iconHeight(), textHeight()) + 2 * PAD);
	}
	
	@Override
	protected void renderContent(EGL<?> egl, WRectangle bds)
	{
		Compass a = alignment.get();
		int cw = contentWidth(), ch = Math.max(iconHeight(), textHeight());
		int x = bds.x + PAD + Math.round((bds.width - 2 * PAD - cw) * a.dx);
		int y = bds.y + PAD + Math.round((bds.height - 2 * PAD - ch) * a.dy);
		if (icon != null)
		{
			renderIcon(egl, bds, x, y + (ch - iconHeight()) / 2, iconWidth(), iconHeight());
			x += iconWidth() + (textWidth() > 0 ? iconGap : 0);
		}
		if (textWidth() > 0)
		{
			font.setColor(isEnabled() ? textColor.get() : manager.getSkin().disabledText);
			Compass lineAlign = a.dx < 0.25f ? Compass.NORTHWEST : a.dx > 0.75f ? Compass.NORTHEAST : Compass.NORTH;
			font.render(egl, title.split("\n", -1), x + textWidth() * lineAlign.dx, y + (ch - textHeight()) / 2, lineAlign);
		}
	}
	
	/** Draws the icon stretched over the given rectangle in canvas coordinates, in iconColor. */
	protected void renderIcon(EGL<?> egl, WRectangle bds, int iconX, int iconY, int iconWidth, int iconHeight)
	{
		egl.setColor(iconColor.get());
		egl.enableTexture2D(icon, 0);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(iconX, iconY, 0);
		egl.modelviewMatrix().scalef(iconWidth, iconHeight, 1);
		egl.nwSquare.render();
		egl.modelviewMatrix().pop();
		egl.disableTexture();
	}
}
