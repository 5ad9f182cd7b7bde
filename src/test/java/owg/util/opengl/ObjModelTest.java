package owg.util.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ObjModelTest
{
	/**
	 * Closes the file before returning, so the parser sees all of the text.
	 */
	private static File write(File dir, String name, String text) throws IOException
	{
		File f = new File(dir, name);
		try(PrintWriter w = new PrintWriter(f))
		{
			w.print(text);
		}
		return f;
	}

	/**
	 * The loaders cache by file. Clearing after each test keeps one test's models, libraries and
	 * armatures out of another.
	 */
	@After
	public void clearCaches()
	{
		ObjModel.clear();
		Mtllib.clear();
		Armature.clear();
	}

	/**
	 * Two materials, a quad split in two triangles, a triangle with a negative index, shared
	 * corners, a line element, and a library with colors.
	 */
	@Test
	public void parsesObjAndMtl() throws IOException
	{
		File dir = Files.createTempDirectory("obj").toFile();
		// Ns with a trailing # comment must still read as 20.
		write(dir, "box.mtl", "newmtl Red\nKd 1 0 0\nd 0.5\nNs 20 # shiny\n\nnewmtl Blue\nKd 0 0 1\n");
		File obj = write(dir, "box.obj", "# test\nmtllib box.mtl\no Box\n"
				+ "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\n"
				+ "vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"
				+ "vn 0 0 1\n"
				+ "usemtl Blue\nf 1/1/1 2/2/1 3/3/1 4/4/1\n"
				+ "usemtl Red\nf 1/1/1 2/2/1 -1/4/1\n"
				+ "l 1 5\n");
		ObjModel m = ObjModel.get(null, obj, null, null);
		// The same file yields the same cached model.
		assertSame(m, ObjModel.get(null, obj, null, null));

		// Blue is used first, so its two triangles come first.
		int[] ind = m.getTriangleIndices();
		// The quad gives two triangles and the last face one more: 3 * 3 = 9 indices.
		assertEquals(9, ind.length);
		assertEquals(0, m.getFaceMaterialIndex(0));
		// Red's faces start at index 6, after Blue's six indices.
		assertEquals(6, m.getFaceMaterialIndex(1));
		Material[] mats = m.getFaceMaterials();
		assertEquals("Blue", mats[0].name);
		assertEquals("Red", mats[1].name);
		assertEquals(1f, mats[1].diffuseColor.getRed(), 0);
		assertEquals(0.5f, mats[1].alpha, 0);
		assertEquals(20f, mats[1].shininess, 0);
		// Face 2 is the third triangle, the Red one.
		assertSame(mats[1], m.getMaterialForFace(2));
		assertSame(mats[1], Mtllib.getMaterial(m.getMaterial(), "Red"));

		// The fan over the quad, and the last triangle reusing two corners.
		float[] v = m.getVertices();
		// ind[2] is the quad's third corner, v3 = (1, 1, 0).
		assertArrayEquals(new float[] {1, 1, 0}, new float[] {v[ind[2] * 3], v[ind[2] * 3 + 1], v[ind[2] * 3 + 2]}, 0);
		assertEquals(ind[0], ind[6]);
		assertEquals(ind[1], ind[7]);
		// -1 refers to the last vertex read so far, v5 = (0, 0, 1).
		assertArrayEquals(new float[] {0, 0, 1}, new float[] {v[ind[8] * 3], v[ind[8] * 3 + 1], v[ind[8] * 3 + 2]}, 0);
		// Texture t is flipped so that the top of the image is 0.
		assertEquals(0f, m.getTexCoords()[ind[2] * 2 + 1], 0);
		// vt 0 0 has t 0, which is flipped to 1.
		assertEquals(1f, m.getTexCoords()[ind[0] * 2 + 1], 0);
		assertEquals(1f, m.getNormals()[ind[0] * 3 + 2], 0);

		int[] e = m.getEdges();
		// l 1 5 gives one edge of two indices, the second at v5.
		assertEquals(2, e.length);
		assertArrayEquals(new float[] {0, 0, 1}, new float[] {v[e[1] * 3], v[e[1] * 3 + 1], v[e[1] * 3 + 2]}, 0);

		// A second unused instance is a soft copy with its own transformed vertices.
		ObjModel a = ObjModel.getUnusedInstance(null, obj, null, null, true);
		ObjModel b = ObjModel.getUnusedInstance(null, obj, null, null, true);
		// The first unused instance is the cached model itself.
		assertSame(m, a);
		assertEquals(9, b.getTriangleIndices().length);
		b.getTransformedVertices()[0] = 7;
		// Writing to b's transformed vertices leaves a's untouched.
		assertEquals(0f, a.getTransformedVertices()[0], 0);
	}

	/**
	 * A bvh armature whose root moves and turns in frame 1; the group named after the arm bone
	 * follows it.
	 */
	@Test
	public void skinsToArmature() throws IOException
	{
		File dir = Files.createTempDirectory("bvh").toFile();
		// Root has 6 channels and Arm.L has 3, so each frame holds 9 values. Frame 1 moves the
		// root 5 along X and turns it 90 degrees about Z.
		File bvh = write(dir, "arm.bvh", "HIERARCHY\nROOT Root\n{\n\tOFFSET 0 0 0\n"
				+ "\tCHANNELS 6 Xposition Yposition Zposition Xrotation Yrotation Zrotation\n"
				+ "\tJOINT Arm.L\n\t{\n\t\tOFFSET 1 0 0\n\t\tCHANNELS 3 Xrotation Yrotation Zrotation\n"
				+ "\t\tEnd Site\n\t\t{\n\t\t\tOFFSET 1 0 0\n\t\t}\n\t}\n}\n"
				+ "MOTION\nFrames: 2\nFrame Time: 0.0416667\n"
				+ "0 0 0 0 0 0 0 0 0\n"
				+ "5 0 0 0 0 90 0 0 0\n");
		File obj = write(dir, "arm.obj", "o Arm.L_Cube\nv 2 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 3\n");

		Armature arm = Armature.get(bvh);
		assertEquals(2, arm.frames);
		assertEquals(2, arm.bones.length);
		Bone bone = arm.getBone("Arm.L");
		assertSame(arm.getBone("Root"), bone.getParent());
		assertEquals(6, arm.bones[0].getBlockSize());
		assertEquals(3, bone.getBlockSize());

		ObjModel m = ObjModel.get(null, obj, arm, null);
		// Arm.L's rest offset (1, 0, 0), turned 90 degrees about Z, is (0, 1, 0). Added to the
		// root at (5, 0, 0) it gives (5, 1, 0).
		arm.computeFrame(1, 1, false);
		assertArrayEquals(new float[] {5, 1, 0}, bone.currentPosition, 1e-5f);
		m.updateToArmature();
		float[] t = m.getTransformedVertices();
		// Vertex (2, 0, 0) lies 1 past the bone's rest position (1, 0, 0). Turned, that is (0, 1,
		// 0), so (5, 1, 0) + (0, 1, 0) = (5, 2, 0).
		assertArrayEquals(new float[] {5, 2, 0}, new float[] {t[0], t[1], t[2]}, 1e-5f);
		assertArrayEquals(new float[] {5, 2, 0}, bone.getPositionFor(new float[] {2, 0, 0}), 1e-5f);

		// Half way back to frame 0: the root is at (2.5, 0, 0), half turned, which puts the arm's
		// target at (3, 0.5, 0), and the arm goes half way there from (5, 1, 0).
		arm.computeFrame(0, 0.5f, false);
		assertArrayEquals(new float[] {2.5f, 0, 0}, arm.getBone("Root").currentPosition, 1e-5f);
		// The midpoint of (5, 1, 0) and (3, 0.5, 0) is (4, 0.75, 0).
		assertArrayEquals(new float[] {4, 0.75f, 0}, bone.currentPosition, 1e-5f);
	}
}
