/*
 * Hosts a jigsaw session. It places a PlayAreaView under the layout's other children and offers a
 * menu to leave, to arrange the pieces along the borders or to change the background color; the
 * back key also leaves. Leaving saves an unfinished game, then clears AndroJigApp.currentGame and
 * the play area size and finishes the activity. A failed save raises an error dialog and keeps
 * the game on screen.
 */
package francois.pessaux.androjig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import francois.pessaux.android.R;

import java.io.IOException;

public class PlayGameActivity extends Activity {
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_ID_ERROR_SAVING_SAVEGAME = 1;
    private PlayAreaView playAreaView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        FrameLayout frameLayout =
            findViewById(R.id.frameLayoutPlayField);
        playAreaView = new PlayAreaView(this);
        // Index 0 puts the play area beneath any views the layout already holds, so those are
        // drawn over it.
        frameLayout.addView(playAreaView, 0);
        playAreaView.requestFocus();
    }


    /** 
     * Manage the menu appearance. 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menu_inflater = getMenuInflater();
        menu_inflater.inflate(R.menu.playmenu, menu);
        return true;
    }


    /**
     * Order matters: currentGame is read for saving before it is set to null. A won game is not
     * saved. Afterwards PlayAreaView draws nothing and rejects moves, because the game is null and
     * its size is 0.
     */
    private void saveAndLeaveJigsaw() {
        if (! AndroJigApp.currentGame.game_won) {
            try {
                GameSave.saveGame(AndroJigApp.saveGameFileName,
                                  AndroJigApp.currentGame);
                Toast toast = Toast.makeText(this, R.string.gameSavedStr,
                                             Toast.LENGTH_SHORT);
                toast.show();
            } catch (IOException ex) {
                showDialog (DIALOG_ID_ERROR_SAVING_SAVEGAME);
                return;
            }
        }

        AndroJigApp.currentGame = null;
        PlayAreaView.playAreaWidth = 0;
        PlayAreaView.playAreaHeight = 0;
        finish();
    }


    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
        case R.id.itemLeaveJigsaw:
            saveAndLeaveJigsaw();
            break;

        case R.id.itemArrangePieces:
            // Arranging changes only the model, so invalidate is needed to show the new positions.
            GameManips.arrangePiecesOnBorders(AndroJigApp.currentGame);
            playAreaView.invalidate();
            break;

        case R.id.itemChangeBgColor:
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog
                (this, new ColorPickerDialog.OnColorChangedListener() {
                     public void colorChanged(int color) {
                         // Each field takes one byte of the packed color, bits 16 to 23, 8 to 15
                         // and 0 to 7. For example, the picker's initial color 0xff808080 yields
                         // 128 for all three.
                         PlayAreaView.bgRedColor =
                            (color & 0x00ff0000) >> 16;
                         PlayAreaView.bgGreenColor =
                            (color & 0x0000ff00) >> 8;
                         PlayAreaView.bgBlueColor =
                             (color & 0x000000ff);
                         playAreaView.invalidate();
                     }
                 }, 0xff808080);
            colorPickerDialog.show();
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        
        return result;
    }


    /**
     * Save the game when leaving the jigsaw with the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Returning true consumes the back key, so the default back handling does not also run;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndLeaveJigsaw();
        } else {
            result = super.onKeyDown (keyCode, event);
        }
        return result;
    }


    /** 
     * Manage alert dialogues initialisation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Both cases build a non-cancelable message with a dismiss button whose listener does
        // nothing; the dialog is created here and shown by showDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch(id) {
        case DIALOG_ID_ERROR_SAVING_SAVEGAME:
            builder.setMessage(R.string.errSavingSavegameStr)
                   .setCancelable(false)
                   .setPositiveButton(R.string.dismissStr,
                                      new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog,
                                               int id) {
                           }
                       });
            break;

        default:
            builder.setMessage(R.string.unknownMsgIdStr)
                   .setCancelable(false)
                   .setPositiveButton(R.string.dismissStr,
                                      new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog,
                                               int id) {
                           }
                       });
            break;
        }
        return builder.create();
    }
}
