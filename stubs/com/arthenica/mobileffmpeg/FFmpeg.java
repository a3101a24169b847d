// Stand-in for mobile-ffmpeg's FFmpeg: mobile-ffmpeg is not served by any registry here and its
// native library can't run on this machine, so this runs the system's ffmpeg (from PATH) with
// the same arguments. Progress lines ("time=HH:MM:SS.xx") go to Config's statistics callback.
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})(?:\\.(\\d+))?");

    // Runs ffmpeg and returns its exit code, or 1 when it cannot be started.
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        StringBuilder output = new StringBuilder();
        try {
            Process process = builder.start();
            process.getOutputStream().close();
            readOutput(process.getInputStream(), output);
            int rc = process.waitFor();
            Config.lastCommandOutput = output.toString();
            return rc;
        } catch (IOException e) {
            output.append(e).append('\n');
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            output.append(e).append('\n');
        }
        Config.lastCommandOutput = output.toString();
        return 1;
    }

    // ffmpeg ends progress lines with \r and other lines with \n: both end a line here.
    private static void readOutput(InputStream in, StringBuilder output) throws IOException {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\r' || c == '\n') {
                handleLine(line.toString(), output);
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        handleLine(line.toString(), output);
    }

    private static void handleLine(String line, StringBuilder output) {
        if (line.isEmpty()) {
            return;
        }
        output.append(line).append('\n');
        Matcher m = TIME.matcher(line);
        StatisticsCallback callback = Config.statisticsCallback;
        if (callback == null || !m.find()) {
            return;
        }
        // The time is parsed from ffmpeg's text output rather than coming from the native
        // statistics mobile-ffmpeg reports, so "time=00:01:02.5" gives (0*3600 + 1*60 + 2)*1000 +
        // 500 = 62500 ms.
        long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Long.parseLong(m.group(3))) * 1000;
        String fraction = m.group(4);
        if (fraction != null) {
            // ".5" is 500 ms and ".04" is 40 ms: scale the fraction to three digits.
            String digits = (fraction + "000").substring(0, 3);
            ms += Long.parseLong(digits);
        }
        callback.apply(new Statistics((int) ms));
    }
}
