/*
 * Lets the user choose a puzzle picture, either through the system image chooser or through
 * WebImagePickActivity, and then a piece grid for it; on confirmation it builds and shuffles a new
 * game and returns to the caller. Once a picture decodes, updateInterfaceOnImagePicked decides
 * whether to swap its width and height and how much to scale it to fit the device display. It then
 * asks ResolutionSuggestions for the grids that suit the scaled size and fills the spinner with
 * them. The OK button stays disabled until at least one grid exists. The chosen path, grid index,
 * scale and rotation flag sit in static fields that the callbacks share, and onClickSetupOk reads
 * them to call GameAlloc.newGame. The result is stored in AndroJigApp.currentGame, and
 * PlayAreaView's size is set to the display size.
 */
package francois.pessaux.androjig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import francois.pessaux.android.R;

public class SetupGameActivity extends Activity {

  /**
   * Passed to showDialog when GameAlloc.newGame returns null, and matched in the switch of
   * onCreateDialog.
   */
  private static final int DIALOG_ID_ERROR_CREATING_GAME = 1;

  /**
   * Static, so it outlives any one instance; it stays null until a picked file actually decodes,
   * and onCreate resets it.
   */
  private static String selectedImagePath = null;

  //--- Widgets to display background infos and store user choices.
  private static TextView textViewImagePath;
  /**
   * These widget fields are static but are reassigned from the current layout in every onCreate,
   * so they always refer to the latest instance's views.
   */
  private static TextView textViewImageWidth;
  private static TextView textViewImageHeight;
  private static TextView textViewScaledImageWidth;
  private static TextView textViewScaledImageHeight;
  private static TextView textViewImageRotated;
  private static Spinner spinnerResolutions;
  private static TextView textViewAvPieceSize;
  private static Button buttonSetupOk;

  //--- We have either to scale the image if it is bigger than defined size or
  //--- rotate it if its height is beyond height of the device's display if its
  //--- width is under this height.
  private static float imageScale = 0;
  
  /**
   * Index into resolutions of the spinner's current entry; -1 means no usable grid, and
   * onClickSetupOk then does nothing.
   */
  private static int selectedResolutionIndex = -1;
  
  /**
   * Set on every successful pick at the same time as imageScale, so both hold values before the OK
   * button can be enabled, even though onCreate does not reset them.
   */
  private static boolean rotateImage = false;
  
  /**
   * Per instance, unlike the other state: a new activity starts with no grids until an image is
   * picked.
   */
  private ResolutionSuggestions.Resolution[] resolutions = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // OK starts disabled, and the path, grid index and play-area size are cleared, so a game
    // cannot be started with settings left over from an earlier visit.
    super.onCreate(savedInstanceState);

    //--- Set the view.
    setContentView(R.layout.setup);
    
    //--- Get the widgets.
    textViewImagePath = findViewById(R.id.textViewImagePath);
    textViewImageWidth = findViewById(R.id.textViewImageWidth);
    textViewImageHeight = findViewById(R.id.textViewImageHeight);
    textViewScaledImageWidth =
      findViewById(R.id.textViewScaledImageWidth);
    textViewScaledImageHeight =
      findViewById(R.id.textViewScaledImageHeight);
    textViewImageRotated =
      findViewById(R.id.textViewImageRotated);
    spinnerResolutions =
      findViewById(R.id.spinnerResolutions);
    textViewAvPieceSize =
      findViewById(R.id.textViewAvPieceSize);
    buttonSetupOk = findViewById(R.id.buttonSetupOk);
    
    //--- Since we have no image selected initially, we have no resolution and
    //--- thus we can't enabled to go further with game's setup.
    buttonSetupOk.setEnabled(false);
    
    //--- Reset "state" everything.
    selectedImagePath = null;
    selectedResolutionIndex = -1;
    // Zeroing the play-area size here and in onClickSetupCancel means a non-zero size appears only
    // after startNewGame succeeds.
    PlayAreaView.playAreaWidth = 0;
    PlayAreaView.playAreaHeight = 0;
  }

  
  @Override
  protected void onActivityResult(
                          int requestCode, int resultCode, Intent imageReturnedIntent) {
    //--- From the "startActivityForResult" we do in "onClickPickImage" (code 1)
    //--- and "onClickDontPress" (code 4), this callback gets called when the user
    //--- has selected his image. We then update the interface with this image.
    switch (requestCode) {
      // The gallery or chooser returns a content Uri, so it is resolved to a file path through the
      // MediaStore query in getPath.
      case AndroJigApp.ACTIVITY_SELECT_PICTURE:
        if (resultCode == RESULT_OK) {
          // A cancelled pick, a missing intent or a null Uri leaves the screen and all state as
          // they were.
          if (imageReturnedIntent != null)
          {
            Uri selectedImageUri = imageReturnedIntent.getData();
            if (selectedImageUri != null) {
              //--- Here inside, we now have the full path to the image.
              updateInterfaceOnImagePicked(getPath(selectedImageUri));
            }
          }
        }
        break;
        
      // WebImagePickActivity is expected to return a Uri whose path component already is a local
      // file path, so it is used directly without a MediaStore lookup.
      case AndroJigApp.ACTIVITY_PICK_WEB_IMAGE:
        if (resultCode == RESULT_OK) {
          if (imageReturnedIntent != null)
          {
            Uri selectedImageUri = imageReturnedIntent.getData();
            if (selectedImageUri != null) {
              //--- Here inside, we now have the full path to the image.
              updateInterfaceOnImagePicked(selectedImageUri.getPath());
            }
          }
        }
        break;
    }
  }

  
  public void onClickPickImage(View view) {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    //--- Now, calling the callback "onActivityResult" above and providing it the
    //--- specific code "1" and that's how we'll discriminate the callback called with
    //--- the result of this "startActivityForResult(...)" setup.
    startActivityForResult(Intent.createChooser(
        intent, getResources().getString(R.string.selectPictureStr)),
        AndroJigApp.ACTIVITY_SELECT_PICTURE);
  }

  
  /**
   * Clears any current game as well as the play-area size, so the caller gets RESULT_CANCELED with
   * no game in place.
   */
  public void onClickSetupCancel(View view) {
    //--- Free the current game (if whatever) and fall back.
    AndroJigApp.currentGame = null;
    PlayAreaView.playAreaWidth = 0;
    PlayAreaView.playAreaHeight = 0;
    setResult(RESULT_CANCELED);
    finish();
  }

  
  public void onClickSetupOk(View view) {
    // Both the grid list and a selected index are required; without them the click is ignored and
    // the activity stays open.
    if (resolutions != null && selectedResolutionIndex != -1)
    {
      ResolutionSuggestions.Resolution chosenResolution =
        resolutions[selectedResolutionIndex];
      if (startNewGame(
        //--- If ever we didn't manage to get a valid path, fall back
        //--- to this default image.
        (selectedImagePath != null) ? selectedImagePath : "/sdcard/test.png",
        chosenResolution.nb_horizontally,
        chosenResolution.nb_vertically,
        imageScale,
        AndroJigApp.deviceDisplayWidth,
        AndroJigApp.deviceDisplayHeight,
        rotateImage)) {
        //--- Finally, we go back to the game.
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  
  /**
   * Request code 4 makes onActivityResult treat the reply as a plain file Uri rather than a
   * MediaStore one.
   */
  public void onClickDontPress(View view){
    Intent image_web_pick_intent = new Intent (this, WebImagePickActivity.class);
    startActivityForResult(image_web_pick_intent, AndroJigApp.ACTIVITY_PICK_WEB_IMAGE);
  }
  
  
  /**
   * Builds a non-cancelable alert whose only button just closes it; ids other than the
   * game-creation error get a generic message.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
      AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);

      switch(id) {
        case DIALOG_ID_ERROR_CREATING_GAME:
          dialog_builder.setMessage(R.string.errCreatingGameStr)
               .setCancelable(false)
               .setPositiveButton(R.string.dismissStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
               });
          break;
          
        default:
            dialog_builder.setMessage(R.string.unknownMsgIdStr)
                 .setCancelable(false)
                 .setPositiveButton(R.string.dismissStr, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                  }
                 });
            break;
      }

      return dialog_builder.create();
  }

  
  /**
   * Does nothing when the path is null or BitmapFactory cannot decode the file, so the previous
   * image, grids and button state remain.
   */
  private void updateInterfaceOnImagePicked(String picked_image_path) {
    if (picked_image_path != null) {
      Bitmap picked_image_bmp = BitmapFactory.decodeFile(picked_image_path);
      if (picked_image_bmp != null) {
        int raw_image_width = picked_image_bmp.getWidth();
        int raw_image_height = picked_image_bmp.getHeight();

        //--- First, we need to know if we'll have to rotate the picture because its
        //--- height is greater than the device height but its width is not. Indeed,
        //--- the only case we'll be able to handle in this case is the one where width
        //--- is less than screen height. In this case we'll have to automatically rotate
        //--- the picture in order hope to be able to scale it if needed. If width is not
        //--- less than screen height than whatever we scale the displayed image whose
        //--- aspect ratio is not preserved is totally not an option at all. Thus we'd have
        //--- to let the user selects another picture..
        if ((raw_image_width < raw_image_height) &&
            (raw_image_height > AndroJigApp.deviceDisplayHeight)) {
          // Example: on a 480x800 display, a 600x1000 picture is taller than wide and 1000 > 800,
          // so it is treated as 1000x600 with rotation on; a 1000x600 picture keeps its
          // orientation.
          int tmp = raw_image_width;
          raw_image_width = raw_image_height;
          raw_image_height = tmp;
          rotateImage = true;
          textViewImageRotated.setText(R.string.yesStr);
        } else {
          rotateImage = false;
          textViewImageRotated.setText(R.string.noStr);
        }

        textViewImageWidth.setText(String.valueOf(raw_image_width));
        textViewImageHeight.setText(String.valueOf(raw_image_height));
        textViewImagePath.setText(picked_image_path);
        selectedImagePath = picked_image_path;
        
        //--- This scale factor depends on how we have to scale the raw picture to
        //--- get a representation of the game area that fits the device's screen.
        float width_scale = 1;
        // Each axis is scaled only if it is larger than the display, and the smaller factor is
        // kept so the aspect ratio holds; for 1000x600 on 480x800, width gives 0.48, height gives
        // 1, so the scale is 0.48.
        if (raw_image_width > AndroJigApp.deviceDisplayWidth) {
          width_scale = AndroJigApp.deviceDisplayWidth / (float)raw_image_width;
        }
        
        float height_scale = 1;
        if (raw_image_height > AndroJigApp.deviceDisplayHeight) {
          height_scale = AndroJigApp.deviceDisplayHeight / (float)raw_image_height;
        }
        imageScale = Math.min(width_scale, height_scale);
        
        // The cast truncates, so the 1000x600 example becomes 480x288; these truncated sizes are
        // what the grids are computed from.
        int width_after_scale = (int)(raw_image_width * imageScale);
        int height_after_scale = (int)(raw_image_height * imageScale);
        textViewScaledImageWidth.setText(String.valueOf(width_after_scale));
        textViewScaledImageHeight.setText(String.valueOf(height_after_scale));

        resolutions =
          ResolutionSuggestions.computeRecommendedResolutions(
            width_after_scale, height_after_scale);
        
        // A null result from computeRecommendedResolutions is handled the same way as an empty
        // array.
        int nbRes = (resolutions == null) ? 0 : resolutions.length;
        if (nbRes == 0)
        {
          //--- Here, we've absolutely no resolution that allows to build a game.
          //--- Thus, no way to get through with that image altough it's still
          //--- possible to choose another one.
          buttonSetupOk.setEnabled(false);
          // Dropping the grids and the index also makes onClickSetupOk ignore a click even if the
          // button were still enabled.
          resolutions = null;
          selectedResolutionIndex = -1;
        }
        else
        {
          //--- First, prepare the array of adapted strings from the number of effectively
          //--- retreived resolutions.
          String [] resStrArray = new String[nbRes];
          // Each spinner label is the grid as horizontal count, "x", vertical count, for example 8
          // by 6 pieces shows as "8x6"; label positions match indices in resolutions.
          for (int i = 0; i < nbRes; ++i)
          {
            ResolutionSuggestions.Resolution res = resolutions[i];
            resStrArray[i] = String.valueOf(res.nb_horizontally) +
                             "x" +
                             String.valueOf(res.nb_vertically);
          }

          //--- Then, set them.
          ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
              this, android.R.layout.simple_spinner_item, resStrArray);
          adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          spinnerResolutions.setAdapter(adapter);      
          // The listener indexes the resolutions field as it stands when an item is selected, so
          // that field and the adapter must always be replaced together, as they are here.
          spinnerResolutions.setOnItemSelectedListener(
              new AdapterView.OnItemSelectedListener(){
                  @Override
                  public void onItemSelected(
                      AdapterView<?> parent, View view, int pos, long id) {
                    // On each selection the chosen index is stored and the average piece size of
                    // that grid is shown.
                    if (pos >= 0)
                    {
                      selectedResolutionIndex = pos;
                      //--- Update the various texts dealing with the currently configured
                      //--- number of pieces.
                      textViewAvPieceSize.setText(String.valueOf(
                          resolutions[pos].average_piece_size));
                    }
                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> parent) {
                  }
              }
          );
          
          //--- Do this after having set the adapter, else it won't allow to chose an entry..?
          spinnerResolutions.setSelection(0);

          //--- Since now, we can chose a resolution, go further.
          buttonSetupOk.setEnabled(true);
        }
      }
    }
  }

  
  //--- Allows to extract the chosen image's full path.
  private String getPath(Uri uri) {
      // Asks the content provider for the DATA column of the image and returns the file path from
      // the first row.
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = managedQuery(uri, projection, null, null, null);
      // A source that is no media store may give no cursor, no such column or no row: no path.
      if (cursor == null) {
        return null;
      }
      int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      if (column_index == -1 || !cursor.moveToFirst()) {
        return null;
      }
      return cursor.getString(column_index);
  }
  
  
  /**
   * The game is laid out on a window the size of the device display; on success it becomes
   * AndroJigApp.currentGame and the play area gets that same size. Tells whether it succeeded.
   */
  private boolean startNewGame(
          String image_file_name, int nb_horiz_pieces, int nb_vert_pieces,
          float scale_factor, int window_width, int window_height, boolean rotate) {
    GameStruct.Game current_game =
      GameAlloc.newGame(
        image_file_name, window_width, window_height, nb_horiz_pieces,
        nb_vert_pieces, scale_factor, rotate);
    
    // If the game is null, only the error dialog is shown, and the current game and play-area size
    // stay as they were.
    if (current_game != null) {
      AndroJigApp.currentGame = current_game;
      PlayAreaView.playAreaWidth = window_width;
      PlayAreaView.playAreaHeight = window_height;
      //--- Because the game has just been initialized, we MUST
      //--- SHUFFLE (else, the game is in a perfect state and the
      //--- victory message will be diplayed...).
      GameManips.shuffleAllPieces(current_game);
    }
    else
    {
      //--- Ouch, we had some error. Go back.
      showDialog(DIALOG_ID_ERROR_CREATING_GAME);
    }
    return current_game != null;
  }

}
