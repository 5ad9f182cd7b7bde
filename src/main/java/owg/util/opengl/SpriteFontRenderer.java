package owg.util.opengl;

public abstract class SpriteFontRenderer implements GLFont
{
}
