/*
 * Static sizing helpers that read width and height; both stay 0 until set, and setSize would then
 * give views a size of zero.
 */
package telmenix.mynamephoto.birthdaysong;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Screen size and sizing from the 1080x1920 design that the screens scale from. SplashActivity
 * sets width and height.
 */
public class Help {
    public static int width, height;

    public static void FS(Activity activity) {
        // Hides the status bar on this activity's window.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sizes view from the design's w x h. With sameRatio the height scales with the screen's width
     * too, keeping the shape: 1080x1073 on a 720 px wide screen gives 720x715.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a design width of 540 on a 720 px
        // screen gives 720 * 540 / 1080 = 360.
        params.width = width * w / 1080;
        params.height = sameRatio ? width * h / 1080 : height * h / 1920;
        view.setLayoutParams(params);
    }
}
