package owg.util.opengl;

public class HPRFTessellator
{
}
