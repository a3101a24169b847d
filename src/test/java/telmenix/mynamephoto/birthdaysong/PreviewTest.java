/*
 * Robolectric tests of the Preview editor and of the pickers it opens. The @Before method writes
 * three solid-colour frames into BirthdaySongMaker/temp, lists them in Utils.photos, registers an
 * empty song file with ShadowMediaPlayer and sets up the image loader. pick() clicks a Preview
 * button, runs the picker from the captured intent, lets a callback act on it and hands its result
 * back through receiveResult, as Android does on return. The tests cover adding stickers and text,
 * the colour dialog, the delete corner and the slideshow timing.
 */
package telmenix.mynamephoto.birthdaysong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import telmenix.mynamephoto.birthdaysong.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * The frames in order; shows() compares the centre pixel of the displayed image with these
     * colours.
     */
    private static final int[] FRAMES = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * 68000 / 3 = 22666 ms by integer division, the time each frame is expected to stay on screen.
     * The slideshow test idles STEP + 100 to get past one change.
     */
    private static final long STEP = 68000 / FRAMES.length;

    @Before
    public void frames() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BirthdaySongMaker/temp");
        dir.mkdirs();
        Utils.photos.clear();
        for (int i = 0; i < FRAMES.length; i++) {
            Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            b.eraseColor(FRAMES[i]);
            // Names are d000, d001 and d002; with a single-digit i the pattern holds only up to
            // ten frames.
            File f = new File(dir, "d00" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            Utils.photos.add(f.getPath());
        }
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        new FileOutputStream(song).close();
        Utils.music_path = song.getPath();
        // MediaInfo(200000, 0) gives the player a duration of 200000 ms and no preparation delay,
        // since the shadow does not read the empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Utils.music_path),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        // The gallery screens set up the image loader before Preview in the app.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preview preview() {
        Preview p = Robolectric.buildActivity(Preview.class).setup().get();
        idle();
        return p;
    }

    /** Runs the picker the click on Preview's view started, and hands its result back. */
    private <T extends Activity> void pick(Preview p, int button, Class<T> screen, Act<T> act) throws Exception {
        p.findViewById(button).performClick();
        // The shadow keeps the started intent together with its request code; receiveResult later
        // matches on this intent to route the result to Preview.
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T s = Robolectric.buildActivity(screen, started.intent).setup().get();
        idle();
        act.run(s);
        idle();
        // The picker has to finish itself once the callback has acted.
        assertTrue(s.isFinishing());
        // Passes on whatever the picker set with setResult; if it set nothing, the code is
        // RESULT_CANCELED.
        shadowOf(p).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    /**
     * Allows the lambdas to throw checked exceptions.
     */
    interface Act<T> { void run(T screen) throws Exception; }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the most recently created dialog and clicks submit; the AddText screen uses this
     * for its text dialog.
     */
    private static void submit(String s) {
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.entertext)).setText(s);
        d.findViewById(R.id.submit).performClick();
    }

    private static void pickSticker(Select_Sticker s) {
        GridView g = s.findViewById(R.id.grid);
        // performItemClick accepts a null view; position 0 picks the first sticker.
        g.performItemClick(null, 0, 0);
    }

    @Test
    public void stickerPickAndTextEachAddAStickerView_backAndEmptyTextRefused() throws Exception {
        Preview p = preview();
        FrameLayout frame = p.findViewById(R.id.frame);
        pick(p, R.id.sticker, Select_Sticker.class, s -> s.findViewById(R.id.back).performClick());
        assertEquals(0, frame.getChildCount()); // back from the picker adds nothing
        pick(p, R.id.sticker, Select_Sticker.class, PreviewTest::pickSticker);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof StickerView);

        // A one-element array so that the lambda can store the text view for the checks after
        // pick().
        TextView[] text = new TextView[1];
        pick(p, R.id.text, AddText.class, a -> {
            text[0] = a.findViewById(R.id.text);
            // Empty text sets an error on the field and leaves the dialog open; "Hi" closes it and
            // shows the text.
            submit("");
            EditText e = latest().findViewById(R.id.entertext);
            assertEquals("Enter Text", String.valueOf(e.getError()));
            assertTrue(latest().isShowing());
            submit("Hi");
            assertFalse(latest().isShowing());
            assertEquals("Hi", text[0].getText().toString());
            idle();
            a.findViewById(R.id.done).performClick();
        });
        assertEquals(2, frame.getChildCount());
        // The static stickBit holds the bitmap last handed to Preview; its width equals the text
        // view's width, so it came from the text and not from the sticker.
        assertEquals(text[0].getWidth(), Preview.stickBit.getWidth()); // the text's bitmap, not the sticker's
        assertTrue(frame.getChildAt(1) instanceof StickerView);
    }

    @Test
    public void colourDialogOkAppliesPickerColourCancelKeepsOld() throws Exception {
        AddText a = Robolectric.buildActivity(AddText.class).setup().get();
        idle();
        TextView text = a.findViewById(R.id.text);
        int old = text.getCurrentTextColor();
        // Cancel runs first, so the colour stays at old and the OK round still compares with the
        // same old colour; each click opens a new dialog.
        for (int id : new int[]{R.id.cancel, R.id.ok}) {
            a.findViewById(R.id.color).performClick();
            idle();
            Dialog d = latest();
            ColorPicker picker = d.findViewById(R.id.picker);
            // The colour is read back from the picker, and it must differ from the old one for the
            // check to mean anything.
            picker.setColor(0xff2040c0);
            int chosen = picker.getColor();
            assertNotEquals(old, chosen);
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
            assertEquals(id == R.id.ok ? chosen : old, text.getCurrentTextColor());
        }
    }

    @Test
    public void deleteCornerRemovesStickerOnlyInEdit_tapOnPhotoEndsEdit() throws Exception {
        Preview p = preview();
        FrameLayout frame = p.findViewById(R.id.frame);
        pick(p, R.id.sticker, Select_Sticker.class, PreviewTest::pickSticker);
        StickerView v = (StickerView) frame.getChildAt(0);
        Bitmap b = Preview.stickBit;
        // The test's model of where the bitmap's top-left corner lands: scaled to fit without
        // enlarging (s at most 1) and centred. For a 400x400 view and an 800x400 bitmap, s = 0.5,
        // x = 0 and y = (400 - 200) / 2 = 100.
        float s = Math.min(1f, Math.min(v.getWidth() / (float) b.getWidth(), v.getHeight() / (float) b.getHeight()));
        float x = (v.getWidth() - b.getWidth() * s) / 2, y = (v.getHeight() - b.getHeight() * s) / 2;
        assertTrue(v.getWidth() > 0);

        // A tap on the photo ends edit mode.
        p.findViewById(R.id.image_preview).performClick();
        down(v, x, y); // out of edit mode the corner only selects the sticker again
        assertEquals(1, frame.getChildCount());
        // The first down selected the sticker again, so this down, now in edit mode, deletes it.
        down(v, x, y);
        assertEquals(0, frame.getChildCount());
    }

    private static void down(StickerView v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (x, y) whose down time equals its event time; no up event follows
        // it.
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void slideshowMovesOnOnlyWhileSongPlays() throws Exception {
        Preview p = preview();
        ImageView image = p.findViewById(R.id.image_preview);
        ImageView play = p.findViewById(R.id.play_pause);
        shows(image, FRAMES[0]);
        play.performClick(); // playing since start: pause
        shows(image, FRAMES[0]);
        // A whole step plus 100 ms of fake time passes while paused. The real one-second sleep
        // gives the image loader's background work time to finish, so a wrong frame would be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP + 100));
        Thread.sleep(1000);
        shows(image, FRAMES[0]);

        play.performClick();
        // After playing resumes, one step plus 100 ms brings frame 1. The next STEP makes 2 * STEP
        // + 100 in all, which is past the second change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP + 100));
        shows(image, FRAMES[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        shows(image, FRAMES[2]);
    }

    /** Waits for the image loader to show a frame of the given colour. */
    private static void shows(ImageView v, int colour) throws Exception {
        int got = 0;
        // Up to 300 rounds with 100 ms sleeps, about 30 s, because the loader decodes off the main
        // thread and shows the result through the looper.
        for (int i = 0; i < 300; i++) {
            idle();
            Drawable d = v.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                // The summed channel difference must stay below 40, which leaves room for JPEG
                // error.
                if (Math.abs(Color.red(got) - Color.red(colour)) + Math.abs(Color.green(got) - Color.green(colour))
                        + Math.abs(Color.blue(got) - Color.blue(colour)) < 40) return;
            }
            Thread.sleep(100);
        }
        // Reports the last centre pixel read, or 0 if no bitmap ever appeared.
        fail(String.format("shows %08x, not %08x", got, colour));
    }
}
