/*
 * Callback that receives the textures loaded by a background directory load.
 */
package owg.util.opengl;

import java.util.ArrayList;

public interface TexLoadDirListener
{
	public void texturesLoaded(ArrayList<Tex> textures);
}
