/*
 * Robolectric tests of the main screen. They check what starting it sets up (the app context, the
 * data folder, the sounds and the disabled continue button), how a save file enables continuing,
 * and what the About and Help menu items show.
 */
package francois.pessaux.androjig.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import francois.pessaux.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsWithSoundsAndGameFolderAndNoGameToContinue() {
        AndroJigMainActivity main = TestApp.startMain();
        assertTrue(AndroJigApp.getContext() instanceof AndroJigApp);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AndrojigData").isDirectory());
        assertNotNull(AndroJigApp.soundPool);
        // The click sound and the win sound are loaded under distinct ids.
        assertTrue(AndroJigApp.clipSoundId != AndroJigApp.youpiSoundId);
        assertFalse(main.findViewById(R.id.buttonContinueGame).isEnabled());
    }

    @Test
    public void startsWithContinueEnabledWhenAGameIsSaved() throws Exception {
        TestApp.startMain();
        // An empty save file is enough; the button state is read again when the screen starts a
        // second time.
        new FileOutputStream(TestApp.saveFile()).close();
        assertTrue(TestApp.startMain().findViewById(R.id.buttonContinueGame).isEnabled());
    }

    @Test
    public void aboutShowsTheAppsName() {
        AndroJigMainActivity main = TestApp.startMain();
        shadowOf(main).clickMenuItem(R.id.itemAbout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.aboutMenuStr), shadowOf(about).getTitle());
        // The dialog's content frame holds its layout, whose first child is the text checked
        // below.
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content))
            .getChildAt(0);
        assertEquals("AndroJig", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void helpShowsThePageAndItsButtonsWork() throws Exception {
        AndroJigMainActivity main = TestApp.startMain();
        shadowOf(main).clickMenuItem(R.id.itemHelp);
        // Robolectric only records the started activity, so the help screen is built from that
        // intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webViewHelp);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        // The \\A delimiter makes next() return the whole asset as one token.
        Scanner asset = new Scanner(help.getAssets().open("help.html")).useDelimiter("\\A");
        assertTrue(asset.next().contains("snaps into place"));
        // The shadow WebView is told it has history to go back to; the back button must then call
        // goBack once without finishing the screen.
        shadowOf(page).setCanGoBack(true);
        help.findViewById(R.id.buttonHelpBack).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(help.isFinishing());
        help.findViewById(R.id.buttonDismissHelp).performClick();
        assertTrue(help.isFinishing());
    }
}
