/*
 * Robolectric tests of the screen that picks a game picture from a web image search. Before each
 * test, a local ImageSearchStub serves a folder of sixteen car pictures and one tree picture, and
 * the androjig.imageSearchUrl property points to it. The setup screen's web button opens
 * WebImagePickActivity with request code 4. Tests type keywords, press buttons and run the main
 * looper so that posted results reach the gallery. They then check the thumbnail pages, the
 * picture handed back to the setup screen, and the alert for each failure. The stub is stopped and
 * the property cleared after each test.
 */
package francois.pessaux.androjig.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import francois.pessaux.android.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ImageSearchStub;

@RunWith(RobolectricTestRunner.class)
public class WebImagePickTest {

    private ImageSearchStub stub;
    private File folder;
    private AndroJigMainActivity main;
    private SetupGameActivity setup;
    private ShadowActivity.IntentForResult request;
    private WebImagePickActivity web;

    @Before
    public void openWebPick() throws Exception {
        // AsyncTasks now run their work inline, on the thread that starts them, so a search has
        // fetched everything before the click returns; idling the main looper then applies the
        // results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = TestApp.startMain();
        setup = TestApp.openSetup(main);
        folder = new File(Environment.getExternalStorageDirectory(), "web");
        folder.mkdir();
        for (int i = 1; i <= 16; i++) {
            // Widths run from 121 to 136 with a height of 100, so car02 is 122x100. The two-digit
            // numbers make the sorted names follow the number order.
            TestApp.writePicture(String.format("web/car%02d.png", i), 120 + i, 100);
        }
        TestApp.writePicture("web/tree.png", 100, 100);
        stub = new ImageSearchStub(0, folder);
        // The activity reads this property for each search, which lets searchErrorsAreShown point
        // it elsewhere between searches.
        System.setProperty("androjig.imageSearchUrl", stub.searchUrl());
        TestApp.setupButton(setup, 9).performClick();
        request = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(4, request.requestCode);
        web = Robolectric.buildActivity(WebImagePickActivity.class, request.intent).setup().get();
    }

    @After
    public void stopStub() {
        stub.stop();
        System.clearProperty("androjig.imageSearchUrl");
    }

    private void search(String keywords) {
        ((EditText) web.findViewById(R.id.editTextKeywords)).setText(keywords);
        web.findViewById(R.id.buttonSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Gallery gallery() {
        return (Gallery) web.findViewById(R.id.gallerySearchResults);
    }

    private void click(int id) {
        web.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchShowsTheFirstPageOfThumbnails() {
        EditText keywords = (EditText) web.findViewById(R.id.editTextKeywords);
        keywords.setText("CAR");
        keywords.onEditorAction(EditorInfo.IME_ACTION_DONE);
        //--- The search task fetches the thumbnails in the background, not on the UI thread.
        stub.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Sixteen names match, but one page holds 8.
        assertEquals(8, gallery().getCount());
        assertTrue(((String) gallery().getItemAtPosition(0)).endsWith("/car01.png"));
        ImageView thumb = (ImageView) gallery().getAdapter().getView(0, null, gallery());
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    @Test
    public void nextAndPreviousPagesOfResults() {
        search("car");
        click(R.id.buttonNextImages);
        assertEquals(8, gallery().getCount());
        // The next page starts at the ninth match.
        assertTrue(((String) gallery().getItemAtPosition(0)).endsWith("/car09.png"));
        click(R.id.buttonPreviousImages);
        assertTrue(((String) gallery().getItemAtPosition(0)).endsWith("/car01.png"));
    }

    @Test
    public void aTakenPictureIsReadyForANewGame() throws Exception {
        // Both words must appear in a file name, so only car02.png matches, and OK stays disabled
        // until a picture is chosen.
        search("car 02");
        assertEquals(1, gallery().getCount());
        assertFalse(web.findViewById(R.id.buttonOkWebImagePick).isEnabled());
        gallery().performItemClick(null, 0, 0);
        // 122 = 120 + 2, the width written for car02.
        assertEquals("122x100",
                     ((TextView) web.findViewById(R.id.textViewSelImgSize)).getText().toString());
        click(R.id.buttonOkWebImagePick);
        assertTrue(web.isFinishing());
        Intent picked = shadowOf(web).getResultIntent();
        // The result points to a downloaded copy, which must hold exactly the bytes the stub
        // served.
        File downloaded = new File(picked.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(folder, "car02.png").toPath()),
                          Files.readAllBytes(downloaded.toPath()));
        // The setup screen receives this result as it would from the gallery, shows the copy's
        // path and can start a game with it.
        shadowOf(setup).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals(downloaded.getPath(),
                     ((TextView) setup.findViewById(R.id.textViewImagePath)).getText().toString());
        assertNotNull(TestApp.pressOk(main, setup));
    }

    @Test
    public void aPictureTheServiceCantGiveShowsItsError() {
        search("car01");
        gallery().performItemClick(null, 0, 0);
        // Deleting the file after the search makes the stub answer 404 when OK asks for the full
        // picture.
        assertTrue(new File(folder, "car01.png").delete());
        click(R.id.buttonOkWebImagePick);
        assertFalse(web.isFinishing());
        assertEquals(web.getString(R.string.imageNotAvailableStr), TestApp.latestAlert());
    }

    @Test
    public void searchErrorsAreShown() {
        // Blank keywords are refused before any request is made.
        search("   ");
        assertEquals(web.getString(R.string.noKeywordStr), TestApp.latestAlert());
        // The search now returns PNG bytes instead of JSON, giving the malformed-result alert;
        // with the server stopped, the failed connection gives the no-result alert.
        System.setProperty("androjig.imageSearchUrl",
                           stub.searchUrl().replace("/search", "/image/tree.png"));
        search("tree");
        assertEquals(web.getString(R.string.malformedResultStr), TestApp.latestAlert());
        stub.stop();
        search("tree");
        assertEquals(web.getString(R.string.noResultStr), TestApp.latestAlert());
    }

    @Test
    public void clearEmptiesTheKeywords() {
        ((EditText) web.findViewById(R.id.editTextKeywords)).setText("car");
        click(R.id.buttonClearSearchKeywords);
        assertEquals("", ((EditText) web.findViewById(R.id.editTextKeywords)).getText().toString());
    }

    @Test
    public void cancelLeavesTheSetupUnchanged() {
        click(R.id.buttonCancelWebImagePick);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        // A cancelled pick leaves the path empty and OK disabled.
        shadowOf(setup).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) setup.findViewById(R.id.textViewImagePath)).getText().toString());
        assertFalse(setup.findViewById(R.id.buttonSetupOk).isEnabled());
    }
}
