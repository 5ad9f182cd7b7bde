/*
 * Caches compiled GL shader objects and linked programs in two static maps so that repeated
 * requests reuse GPU objects instead of recompiling. A shader is keyed by a ShaderUID built from
 * its stream name and define list, and a program by a ShaderProgramUID built from its geometry,
 * vertex and fragment Shader objects. get resolves each stage, raising that shader's users count,
 * then links or reuses the program. remove, which ShaderProgram.finalize calls, drops the program,
 * lowers the counts and queues GL deletion of the program and of any shader no longer used. Every
 * entry point that touches the maps is synchronized on the class, because both maps and the users
 * counts are shared.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import owg.util.NamedInputStream;

public class ShaderLib {

	/**
	 * Holds one Shader per loaded ShaderUID; its users field counts the cached programs linked
	 * with it, and remove drops the entry once that count falls to zero.
	 */
	private static HashMap<ShaderUID, Shader> shaders = new HashMap<ShaderUID, Shader>();
	/**
	 * Holds each linked program under its stage triple; remove takes the entry out again.
	 */
	private static HashMap<ShaderProgramUID, ShaderProgram> programs = new HashMap<ShaderProgramUID, ShaderProgram>();
	
	public static synchronized ShaderProgram get(
								EGL3 egl,
			  					boolean forceReload, 
			  					NamedInputStream vertexFile,
			  					NamedInputStream fragmentFile
			  					)
							throws IOException, GLException 
	{
		return get(egl, forceReload, null, null, vertexFile, null, fragmentFile, null);
	}

	/**
	 * Trace of two identical calls: the first loads v and f with users=1 and links a program. The
	 * second finds both, raises users to 2, hits the program cache and lowers them back to 1, so
	 * users counts programs and not calls. With forceReload every stage is recompiled, its map
	 * entry is replaced by a new Shader whose count starts at 1, and the program is relinked even
	 * on a hit.
	 */
	public static synchronized ShaderProgram get(
														EGL3 egl,
														boolean forceReload, 
														NamedInputStream geometryFile,
														String[] gDefines,
										  				NamedInputStream vertexFile,
														String[] vDefines,
														NamedInputStream fragmentFile,
														String[] fDefines
														) 
												throws IOException, GLException 
	{
		//Get the shaders 
		Shader g;
		ShaderUID geometryUID;
		// The geometry stage is optional; a null stream leaves g null, and the program is then
		// linked from the vertex and fragment stages only.
		if(geometryFile == null) {
			g = null;
			geometryUID = null;
		} else {
			geometryUID = new ShaderUID(geometryFile.getName(), gDefines);
			g = shaders.get(geometryUID);
			if(g == null || forceReload) {
				g = loadShader(egl, ShaderType.GEOMETRY, geometryFile, geometryUID);
				g.users = 1; 
				shaders.put(geometryUID, g);
			}
			else {
				g.users++;
			}
		}
		
		ShaderUID vertexUID = new ShaderUID(vertexFile.getName(), vDefines);
		Shader v = shaders.get(vertexUID);
		if(v == null || forceReload) {
			v = loadShader(egl, ShaderType.VERTEX, vertexFile, vertexUID);
			v.users = 1;
			shaders.put(vertexUID, v);
		} 
		else {
			v.users++;
		}
		
		ShaderUID fragmentUID = new ShaderUID(fragmentFile.getName(), fDefines);
		Shader f = shaders.get(fragmentUID);
		if(f == null || forceReload) {
			f = loadShader(egl, ShaderType.FRAGMENT, fragmentFile, fragmentUID);
			f.users = 1;
			shaders.put(fragmentUID, f);
		} 
		else {
			f.users++;
		}
		
		// The program key is built from the resolved Shader objects, so reuse depends on the
		// shader lookups above having returned the same instances.
		ShaderProgramUID puid = new ShaderProgramUID(g, v, f);
		ShaderProgram result = programs.get(puid);
		// A cache hit takes back the users counts added in the lines above, since no new program
		// is created.
		if(result == null || forceReload) {
			result = linkShader(egl, puid, g, v, f);
			programs.put(puid, result);
		}
		else {
			if(g != null)
				g.users--;
			v.users--;
			f.users--;
		}
		return result;
	}

	public static synchronized ShaderProgram get(
			 				EGL3 egl,
			  				NamedInputStream vertexFile,
			  				NamedInputStream fragmentFile
			  				)
						throws IOException, GLException 
	{
		return get(egl, false, vertexFile, fragmentFile);
	}

	/**
	 * Undoes what get added: the program leaves the cache, and each of its stages loses one user.
	 */
	static synchronized void remove(final EGL3 egl, final ShaderProgram program) {
		Shader g = program.uid.g;
		Shader v = program.uid.v;
		Shader f = program.uid.f;
		ShaderProgram result = programs.remove(program.uid);
		assert result == program : "Internal error: Shader program: " +program +" does not match: " +result;
		
		//Modify the Lib
		final Queue<Integer> delShaders = new LinkedList<Integer>();
		final int delProgram;
		delProgram = program.program;
		if(g != null) {
			g.users--;
			if(g.users == 0) {
				shaders.remove(g.uid);
				delShaders.offer(g.shader);
			}
		}
		v.users--;
		if(v.users == 0) {
			shaders.remove(v.uid);
			delShaders.offer(v.shader);
		}
		f.users--;
		if(f.users == 0) {
			shaders.remove(f.uid);
			delShaders.offer(f.shader);
		}
		
		// remove is reached from finalize, which runs on the JVM finalizer thread, so the GL
		// deletes are handed to egl.invokeLater instead of being issued here; the captured queue
		// and program name carry the work.
		egl.invokeLater(new Runnable() {
			public void run() {
				Integer del;
				while (( del = delShaders.poll())!= null) {
					egl.gl.glDeleteShader(del);
				}
				egl.gl.glDeleteProgram(delProgram);
			}
		});
	}
	
	@SuppressWarnings("resource")
	private static Shader loadShader(EGL3 egl, ShaderType type, NamedInputStream file, ShaderUID shaderUID) 
			throws IOException, GLException 
	{
		// A null define list yields an empty string, so the defines slot in the source array below
		// is always present.
		String defines = computeDefinesText(shaderUID);
		
		//Allocate shader on GPU
		GL3 gl = egl.gl;
		System.out.println("Loading "+type+" Shader: " +shaderUID);
		int shader = gl.glCreateShader(type.glType);
		
		//Read shader to send to GPU
		final ShaderSource shaderSource = readShaderSource(file);
		String src = shaderSource.code;
		src = sanitizeShaderSourceCode(src);
		String version = shaderSource.version;

		// The version line must come first because GLSL requires #version before any other
		// statement, so the defines are placed between it and the body. The lengths are passed
		// explicitly rather than relying on terminators.
		gl.glShaderSource(shader, 3, new String[]{version, defines, src}, new int[] {version.length(), defines.length(), src.length()}, 0);
		
		///Compile shader code
		gl.glCompileShader(shader);
		egl.checkError("Compiling " +type+" Shader: " +shaderUID);
		
		//Check compilation errors
		String shaderCompileError = getShaderCompileErrorOrNull(gl, shader, shaderUID);
		if (shaderCompileError != null) 
			throw new GLException(shaderCompileError);
		if (!gl.glIsShader(shader)) 
			throw new GLException(shader +" is not a shader!");

		return new Shader(shaderUID, shader);
	}

	/**
	 * The replacement is a plain substring replace, so identifiers that contain the text change
	 * too; for example texture2DLod becomes textureLod.
	 */
	private static String sanitizeShaderSourceCode(String shaderSourceCode) {
		//Replace texture2D calls with texture
		return shaderSourceCode.replace("texture2D", "texture");
	}

	/**
	 * For the defines {"A", "B 2"} this yields "#define A\n#define B 2\n".
	 */
	private static String computeDefinesText(ShaderUID shaderUID) {
		if(shaderUID.defines == null) 
			return "";
		
		StringBuilder definesStringBuilder = new StringBuilder(); 
		for (String def: shaderUID.defines) {
			definesStringBuilder.append("#define ");
			definesStringBuilder.append(def);
			definesStringBuilder.append('\n');
		}
		return definesStringBuilder.toString();
	}
	
	/**
	 * Returns null when GL_COMPILE_STATUS is GL_TRUE; otherwise it returns a message holding the
	 * info log, or "Unknown" when the log is empty.
	 */
	private static String getShaderCompileErrorOrNull(GL3 gl, int shader, ShaderUID shaderUID) {
		final int[] status = new int[1];
		gl.glGetShaderiv(shader, GL3.GL_COMPILE_STATUS, status, 0);
		if (status[0] == GL3.GL_TRUE)
			return null;

		StringBuilder sb = new StringBuilder();
		final int[] logSize = new int[1];
		gl.glGetShaderiv(shader, GL3.GL_INFO_LOG_LENGTH, logSize, 0);
		int size = logSize[0];
		sb.append("Compile error for shader " +shaderUID +"\n");
		if (size > 0) {
			final ByteBuffer bytebuffer = ByteBuffer.allocate(size);
			final IntBuffer intbuffer = IntBuffer.allocate(1);
			gl.glGetShaderInfoLog(shader, size, intbuffer, bytebuffer);
			byte[] array = bytebuffer.array();
			// The reported log length includes the terminating NUL, so the loop stops one byte
			// short. Each byte is cast to char, so only ASCII text comes through unchanged.
			for(int i = 0; i < array.length -1; i++) {
				//Skip the nullbyte at end...
				byte b = array[i];
				sb.append( (char) b);
			}
		} 
		else {	
			sb.append("Unknown");
		}
		return sb.toString();
	}

	private static class ShaderSource {
		public String version;
		public String code;
	}
	/**
	 * The first line is split off as the version line and must start with #version after trimming.
	 * On an empty stream readLine gives null, so "null\n" fails the check and an IOException is
	 * thrown. Every line, including the last one, gets a trailing newline, and try-with-resources
	 * closes the stream.
	 */
	private static ShaderSource readShaderSource(NamedInputStream shaderInputStream) throws IOException {
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(shaderInputStream))) {
			String version = reader.readLine() + '\n';
			if(!version.trim().startsWith("#version")) {
				throw new IOException("Shader file must start with #version! Got: " +version +" (file="+shaderInputStream.name+")");
			}
			
			StringBuilder srcBuilder = new StringBuilder();
			String line; 
			while( (line = reader.readLine()) != null ) {
				srcBuilder.append(line);
				srcBuilder.append('\n');
			}
			String src = srcBuilder.toString();
			
			ShaderSource shaderSource = new ShaderSource();
			shaderSource.version = version;
			shaderSource.code = src;
			return shaderSource;
		}
	}

	/**
	 * Attaches the stages, binds POSITION to attribute location 0, then links. The binding has to
	 * come before glLinkProgram because bindings only take effect at link time.
	 */
	private static ShaderProgram linkShader(EGL3 egl, ShaderProgramUID uid, Shader g, Shader v,
			Shader f) throws GLException 
	{
		GL3 gl = egl.gl;
		
		int shaderProgram = gl.glCreateProgram();

		if(g != null) 
			gl.glAttachShader(shaderProgram, g.shader);
		gl.glAttachShader(shaderProgram, v.shader);
		gl.glAttachShader(shaderProgram, f.shader);
		
		final int vertLoc = 0;
		gl.glBindAttribLocation(shaderProgram, vertLoc, ShaderProgram.POSITION);
		
		gl.glLinkProgram(shaderProgram);
		gl.glValidateProgram(shaderProgram);

		final int[] status = new int[1];
		gl.glGetProgramiv(shaderProgram, GL3.GL_LINK_STATUS, status, 0);
		// The failure path reads the program info log the same way the compile path does, dropping
		// the trailing NUL, and throws a GLException with that text.
		if (status[0] != GL3.GL_TRUE) {

			StringBuilder sb = new StringBuilder();
			final int[] logSize = new int[1];
			gl.glGetProgramiv(shaderProgram, GL3.GL_INFO_LOG_LENGTH, logSize, 0);
			int size = logSize[0];
			sb.append("Program link error for program " +uid +"\n");
			if (size > 0) {
				final ByteBuffer bytebuffer = ByteBuffer.allocate(size);
				final IntBuffer intbuffer = IntBuffer.allocate(1);
				gl.glGetProgramInfoLog(shaderProgram, size, intbuffer, bytebuffer);
				byte[] array = bytebuffer.array();
				for(int i = 0; i < array.length -1; i++) {
					//Skip the nullbyte at end...
					byte b = array[i];
					sb.append( (char) b);
				}
			} 
			else {	
				sb.append("Unknown");
			}
			
			throw new GLException(sb.toString());
		}
		
		if (!gl.glIsProgram(shaderProgram)) 
			throw new GLException(shaderProgram +" is not a shader program!");
		
		return new ShaderProgram(egl, uid, shaderProgram);
	}
		
}
