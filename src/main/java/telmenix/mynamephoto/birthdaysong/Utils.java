/*
 * Static, process-wide values; each stays until the next screen that sets it overwrites it.
 */
package telmenix.mynamephoto.birthdaysong;

import java.util.ArrayList;

/**
 * State that the screens share: the picked photo paths, the song, the last video and whether it
 * is complete.
 */
public class Utils {
    public static ArrayList<String> photos = new ArrayList<>();
    public static String music_path, video_url;
    public static boolean complete;
}
