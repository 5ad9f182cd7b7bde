// Replaces the waark widget library's skin (owg.waark.WSkin): the colors and default font that widgets draw with.
package owg.waark;

import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;

public class WSkin
{
	public ColorF controlText = new ColorF("#000000");
	public ColorF enabledWindow = new ColorF("#FFFFFF");
	public ColorF disabledWindow = new ColorF("#D4D0C8");
	public ColorF activeCaption = new ColorF("#0A246A");
	public ColorF activeCaptionText = new ColorF("#FFFFFF");
	public ColorF inactiveCaption = new ColorF("#808080");
	public ColorF inactiveCaptionText = new ColorF("#D4D0C8");
	public ColorF buttonFace = new ColorF("#D4D0C8");
	public ColorF buttonShadow = new ColorF("#808080");
	public ColorF buttonHighlight = new ColorF("#FFFFFF");
	public ColorF disabledText = new ColorF("#808080");
	public ColorF windowFrame = new ColorF("#404040");
	/** Used by widgets given no font of their own. */
	public GLFont defaultFont;
}
