package owg.util.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextureLibTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A world's sprites load on an async loader thread, which holds no GL context; loading a folder
	 * whose names are already registered replaces them and still loads the whole folder.
	 */
	@Test
	public void asyncLoaderReplacesRegisteredNames() throws Exception
	{
		File dir = tmp.newFolder("sprites");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_4BYTE_ABGR), "png", new File(dir, "texLibTestA.png"));
		ImageIO.write(new BufferedImage(8, 2, BufferedImage.TYPE_4BYTE_ABGR), "png", new File(dir, "texLibTestB_2.png"));

		AtomicReference<ArrayList<Tex>> first = new AtomicReference<>(), second = new AtomicReference<>();
		TextureLib.loadDirAsync(dir, first::set, false);
		TextureLib.waitForLoaderThreads();
		TextureLib.loadDirAsync(dir, second::set, false);
		TextureLib.waitForLoaderThreads();

		assertEquals(2, first.get().size());
		assertNotNull("the second loader did not finish the folder", second.get());
		assertEquals(2, second.get().size());
		for(Tex t : second.get())
			assertSame(t, TextureLib.tex(t.name));
	}
}
