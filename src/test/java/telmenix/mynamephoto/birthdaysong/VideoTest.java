/*
 * End-to-end tests of making the video. makeVideo walks the app's screens from the gallery through
 * Arrange_Image to Preview, using a fake MediaStore and a scanner shadow that calls back at once.
 * It then clicks done and waits until Preview finishes. The tests call the host's ffmpeg and
 * ffprobe through run() to make inputs and check results, so both must be on the PATH. until()
 * both sleeps in real time and advances the looper, because the work runs off the main thread and
 * reports back through it. Further tests cover the Save_Video player screen and
 * AsyncUtils.calculateProgress.
 */
package telmenix.mynamephoto.birthdaysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import telmenix.mynamephoto.birthdaysong.gallery.FolderActivity;
import telmenix.mynamephoto.birthdaysong.gallery.PhotosActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoTest.Scanner.class)
public class VideoTest {
    /** The OS's media scanner, which calls back once it has scanned the file. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener done) {
            // Reports completion synchronously, for the first path only, with a file: URI; without
            // a listener it does nothing.
            if (done != null) done.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    /** The device's MediaStore: the photos that the test wrote into the folder Party. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
            // Lists every file in Party on each query and ignores the URI, columns, selection and
            // sort. listFiles returns null if Party does not exist, so the photos must be written
            // before any query.
            for (File f : new File(Environment.getExternalStorageDirectory(), "Party").listFiles()) c.addRow(new Object[]{f.getPath(), "Party"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The app's folder under external storage; the song and the Party folder go in its parent, the
     * storage root.
     */
    private final File app = new File(Environment.getExternalStorageDirectory(), "BirthdaySongMaker");

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier done) throws Exception {
        // Up to 600 rounds of a 100 ms sleep plus 100 ms of looper time, so about 60 s in real
        // time; the assert after the loop fails the test on a timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        // Reads the process's output to the end before waiting for it; a non-zero exit code fails
        // the test.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return out;
    }

    private static Bitmap square(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void jpeg(File f, int size, int color) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            square(size, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The colour rounded to full channels, as video coding shifts it a little. */
    private static int near(int c) {
        // Each channel / 128 is 0 or 1, then times 255: 250 gives 255, 127 gives 0 and 128 gives
        // 255.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the screen from the captured intent so that its extras carry over.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Reaches Preview as the app does, adds a sticker over the frames (size px) and clicks done. */
    private Preview makeVideo(int frames, int size, boolean audio) throws Exception {
        Utils.photos.clear();
        File song = new File(app.getParentFile(), "song.mp3");
        // With audio, ffmpeg writes a 70 s sine tone; without it, a text file that no decoder can
        // read.
        if (audio) run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=70", song.getPath());
        else try (FileOutputStream out = new FileOutputStream(song)) { out.write("no song".getBytes()); }
        // Red photos in Party; the gallery picks these, but the frames written later are the ones
        // the checks expect.
        for (int i = 0; i < frames; i++) jpeg(new File(app.getParentFile(), "Party/p" + i + ".jpg"), 320, Color.RED);
        Robolectric.setupContentProvider(Media.class, "media");
        // Built only so that the first test can check that EnterName is finished together with the
        // gallery screens.
        Robolectric.buildActivity(EnterName.class).setup();
        // Set directly, without typing a name.
        Utils.music_path = song.getPath();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        idle(200);
        ((GridView) folder.findViewById(R.id.gv_folder)).performItemClick(null, 0, 0);
        PhotosActivity photos = next(folder, PhotosActivity.class);
        GridView grid = photos.findViewById(R.id.gv_folder);
        // Picks each photo by position, with a null view.
        for (int i = 0; i < frames; i++) grid.performItemClick(null, i, 0);
        photos.findViewById(R.id.done).performClick();
        Arrange_Image arrange = next(photos, Arrange_Image.class);
        until(() -> arrange.adapter != null);
        // Written once Arrange_Image's adapter is set: the first frame is blue and the rest are
        // green, each a size-pixel square. These, not the red photos, are the frames the checks
        // look for.
        for (int i = 0; i < frames; i++) jpeg(new File(app, "temp/d00" + i + ".jpg"), size, i == 0 ? Color.BLUE : Color.GREEN);

        String temp = new File(app, "Video/temp.mp4").getPath();
        // The shadows do not read files, so the song is given 70000 ms and temp.mp4 64000 ms here,
        // and the retriever reports 64000 for temp.mp4.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(70000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp), new ShadowMediaPlayer.MediaInfo(64000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(temp))), MediaMetadataRetriever.METADATA_KEY_DURATION, "64000");
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        // Set directly to a white 100-pixel square, in place of Select_Sticker; the next line
        // fakes that picker's OK result with no data.
        Preview.stickBit = square(100, Color.WHITE);
        preview.findViewById(R.id.sticker).performClick();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle(10);
        preview.findViewById(R.id.done).performClick();
        // Preview is expected to finish both when the video is made and when it fails, so the
        // failing tests wait here too.
        until(preview::isFinishing);
        return preview;
    }

    @Test
    public void doneMakesTheVideoWithStickerAndSongThenOpensIt() throws Exception {
        Preview preview = makeVideo(2, 320, true);
        // Every earlier screen has to be finished once the video is made.
        assertTrue(EnterName.mActivity.isFinishing() && FolderActivity.mActivity.isFinishing()
                && PhotosActivity.mActivity.isFinishing() && Arrange_Image.mActivity.isFinishing());
        assertEquals("100%", preview.txt_pro.getText().toString());
        assertEquals(100, preview.pro_seek.getProgress());
        assertTrue(preview.isFinishing());
        Save_Video saved = next(preview, Save_Video.class);
        File video = new File(Utils.video_url);
        assertEquals(new File(app, "Video"), video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("Song_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertEquals(video.getPath(), shadowOf(saved.bg_video).getVideoPath());
        // Neither the temp frames folder nor temp.mp4 may be left behind.
        assertFalse(new File(app, "temp").exists());
        assertFalse(new File(app, "Video/temp.mp4").exists());
        // 2 photos share 64 s (fps 1/32); the song is cut at 68 s
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0", video.getPath());
        // ffprobe prints one line per stream, video first: "video,64.0..." and then
        // "audio,68.0...".
        assertTrue(streams, streams.matches("video,64\\.0\\d*\\naudio,68\\.0\\d*"));
        // both frames, in order, with the sticker (white, at the centre) over the photo
        File png = new File(app, "frames.png");
        // tile=2x1 places the first two frames side by side in one 640x320 image. Pixels (10,10)
        // and (330,10) fall in the first and second photo, and (160,160) and (480,160) are the two
        // centres where the sticker sits.
        run("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "tile=2x1", "-frames:v", "1", png.getPath());
        Bitmap frames = BitmapFactory.decodeFile(png.getPath());
        assertEquals(Color.BLUE, near(frames.getPixel(10, 10)));
        assertEquals(Color.GREEN, near(frames.getPixel(330, 10)));
        assertEquals(Color.WHITE, near(frames.getPixel(160, 160)));
        assertEquals(Color.WHITE, near(frames.getPixel(480, 160)));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void doneMakesTheVideoWhereDecimalsTakeAComma() throws Exception {
        // 3 photos: 21.33333 s each, fps 0.04688, written with a dot as Java and ffmpeg read them
        makeVideo(3, 320, true);
        String video = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=duration", "-of", "csv=p=0", Utils.video_url);
        // The video stream must come within 0.1 s of 64 s even when the locale writes decimals
        // with a comma.
        assertEquals(64, Double.parseDouble(video), 0.1);
    }

    // The song can't be read: no video is shown as made, and the screen says so.
    @Test
    public void doneReportsAVideoThatCantBeMade() throws Exception {
        Preview preview = makeVideo(2, 320, false);
        // Nothing is started, a toast reports the failure and Utils.complete stays false.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Video could not be made", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.complete);
    }

    // Frames of an odd size can't be encoded: an old temp.mp4 beside them is not taken instead.
    @Test
    public void doneReportsFramesThatCantBeEncoded() throws Exception {
        File old = new File(app, "Video/temp.mp4");
        old.getParentFile().mkdirs();
        // A valid 64 s temp.mp4 is already present; frames of 321 px must still give the failure
        // toast, not that old file.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=s=320x320:d=64", old.getPath());
        Preview preview = makeVideo(2, 321, true);
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Video could not be made", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedVideoPlaysPausesSharesAndDeletes() throws Exception {
        File video = new File(app, "Video/Song_1.mp4");
        video.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=s=320x320:d=2", video.getPath());
        Utils.video_url = video.getPath();
        Save_Video saved = Robolectric.buildActivity(Save_Video.class).setup().get();
        assertTrue(saved.bg_video.isPlaying());
        // The shadow's duration of 75000 ms shows as "01:15" and the seek to 5000 as "00:05"; the
        // 20 ms of looper time lets the screen's posted updates run.
        shadowOf(saved.bg_video).setDuration(75000);
        saved.bg_video.seekTo(5000);
        idle(20);
        assertEquals("00:05", saved.start_time.getText().toString());
        assertEquals("01:15", saved.end_time.getText().toString());
        assertEquals(5000, saved.player_seek.getProgress());
        saved.play_pause.performClick();
        assertFalse(saved.bg_video.isPlaying());
        saved.play_pause.performClick();
        assertTrue(saved.bg_video.isPlaying());

        saved.share.performClick();
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the video's file: URI.
        assertEquals("file://" + video.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        saved.delete.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // "No" closes the popup and keeps the file; "yes" deletes the file, opens MyWork and
        // finishes the screen.
        popup.findViewById(R.id.no).performClick();
        assertFalse(popup.isShowing());
        assertTrue(video.exists());
        saved.delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertEquals(MyWork.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
        assertTrue(saved.isFinishing());

        // A fresh screen is built to check back and the lifetime of the seek bar's updates.
        ActivityController<Save_Video> screen = Robolectric.buildActivity(Save_Video.class).setup();
        Save_Video again = screen.get();
        again.back.performClick();
        assertTrue(again.isFinishing());
        assertFalse(again.bg_video.isPlaying());
        // the seek bar's updates end with the screen
        assertTrue(again.seekHandler.hasCallbacks(again.run));
        // Taking the screen down to destroy must remove the pending update runnable.
        screen.pause().stop().destroy();
        assertFalse(again.seekHandler.hasCallbacks(again.run));
    }

    @Test
    public void calculateProgressReadsTheTimeOfAnFfmpegLine() {
        Context c = RuntimeEnvironment.getApplication();
        // 1 h 1 min 30.5 s of 7381 s
        assertEquals(50, AsyncUtils.calculateProgress(c, "frame=2 fps=0.0 size=0kB time=01:01:30.50 bitrate=N/A", 7381));
        // A "Duration:" line with no time= field gives 0.
        assertEquals(0, AsyncUtils.calculateProgress(c, "  Duration: 00:01:08.07, start: 0.000000", 68));
    }
}
