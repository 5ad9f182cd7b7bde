/*
 * Loads skeletal animations in BVH format into Bone objects and caches one Armature per File. The
 * parser walks the hierarchy with a parent stack and assigns indices in declaration order, then
 * fills each bone's per-frame data from the MOTION block. softCopy builds an independent Armature
 * over the same structure. computeFrame evaluates one frame for all bones, and render draws the
 * resulting skeleton as lines. joinBVH concatenates the motion sections of several files that
 * share one hierarchy.
 */
package owg.util.opengl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import owg.util.Calc;

public class Armature {
	
	private static HashMap<File, Armature> armatures = new HashMap<>();
	
	public static void clear() {
		armatures.clear();
	}
	
	/**
	 * A file that fails to parse is still built and cached, leaving a partly filled Armature.
	 */
	public static Armature get(File file) {
		if (file == null) {
			return null;
		}
		if (armatures.containsKey(file)) {
			return armatures.get(file);
		} else {
			Armature a = new Armature(file);
			armatures.put(file, a);
			return a;
		}
	}
	
	HashMap<String, Bone> boneMap;
	
	public Bone[] bones;
	public int frames;
	public float frameTime;
	
	public boolean isInUse;
	
	private Armature(File file) {
		isInUse = false;
		
		Stack<Bone> parents = new Stack<Bone>();
		Queue<Bone> boneQ = new LinkedList<Bone>();
		boneMap = new HashMap<>();
		
		Bone bone = null;
		int boneIndex = 0;
		boolean endSite = false;
		boolean frameData = false;
		
		BufferedReader br = null;
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String line;
			
			while ((line = br.readLine()) != null) {
				line = Mtllib.strip(line, 0);
				if (line.startsWith("ROOT") || line.startsWith("JOINT")) {
					line = line.substring(line.indexOf(' ') + 1);
					// Pushes the current bone, which is null for ROOT, so the matching closing
					// brace can restore it as the parent.
					parents.push(bone);
					bone = new Bone(this, bone, line, boneIndex);
					boneMap.put(line, bone);
					boneQ.offer(bone);
					boneIndex++;
				} else if (line.startsWith("CHANNELS")) {
					line = line.substring(line.indexOf(' ') + 1);
					// The channel count is the first token; the channel names follow it
					int numEndIndex = line.indexOf(' ');
					// For "CHANNELS 6 Xposition ..." the remainder is "6 Xposition ..." and the
					// count parsed is 6.
					String numStr = line.substring(0, numEndIndex != -1 ? numEndIndex : line.length());
					int channels = Integer.parseInt(numStr);
					if (channels > 0) {
						bone.enableRotData();
					}
					if (line.contains("Xposition")) {
						bone.enablePosData();
					}
					if (line.contains("Xscale")) {
						bone.enableScaData();
					}
				} else if (line.startsWith("}")) {
					// A brace closing an End Site block does not pop, because End Site pushed no
					// bone.
					if (!endSite) {
						bone = parents.pop();
					}
					endSite = false;
				} else if (line.startsWith("End Site")) {
					endSite = true;
				} else if (line.startsWith("MOTION")) {
					frameData = true;
				} else if (line.startsWith("Frames: ")) {
					frames = Integer.parseInt(line.substring("Frames: ".length()));
					// Bones leave the queue in declaration order, so each array index equals the
					// index given when the bone was created and every parent comes before its
					// children.
					bones = new Bone[boneIndex];
					for (int i = 0; i < boneIndex; i++) {
						bones[i] = boneQ.poll();
						bones[i].findMirror();
						bones[i].setFrameNumber(frames);
					}
				} else if (line.startsWith("Frame Time: ")) {
					frameTime = Float.parseFloat(line.substring("Frame Time: ".length()));
				} else if (line.startsWith("OFFSET")) {
					line = line.substring(line.indexOf(' ') + 1);
					if (endSite) {
						bone.setEndSite(Calc.getFloatArray(line));
					} else {
						bone.setOffsetFromParent(Calc.getFloatArray(line));
					}
				} else if (frameData) {
					float[] data = Calc.getFloatArray(line);
					int position = 0;
					for (int i = 0; i < boneIndex; i++) {
						bones[i].addData(data, position);
						position += bones[i].getBlockSize();
					}
				}
			}
		} catch (IOException e) {
			System.err.println("Armature loader fail: " + file);
			e.printStackTrace();
		} catch (NumberFormatException e) {
			System.err.println("Armature loader fail: " + file);
			e.printStackTrace();
		} finally {
			try {
				br.close();
				fr.close();
			} catch (Exception e) {}
		}
	}
	
	private Armature() {}
	
	public void computeFrame(int frame, float interpolate, boolean mirror) {
		// Valid frames are 0 to frames - 1; with 10 frames, index 10 throws.
		if (frame >= 0 && frame < frames) {
			for (int i = 0; i < bones.length; i++) {
				bones[i].compute(frame, interpolate, mirror, false);
			}
		} else {
			throw new IllegalStateException("Frame index out of bounds: " + frame + " (0-" + frames + ")");
		}
	}
	
	@Override public String toString() {
		String str = "Armature: ";
		for (int i = 0; i < bones.length; i++) {
			str += bones[i].toString();
		}
		
		str += " [EOF]";
		return str;
	}
	
	public Armature softCopy() {
		Armature result = new Armature();
		result.frameTime = frameTime;
		result.frames = frames;
		
		result.boneMap = new HashMap<>();
		result.bones = new Bone[this.bones.length];
		
		// Two passes are needed: every copy must already be in the new boneMap before parents are
		// looked up by name, and findMirror runs after the parents are set.
		for (int i = 0; i < this.bones.length; i++) {
			Bone b = new Bone(result, this.bones[i]);
			result.bones[i] = b;
			result.boneMap.put(this.bones[i].name, b);
		}
		
		for (int i = 0; i < this.bones.length; i++) {
			if (this.bones[i].getParent() != null) {
				result.bones[i].setParent(result.getBone(this.bones[i].getParent().name));
			}
			result.bones[i].findMirror();
		}
		
		result.isInUse = false;
		return result;
	}
	
	public Bone getBone(String boneName) {
		// Returns null for an unknown name.
		return boneMap.get(boneName);
	}
	
	/**
	 * Joins multiple BVH files into one, and returns an array of the inputs frames counts
	 */
	public static int[] joinBVH(String output, String... sources) {
		try {
			int[] lengths = new int[sources.length];
			// Reads and writes relative to res/armature/; the header of the first source, up to
			// but not including its Frames line, is copied to the output.
			File out = new File("res/armature/" + output);
			PrintWriter bo = new PrintWriter(out);
			Queue<String> data = new LinkedList<>();
			
			ArrayList<String> boneStructure = new ArrayList<>();
			
			int frames = 0, frameLength = -1;
			float frameTime = 0;
			for (int i = 0; i < sources.length; i++) {
				File in = new File("res/armature/" + sources[i]);
				BufferedReader bi = new BufferedReader(new FileReader(in));
				
				String str;
				int ind = 0;
				while (!(str = bi.readLine()).startsWith("Frames: ")) {
					if (i == 0) {
						bo.println(str);
						boneStructure.add(str);
					} else {
						// A differing header line in a later source only prints a warning; it is
						// not copied.
						if (!str.equals(boneStructure.get(ind))) {
							System.err.println("Warning: " + sources[i] + " has different frame structure from " + sources[0]);
							System.err.println("    At line: " + ind + ": Found " + str + ", expected" + boneStructure.get(ind));
						}
					}
					ind++;
				}
				// 8 is the length of "Frames: "; with sources of 40 and 60 frames, the output
				// declares 100 frames and {40, 60} is returned.
				lengths[i] = Integer.parseInt(str.substring(8));
				frames += lengths[i];
				
				str = bi.readLine();
				if (i == 0) {
					// 12 is the length of "Frame Time: "; only the first source's frame time is
					// kept.
					frameTime = Float.parseFloat(str.substring(12));
				}
				
				boolean first = true;
				while ((str = bi.readLine()) != null) {
					if (first) {
						// The frame length is the token count of the first data line, split on
						// single spaces.
						int fl = str.split(" ").length;
						if (i == 0) {
							frameLength = fl;
						} else {
							if (fl != frameLength) {
								System.err.println("Warning: " + sources[i] + " has different frame structure from " + sources[0]);
							}
						}
						first = false;
					}
					data.offer(str);
				}
				
				bi.close();
			}
			
			bo.println("Frames: " + frames);
			bo.println("Frame Time: " + frameTime);
			
			// Motion lines are buffered for all sources and written after the combined header, in
			// source order.
			while (!data.isEmpty()) {
				bo.println(data.poll());
			}
			
			bo.close();
			
			return lengths;
		} catch (IOException e) {
			System.err.println("BVH join fail: " + output);
			e.printStackTrace();
		}
		// Reached only after an IOException.
		return null;
	}
	
	
	public void render(EGL<?> glUtil) {
		ImmediateModeWrapper<?> gl = glUtil.immediateMode();
		
		gl.glColor3f(1f, 0f, 1f);
		// Primitive mode 1: line segments between each bone and its parent
		gl.glBegin(false, 1, 3, false, 0, 0);
		// Each bone with a parent adds one vertex pair from its currentPosition to the parent's;
		// root bones add nothing.
		for (Bone b : bones) {
			if (b.getParent() != null) {
				gl.glVertex3fv(b.currentPosition, 0);
				gl.glVertex3fv(b.getParent().currentPosition, 0);
			}
		}
		gl.glEnd();
	}

}
