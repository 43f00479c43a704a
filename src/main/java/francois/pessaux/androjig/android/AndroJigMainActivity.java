/*
 * Shows the start screen, enabling the continue button only when a save file exists on external
 * storage, and sends the user either to a new-game setup or to the saved game. Both routes first
 * record the root layout's size in AndroJigApp so later code can size the play area. A new game
 * goes through SetupGameActivity, and onActivityResult starts PlayGameActivity once setup returns
 * RESULT_OK with AndroJigApp.currentGame set. Resuming loads the game, deletes the save file and
 * starts PlayGameActivity directly, while a load failure is reported through a dialog id.
 */
package francois.pessaux.androjig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import francois.pessaux.android.R;

import java.io.File;
import java.io.IOException;

/**
 * Main activity launched when starting AndroJig application.
 * The menu and the "continue save game" button is in this activity.
 */
public class AndroJigMainActivity extends Activity {
	
	/**
	 * Dialog identifier for error when loading a saved game.
	 */
	private static final int DIALOG_ID_ERROR_LOADING_SAVEGAME = 1;
	
	/** "Continue game" button. */
	private Button buttonContinueGame;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        buttonContinueGame = findViewById(R.id.buttonContinueGame);
        // "continue game" is enable iff a saved game exists.
        File sdCard = Environment.getExternalStorageDirectory();
        File saveFile = new File(sdCard, AndroJigApp.saveGameFileName);
        // Only the file's existence is tested, so a save that later fails to load still enables
        // the button; that failure is handled in onClickContinueGame.
        buttonContinueGame.setEnabled(saveFile.exists());
    }
    
    /**
     * Called when the activity resumes. We check if the save-game file exists in
     * order to enable or disable the "Continue game" button.
     */
	@Override
    public void onResume() {
		super.onResume();
		// Rechecked on every resume because onClickContinueGame deletes the save file before
		// leaving this screen; the null check covers findViewById having returned null.
		if (null != buttonContinueGame) {
			// "continue game" is enable iff a saved game exists.
			File sdCard = Environment.getExternalStorageDirectory();
	        File saveFile = new File(sdCard, AndroJigApp.saveGameFileName);
	        buttonContinueGame.setEnabled(saveFile.exists());
		}
    }
    
	/**
     * Inflates the main menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }
    
    /**
     * The user clicked on an item in the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemHelp:
            	Intent i = new Intent(AndroJigMainActivity.this, HelpActivity.class);
	        	startActivity(i);
	        	return true;
            case R.id.itemQuit:
            	System.exit(0);
            case R.id.itemAbout:
            {
            	Dialog d = new Dialog(AndroJigMainActivity.this);
            	d.setContentView(R.layout.about);
            	d.setTitle(R.string.aboutMenuStr);
            	d.show();
            }
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Method enabling to create dialog boxes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Both alerts are non-cancelable, so the dismiss button is the only way to close them; any
    	// id other than DIALOG_ID_ERROR_LOADING_SAVEGAME gets the generic unknown-message text.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	switch (id) {
    		case DIALOG_ID_ERROR_LOADING_SAVEGAME: {
    			builder.setMessage(R.string.errLoadingSavegameStr)
    			.setCancelable(false)
    			.setPositiveButton(
    					R.string.dismissStr,
    					new DialogInterface.OnClickListener() {
    						public void onClick(
    								final DialogInterface dialog, final int id) {
    							// Doesn't do anything any way.
    						}
    					});
    		}
    		break;
    		default: {
    			builder.setMessage(R.string.unknownMsgIdStr)
    			.setCancelable(false)
    			.setPositiveButton(
    					R.string.dismissStr,
    					new DialogInterface.OnClickListener() {
    						public void onClick(
    								final DialogInterface dialog, final int id) {
    							// Doesn't do anything any way.
    						}
    					});
    		}
    		break;
    	}
    	return builder.create();
    }
    
    /**
     * User clicked to directly go to new game setup.
     * @param view the Android view object of the clicked button.
     */
    public void onClickSetupGame(View view) {
    	// Gets the device's displays dimensions.
     	View mainViewRootLayout  = findViewById(R.id.layoutrootmain);
       	// The root layout's size is read at click time, after layout has run, so it is the area
       	// available to the activity rather than the raw screen size.
       	AndroJigApp.deviceDisplayWidth = mainViewRootLayout.getWidth();
       	AndroJigApp.deviceDisplayHeight = mainViewRootLayout.getHeight();
       	// Go on set up activity before getting into the game.
     	Intent i = new Intent(AndroJigMainActivity.this, SetupGameActivity.class);
        startActivityForResult(i, AndroJigApp.ACTIVITY_SETUP_GAME);
    }
    
    /**
     * User clicked to continue the previously saved game.
     * @param view the Android view object of the clicked button.
     */
    public void onClickContinueGame(View view) {
    	// Gets the device's displays dimensions.
     	View mainViewRootLayout  = findViewById(R.id.layoutrootmain);
       	AndroJigApp.deviceDisplayWidth = mainViewRootLayout.getWidth();
       	AndroJigApp.deviceDisplayHeight = mainViewRootLayout.getHeight();
     	// Loads the saved game.
       	try {
	        // The delete call runs whenever loadGame returns, even with null, so a null result
	        // removes the save file and starts no game.
	        AndroJigApp.currentGame =
	        	GameLoad.loadGame(AndroJigApp.saveGameFileName);
	        // Don't forget to remove the savegame file.
	        GameLoad.deleteSavegameFile(AndroJigApp.saveGameFileName);
	        // Copied into PlayAreaView's statics before PlayGameActivity starts, so the play area
	        // gets the size measured at the top of this method.
	        PlayAreaView.playAreaWidth = AndroJigApp.deviceDisplayWidth;
	        PlayAreaView.playAreaHeight = AndroJigApp.deviceDisplayHeight;
	        if (null != AndroJigApp.currentGame) {
	        	Intent i = new Intent(AndroJigMainActivity.this, PlayGameActivity.class);
	        	startActivity(i);
	        }
       	} catch (IOException e) {
       		// When loading throws, the delete call is skipped, so the save file remains and the
       		// continue button stays enabled.
       		showDialog(DIALOG_ID_ERROR_LOADING_SAVEGAME);
       	}
    }
    
    /**
     * Callback for activities that we use via startActivityForResult.
     * Starts the game once its setup succeeded.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the setup request is handled; a cancelled setup, or one that leaves
		// AndroJigApp.currentGame null, just returns to this screen.
		switch (requestCode) {
		case AndroJigApp.ACTIVITY_SETUP_GAME: {
			if (RESULT_OK == resultCode) {
				// Go on the "play game" activity.
				if (null != AndroJigApp.currentGame) {
	            	Intent i = new Intent(AndroJigMainActivity.this, PlayGameActivity.class);
	            	startActivity(i);
	            }
			}
			break;
		}
		}
	}
}
