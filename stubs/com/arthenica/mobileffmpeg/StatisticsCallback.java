// Stand-in for mobile-ffmpeg's StatisticsCallback: mobile-ffmpeg is not served by any registry
// here and its native library can't run on this machine.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
