/*
 * Robolectric tests of making and playing a game. Before each test, a fixed random seed and a 240
 * by 180 test picture make the seams and the shuffle repeatable. The tests walk the setup screen
 * through gallery picks, grids, rotation and scaling, cancel, and undecodable or foreign picks.
 * They then drive the play screen through TestApp helpers that drag pieces, touch views and draw
 * the play area to a bitmap, checking snapping, joined moves, the win, arranging, the background
 * colour and how the images are cut. The app's static state is shared between tests, so the setup
 * resets what they depend on.
 */
package francois.pessaux.androjig.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import francois.pessaux.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    private AndroJigMainActivity main;
    private File picture;

    @Before
    public void startApp() throws Exception {
        // Seed 3 fixes the random seams and shuffle, so the centers asserted below repeat on every
        // run.
        AndroJigApp.randomGenerator = new Random(3);
        // currentGame is static, and a game left by an earlier test would otherwise survive into
        // this one.
        AndroJigApp.currentGame = null;
        // A grey of 180 lets the tests tell background pixels from picture pixels on the drawn
        // screen.
        PlayAreaView.bgRedColor = PlayAreaView.bgGreenColor = PlayAreaView.bgBlueColor = 180;
        main = TestApp.startMain();
        picture = TestApp.writePicture("picture.png", 240, 180);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new game of the picture, its piece 0 dragged to (80, 80). */
    private PlayGameActivity gameWithFirstPieceAt80() {
        PlayGameActivity play = TestApp.newGame(main, picture);
        TestApp.drag(play, AndroJigApp.currentGame.pieces[0], 80, 80);
        return play;
    }

    @Test
    public void galleryPickShowsThePictureAndItsGrids() {
        SetupGameActivity setup = TestApp.openSetup(main);
        assertFalse(setup.findViewById(R.id.buttonSetupOk).isEnabled());
        TestApp.pickFromGallery(setup, picture);
        assertEquals(picture.getPath(), text(setup, R.id.textViewImagePath));
        assertEquals("240", text(setup, R.id.textViewImageWidth));
        assertEquals("180", text(setup, R.id.textViewImageHeight));
        assertEquals("240", text(setup, R.id.textViewScaledImageWidth));
        assertEquals("180", text(setup, R.id.textViewScaledImageHeight));
        assertEquals("No", text(setup, R.id.textViewImageRotated));
        Spinner grids = (Spinner) setup.findViewById(R.id.spinnerResolutions);
        assertEquals(4, grids.getCount());
        assertEquals("2x2", grids.getItemAtPosition(0));
        assertEquals("90", text(setup, R.id.textViewAvPieceSize));
        assertTrue(setup.findViewById(R.id.buttonSetupOk).isEnabled());
    }

    @Test
    public void okStartsAShuffledGameDrawnOnTheBackground() {
        PlayGameActivity play = TestApp.newGame(main, picture);
        GameStruct.Game game = AndroJigApp.currentGame;
        assertEquals(4, game.nb_pieces);
        // 240 / 2 = 120 and 180 / 2 = 90, the integer divisions GameAlloc uses.
        assertEquals(120, game.piece_width);
        assertEquals(90, game.piece_height);
        Bitmap screen = TestApp.draw(TestApp.playArea(play));
        // No piece covers the bottom-right pixel, so it shows the grey background.
        assertEquals(Color.rgb(180, 180, 180),
                     screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
        //--- The last piece is drawn over the others: its image shows at its place.
        PieceStruct.Piece top = game.pieces[3];
        // Negating the top-left offset gives the center's place in the piece image; an offset of
        // (-70, -55) puts the center at image pixel (70, 55). The OR sets full alpha to match the
        // opaque screen pixel.
        int dx = -top.delta_center_to_top_left.x, dy = -top.delta_center_to_top_left.y;
        assertEquals(top.piece_image.getPixel(dx, dy) | 0xff000000,
                     screen.getPixel(top.center.x, top.center.y));
    }

    @Test
    public void cancelGoesBackWithoutAGame() {
        SetupGameActivity setup = TestApp.openSetup(main);
        TestApp.pickFromGallery(setup, picture);
        setup.findViewById(R.id.buttonSetupCancel).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setup).getResultCode());
        // Robolectric doesn't deliver activity results, so the canceled result is handed to the
        // main screen by hand.
        shadowOf(main).receiveResult(setup.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(TestApp.startedGame(main));
        assertNull(AndroJigApp.currentGame);
    }

    @Test
    public void aPieceFollowsTheFinger() {
        gameWithFirstPieceAt80();
        PieceStruct.Piece piece = AndroJigApp.currentGame.pieces[0];
        assertEquals(80, piece.center.x);
        assertEquals(80, piece.center.y);
    }

    @Test
    public void releasingNearTheNeighbourSnapsJoinsAndClicks() {
        PlayGameActivity play = gameWithFirstPieceAt80();
        GameStruct.Game game = AndroJigApp.currentGame;
        // Piece 1's place beside piece 0 is (80 + 120, 80) = (200, 80), and dropped 12 pixels off
        // on both axes it snaps there. The next test, 13 off on x alone, doesn't snap, so the
        // tolerance lies between 12 and 13 pixels on an axis.
        TestApp.drag(play, game.pieces[1], 80 + 120 + 12, 80 - 12);
        assertEquals(200, game.pieces[1].center.x);
        assertEquals(80, game.pieces[1].center.y);
        assertSame(game.pieces[0].connected_pieces, game.pieces[1].connected_pieces);
        assertEquals(2, game.pieces[0].connected_pieces.refcount);
        assertTrue(shadowOf(AndroJigApp.soundPool).wasResourcePlayed(R.raw.clipsound));
        //--- Joined pieces move together.
        TestApp.drag(play, game.pieces[0], 100, 150);
        assertEquals(220, game.pieces[1].center.x);
        assertEquals(150, game.pieces[1].center.y);
    }

    @Test
    public void releasingFartherThanTheToleranceDoesNotSnap() {
        PlayGameActivity play = gameWithFirstPieceAt80();
        GameStruct.Game game = AndroJigApp.currentGame;
        TestApp.drag(play, game.pieces[1], 80 + 120 + 13, 80);
        assertEquals(213, game.pieces[1].center.x);
        assertNotSame(game.pieces[0].connected_pieces, game.pieces[1].connected_pieces);
        assertFalse(shadowOf(AndroJigApp.soundPool).wasResourcePlayed(R.raw.clipsound));
    }

    @Test
    public void joiningTheLastPieceWinsOnce() {
        PlayGameActivity play = gameWithFirstPieceAt80();
        GameStruct.Game game = AndroJigApp.currentGame;
        // Pieces 1 and 2 land exactly at their places beside piece 0 (+120 on x, +90 on y); with
        // one piece left there is no win yet.
        TestApp.drag(play, game.pieces[1], 200, 80);
        TestApp.drag(play, game.pieces[2], 80, 170);
        assertFalse(shadowOf(AndroJigApp.soundPool).wasResourcePlayed(R.raw.youpi));
        // Piece 3 belongs at (200, 170); dropped 3 pixels off on both axes, it snaps and completes
        // the picture.
        TestApp.drag(play, game.pieces[3], 203, 173);
        assertTrue(game.game_won);
        assertTrue(shadowOf(AndroJigApp.soundPool).wasResourcePlayed(R.raw.youpi));
        assertEquals("Jigsaw completed!", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Moving the finished picture again must not show a second toast, because the win is
        // reported once.
        TestApp.drag(play, game.pieces[3], 210, 180);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void arrangeLaysSinglePiecesOnTheTopBorderAndLeavesGroups() {
        PlayGameActivity play = gameWithFirstPieceAt80();
        GameStruct.Game game = AndroJigApp.currentGame;
        TestApp.drag(play, game.pieces[1], 200, 80);
        shadowOf(play).clickMenuItem(R.id.itemArrangePieces);
        assertEquals(80, game.pieces[0].center.x);
        assertEquals(200, game.pieces[1].center.x);
        // The order of pieces 2 and 3 on the border isn't fixed, so only the sum of their x values
        // is checked. Centers 60 and 180 are those of the first two 120-wide places, at y = 90 / 2
        // = 45.
        int[] xs = { game.pieces[2].center.x, game.pieces[3].center.x };
        assertEquals(45, game.pieces[2].center.y);
        assertEquals(45, game.pieces[3].center.y);
        assertEquals(60 + 180, xs[0] + xs[1]);
    }

    @Test
    public void arrangeLaysTheSecondLapInsideTheFirst() {
        // A 4 by 3 grid of 240 by 180 gives twelve 60 by 60 pieces on a 4 by 3 layout. Its outer
        // ring has only 10 cells, so two pieces need an inner lap, and no two may share a center.
        GameStruct.Game game = GameAlloc.newGame(picture.getPath(), 240, 180, 4, 3, 1f, false);
        GameManips.arrangePiecesOnBorders(game);
        Set<String> places = new HashSet<>();
        for (PieceStruct.Piece piece : game.pieces) {
            assertTrue(places.add(piece.center.x + "," + piece.center.y));
        }
    }

    @Test
    public void aPickedColourIsDrawnBehindThePieces() {
        PlayGameActivity play = TestApp.newGame(main, picture);
        shadowOf(play).clickMenuItem(R.id.itemChangeBgColor);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Pick a colour", shadowOf(picker).getTitle());
        View colours = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        //--- The second colour of the second line is orange.
        TestApp.touch(colours, MotionEvent.ACTION_DOWN, 96, 96);
        // Only ACTION_UP picks the colour and dismisses the dialog.
        TestApp.touch(colours, MotionEvent.ACTION_UP, 96, 96);
        assertFalse(picker.isShowing());
        Bitmap screen = TestApp.draw(TestApp.playArea(play));
        assertEquals(Color.rgb(255, 128, 0),
                     screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
    }

    @Test
    public void piecesAreCutFromThePicture() {
        // The window size only sets the layout; the cut depends on the 240 by 180 picture and the
        // 2 by 2 grid.
        GameStruct.Game game = GameAlloc.newGame(picture.getPath(), 320, 400, 2, 2, 1f, false);
        int opaque = 0;
        for (PieceStruct.Piece piece : game.pieces) {
            Bitmap image = piece.piece_image;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    int pixel = image.getPixel(x, y);
                    if (Color.alpha(pixel) == 0) continue;
                    opaque++;
                    // Adding the center and the top-left offset maps an image pixel back to its
                    // point in the picture.
                    int px = x + piece.center.x + piece.delta_center_to_top_left.x;
                    int py = y + piece.center.y + piece.delta_center_to_top_left.y;
                    // The assertion expects the test picture to hold this colour at each point, so
                    // every opaque pixel must come from its own place.
                    assertEquals(Color.rgb(px % 256, py % 256, (px + py) % 256), pixel);
                }
            }
        }
        //--- The pieces cover the picture once, give or take their outlines.
        assertEquals(240 * 180, opaque, 240 * 180 / 50);
    }

    @Test
    public void aTallPictureIsTurnedAndScaledToTheScreen() throws Exception {
        // It is cleared before setup opens, and the test then reads the display size that setup
        // leaves in the app object.
        AndroJigApp.deviceDisplayWidth = 0;
        SetupGameActivity setup = TestApp.openSetup(main);
        int width = AndroJigApp.deviceDisplayWidth;
        // The picture is three quarters of the screen width and 100 pixels taller than the screen;
        // the test expects it turned, then scaled to the full screen width.
        File tall = TestApp.writePicture("tall.png", width * 3 / 4, AndroJigApp.deviceDisplayHeight + 100);
        TestApp.pickFromGallery(setup, tall);
        assertEquals("Yes", text(setup, R.id.textViewImageRotated));
        assertEquals(String.valueOf(width), text(setup, R.id.textViewScaledImageWidth));
        int height = Integer.parseInt(text(setup, R.id.textViewScaledImageHeight));
        assertEquals("4x2", ((Spinner) setup.findViewById(R.id.spinnerResolutions)).getSelectedItem());
        TestApp.pressOk(main, setup);
        // Piece sizes are the scaled size divided by the chosen 4 by 2 grid.
        assertEquals(width / 4, AndroJigApp.currentGame.piece_width);
        assertEquals(height / 2, AndroJigApp.currentGame.piece_height);
    }

    @Test
    public void aPictureTooSmallForAnyGridLeavesOkDisabled() throws Exception {
        SetupGameActivity setup = TestApp.openSetup(main);
        // At 120 by 89 no grid is offered, so OK stays disabled.
        TestApp.pickFromGallery(setup, TestApp.writePicture("small.png", 120, 89));
        assertEquals("89", text(setup, R.id.textViewScaledImageHeight));
        assertFalse(setup.findViewById(R.id.buttonSetupOk).isEnabled());
    }

    @Test
    public void anUndecodableFileChangesNothingAndMakesNoGame() throws Exception {
        SetupGameActivity setup = TestApp.openSetup(main);
        TestApp.pickFromGallery(setup, picture);
        File garbage = new File(picture.getParentFile(), "garbage.png");
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write("not a picture".getBytes());
        }
        // The undecodable pick is refused and the earlier path kept.
        TestApp.pickFromGallery(setup, garbage);
        assertEquals(picture.getPath(), text(setup, R.id.textViewImagePath));
        // Renaming the garbage over the kept path makes GameAlloc.newGame get null from
        // decodeFile. No game is made, and an error alert shows instead.
        assertTrue(garbage.renameTo(picture));
        assertNull(TestApp.pressOk(main, setup));
        assertFalse(setup.isFinishing());
        assertNull(AndroJigApp.currentGame);
        assertEquals(setup.getString(R.string.errCreatingGameStr), TestApp.latestAlert());
    }

    @Test
    public void aPickFromASourceThatIsNoMediaStoreIsIgnored() {
        SetupGameActivity setup = TestApp.openSetup(main);
        TestApp.pickFromGallery(setup, picture);
        // This button starts an activity for a result, which is answered with a content URI from
        // outside the media store.
        TestApp.setupButton(setup, 8).performClick();
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent,
            Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/picture.png")));
        // The foreign pick changes neither the path nor the OK button.
        assertEquals(picture.getPath(), text(setup, R.id.textViewImagePath));
        assertTrue(setup.findViewById(R.id.buttonSetupOk).isEnabled());
    }
}
