/*
 * Robolectric tests of the home screen's two buttons, of the name screen and of the My Work list.
 * Each test builds a screen, clicks a view and reads the class of the intent that the click
 * started. HomeTest also checks the files and the static Utils fields that these screens leave
 * behind.
 */
package telmenix.mynamephoto.birthdaysong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import telmenix.mynamephoto.birthdaysong.gallery.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The home screen, the name screen and My Work. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static void idle() {
        // Runs only the main-looper tasks that are already due; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String started(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next one, and null means that nothing was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.create);
        assertEquals(EnterName.class.getName(), started(home));
        click(home, R.id.mywork);
        assertEquals(MyWork.class.getName(), started(home));
    }

    @Test
    public void enterNameRefusesEmptyAndWritesTheSong() throws Exception {
        Activity screen = Robolectric.buildActivity(EnterName.class).setup().get();
        EditText name = screen.findViewById(R.id.name);
        click(screen, R.id.next);
        // An empty name is refused: the field shows an error and no screen starts.
        assertEquals("Enter Name", String.valueOf(name.getError()));
        assertNull(started(screen));

        name.setText("Anna");
        click(screen, R.id.next);
        // The song is expected to be copied into BirthdaySongMaker/<name>.mp3 and to match the raw
        // resource byte for byte. That resource path is relative, so the test must run from the
        // module's root.
        File song = new File(Environment.getExternalStorageDirectory(), "BirthdaySongMaker/Anna.mp3");
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/song.mp3").toPath()),
                Files.readAllBytes(song.toPath()));
        assertEquals(song.getAbsolutePath(), Utils.music_path);
        assertEquals(FolderActivity.class.getName(), started(screen));
    }

    @Test
    public void myWorkListsVideosNewestFirstAndATapOpensOne() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "BirthdaySongMaker/Video");
        dir.mkdirs();
        // Times are in milliseconds since the epoch: a at 2,000,000,000 is newer than b at
        // 1,000,000,000, so b is listed second. note.txt is not counted.
        video(dir, "a.mp4", 2_000_000_000L);
        File b = video(dir, "b.mp4", 1_000_000_000L);
        new File(dir, "note.txt").createNewFile();
        ActivityController<MyWork> c = Robolectric.buildActivity(MyWork.class).setup();
        idle();
        GridView grid = c.get().findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).performClick();
        idle();
        assertEquals(b.getAbsolutePath(), Utils.video_url);
        assertEquals(Save_Video.class.getName(), started(c.get()));

        // b made again while away: listed anew, it comes first on return.
        b.setLastModified(3_000_000_000L);
        // Only the pause and resume cycle makes the screen list the files again; b, now at
        // 3,000,000,000, moves to position 0 in the same grid.
        c.pause().resume();
        idle();
        grid.getChildAt(0).performClick();
        idle();
        assertEquals(b.getAbsolutePath(), Utils.video_url);
        assertEquals(Save_Video.class.getName(), started(c.get()));
    }

    private static File video(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        // The tests depend only on the file's name and its modified time.
        Files.write(f.toPath(), new byte[] {0, 0, 0, 24});
        f.setLastModified(modified);
        return f;
    }
}
