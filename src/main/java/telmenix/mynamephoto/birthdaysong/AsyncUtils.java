/*
 * Helpers for media work: calculateProgress turns a progress line into a percentage of a known
 * duration, and getvideodur reads a file's length in whole seconds. getvideodur uses the context
 * stored in cn, which in this file is set only by calculateProgress.
 */
package telmenix.mynamephoto.birthdaysong;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AsyncUtils {
    static String input;
    static Context cn;
    /**
     * Reads "time=HH:MM:SS.xx" from a progress line and returns elapsed/duration*100, truncated.
     * Example: time=00:01:30.50 with 180 gives 90 + 50/100 = 90.5, which is 50. Any parse error
     * returns 0.
     */
    public static int calculateProgress(Context mContext , String message,float duration) {
        try {
            cn=mContext;
            String text = message.trim();
            String stringStartCons = "time=";
            // Uses fixed offsets after "time=": hours at +0, minutes at +3, seconds at +6 and
            // hundredths at +9, each two digits.
            int start = text.indexOf(stringStartCons) + 5;

            String hrs = text.substring(start, start + 2);

            String min = text.substring(start + 3, start + 5);

            String sec = text.substring(start + 6, start + 8);

            String milisec = text.substring(start + 9, start + 11);
            Log.i("here", "hrs: " + hrs + "mins: " + min + "sec: " + sec + " milisec: " + milisec);
            float converted;
            converted = ((Float.parseFloat(hrs) * 3600) +(Float.parseFloat(min) * 60) + (Float.parseFloat(sec)) + (Float.parseFloat(milisec) / 100));
            // With a duration of 0, the float division gives infinity, which casts to
            // Integer.MAX_VALUE, or NaN for 0/0, which casts to 0.
            int percent = (int) ((converted / duration) * 100);
            Log.i("percent pro ", percent+ " "+duration +" "+converted);

            return percent;
        }catch (Exception e){
            return 0;
        }
    }

    public static float getvideodur(String path){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(cn, Uri.fromFile(new File(path)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millis=Long.parseLong(time);
            // Truncates to whole seconds, so 90500 ms gives 90.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

            retriever.release();

            return seconds;
        } catch (Throwable t) {
            try { retriever.release(); } catch (Throwable ignored) { }
            // The retriever is released first, then the original throwable is rethrown unchanged,
            // checked or not.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
