// Stand-in for SoLoader's ExternalSoMapping: a map of native library names.
package com.facebook.soloader;

public interface ExternalSoMapping {}
