package owg.util.opengl;

/**
 * The Class TextureParameters. Reads the parameters encoded in the file name.
 */
public class TextureParameters {
	
	/** Number of x frames. */
	public final int numXFrames;
	
	/** Number of y frames. */
	public final int numYFrames;
	
	/** Premultiplied Alpha. */
	public final boolean premul;
	
	/** Mip Mapping. */
	public final boolean mipmap;
	
	/** GL_LINEAR (true) or GL_NEAREST texture parameter (false) for GL_TEXTURE_MIN_FILTER. */
	public final boolean bilinearMin;
	
	/** GL_LINEAR (true) or GL_NEAREST texture parameter (false) for GL_TEXTURE_MAG_FILTER. */
	public final boolean bilinearMag;
	
	/** Repeat type: 3 repeats in both directions (default), 2 for _noH, 1 for _noV, 0 for _noHV. */
	public final byte repeatType;
	
	/** Use anisotropic filtering. */
	public final boolean anisotropy;

	/** Texture compression. */
	public final TextureCompression compression;

	/** The simple texture name. */
	public final String simpleName;
	
	/**
	 * Extract texture parameters from a file name without extension. Markers are read from the end of the name:
	 * _pre, _mip, _mag, _noMin, _ani, _dxt1, _dxt3, _dxt5, _noH, _noV, _noHV and a frame count (_xcount) or (_xcount_ycount).
	 *
	 * _noMin switches the min filter to nearest.
	 * Available TextureCompression constants: NONE, DXT1, DXT3, DXT5
	 */
	public static TextureParameters makeFromFileNameWithoutExtension (String fileNameWithoutExtension) {
		// Temp Parameters to loop through
		String simpleName = fileNameWithoutExtension;
		int lastIndexOf_ = 0;
		
		// Variables and default values for the parameters
		boolean packedCount = false;
		// Defaults: one frame, linear min filter, nearest mag filter, repeat in both directions,
		// no compression.
		int numXFrames = 1;
		int numYFrames = 1;
		boolean premul = false;
		boolean mipmap = false;
		boolean bilinearMin = true;
		boolean bilinearMag = false;
		boolean anisotropy = false;
		byte repeatType = 0x3;
		TextureCompression compression = TextureCompression.NONE;

		// Markers are stripped one at a time from the end of the name, so their order in the file
		// name does not matter. The loop stops when no underscore is left or the last segment is
		// neither a known marker nor an integer, and that segment stays part of simpleName.
		while ((lastIndexOf_ = simpleName.lastIndexOf('_')) != -1){
			if (simpleName.endsWith("_pre")) {
				if (premul)
					System.err.println("Warning: Duplicate _pre marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				premul = true;
				
			} else if (simpleName.endsWith("_mip")) {
				if (mipmap)
					System.err.println("Warning: Duplicate _mip marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				mipmap = true;
				
			} else if (simpleName.endsWith("_mag")) {
				if (bilinearMag)
					System.err.println("Warning: Duplicate _mag marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				bilinearMag = true;
				
			} else if (simpleName.endsWith("_noMin")) {
				if (!bilinearMin)
					System.err.println("Warning: Duplicate _noMin marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 6);
				bilinearMin = false;
				
			} else if (simpleName.endsWith("_ani")) {
				if (anisotropy)
					System.err.println("Warning: Duplicate _ani marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				anisotropy = true;
				
			} else if (simpleName.endsWith("_dxt1")) {
				// A later _dxt marker (nearer the start of the name) replaces an earlier one after
				// the warning.
				if (compression != TextureCompression.NONE)
					System.err.println("Warning: Duplicate _dxt* marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 5);
				compression = TextureCompression.DXT1;
				
			} else if (simpleName.endsWith("_dxt3")) {
				if (compression != TextureCompression.NONE)
					System.err.println("Warning: Duplicate _dxt* marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 5);
				compression = TextureCompression.DXT3;
				
			} else if (simpleName.endsWith("_dxt5")) {
				if (compression != TextureCompression.NONE)
					System.err.println("Warning: Duplicate _dxt* marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 5);
				compression = TextureCompression.DXT5;
				
			} else if (simpleName.endsWith("_noH")) {
				// Any earlier _noH, _noV or _noHV makes repeatType differ from 3, so a second
				// repeat marker warns and the one nearest the start of the name wins.
				if (repeatType != 0x3)
					System.err.println("Warning: Duplicate _no[H|V] marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				repeatType = 0x2;
				
			} else if (simpleName.endsWith("_noV")) {
				if (repeatType != 0x3)
					System.err.println("Warning: Duplicate _no[H|V] marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 4);
				repeatType = 0x1;
				
			} else if (simpleName.endsWith("_noHV")) {
				if (repeatType != 0x3)
					System.err.println("Warning: Duplicate _no[H|V] marker for texture " + simpleName);
				simpleName = simpleName.substring(0, simpleName.length() - 5);
				repeatType = 0x0;
				
			} else{
				// Stays -1 unless the last segment parses as an integer. A segment that really is
				// "-1" is treated the same as no number.
				int slF = -1;
				
				// Find frames in name
				if (lastIndexOf_ != -1) {
					String parameter = simpleName.substring(lastIndexOf_ + 1, simpleName.length());
					try {
						slF = Integer.parseInt(parameter);
						simpleName = simpleName.substring(0, lastIndexOf_);
					} catch (NumberFormatException e) {
					}
				}
				
				// Apply frames on loop 1 if available
				if (slF != -1) {
					if (packedCount){
						System.err.println("Warning: Duplicate frame count for texture " + simpleName);
					}
					// After taking one number, the segment before it is tried as a second number.
					// For example "tiles_4_2" gives 4 x frames and 2 y frames, while "tiles_8"
					// gives 8 x frames and 1 y frame.
					lastIndexOf_ = simpleName.lastIndexOf('_');
					int smF = -1;
					
					// Find second loop frames
					if (lastIndexOf_ != -1) {
						String parameter = simpleName.substring(lastIndexOf_ + 1, simpleName.length());
						try {
							smF = Integer.parseInt(parameter);
							simpleName = simpleName.substring(0, lastIndexOf_);
						} catch (NumberFormatException e) {
						}
					}
					
					// Apply frames from 2nd or 1st loop
					if (smF != -1) {
						numXFrames = smF;
						numYFrames = slF;
						packedCount = true;
					} else{
						numXFrames = slF;
						packedCount = true;
					}
				} else {
					break;
				}
			}
		}
		return new TextureParameters(numXFrames, numYFrames, premul, mipmap, bilinearMin, bilinearMag, repeatType, anisotropy, compression, simpleName);
	}
	
	/**
	 * Instantiates a new texture parameters object.
	 *
	 * @param numXFrames Number of Frames on the X axis
	 * @param numYFrames Number of Frames on the Y axis
	 * @param premul Use premuliplied Alpha?
	 * @param mipmap Use MipMapping?
	 * @param bilinearMin GL_LINEAR (true) or GL_NEAREST texture parameter (false) for GL_TEXTURE_MIN_FILTER.
	 * @param bilinearMag GL_LINEAR (true) or GL_NEAREST texture parameter (false) for GL_TEXTURE_MAG_FILTER.
	 * @param repeatType byte encoded repeat type
	 * @param anisotropy Use anisotropy?
	 * @param compression Texture compression.
	 * @param simpleName The simple name.
	 */
	private TextureParameters (int numXFrames, int numYFrames, boolean premul, boolean mipmap, boolean bilinearMin, boolean bilinearMag, byte repeatType, boolean anisotropy, TextureCompression compression, String simpleName) {
		this.numXFrames = numXFrames;
		this.numYFrames = numYFrames;
		this.premul = premul;
		this.mipmap = mipmap;
		this.bilinearMin = bilinearMin;
		this.bilinearMag = bilinearMag;
		this.repeatType = repeatType;
		this.anisotropy = anisotropy;
		this.compression = compression;
		this.simpleName = simpleName;
	}
}
