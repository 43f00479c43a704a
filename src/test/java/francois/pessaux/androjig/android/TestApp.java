/*
 * Drives the app as a user and Android would, for the tests: the main screen, the setup screen
 * with the gallery's answer, the play area with the finger's moves.
 */
package francois.pessaux.androjig.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import francois.pessaux.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

final class TestApp {

    /** Writes a picture whose pixels tell their place, under the external storage. */
    static File writePicture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x + y) % 256));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File saveFile() {
        return new File(Environment.getExternalStorageDirectory(), AndroJigApp.saveGameFileName);
    }

    static AndroJigMainActivity startMain() {
        return Robolectric.setupActivity(AndroJigMainActivity.class);
    }

    /** Clicks the main screen's new game button and opens the setup screen it asks for. */
    static SetupGameActivity openSetup(AndroJigMainActivity main) {
        ((ViewGroup) main.findViewById(R.id.layoutrootmain)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SetupGameActivity.class, request.intent).setup().get();
    }

    /** The child 'index' of the setup screen's layout: 8 picks from the gallery, 9 from the web. */
    static View setupButton(SetupGameActivity setup, int index) {
        ViewGroup content = (ViewGroup) setup.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    /** Presses the pick button, then answers the chooser as the gallery does with 'picture'. */
    static void pickFromGallery(SetupGameActivity setup, File picture) {
        setupButton(setup, 8).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(setup).getNextStartedActivityForResult();
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (chooser.requestCode != 1 || !Intent.ACTION_GET_CONTENT.equals(asked.getAction())
                || !"image/*".equals(asked.getType())) {
            throw new AssertionError("Not a gallery pick: " + asked);
        }
        final MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        row.addRow(new Object[] { picture.getPath() });
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return row; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(setup).receiveResult(chooser.intent, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Presses OK on the setup screen and hands its result to the main screen. */
    static PlayGameActivity pressOk(AndroJigMainActivity main, SetupGameActivity setup) {
        setup.findViewById(R.id.buttonSetupOk).performClick();
        shadowOf(main).receiveResult(setup.getIntent(),
                                     shadowOf(setup).getResultCode(), null);
        return startedGame(main);
    }

    /** The game screen that 'from' started, if any. */
    static PlayGameActivity startedGame(Activity from) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName()
                    .equals(PlayGameActivity.class.getName())) {
                return Robolectric.buildActivity(PlayGameActivity.class, next).setup().get();
            }
        }
        return null;
    }

    /** A new game of 'picture' on the main screen's first grid. */
    static PlayGameActivity newGame(AndroJigMainActivity main, File picture) {
        SetupGameActivity setup = openSetup(main);
        pickFromGallery(setup, picture);
        return pressOk(main, setup);
    }

    static PlayAreaView playArea(PlayGameActivity play) {
        return (PlayAreaView) ((ViewGroup) play.findViewById(R.id.frameLayoutPlayField)).getChildAt(0);
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses on the piece's center, moves the finger to (x, y) and releases it there. */
    static void drag(PlayGameActivity play, PieceStruct.Piece piece, int x, int y) {
        View view = playArea(play);
        touch(view, MotionEvent.ACTION_DOWN, piece.center.x, piece.center.y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The message of the alert shown last. */
    static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(PlayAreaView.playAreaWidth,
                                            PlayAreaView.playAreaHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
