package owg.util.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;


/**
 * A Wavefront .obj model drawn with its .mtl materials. Faces are grouped by material, in the order
 * the materials are first used. With an Armature, the vertices of each object or group of the file
 * follow the bone of the same name.
 * <p>
 * Models are cached per file: get() hands out one shared instance, getUnusedInstance() one that no
 * one else holds.
 */
public class ObjModel
{
	/**
	 * The first instance in each list is the one get() hands out.
	 */
	private static final HashMap<File, ArrayList<ObjModel>> models = new HashMap<>();

	/** Immutable data parsed from the file, shared by soft copies. */
	private static class Data
	{
		File file;
		File mtlFile;
		/** Three floats per vertex, one vertex for each distinct position/texcoord/normal triple. */
		float[] vertices;
		float[] normals;
		/** Two floats per vertex, with t = 1 - v so that the top of the image is t = 0. */
		float[] texCoords;
		/** Object or group name of each vertex. */
		String[] vertexGroup;
		/**
		 * Three indices per triangle, grouped by material.
		 */
		int[] triangleIndices;
		/** Start of each material's faces in triangleIndices, plus the end as the last entry. */
		int[] materialStart;
		String[] materialNames;
		/**
		 * Pairs of vertex indices.
		 */
		int[] edges;
	}

	private final Data data;
	private final EGL3 egl;

	public boolean useMaterials = true;
	public boolean isInUse = false;

	private File mtlFile;
	private Material.MtlSetup mtlSetup = null;
	private Material[] defaultMaterials;
	private Armature armature;
	/**
	 * Bone index per vertex, -1 for none, null without an armature.
	 */
	private int[] vertexBone;

	private final float[] transformedVertices;
	private final float[] transformedNormals;
	private float[] texCoords2 = null;
	private int nTexCoords2 = 0;

	/**
	 * 0 means the buffers do not exist yet.
	 */
	private int vbo = 0, ibo = 0;
	private boolean vDirty = true;
	/**
	 * vDirty asks for new vertex data at the same size; layoutChanged asks for the buffer to be
	 * allocated again.
	 */
	private boolean layoutChanged = true;

	private ObjModel(EGL3 egl, Data data, Armature armature, File mtl)
	{
		this.egl = egl;
		this.data = data;
		this.mtlFile = mtl != null ? mtl : data.mtlFile;
		// Each instance poses its own copies, while the rest pose stays in data.
		transformedVertices = data.vertices.clone();
		transformedNormals = data.normals.clone();
		setArmature(armature);
	}

	/**
	 * The shared instance for the file, loaded on first use. mtl, if not null, replaces the
	 * material library the file names.
	 */
	public static ObjModel get(EGL3 egl, File file, Armature armature, File mtl)
	{
		ArrayList<ObjModel> list = models.get(file);
		// A cached file returns its first instance as it is; armature and mtl are then ignored.
		if(list != null && !list.isEmpty())
			return list.get(0);
		ObjModel m = new ObjModel(egl, load(file), armature, mtl);
		list = new ArrayList<>();
		list.add(m);
		models.put(file, list);
		return m;
	}

	/**
	 * An instance of the file that is not in use, made as a soft copy when all are taken.
	 * With markInUse, it is in use until its isInUse is cleared.
	 */
	public static ObjModel getUnusedInstance(EGL3 egl, File file, Armature armature, File mtl, boolean markInUse)
	{
		ArrayList<ObjModel> list = models.get(file);
		ObjModel m = null;
		if(list == null)
		{
			list = new ArrayList<>();
			models.put(file, list);
		}
		for(ObjModel o : list)
			if(!o.isInUse)
			{
				m = o;
				// A reused instance keeps its earlier armature and library when null is given.
				if(armature != null)
					m.setArmature(armature);
				if(mtl != null)
					m.setMaterial(mtl);
				break;
			}
		if(m == null)
		{
			// Later instances are soft copies of the first, sharing its parsed data.
			m = list.isEmpty() ? new ObjModel(egl, load(file), armature, mtl) : list.get(0).softCopy(armature, mtl);
			list.add(m);
		}
		if(markInUse)
			m.isInUse = true;
		return m;
	}

	/**
	 * Forgets the cached instances of the file, so that the next get loads it again.
	 */
	public static void remove(File file)
	{
		// Unlike clear(), the GPU buffers of the forgotten instances are not freed here.
		models.remove(file);
	}

	public static void clear()
	{
		for(ArrayList<ObjModel> list : models.values())
			for(ObjModel m : list)
				m.dispose();
		models.clear();
	}

	/**
	 * A model sharing this one's parsed data, with its own pose, buffers and material library.
	 */
	public ObjModel softCopy(Armature armature, File mtl)
	{
		// The armature is not copied; a null mtl keeps this model's library.
		ObjModel m = new ObjModel(egl, data, armature, mtl != null ? mtl : mtlFile);
		m.useMaterials = useMaterials;
		m.mtlSetup = mtlSetup;
		// Cloned so the copies can change their second coordinates independently.
		if(texCoords2 != null)
			m.setTexCoords2(texCoords2.clone(), nTexCoords2);
		return m;
	}

	// ############ Parsing

	private static Data load(File file)
	{
		Data d = new Data();
		d.file = file;
		ArrayList<float[]> pos = new ArrayList<>(), tex = new ArrayList<>(), nor = new ArrayList<>();
		HashMap<String, Integer> vertexIndex = new HashMap<>();
		ArrayList<float[]> vPos = new ArrayList<>(), vTex = new ArrayList<>(), vNor = new ArrayList<>();
		ArrayList<String> vGroup = new ArrayList<>();
		ArrayList<Boolean> vHasNormal = new ArrayList<>();
		LinkedHashMap<String, ArrayList<Integer>> groups = new LinkedHashMap<>();
		ArrayList<Integer> edges = new ArrayList<>();
		String material = null;
		String group = null;

		try(BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				line = Mtllib.strip(line, 0);
				if(line.isEmpty())
					continue;
				String[] t = line.split("\\s+");
				switch(t[0])
				{
					case "v":
						pos.add(new float[] {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
						break;
					case "vt":
						// A vt with only u gets v = 0.
						tex.add(new float[] {Float.parseFloat(t[1]), t.length > 2 ? Float.parseFloat(t[2]) : 0});
						break;
					case "vn":
						nor.add(new float[] {Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
						break;
					case "mtllib":
						// Relative to the .obj's directory; a later mtllib replaces an earlier
						// one.
						d.mtlFile = new File(file.getParentFile(), line.substring(line.indexOf(' ') + 1).trim());
						break;
					case "usemtl":
						// usemtl with no name goes back to the null material group.
						material = t.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : null;
						break;
					case "o":
					case "g":
						group = t.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : null;
						break;
					case "f":
					{
						int[] face = new int[t.length - 1];
						for(int i = 1; i < t.length; i++)
							face[i - 1] = vertex(t[i], pos, tex, nor, vertexIndex, vPos, vTex, vNor, vHasNormal, vGroup, group);
						// Faces of one material share one list even when other materials come
						// between them, in order of the material's first use.
						ArrayList<Integer> indices = groups.get(material);
						if(indices == null)
						{
							indices = new ArrayList<>();
							groups.put(material, indices);
						}
						// The normal of the first three corners, not normalized, so larger faces
						// weigh more in the sum. It goes only to vertices without a normal from
						// the file. A face of fewer than three corners throws, which stops
						// loading.
						float[] fn = faceNormal(vPos.get(face[0]), vPos.get(face[1]), vPos.get(face[2]));
						for(int v : face)
							if(!vHasNormal.get(v))
								for(int i = 0; i < 3; i++)
									vNor.get(v)[i] += fn[i];
						// Polygons are split into a fan of triangles around the first corner.
						for(int i = 2; i < face.length; i++)
						{
							// A quad a b c d gives (a,b,c) and (a,c,d).
							indices.add(face[0]);
							indices.add(face[i - 1]);
							indices.add(face[i]);
						}
						break;
					}
					case "l":
					{
						int[] strip = new int[t.length - 1];
						for(int i = 1; i < t.length; i++)
							strip[i - 1] = vertex(t[i], pos, tex, nor, vertexIndex, vPos, vTex, vNor, vHasNormal, vGroup, group);
						// "l a b c" gives the edges a-b and b-c.
						for(int i = 1; i < strip.length; i++)
						{
							edges.add(strip[i - 1]);
							edges.add(strip[i]);
						}
						break;
					}
					default:
						break;
				}
			}
		}
		catch(IOException | RuntimeException e)
		{
			// Reading stops at the first error, but what was parsed so far is kept.
			System.err.println("Warning: Could not read model " + file + ": " + e);
		}

		int n = vPos.size();
		d.vertices = new float[n * 3];
		d.normals = new float[n * 3];
		d.texCoords = new float[n * 2];
		d.vertexGroup = vGroup.toArray(new String[n]);
		for(int i = 0; i < n; i++)
		{
			System.arraycopy(vPos.get(i), 0, d.vertices, i * 3, 3);
			float[] nv = vNor.get(i);
			float len = (float)Math.sqrt(nv[0] * nv[0] + nv[1] * nv[1] + nv[2] * nv[2]);
			for(int j = 0; j < 3; j++)
				d.normals[i * 3 + j] = len == 0 ? (j == 2 ? 1 : 0) : nv[j] / len;
			System.arraycopy(vTex.get(i), 0, d.texCoords, i * 2, 2);
		}

		d.materialNames = new String[groups.size()];
		d.materialStart = new int[groups.size() + 1];
		ArrayList<Integer> all = new ArrayList<>();
		int g = 0;
		// Groups of 6 and 3 indices give materialStart {0, 6, 9}.
		for(String name : groups.keySet())
		{
			d.materialNames[g] = name;
			d.materialStart[g] = all.size();
			all.addAll(groups.get(name));
			g++;
		}
		d.materialStart[g] = all.size();
		d.triangleIndices = toArray(all);
		d.edges = toArray(edges);
		return d;
	}

	private static int vertex(String token, ArrayList<float[]> pos, ArrayList<float[]> tex, ArrayList<float[]> nor,
			HashMap<String, Integer> vertexIndex, ArrayList<float[]> vPos, ArrayList<float[]> vTex, ArrayList<float[]> vNor,
			ArrayList<Boolean> vHasNormal, ArrayList<String> vGroup, String group)
	{
		String[] p = token.split("/", -1);
		int vi = index(p[0], pos.size());
		int ti = p.length > 1 && !p[1].isEmpty() ? index(p[1], tex.size()) : -1;
		int ni = p.length > 2 && !p[2].isEmpty() ? index(p[2], nor.size()) : -1;
		// Keyed by resolved indices, so negative and positive references to the same data share a
		// vertex, while one position with another texcoord or normal gets its own. A shared vertex
		// keeps the group of its first use.
		String key = vi + "/" + ti + "/" + ni;
		Integer i = vertexIndex.get(key);
		if(i == null)
		{
			i = vPos.size();
			vertexIndex.put(key, i);
			vPos.add(pos.get(vi).clone());
			// Without a texcoord the vertex gets (0, 1) after the flip.
			float[] uv = ti == -1 ? new float[2] : tex.get(ti);
			vTex.add(new float[] {uv[0], 1 - uv[1]});
			vNor.add(ni == -1 ? new float[3] : nor.get(ni).clone());
			vHasNormal.add(ni != -1);
			vGroup.add(group);
		}
		return i;
	}

	/** Obj indices count from 1; negative ones count back from the end. */
	private static int index(String s, int size)
	{
		int i = Integer.parseInt(s);
		// "1" gives 0; "-1" with 10 entries gives 9.
		return i < 0 ? size + i : i - 1;
	}

	private static float[] faceNormal(float[] a, float[] b, float[] c)
	{
		float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
		float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
		// (b - a) x (c - a): counterclockwise corners face the viewer, and its length is twice the
		// triangle's area.
		return new float[] {uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
	}

	private static int[] toArray(ArrayList<Integer> list)
	{
		int[] r = new int[list.size()];
		for(int i = 0; i < r.length; i++)
			r[i] = list.get(i);
		return r;
	}

	// ############ Data access

	public File getFile()
	{
		return data.file;
	}

	/** The rest pose positions, three floats per vertex. */
	public float[] getVertices()
	{
		return data.vertices;
	}

	public float[] getNormals()
	{
		return data.normals;
	}

	public float[] getTexCoords()
	{
		return data.texCoords;
	}

	/**
	 * The positions as drawn. Changes to the array are drawn after update().
	 */
	public float[] getTransformedVertices()
	{
		return transformedVertices;
	}

	public int[] getTriangleIndices()
	{
		return data.triangleIndices;
	}

	/**
	 * Where the faces of material group m start in getTriangleIndices().
	 */
	public int getFaceMaterialIndex(int m)
	{
		return data.materialStart[m];
	}

	public int getNumMaterials()
	{
		return data.materialNames.length;
	}

	/** Pairs of vertex indices, from the line elements of the file. */
	public int[] getEdges()
	{
		return data.edges;
	}

	/** The material library in use. */
	public File getMaterial()
	{
		return mtlFile;
	}

	public void setMaterial(File mtl)
	{
		mtlFile = mtl;
	}

	public void setMtlSetup(Material.MtlSetup mtlSetup)
	{
		this.mtlSetup = mtlSetup;
	}

	/**
	 * The material of each material group. A material the library lacks is a plain white one.
	 */
	public Material[] getFaceMaterials()
	{
		Material[] r = new Material[data.materialNames.length];
		for(int i = 0; i < r.length; i++)
		{
			// Faces before any usemtl always get a default material.
			Material m = data.materialNames[i] == null ? null : Mtllib.getMaterial(mtlFile, data.materialNames[i]);
			if(m == null)
			{
				// Default materials are kept per instance, so repeated calls give the same
				// objects.
				if(defaultMaterials == null)
					defaultMaterials = new Material[r.length];
				if(defaultMaterials[i] == null)
					defaultMaterials[i] = new Material(mtlFile, data.materialNames[i] == null ? "default" : data.materialNames[i], 0, ColorF.WHITE, ColorF.WHITE, ColorF.BLACK, 1, null);
				m = defaultMaterials[i];
			}
			r[i] = m;
		}
		return r;
	}

	/**
	 * The material of the triangle with the given index.
	 */
	public Material getMaterialForFace(int face)
	{
		Material[] mats = getFaceMaterials();
		// A face's first index is at face * 3. With materialStart {0, 6, 9}, face 1 is in group 0
		// and face 2 in group 1; faces past the end get the last group.
		for(int g = 0; g < mats.length; g++)
			if(face * 3 < data.materialStart[g + 1])
				return mats[g];
		return mats[mats.length - 1];
	}

	/**
	 * A second set of texture coordinates, with n floats per vertex.
	 */
	public void setTexCoords2(float[] texCoords2, int n)
	{
		this.texCoords2 = texCoords2;
		this.nTexCoords2 = n;
		// The stride changes, so the vertex buffer must be allocated again.
		layoutChanged = true;
	}

	// ############ Armature

	public Armature getArmature()
	{
		return armature;
	}

	/**
	 * Binds each object or group of the file to the bone of its name. A name such as
	 * "Arm.L_Cube" also matches the bone "Arm.L".
	 */
	public void setArmature(Armature armature)
	{
		this.armature = armature;
		if(armature == null)
		{
			vertexBone = null;
			return;
		}
		vertexBone = new int[data.vertexGroup.length];
		HashMap<String, Integer> found = new HashMap<>();
		for(int i = 0; i < vertexBone.length; i++)
		{
			String g = data.vertexGroup[i];
			if(g == null)
			{
				vertexBone[i] = -1;
				continue;
			}
			Integer b = found.get(g);
			if(b == null)
			{
				b = -1;
				String name = g;
				while(b == -1 && name != null)
				{
					// If several bones share the name, the last one wins.
					for(int j = 0; j < armature.bones.length; j++)
						if(armature.bones[j].name.equals(name))
							b = j;
					// The part after the last '_' is cut: "Arm.L_Cube_001" tries "Arm.L_Cube"
					// next, then "Arm.L". A name that starts with '_' is not cut.
					int cut = name.lastIndexOf('_');
					name = cut > 0 ? name.substring(0, cut) : null;
				}
				found.put(g, b);
			}
			vertexBone[i] = b;
		}
	}

	/**
	 * Moves the vertices bound to bones into the armature's current pose and updates the model.
	 */
	public void updateToArmature()
	{
		if(armature != null && vertexBone != null)
		{
			float[] p = new float[3];
			for(int i = 0; i < vertexBone.length; i++)
			{
				// Unbound vertices keep whatever transformed position they have.
				if(vertexBone[i] == -1)
					continue;
				Bone b = armature.bones[vertexBone[i]];
				// The rest pose is transformed each time, so poses do not build on each other.
				System.arraycopy(data.vertices, i * 3, p, 0, 3);
				System.arraycopy(b.getPositionFor(p), 0, transformedVertices, i * 3, 3);
				System.arraycopy(data.normals, i * 3, p, 0, 3);
				System.arraycopy(b.getNormalFor(p), 0, transformedNormals, i * 3, 3);
			}
		}
		update();
	}

	/**
	 * Sends the transformed vertices to the GPU before the next render.
	 */
	public void update()
	{
		vDirty = true;
	}

	// ############ Rendering

	private int stride()
	{
		// Position 3 + normal 3 + texcoord 2 floats, plus the second set: with n = 2 that is 10
		// floats, 40 bytes.
		return 8 + nTexCoords2;
	}

	private float[] packVertices()
	{
		int n = data.vertices.length / 3, s = stride();
		float[] v = new float[n * s];
		for(int i = 0; i < n; i++)
		{
			System.arraycopy(transformedVertices, i * 3, v, i * s, 3);
			System.arraycopy(transformedNormals, i * 3, v, i * s + 3, 3);
			System.arraycopy(data.texCoords, i * 2, v, i * s + 6, 2);
			// texCoords2 must hold nTexCoords2 floats for every vertex.
			if(nTexCoords2 > 0)
				System.arraycopy(texCoords2, i * nTexCoords2, v, i * s + 8, nTexCoords2);
		}
		return v;
	}

	private void prepare(GL3 gl)
	{
		// Indices never change, so the index buffer is uploaded once; layoutChanged forces the
		// first vertex allocation.
		if(vbo == 0)
		{
			int[] ids = new int[2];
			gl.glGenBuffers(2, ids, 0);
			vbo = ids[0];
			ibo = ids[1];
			gl.glBindBuffer(GL3.GL_ELEMENT_ARRAY_BUFFER, ibo);
			int[] ind = data.triangleIndices;
			gl.glBufferData(GL3.GL_ELEMENT_ARRAY_BUFFER, ind.length * 4L, IntBuffer.wrap(ind), GL3.GL_STATIC_DRAW);
			layoutChanged = true;
		}
		if(layoutChanged || vDirty)
		{
			float[] v = packVertices();
			FloatBuffer fb = Buffers.newDirectFloatBuffer(v);
			gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo);
			// The usage hint is fixed when the buffer is allocated; setting an armature later
			// keeps the old hint until the layout changes.
			if(layoutChanged)
				gl.glBufferData(GL3.GL_ARRAY_BUFFER, v.length * 4L, fb, armature != null ? GL3.GL_DYNAMIC_DRAW : GL3.GL_STATIC_DRAW);
			else
				gl.glBufferSubData(GL3.GL_ARRAY_BUFFER, 0, v.length * 4L, fb);
			layoutChanged = false;
			vDirty = false;
		}
	}

	/**
	 * Draws count indices from first, as instances copies when instances is not negative.
	 */
	private void draw(int first, int count, int instances)
	{
		// With nothing drawn, prepare is skipped too and pending uploads wait.
		if(count <= 0 || egl.shadeless)
			return;
		GL3 gl = egl.gl;
		// A vertex array must be bound before buffers and attributes are set.
		egl.ensureVertexArray();
		prepare(gl);
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, vbo);
		gl.glBindBuffer(GL3.GL_ELEMENT_ARRAY_BUFFER, ibo);
		ShaderProgram program = egl.getCurrentProgram();
		int s = stride() * 4;
		// Byte offsets: position 0, normal 12, texcoord 24, second set 32.
		if(nTexCoords2 > 0)
			program.enableAllAttribs(s, 3, 0, 3, 12, new int[] {2, nTexCoords2}, new int[] {24, 32}, 0, 0);
		else
			program.enableAllAttribs(s, 3, 0, 3, 12, 2, 24, 0, 0);
		// first counts indices, so the byte offset is first * 4: first = 6 gives 24.
		if(instances < 0)
			gl.glDrawElements(GL3.GL_TRIANGLES, count, GL3.GL_UNSIGNED_INT, first * 4L);
		else
			gl.glDrawElementsInstanced(GL3.GL_TRIANGLES, count, GL3.GL_UNSIGNED_INT, first * 4L, instances);
		program.disableAttribs();
		gl.glBindBuffer(GL3.GL_ARRAY_BUFFER, 0);
	}

	private void renderGroup(int g, int instances)
	{
		int first = data.materialStart[g];
		int count = data.materialStart[g + 1] - first;
		if(useMaterials)
		{
			Material m = getFaceMaterials()[g];
			m.enable(egl, mtlSetup);
			draw(first, count, instances);
			m.disable(egl, mtlSetup);
		}
		else
			draw(first, count, instances);
	}

	/**
	 * Draws every material group. With useMaterials, each group takes its material's color and
	 * texture, and the color in effect before is restored afterwards.
	 */
	public void render()
	{
		// Without materials all groups are drawn in one call, as they lie back to back in
		// triangleIndices.
		if(useMaterials)
		{
			// Each material sets its own color, so the caller's color is saved.
			ColorF color = egl.getColor();
			for(int g = 0; g < data.materialNames.length; g++)
				renderGroup(g, -1);
			egl.setColor(color);
		}
		else
			draw(0, data.triangleIndices.length, -1);
	}

	public void renderMaterial(int m)
	{
		// m is a material group index, as in getFaceMaterialIndex.
		ColorF color = useMaterials ? egl.getColor() : null;
		renderGroup(m, -1);
		if(color != null)
			egl.setColor(color);
	}

	public void renderMaterialInstanced(int m, int instances)
	{
		ColorF color = useMaterials ? egl.getColor() : null;
		renderGroup(m, instances);
		if(color != null)
			egl.setColor(color);
	}

	/**
	 * Frees the GPU buffers; they are made again if the model is drawn later.
	 */
	public void dispose()
	{
		// A model never drawn has nothing to free.
		if(vbo == 0)
			return;
		final int[] buffers = {vbo, ibo};
		// The ids are zeroed before the deferred delete, so a draw before it runs makes new
		// buffers instead of using the freed ones.
		vbo = ibo = 0;
		layoutChanged = true;
		egl.invokeLater(() -> egl.gl.glDeleteBuffers(2, buffers, 0));
	}

	@Override
	public String toString()
	{
		// Shows only the file name; an empty name when there is no file.
		return "ObjModel " + (data.file == null ? "" : data.file.getName());
	}
}
