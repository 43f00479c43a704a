/*
 * Robolectric tests of saving and restoring a game. Each test starts the main screen and writes a
 * 240x180 picture, then begins a four-piece game through TestApp's setup path and moves pieces
 * with simulated drags. It then leaves through the menu or the back key. Checks cover the save
 * file under external storage, the main screen's Continue button, and the toast or alert shown.
 * The static AndroJigApp.currentGame links the screens, so it is cleared before each test.
 */
package francois.pessaux.androjig.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import francois.pessaux.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    private ActivityController<AndroJigMainActivity> mainController;
    private AndroJigMainActivity main;
    private File picture;

    @Before
    public void startApp() throws Exception {
        // A fixed seed makes the app's random draws the same on every run, so these tests'
        // outcomes don't vary between runs.
        AndroJigApp.randomGenerator = new Random(3);
        // Static fields outlive a test in the same JVM, so a game left by an earlier test would
        // otherwise leak into this one.
        AndroJigApp.currentGame = null;
        mainController = Robolectric.buildActivity(AndroJigMainActivity.class).setup();
        main = mainController.get();
        picture = TestApp.writePicture("picture.png", 240, 180);
    }

    /**
     * Pausing and resuming makes the main screen rebuild its state, so the Continue button
     * reflects the save file as it is now and not as it was when the screen was first built.
     */
    private boolean canContinue() {
        mainController.pause().resume();
        return main.findViewById(R.id.buttonContinueGame).isEnabled();
    }

    @Test
    public void aLeftGameContinuesAsItWasAndCanBeWon() {
        PlayGameActivity play = TestApp.newGame(main, picture);
        GameStruct.Game left = AndroJigApp.currentGame;
        // Pieces 0 and 1 go to their places side by side; the assertSame check below expects this
        // drop to join them into one group.
        TestApp.drag(play, left.pieces[0], 80, 80);
        TestApp.drag(play, left.pieces[1], 200, 80);
        shadowOf(play).clickMenuItem(R.id.itemLeaveJigsaw);
        assertTrue(play.isFinishing());
        assertEquals("Game saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(canContinue());

        // Continuing loads the save and removes the file, which is why Continue is disabled again
        // right after.
        main.findViewById(R.id.buttonContinueGame).performClick();
        play = TestApp.startedGame(main);
        GameStruct.Game game = AndroJigApp.currentGame;
        assertFalse(TestApp.saveFile().exists());
        assertFalse(canContinue());
        for (int i = 0; i < 4; i++) {
            assertEquals(left.pieces[i].center.x, game.pieces[i].center.x);
            assertEquals(left.pieces[i].center.y, game.pieces[i].center.y);
            assertTrue(left.pieces[i].piece_image.sameAs(game.pieces[i].piece_image));
        }
        // The restored joined pieces must share one connected_pieces object, not hold equal
        // copies; pieces 2 and 3 were never joined.
        assertSame(game.pieces[0].connected_pieces, game.pieces[1].connected_pieces);
        assertNotSame(game.pieces[0].connected_pieces, game.pieces[2].connected_pieces);
        Bitmap screen = TestApp.draw(TestApp.playArea(play));
        assertEquals(Color.rgb(180, 180, 180), screen.getPixel(screen.getWidth() - 1, 0));

        // Piece 3 is released 5 pixels off, at (205, 175), and ends with its center at x = 200,
        // its snapped place; this fourth placement completes the picture.
        TestApp.drag(play, game.pieces[2], 80, 170);
        TestApp.drag(play, game.pieces[3], 205, 175);
        assertEquals(200, game.pieces[3].center.x);
        assertTrue(game.game_won);
    }

    @Test
    public void leavingAWonGameByTheBackKeySavesNothing() {
        PlayGameActivity play = TestApp.newGame(main, picture);
        GameStruct.Game game = AndroJigApp.currentGame;
        TestApp.drag(play, game.pieces[0], 80, 80);
        TestApp.drag(play, game.pieces[1], 200, 80);
        TestApp.drag(play, game.pieces[2], 80, 170);
        TestApp.drag(play, game.pieces[3], 200, 170);
        // After all four pieces are placed, the back key discards the won game: nothing is kept in
        // memory and no file is written.
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(play.isFinishing());
        assertNull(AndroJigApp.currentGame);
        assertFalse(TestApp.saveFile().exists());
    }

    @Test
    public void aSaveThatCantBeWrittenShowsItsErrorAndKeepsTheGame() {
        // A directory at the save file's path makes writing the save fail; the game must stay open
        // and keep the same object.
        assertTrue(TestApp.saveFile().mkdir());
        PlayGameActivity play = TestApp.newGame(main, picture);
        GameStruct.Game game = AndroJigApp.currentGame;
        shadowOf(play).clickMenuItem(R.id.itemLeaveJigsaw);
        assertEquals(play.getString(R.string.errSavingSavegameStr), TestApp.latestAlert());
        assertFalse(play.isFinishing());
        assertSame(game, AndroJigApp.currentGame);
    }

    @Test
    public void aCorruptSaveShowsItsErrorAndStays() throws Exception {
        // Continue is enabled for any file at the save path whatever its content, so a corrupt
        // file only shows up when loading. Loading it shows the error alert, starts no game and
        // leaves the file in place.
        try (FileOutputStream out = new FileOutputStream(TestApp.saveFile())) {
            out.write("not a saved game".getBytes());
        }
        assertTrue(canContinue());
        main.findViewById(R.id.buttonContinueGame).performClick();
        assertEquals(main.getString(R.string.errLoadingSavegameStr), TestApp.latestAlert());
        assertNull(TestApp.startedGame(main));
        assertTrue(TestApp.saveFile().exists());
    }
}
