/*
 * Parses both strings into int arrays and compares them part by part from the left.
 */
package tv.belsario.sdkutils;

/**
 * Compares dotted version numbers such as "4.1.0".
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * @return whether version is the same as or later than minVersion, comparing the dot-separated
     * numbers in order (missing parts count as 0: "4.1" equals "4.1.0")
     * @throws IllegalArgumentException if either is empty or has a part that is not a number
     */
    public static boolean isVersionAtLeast(String version, String minVersion) {
        int[] v = parse(version);
        int[] min = parse(minVersion);
        int n = Math.max(v.length, min.length);
        for (int i = 0; i < n; i++) {
            int a = i < v.length ? v[i] : 0;
            int b = i < min.length ? min[i] : 0;
            // The first part that differs decides, numerically: "4.10" is at least "4.9" because
            // 10 > 9.
            if (a != b) {
                return a > b;
            }
        }
        // All parts equal, with missing ones counted as 0, means the same version, which passes.
        return true;
    }

    private static int[] parse(String version) {
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty version");
        }
        // Spaces around parts are trimmed. split drops trailing empty parts, so "4.1." reads as
        // 4.1, while an empty middle part, as in "4..1", fails to parse.
        String[] parts = version.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid version: " + version);
            }
        }
        return numbers;
    }
}
