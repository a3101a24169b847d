/*
 * Checks the launch path: SplashActivity must start MainActivity and finish. On a first start in a
 * German locale, which is in the EEA, the test expects exactly one consent dialog, closed by the
 * end, and the flag "isDone" stored in "consentpreff". A second launch must then show no further
 * dialog.
 */
package telmenix.mynamephoto.birthdaysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void firstStartInEeaAsksConsentOnceThenReachesMain() {
        // Starts the androidx provider that sets up the process lifecycle owner, ahead of the
        // splash screen.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Activity splash = launch();
        // The shadow's list of shown dialogs keeps growing for the whole test, so a count of 1
        // after the second launch means that launch showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ConsentSDK.Builder.dialog.isShowing());
        assertTrue(splash.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));

        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
