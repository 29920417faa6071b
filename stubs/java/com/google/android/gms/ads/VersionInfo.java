// Stand-in for Google Mobile Ads' VersionInfo (play-services-ads is not served): a version that an
// adapter reports to its host.
package com.google.android.gms.ads;

public final class VersionInfo {
    private final int major, minor, micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    @Override
    public String toString() { return major + "." + minor + "." + micro; }
}
