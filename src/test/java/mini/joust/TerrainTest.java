package mini.joust;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.core.BogusCore;
import bogus.main.GameProcess;

/**
 * JOUST's terrain in the dev start, in a JVM of its own: a box or rectangle that starts above or
 * left of the level keeps its far edges when its start is clipped to the level.
 */
public class TerrainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void boxAboveTheLevelChecksOnlyItsOwnRows() throws Exception {
		run("isFree");
	}

	@Test
	public void rectangleFromANegativeStartFillsOnlyItsOwnArea() throws Exception {
		run("fillRect");
	}

	private void run(String job) throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "DEFAULT_MINIGAME.txt").toPath(), "JOUST".getBytes("UTF-8"));
		GameProcess.run(dir, 120, TerrainTest.class, Collections.emptyList(), job);
	}

	/**
	 * The game side: the dev start of JOUST; once it steps, the job named by args[0] runs on the GL
	 * thread; exits 0 if the terrain answers as the box says, non-zero otherwise.
	 */
	public static void main(String[] args) throws Exception {
		GameProcess.devStart();
		long end = System.currentTimeMillis() + 90000;
		while (BogusCore.renderer == null || !BogusCore.renderer.getEventsText().contains(" mini.joust.Joust@")) {
			if (System.currentTimeMillis() > end) {
				System.out.println("JOUST did not start: " + (BogusCore.renderer == null ? "no renderer" : BogusCore.renderer.getEventsText()));
				System.exit(2);
			}
			Thread.sleep(200);
		}

		CompletableFuture<String> fault = new CompletableFuture<>();
		BogusCore.egl.invokeLater(() -> {
			Terrain ter = Joust.instance(Joust.class).ter;
			int w = ter.joust.width();
			Arrays.fill(ter.data, (byte) 0);
			if (args[0].equals("isFree")) {
				// Rows 0 to 7 of the box from row -8 are free; only the rows from 8 on are solid.
				Arrays.fill(ter.data, 8 * w, ter.data.length, (byte) 1);
				fault.complete(ter.isFree(0, -8, 16, 16) ? null : "isFree(0, -8, 16, 16) is false with rows 0 to 7 free");
			} else {
				ter.fillRect((byte) 1, -4, -4, 8, 8);
				int filled = 0;
				for (byte b : ter.data)
					filled += b;
				fault.complete(filled == 16 ? null : "fillRect(1, -4, -4, 8, 8) filled " + filled + " bytes, not the 4 by 4 inside the level");
			}
		});
		String f = fault.get(30, TimeUnit.SECONDS);
		if (f != null) {
			System.out.println(f);
			System.exit(6);
		}
		System.exit(0);
	}
}
