/*
 * Parses dotted version text into three integers and orders versions part by part.
 */
package app.core.update;

/**
 * A version "major.minor.patch"; a missing part counts as 0.
 */
public final class AppVersion implements Comparable<AppVersion> {
    private final int[] parts = new int[3];

    private AppVersion() {}

    public static AppVersion parse(String text) {
        AppVersion version = new AppVersion();
        String[] split = text.trim().split("\\.");
        for (int i = 0; i < Math.min(3, split.length); i++) {
            version.parts[i] = Integer.parseInt(split[i]);
        }
        return version;
    }

    public String getVersionName() {
        return parts[0] + "." + parts[1] + "." + parts[2];
    }

    @Override
    public int compareTo(AppVersion other) {
        for (int i = 0; i < 3; i++) {
            // Comparison is numeric, not textual: 1.10.0 is newer than 1.9.3 because 10 > 9.
            if (parts[i] != other.parts[i]) return Integer.compare(parts[i], other.parts[i]);
        }
        return 0;
    }
}
