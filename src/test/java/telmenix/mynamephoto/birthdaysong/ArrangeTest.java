/*
 * Robolectric tests with native graphics that drive Arrange_Image through real files. Each test
 * writes striped JPEGs into DCIM, lists their paths in Utils.photos and starts the activity. It
 * waits for the activity's work by sleeping and idling the main looper in turns. The tests check
 * the copies shown in the grid and how a drag reorders them. They also check the frames d00<i>.jpg
 * under temp, and the toasts and finishing when copying or saving fails.
 */
package telmenix.mynamephoto.birthdaysong;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import telmenix.mynamephoto.birthdaysong.adapter.GalleryAdapter;
import telmenix.mynamephoto.birthdaysong.gridview.DynamicGridView;

/** Arrange_Image copies the picked photos, lets them be dragged, renders the frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangeTest {
    /**
     * The folder the tests read the zim<n>.jpg copies and d00<i>.jpg frames from.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(), "BirthdaySongMaker/temp");

    /**
     * Runs before and after each test, so static state left by one test never reaches the next.
     */
    @Before
    @After
    public void reset() {
        Utils.photos.clear();
        GalleryAdapter.st = "r";
    }

    @After
    public void stopLoader() {
        ImageLoader.getInstance().destroy();
    }

    // Six photos, so that the file system's listing of zim0..zim5 is all but surely not numeric.
    @Test
    public void dragReordersAndDoneWritesFramesInGridOrder() throws Exception {
        int[] colours = {RED, GREEN, BLUE, YELLOW, MAGENTA, CYAN};
        for (int i = 0; i < colours.length; i++) Utils.photos.add(photo("p" + i, 40, 40, colours[i]));
        Arrange_Image a = Robolectric.buildActivity(Arrange_Image.class).setup().get();
        DynamicGridView grid = a.findViewById(R.id.arrange_grid);
        // Polls until the grid has laid out one cell per photo.
        waitFor(() -> grid.getChildCount() == colours.length);

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            String copy = (String) grid.getItemAtPosition(i);
            assertTrue(copy, copy.startsWith(temp.getAbsolutePath() + "/zim"));
            // The grid starts in whatever order the copies came in, so each copy's number, 3 for
            // .../zim3.jpg, picks the colour of the photo with that index.
            order.add(colours[Integer.parseInt(copy.replaceAll(".*zim(\\d+)\\.jpg", "$1"))]);
        }
        // long-press the last cell, move over the first, lift
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(colours.length - 1));
        // Idling a second lets the long-press timeout fire and start the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        // The expected move: the last colour goes first and the rest shift back, as
        // reorderItems(5, 0) does.
        order.add(0, order.remove(colours.length - 1));

        a.findViewById(R.id.done).performClick();
        assertEquals(Preview.class.getName(), nextStarted(shadowOf(a)).getComponent().getClassName());
        for (int i = 0; i < colours.length; i++) {
            Bitmap f = BitmapFactory.decodeFile(new File(temp, "d00" + i + ".jpg").getPath());
            assertEquals(a.getResources().getDisplayMetrics().widthPixels, f.getWidth());
            assertEquals(f.getWidth(), f.getHeight());
            // The middle pixel's colour tells which photo the frame came from.
            assertNear("d00" + i, order.get(i), f.getPixel(f.getWidth() / 2, f.getHeight() / 2));
        }
    }

    // A 2:1 photo in eighths, green | red x3 | blue x3 | yellow, rendered as a 320 px square.
    @Test
    public void cropFillsTheSquareAndRegularFitsThePhotoOverItsBlur() throws Exception {
        Utils.photos.add(photo("wide", 600, 300, GREEN, RED, RED, RED, BLUE, BLUE, BLUE, YELLOW));
        Arrange_Image a = Robolectric.buildActivity(Arrange_Image.class).setup().get();
        DynamicGridView grid = a.findViewById(R.id.arrange_grid);
        waitFor(() -> grid.getChildCount() == 1);

        a.findViewById(R.id.c_crop).performClick();
        Bitmap f = done(a);
        // the middle of the photo, doubled, fills the square to its corners, sharp
        assertNear("crop top left", RED, f.getPixel(3, 3));
        assertNear("crop bottom left", RED, f.getPixel(3, 316));
        assertNear("crop top right", BLUE, f.getPixel(316, 3));
        assertNear("crop bottom right", BLUE, f.getPixel(316, 316));
        // The cropped middle is x 150..450 of the photo, red up to 300 and blue after it, so the
        // seam lands at 160 in the 320 px square, between these two pixels.
        assertNear("crop edge", RED, f.getPixel(150, 3));
        assertNear("crop edge", BLUE, f.getPixel(170, 3));

        // Scaled by 320 / 600 the photo is 320x160, so centred it spans rows 80 to 240 with 80
        // rows above and below.
        a.findViewById(R.id.regular).performClick();
        f = done(a);
        // the whole photo, sharp, in the middle band (rows 80..240) ...
        assertNear("middle left", GREEN, f.getPixel(3, 160));
        assertNear("middle right", YELLOW, f.getPixel(316, 160));
        assertNear("middle edge", RED, f.getPixel(150, 160));
        assertNear("middle edge", BLUE, f.getPixel(170, 160));
        // ... over a blurred centre crop of it above and below, not black
        assertNear("top left", RED, f.getPixel(3, 20));
        assertNear("top right", BLUE, f.getPixel(316, 20));
        assertNear("bottom left", RED, f.getPixel(3, 300));
        // At the red/blue seam the blur mixes both colours, so both channels are well above zero.
        for (int x : new int[] {150, 170}) {
            int mix = f.getPixel(x, 20);
            assertTrue("blurred edge " + Integer.toHexString(mix), red(mix) > 50 && blue(mix) > 50);
        }
    }

    // The app's folder can't be made, then a picked photo is gone: the screen says so and goes
    // back to the picker. A frame that can't be written ends the wait, and Preview stays closed.
    @Test
    public void copiesOrFramesThatFailAreReported() throws Exception {
        File app = temp.getParentFile();
        app.getParentFile().mkdirs();
        // A plain file where the app folder belongs, so the temp folder inside it can't be made.
        new FileOutputStream(app).close();
        Utils.photos.add(photo("p0", 40, 40, RED));
        Arrange_Image a = Robolectric.buildActivity(Arrange_Image.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals("Photos could not be copied", ShadowToast.getTextOfLatestToast());

        app.delete();
        // A path with no file behind it; p0 stays first in the list.
        Utils.photos.add(new File(app.getParentFile(), "DCIM/gone.jpg").getPath());
        Arrange_Image b = Robolectric.buildActivity(Arrange_Image.class).setup().get();
        waitFor(b::isFinishing);

        // Drops the missing path, leaving only p0.
        Utils.photos.remove(1);
        Arrange_Image c = Robolectric.buildActivity(Arrange_Image.class).setup().get();
        waitFor(() -> c.adapter != null);
        // A non-empty directory at temp/f0.jpg keeps a file of that name from being written there.
        new File(temp, "f0.jpg/in the way").mkdirs();
        c.findViewById(R.id.done).performClick();
        // The progress dialog closing marks the end of the work, failed or not.
        waitFor(() -> !Arrange_Image.progress.isShowing());
        assertEquals("Frames could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    private Bitmap done(Arrange_Image a) throws Exception {
        a.findViewById(R.id.done).performClick();
        nextStarted(shadowOf(a));
        // Only the first frame is read, as these tests use one photo.
        return BitmapFactory.decodeFile(new File(temp, "d000.jpg").getPath());
    }

    private static String photo(String name, int w, int h, int... stripes) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int i = 0; i < stripes.length; i++) {
            p.setColor(stripes[i]);
            // Each stripe is w / stripes.length wide: 600 px in 8 stripes gives 75 px each, and
            // float edges leave no column unpainted.
            c.drawRect(w * i / (float) stripes.length, 0, w * (i + 1) / (float) stripes.length, h, p);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG colour changes small enough for assertNear.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // The event is at the cell's centre in the grid's coordinates, since getLeft and getTop
        // are relative to the grid.
        MotionEvent e = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
        // Runs whatever the event posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(ShadowActivity a) throws Exception {
        // Peeks first, so the intent is taken only once it exists.
        waitFor(() -> a.peekNextStartedActivity() != null);
        return a.getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 300 rounds of 100 ms, about 30 s: sleeping lets background threads progress, and
        // idling runs what they post to the main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Asserting again makes a timeout fail the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static void assertNear(String what, int want, int got) {
        // Each colour channel may differ by less than 60, which leaves room for JPEG and scaling
        // error; alpha is not compared.
        assertTrue(what + ": " + Integer.toHexString(got), Math.abs(red(want) - red(got)) < 60
                && Math.abs(green(want) - green(got)) < 60 && Math.abs(blue(want) - blue(got)) < 60);
    }
}
