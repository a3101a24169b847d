// Stand-in for mobile-ffmpeg's Statistics: mobile-ffmpeg is not served by any registry here and
// its native library can't run on this machine. It carries the time ffmpeg has reached.
package com.arthenica.mobileffmpeg;

/**
 * Only the time is carried, unlike mobile-ffmpeg's fuller Statistics.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    // Time reached in the output, in milliseconds.
    public int getTime() {
        return time;
    }
}
