/*
 * Robolectric tests of the two gallery screens: the folder grid and the photo grid of one folder,
 * both fed by a fake MediaStore provider. setUp clears the shared pick list and the fake's rows,
 * writes four small JPEGs and registers the provider. The helpers must run in order: folders()
 * builds FolderActivity, open(i) taps a folder and builds PhotosActivity from the intent the tap
 * started, and back() leaves it and resumes the folder screen. picked() checks that the static
 * Utils.photos list, the strip of picks, the count and the tick marks all agree.
 */
package telmenix.mynamephoto.birthdaysong;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.time.Duration;
import java.util.*;

import telmenix.mynamephoto.birthdaysong.gallery.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /** The device's MediaStore: image rows {path, bucket}, oldest first, sorted as asked. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric builds reads the rows the test added;
         * setUp clears it so no row carries over between tests.
         */
        static List<String[]> rows = new ArrayList<>();

        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(cols);
            // Any other URI gets an empty cursor that still has the asked columns.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return c;
            List<String[]> l = new ArrayList<>(rows);
            // Rows are added oldest first, so reversing them gives newest first. With party, c1,
            // c2 and loose added in that order, the result is loose, c2, c1, party, which puts
            // Camera before Party and c2 before c1. Any other sort keeps the order of insertion.
            if ("datetaken DESC".equals(sort)) Collections.reverse(l);
            for (String[] r : l) {
                MatrixCursor.RowBuilder b = c.newRow();
                // Each asked column maps to its index in {_data, bucket_display_name}, so the
                // screens may ask only for these two; any other name gives index -1 and an
                // ArrayIndexOutOfBoundsException.
                for (String col : cols) b.add(r[asList("_data", "bucket_display_name").indexOf(col)]);
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    String party, c1, c2;
    ActivityController<FolderActivity> folders;
    ActivityController<PhotosActivity> photos;

    @Before
    public void setUp() throws IOException {
        // Utils.photos is static and read by every gallery screen, so picks from an earlier test
        // would show up here.
        Utils.photos.clear();
        Media.rows.clear();
        party = jpeg("Party", "p1.jpg", "Party");
        c1 = jpeg("DCIM/Camera", "c1.jpg", "Camera");
        c2 = jpeg("DCIM/Camera", "c2.jpg", "Camera");
        // A file with a null bucket: the tests expect it not to make a folder of its own, so only
        // two folders are listed.
        jpeg("", "loose.jpg", null);
        // The authority "media" is the one MediaStore URIs use, so the screens' queries reach
        // Media.
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    @After
    public void tearDown() {
        // The PreviewTest comment says the gallery screens set up the image loader; destroying the
        // singleton lets the next test's screens set it up again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Writes an 8x8 JPEG at dir/name under external storage and adds {path, bucket} as the newest
     * row. It returns the path that the picks are compared with; for dir "" the file sits directly
     * in the storage root.
     */
    private String jpeg(String dir, String name, String bucket) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Media.rows.add(new String[] {f.getPath(), bucket});
        return f.getPath();
    }

    private static void idle() {
        // Advances the fake clock by 200 ms, so work posted with a short delay runs too, not only
        // work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static <T extends View> T view(Object a, int id) {
        return ((android.app.Activity) a).findViewById(id);
    }

    private static void tap(GridView g, int i) {
        // The child at i must already exist, so the grid has to be laid out before a tap; the
        // position and the id are both i.
        g.performItemClick(g.getChildAt(i), i, i);
        idle();
    }

    private FolderActivity folders() {
        folders = Robolectric.buildActivity(FolderActivity.class).setup();
        idle();
        return folders.get();
    }

    /** Taps folder i in the folder grid and opens the screen that the tap starts. */
    private PhotosActivity open(int i) {
        tap(view(folders.get(), R.id.gv_folder), i);
        // The tap only records the intent, so the test builds the next screen itself from that
        // intent.
        Intent next = shadowOf(folders.get()).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        // Paused as Android would pause a covered screen, so that back() can resume it; the tests
        // expect the picks made in the photo screen to appear after that resume.
        folders.pause();
        photos = Robolectric.buildActivity(PhotosActivity.class, next).setup();
        idle();
        return photos.get();
    }

    private void back() {
        view(photos.get(), R.id.back).performClick();
        assertTrue(photos.get().isFinishing());
        // The finished PhotosActivity is taken down by hand before the folder screen is resumed,
        // as Android would do on return.
        photos.pause().stop().destroy();
        folders.resume();
        idle();
    }

    /** Asserts the picked paths, the strip's size, the count and (in a photo grid) the ticks. */
    private void picked(Object a, String... paths) {
        // List equality, so order counts: the tests expect each new pick at the front.
        assertEquals(asList(paths), Utils.photos);
        assertEquals(paths.length, ((LinearLayout) view(a, R.id.addlay)).getChildCount());
        assertEquals("" + paths.length, ((TextView) view(a, R.id.listtotal)).getText().toString());
        if (a instanceof PhotosActivity) {
            GridView g = view(a, R.id.gv_folder);
            // The first two cells are expected to be c2 and c1, the Camera folder newest first, so
            // these tick checks hold only in the screen that open(0) built.
            for (int i = 0; i < 2; i++) {
                String p = asList(c2, c1).get(i);
                assertEquals(p, Utils.photos.contains(p) ? View.VISIBLE : View.GONE,
                        g.getChildAt(i).findViewById(R.id.selimg).getVisibility());
            }
        }
    }

    private static void close(Object a, int i) {
        ((LinearLayout) view(a, R.id.addlay)).getChildAt(i).findViewById(R.id.closetrail).performClick();
        idle();
    }

    private static String cell(GridView g, int i, int id) {
        return ((TextView) g.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsImageFoldersNewestFirstAndOpensTheTappedOne() {
        GridView g = view(folders(), R.id.gv_folder);
        // Camera and Party only; loose.jpg has no bucket.
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("Camera", cell(g, 0, R.id.tv_folder));
        assertEquals("2", cell(g, 0, R.id.tv_count));
        assertEquals("Party", cell(g, 1, R.id.tv_folder));
        assertEquals("1", cell(g, 1, R.id.tv_count));

        PhotosActivity p = open(1);
        assertEquals("Party", ((TextView) view(p, R.id.title)).getText().toString());
        GridView pg = view(p, R.id.gv_folder);
        assertEquals(1, pg.getAdapter().getCount());
        tap(pg, 0);
        assertEquals(asList(party), Utils.photos);
    }

    @Test
    public void tapPicksAPhotoAndTapAgainUnpicksIt() {
        folders();
        PhotosActivity p = open(0);
        GridView g = view(p, R.id.gv_folder);
        // Tracing the picks: tap 0 gives [c2], tap 1 puts c1 in front as [c1, c2], and tapping 0
        // again removes c2 and leaves [c1].
        tap(g, 0);
        picked(p, c2);
        tap(g, 1);
        picked(p, c1, c2);
        tap(g, 0);
        picked(p, c1);
        // The folder screen is expected to show the same picks after it resumes.
        back();
        picked(folders.get(), c1);
    }

    @Test
    public void stripCloseRemovesThePhoto() {
        folders();
        PhotosActivity p = open(0);
        GridView g = view(p, R.id.gv_folder);
        tap(g, 0);
        tap(g, 1);
        // The picks are [c1, c2], so closing strip item 1 drops c2. Tapping c2 again then gives
        // [c2, c1], and closing item 0 on the folder screen leaves [c1].
        close(p, 1);
        picked(p, c1);
        tap(g, 0);
        back();
        picked(folders.get(), c2, c1);
        close(folders.get(), 0);
        assertEquals(asList(c1), Utils.photos);
        assertEquals(1, ((LinearLayout) view(folders.get(), R.id.addlay)).getChildCount());
    }

    @Test
    public void doneNeedsTwoPhotosThenOpensArrange() {
        folders();
        PhotosActivity p = open(0);
        tap(view(p, R.id.gv_folder), 0);
        view(p, R.id.done).performClick();
        // With one pick, Done must not start anything; the photo screen and the folder screen each
        // show their own toast text.
        assertEquals("Minimum 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
        back();
        view(folders.get(), R.id.done).performClick();
        assertEquals("Add 2 minimum pics", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(folders.get()).getNextStartedActivity());

        p = open(0);
        // Picking c1 brings the count to two, so Done on either screen now opens Arrange_Image.
        tap(view(p, R.id.gv_folder), 1);
        view(p, R.id.done).performClick();
        assertEquals(Arrange_Image.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        back();
        view(folders.get(), R.id.done).performClick();
        assertEquals(Arrange_Image.class.getName(), shadowOf(folders.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
