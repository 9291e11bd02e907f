/*
 * Parses a dotted version string of three integer parts, such as "2.1.0", and compares versions by
 * value on all three parts.
 */
package com.selneren.app.provisioning;

/**
 * Abstraction for representing Selneren API version.
 * 
 */
public class ApiVersion {

    private int majorVersion;

    private int minorVersion;

    private int revision;

    /**
     * The input needs at least three numeric parts; fewer parts or a part that is not a number
     * makes the constructor throw. Any parts after the third are ignored.
     */
    public ApiVersion(String versionAsString) {

        String[] splits = versionAsString.split("[.]");

        majorVersion = Integer.parseInt(splits[0]);
        minorVersion = Integer.parseInt(splits[1]);
        revision = Integer.parseInt(splits[2]);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApiVersion)) {
            return false;
        }
        ApiVersion inputVersion = (ApiVersion) o;
        return this.majorVersion == inputVersion.majorVersion && this.minorVersion == inputVersion.minorVersion
                && this.revision == inputVersion.revision;
    }

    @Override
    public int hashCode() {
        // For example, "1.2.3" hashes to (1 * 31 + 2) * 31 + 3 = 1026.
        return (majorVersion * 31 + minorVersion) * 31 + revision;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getRevision() {
        return revision;
    }
}
