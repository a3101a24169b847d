// Stand-in for mobile-ffmpeg's Config: mobile-ffmpeg is not served by any registry here and its
// native library can't run on this machine. It holds the statistics callback and the output of
// the last FFmpeg.execute run.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    static volatile StatisticsCallback statisticsCallback;
    static volatile String lastCommandOutput = "";

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void printLastCommandOutput(int priority) {
        Log.println(priority, "mobile-ffmpeg", lastCommandOutput);
    }
}
