/*
 * Builds the version string once at class load from release.no: the first line is the release and
 * an optional second line is the export tag. A missing file gives a dev label, an empty file gives
 * "Malformed", and any error prints a trace and gives "Unknown".
 */
package bogus.core;

import fenlanix.util.FileUtils;

import java.io.File;

import world.Global;

public final class BogusVersion
{
	public static final String asText;
	
	static
	{	
		asText = computeVersionText();
	}
	
	private static String computeVersionText()
	{
		try
		{
			return computeVersionTextImpl();
		}
		catch (Throwable t)
		{
			System.err.println("Failed to compute the version text:");
			t.printStackTrace();
			return "Unknown";
		}
	}
	
	private static String computeVersionTextImpl() throws Exception
	{
		File fReleaseNo = Global.fileRelative("release.no");
		if(!fReleaseNo.exists())
			return "Dev (No detected release.no)";
		String text = FileUtils.readAllText(fReleaseNo);
		// Empty text splits to one empty line, which the next check treats as malformed.
		String[] lines = text.trim().replaceAll("\r\n", "\n").split("\n");
		if(lines.length == 0 || lines[0].length() == 0)
			return "Malformed";
		if(lines.length == 1)
			return "Release " + lines[0];
		return "Release " + lines[0] + " (Exported " + lines[1] + ")";
	}
	
	private BogusVersion() {}
}
