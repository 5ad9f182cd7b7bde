/*
 * Holds facts about the runtime, plus GL and GPU fields that stay null until other code assigns
 * them; getInfoText formats all of them. Most values are fixed when the class initializes, but
 * free memory is read anew on each call. The operating system and Java version use "Unknown" as
 * the default passed to evaluateOrDefault.
 */
package fenlanix;

import bogus.main.BogusMkII;

public final class SystemInfo {
    public static final String operatingSystem = BogusErrorReportGenerator.evaluateOrDefault(() -> System.getProperty("os.name"), "Unknown");
    public static final String javaVersion = BogusErrorReportGenerator.evaluateOrDefault(() -> System.getProperty("java.version"), "Unknown");
    public static final int numberOfCores = Runtime.getRuntime().availableProcessors();

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static final long maxMemory = Runtime.getRuntime().maxMemory();
    /**
     * Taken from the BogusMkII class, so it reflects whether assertions are enabled for that
     * class.
     */
    public static final boolean assertionsEnabled = BogusMkII.class.desiredAssertionStatus();
    /**
     * A field that is still unassigned prints as "null" in getInfoText.
     */
    public static Integer glMajorVersion;
    public static Integer glMinorVersion;
    public static String gpuVendor;
    public static String gpuName;
    public static String glslVersion;

    private SystemInfo() {}

    public static String getInfoText() {
        return "SystemInfo{" +
            "operatingSystem='" + operatingSystem + '\'' +
            ", javaVersion='" + javaVersion + '\'' +
            ", numberOfCores=" + numberOfCores +
            ", freeMemory=" + getFreeMemory() +
            ", maxMemory=" + maxMemory +
            ", assertionsEnabled=" + assertionsEnabled +
            ", glMajorVersion=" + glMajorVersion +
            ", glMinorVersion=" + glMinorVersion +
            ", gpuVendor='" + gpuVendor + '\'' +
            ", gpuName='" + gpuName + '\'' +
            ", glslVersion='" + glslVersion + '\'' +
            '}';
    }

    public static boolean isProbablyWindows() {
        // Any lowercased name containing "win" counts; openInDefaultEditor tests for "windows"
        // instead.
        return operatingSystem.toLowerCase().contains("win");
    }

    public static boolean isProbablyLinux() {
        return operatingSystem.toLowerCase().contains("linux");
    }
}
