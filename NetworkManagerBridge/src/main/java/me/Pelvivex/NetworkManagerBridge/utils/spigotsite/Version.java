package me.Pelvivex.NetworkManagerBridge.utils.spigotsite;

/**
 * A dotted version such as "2.3.1". Each part is read as the number it starts with, so "1b" counts
 * as 1; a missing part counts as 0.
 */
public class Version {

    private final int[] parts;

    public Version(String version) {
        String[] split = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            String digits = split[i].replaceAll("^(\\d*).*$", "$1");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    /**
     * 1 when the other version is newer than this one, -1 when it is older, 0 when both are the
     * same.
     */
    public int compare(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int own = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (theirs != own) {
                return theirs > own ? 1 : -1;
            }
        }
        return 0;
    }
}
