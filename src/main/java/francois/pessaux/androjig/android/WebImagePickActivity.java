package francois.pessaux.androjig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import francois.pessaux.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebImagePickActivity extends Activity
{
  /** Identifiers of the error dialogs. */
  private static final int DIALOG_ID_ERROR_EMPTY_KEYWORD       = 1;
  private static final int DIALOG_ID_ERROR_MALFORMED_URL       = 2;
  private static final int DIALOG_ID_ERROR_MALFORMED_JSON      = 3;
  private static final int DIALOG_ID_ERROR_NO_RESULT           = 4;
  private static final int DIALOG_ID_ERROR_IMAGE_NOT_AVAILABLE = 5;

  /** UI elements of the activity. */
  private Button    buttonSearch;
  private Button    buttonOkWebImagePick;
  private EditText  editTextKeywords;
  private TextView  textViewSelImgSize;
  private Gallery   gallerySearchResults;

  /** Activity states during its lifecycle. */
  /* After starting a search request thanks to the Google web service, for
     some page marker. Allow to know at which page we are, in order to allow
     or not to go to the next/previous or sets of images. */
  private String keywordForThread                         = null;
  private int    startAtPageForThread                     = 0;
  private int    duringThreadErrorCode;
  private
      SearchResult[] foundImagesDescriptions              = null;
  private int    selectedImageIndexInDescriptions         = -1;

  /** The Google web service's reply of a search request.
      It is a structured JSON object. */
  private JSONObject  sendSearchRequestResult;

  /** The adapter providing the thumbnails of the found images to the
      Gallery. */
  private ImageAdapter galleryImageAdapter;

  /** The thumbnail bitmap produced by the download thread. */
  private Bitmap      thumbBitmapForThread = null;

  /** {@inheritDoc} */
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    // Restores any saved state before the layout is inflated, as the platform requires of
    // subclasses.
    super.onCreate (savedInstanceState);
    setContentView (R.layout.webimagepick);

    buttonSearch         = findViewById (R.id.buttonSearch);
    editTextKeywords     = findViewById (R.id.editTextKeywords);
    editTextKeywords.setOnEditorActionListener (editTextKeywordsInputListener);
    gallerySearchResults = findViewById (R.id.gallerySearchResults);
    buttonOkWebImagePick = findViewById (R.id.buttonOkWebImagePick);
    textViewSelImgSize   = findViewById (R.id.textViewSelImgSize);

    /* The gallery shows the thumbnails of the found images. The real image
       is only downloaded when the Ok button is pushed. */
    galleryImageAdapter = new ImageAdapter ();
    gallerySearchResults.setAdapter (galleryImageAdapter);
    // A tap on a thumbnail records its position, which is also its index in
    // foundImagesDescriptions, because the gallery count always equals that array's length.
    gallerySearchResults.setOnItemClickListener (new AdapterView.OnItemClickListener ()
    {
      @Override
      public void
      onItemClick (AdapterView<?> parent, View v, int position, long id)
      {
        // This index stays -1 until a thumbnail is chosen; the Ok task reads the array at this
        // index, so the Ok button is only enabled here.
        selectedImageIndexInDescriptions = position;
        SearchResult descr = foundImagesDescriptions [position];
        /* Display the size of the selected image. */
        textViewSelImgSize.setText (descr.imageWidth + "x" +
                                    descr.imageHeight);
        /* Authorise to push the Ok button now an image has been selected. */
        buttonOkWebImagePick.setEnabled (true);
      }
    });

    /* Initial state. */
    foundImagesDescriptions             = null;
    selectedImageIndexInDescriptions    = -1;
    keywordForThread                    = null;
    startAtPageForThread                = 0;
  }

  /** {@inheritDoc} */
  @Override
  protected Dialog
  onCreateDialog (int id)
  {
    // Every case shows a single Dismiss button with no action; only the message differs. An
    // unknown id still gets a generic message instead of no dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder (this);
    switch (id) {
    case DIALOG_ID_ERROR_EMPTY_KEYWORD :
      {
        builder.setMessage (R.string.noKeywordStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    case DIALOG_ID_ERROR_MALFORMED_URL :
      {
        builder.setMessage (R.string.malformedRequestStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    case DIALOG_ID_ERROR_MALFORMED_JSON :
      {
        builder.setMessage (R.string.malformedResultStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    case DIALOG_ID_ERROR_NO_RESULT :
      {
        builder.setMessage (R.string.noResultStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    case DIALOG_ID_ERROR_IMAGE_NOT_AVAILABLE :
      {
        builder.setMessage (R.string.imageNotAvailableStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    default :
      {
        builder.setMessage (R.string.unknownMsgIdStr)
               .setCancelable (false)
               .setPositiveButton (R.string.dismissStr,
                                   new DialogInterface.OnClickListener () {
                 @Override
                 public void onClick (
                     DialogInterface dialog, int id) {
                 }
               });
      }
      break;
    }

    // The alert is created here and shown by showDialog.
    return builder.create ();
  }

  /** OnClick on the Cancel button. */
  public void
  onClickCancelWebImagePick (View view)
  {
    /* Cancel. Leave with the error code. */
    setResult (Activity.RESULT_CANCELED, null);
    /* Go back to the main Activity. */
    finish ();
  }

  /** OnClick on the Ok button. [AsyncTaskOkWebImagePick]. */
  public void
  onClickOkWebImagePick (View view)
  {
    /* Download the selected image. */
    new AsyncTaskOkWebImagePick ().execute ();
  }

  /** OnClick on the Search button. Search by default starts at
      the first page. [AsyncTaskDoSearch]. */
  public void
  onClickSearch (View view)
  {
    /* Hide the keyboard. */
    InputMethodManager imm =
      (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow (editTextKeywords.getWindowToken (), 0);

    String keyword = editTextKeywords.getText ().toString ();
    // After trimming, a keyword made only of blanks counts as empty and is rejected like a missing
    // one.
    if (keyword == null) {
      showDialog (DIALOG_ID_ERROR_EMPTY_KEYWORD);
    } else {
      keyword = keyword.trim ();
      if (keyword.equals ("")) {
        showDialog (DIALOG_ID_ERROR_EMPTY_KEYWORD);
      } else {
        /* The keyword needs to be encoded, blanks as %20, to
           form an URL for Google. */
        try {
          // URLEncoder turns blanks into '+', which is then rewritten as %20; for example "red
          // car" becomes "red%20car".
          keywordForThread =
            URLEncoder.encode (keyword, "UTF-8").replace ("+", "%20");
        } catch (UnsupportedEncodingException e) {
          // Without UTF-8 the keyword is used unencoded, with only blanks escaped.
          keywordForThread = keyword.replaceAll (" ", "%20");
        }
        /* Searches start at the first page. */
        startAtPageForThread = 0;
        // The task reads keywordForThread and startAtPageForThread, so both must be set before it
        // starts.
        new AsyncTaskDoSearch ().execute (null, null, null);
      }
    }
  }

  /** OnClick the clear search keywords button. */
  public void
  onClickClearSearckKeywords (View view)
  {
    /* Erase the contents of the keywords. */
    editTextKeywords.setText ("");
  }

  /** OnClick the Next images button. [AsyncTaskDoSearch]. */
  public void
  onClickNextImages (View view)
  {
    /* Go to the next page only if there is a search result. */
    if (foundImagesDescriptions != null) {
      /* Now, exit if the keyword is null because we never re-use it
         in this view's state. */
      if (keywordForThread == null) {
        return;
      }
      /* The start index is now the next one, at most 64. */
      int nb_found = foundImagesDescriptions.length;
      // The next start index is capped at 64. For example, starting at 0 with 8 results gives 8;
      // starting at 60 gives 64; starting at 64 gives 64 again, which stops the move.
      int tmp = Math.min (64, startAtPageForThread + nb_found);
      if (tmp > 64 ||
          tmp == startAtPageForThread) {
        /* We did not move =>
           this is the last set of images (<64 images). */
        return;
      }
      /* Here, we known there is at least ONE image so we can move to
         the next set. */
      startAtPageForThread = tmp;
      new AsyncTaskDoSearch ().execute (null, null, null);
    }
  }

  /** OnClick the Previous images button. [AsyncTaskDoSearch]. */
  public void
  onClickPreviousImages (View view)
  {
    /* Go to the previous page only if there is a search result. */
    if (foundImagesDescriptions != null) {
      /* Now, exit if the keyword is null because we never re-use it
         in this view's state. */
      if (keywordForThread == null) {
        return;
      }
      /* The start page is now the previous one at minimum 0. */
      int nb_found = foundImagesDescriptions.length;
      // The previous start index is floored at 0. For example, starting at 16 with 8 results gives
      // 8; starting at 0 stays at 0, which stops the move.
      int tmp = Math.max (0, startAtPageForThread - nb_found);
      // Math.max already keeps tmp at 0 or above, so only the equality test can end the move here.
      if (tmp < 0 || tmp == startAtPageForThread) {
        /* We did not move => this was already the first set of images. */
        return;
      }
      /* Here, we known there is at least ONE image so we can move to
         the previous set. */
      startAtPageForThread = tmp;
      new AsyncTaskDoSearch ().execute (null, null, null);
    }
  }

  /** Builds the descriptions of the found images from the JSON reply,
      downloading the thumbnail of each one. Returns null if the reply
      is not as expected. */
  private WebImagePickActivity.SearchResult[]
  parseSearchResult (JSONObject json)
  {
    // Each result keeps its width, height, both URLs and a ready-made thumbnail view, all in the
    // order of the JSON "results" array.
    SearchResult [] imagesInfo;

    try {
      // A missing "responseData", "results" or per-item field throws JSONException, and the whole
      // array becomes null, even when some items were already filled in, with the malformed
      // result error.
      JSONObject jsonResponseData = json.getJSONObject ("responseData");
      JSONArray jsonResultsArray = jsonResponseData.getJSONArray ("results");
      /* Pre-allocate the result array with the known length of the
         just parsed results. This gives the number of images for the
         current request. */
      imagesInfo = new SearchResult [jsonResultsArray.length ()];
      // An empty "results" array gives an empty, non-null array, which leaves the gallery empty
      // without raising an error dialog.
      for (int i = 0 ; i < jsonResultsArray.length () ; i++) {
        /* Prepare one SearchResult... */
        final SearchResult imgInfo = new SearchResult ();
        /* Extract the JSON data we want. */
        JSONObject jsonTmpData = jsonResultsArray.getJSONObject (i);
        /* ... register it in the array. */
        imagesInfo [i] = imgInfo;
        /* The following values don't need any thread. */
        imgInfo.imageWidth  = jsonTmpData.getInt ("width");
        imgInfo.imageHeight = jsonTmpData.getInt ("height");
        imgInfo.imageUrl    = jsonTmpData.getString ("url");
        imgInfo.thumbUrl    = jsonTmpData.getString ("tbUrl");
        /* Download the thumbnail in a separate thread and wait for its
           end. */
        Thread thread = new Thread ()
        {
          @Override
          public void
          run ()
          {
            try {
              URL newurl = new URL (imgInfo.thumbUrl);
              // decodeStream yields null when the data is not a decodable image, so the ImageView
              // may end up with no bitmap.
              InputStream thumbIn = newurl.openConnection ().getInputStream ();
              thumbBitmapForThread = BitmapFactory.decodeStream (thumbIn);
              thumbIn.close ();
            } catch (MalformedURLException e) {
              /* No thumbnail without a correct URL. */
              thumbBitmapForThread = null;
            } catch (IOException e) {
              thumbBitmapForThread = null;
            }
          }
        };
        // The thumbnails are fetched one after the other, so this loop takes roughly as long as
        // all the downloads added together.
        thread.start ();
        try {
          thread.join ();
        } catch (InterruptedException e) {
          /* Something wrong happened so, consider the image as unavailable. */
          thumbBitmapForThread = null;
        }
        /* This one will be the view in the gallery. */
        ImageView thumbImageView = new ImageView (WebImagePickActivity.this);
        thumbImageView.setImageBitmap (thumbBitmapForThread);
        thumbImageView.setScaleType (ImageView.ScaleType.FIT_XY);
        // Every thumbnail is shown at a fixed 150x120 size, and FIT_XY stretches it to fill that
        // box whatever its aspect ratio.
        thumbImageView.setLayoutParams (
                           new Gallery.LayoutParams (150, 120));
        imgInfo.thumbImageView = thumbImageView;
      }
    } catch (JSONException e) {
      /* Make sure we don't return an invalid value. */
      imagesInfo = null;
      duringThreadErrorCode = DIALOG_ID_ERROR_MALFORMED_JSON;
    }

    return imagesInfo;
  }

  /** Sends the search request to the Google web service and returns its
      reply, or null with duringThreadErrorCode set on failure. */
  private JSONObject
  sendSearchRequest (String keyword,
                     int startAtPage)
  {
    // Both handles start as null so the finally block only closes what was actually opened.
    InputStream bufferedIn = null;
    HttpURLConnection urlConnection = null;

    /* Initialize Error state. */
    duringThreadErrorCode = 0;

    /* The service's address is a setting, so that runs can point at a
       service of their own. */
    String urlStr =
      System.getProperty ("androjig.imageSearchUrl",
                          "https://ajax.googleapis.com/ajax/services/search/images")
      + "?v=1.0&q=" + keyword;
    // The "start" parameter is only added past the first page; page 0 uses the service default.
    if (startAtPage > 0) {
      urlStr += "&start=" + startAtPage;
    }

    try {
      /* The request we want is 'GET web_url'. */
      URL url = new URL (urlStr);
      urlConnection = (HttpURLConnection) url.openConnection ();
      // A connection refused or an HTTP error status shows up here as an IOException, and is
      // reported as no result.
      bufferedIn = new BufferedInputStream (urlConnection.getInputStream ());
      /* Read the whole reply line by line. */
      BufferedReader reader =
        new BufferedReader (new InputStreamReader (bufferedIn));
      StringBuilder strbuild = new StringBuilder ();
      String line;
      // readLine drops the line breaks, which is harmless for JSON text.
      while ((line = reader.readLine ()) != null) {
        strbuild.append (line);
      }
      /* Build the Google Web Query response as a JSON object. */
      return new JSONObject (strbuild.toString ());
    } catch (MalformedURLException e) {
      duringThreadErrorCode = DIALOG_ID_ERROR_MALFORMED_URL;
    } catch (JSONException e) {
      duringThreadErrorCode = DIALOG_ID_ERROR_MALFORMED_JSON;
    } catch (IOException e) {
      /* A network failure is reported as no result. */
      duringThreadErrorCode = DIALOG_ID_ERROR_NO_RESULT;
    }

    finally {
      // The stream is closed before the connection is released.
      if (bufferedIn != null) {
        try {
          bufferedIn.close ();
        } catch (IOException e) {
          /* Ignore. */
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect ();
      }
    }

    return null;
  }

  /** Task in charge of calling the Google web service to retrieve
      the results from the given keywords. */
  private class AsyncTaskDoSearch extends AsyncTask<Void, Void, Void>
  {
    /** "Wait dialog". */
    private ProgressDialog dialog;
    /** The descriptions of the found images, built in the background. */
    private SearchResult[] descriptions;

    @Override
    protected void
    onPreExecute ()
    {
      /* Setup the wait dialog and make it popup. */
      dialog = ProgressDialog.show (WebImagePickActivity.this,
          getResources ().getString (R.string.waitStr),
          getResources ().getString (R.string.searchingStr), true);
      /* Clean the previous descriptions if any. */
      foundImagesDescriptions = null;
      /* Empty the gallery. */
      galleryImageAdapter.notifyDataSetChanged ();
      // The selection is cleared, so a stale index can never reach the Ok task once the results
      // are gone.
      buttonOkWebImagePick.setEnabled (false);
      selectedImageIndexInDescriptions = -1;
      textViewSelImgSize.setText ("-");
    }

    @Override
    protected Void
    doInBackground (Void... arg)
    {
      /* Call the search request method. */
      sendSearchRequestResult =
        sendSearchRequest (keywordForThread, startAtPageForThread);
      /* The result is parsable => create the descriptions, downloading the
         thumbnails here, off the UI thread. */
      if (sendSearchRequestResult != null) {
        descriptions = parseSearchResult (sendSearchRequestResult);
      }
      /* This one returns null, we don't need it ! We store the result
         in a field of the activity. */
      return null;
    }

    @Override
    protected void
    onPostExecute (Void result)
    {
      /* Close the dialog box immediately. */
      dialog.dismiss ();
      /* If the error code has been positionned, we consider we don't
         have any result for the request. */
      if (duringThreadErrorCode != 0) {
        showDialog (duringThreadErrorCode);
      } else {
        if (sendSearchRequestResult == null) {
          showDialog (DIALOG_ID_ERROR_NO_RESULT);
        } else {
          foundImagesDescriptions = descriptions;
          /* Ask for update of the gallery. */
          galleryImageAdapter.notifyDataSetChanged ();
        }
      }
    }
  }

  /** Task in charge of the final download of the selected image. */
  private class AsyncTaskOkWebImagePick extends AsyncTask<Void, Void, Void>
  {
    /** "Wait dialog". */
    private ProgressDialog dialog;
    /** Description of the selected _real_ image. */
    private SearchResult imgInfo;
    /** The temporary file that will contain the result of download. */
    private File tmpFile;

    @Override
    protected void
    onPreExecute ()
    {
      /* Setup the wait dialog and make it popup. */
      dialog = ProgressDialog.show (WebImagePickActivity.this,
          getResources ().getString (R.string.waitStr),
          getResources ().getString (R.string.downloadingStr), true);
      /* Initialize Error state. */
      duringThreadErrorCode = 0;
      /* Get the selected source image's description (with its URL). */
      imgInfo =
        foundImagesDescriptions [selectedImageIndexInDescriptions];
      /* Get the temporary file name. */
      File sdCard = Environment.getExternalStorageDirectory();
      // The file sits at a fixed name in external storage, so each download overwrites the
      // previous one.
      tmpFile  = new File (sdCard, AndroJigApp.imgDownloadTmpFileName);
    }

    @Override
    protected Void
    doInBackground (Void... params)
    {
      HttpURLConnection conn   = null;
      InputStream       in          = null;
      DataOutputStream  out         = null;

      try {
        /* Start a stream from the source URL. */
        URL url = new URL (imgInfo.imageUrl);
        conn = (HttpURLConnection) url.openConnection ();
        /* Content length gives the number of bytes of the downloaded
           image. */
        int imageSize = conn.getContentLength ();
        if (imageSize <= 0) {
          /* Without a known positive length, the image is considered as
             not downloadable. */
          duringThreadErrorCode = DIALOG_ID_ERROR_IMAGE_NOT_AVAILABLE;
        } else {
          /* Read the image from the stream and save the image data into
             the temporary file, replacing any existing one. */
          in = conn.getInputStream();
          // An old file is deleted and a new one created, so no leftover bytes from an earlier,
          // larger image remain.
          if (tmpFile.exists ()) { tmpFile.delete (); }
          tmpFile.createNewFile ();
          out = new DataOutputStream (new FileOutputStream (tmpFile));
          byte [] buffer = new byte [8192];
          int remLength = imageSize;
          // Each read asks for at most the remaining byte count. For example, 20000 bytes are read
          // as 8192, 8192 and then 3616.
          while (remLength > 0) {
            int reallyRead =
              in.read (buffer, 0, Math.min (buffer.length, remLength));
            // If the stream ends early the loop stops, and the partial file is reported as a failed
            // download.
            if (reallyRead == -1) {
              duringThreadErrorCode = DIALOG_ID_ERROR_NO_RESULT;
              break;
            }
            out.write (buffer, 0, reallyRead);
            remLength -= reallyRead;
          }
        }

      } catch (MalformedURLException e) {
        duringThreadErrorCode = DIALOG_ID_ERROR_MALFORMED_URL;
      } catch (IOException e) {
        /* A download or write failure is reported as no result. */
        duringThreadErrorCode = DIALOG_ID_ERROR_NO_RESULT;
      } finally {
        if (in != null) {
          try {
            in.close ();
          } catch (IOException e) {
            /* Ignore. */
          }
        }
        if (out != null) {
          try {
            out.close ();
          } catch (IOException e) {
            /* Ignore. */
          }
        }
        // The connection is released last, after both streams have been closed.
        if (conn  != null) {
          conn.disconnect ();
        }

      }

      /* This one returns null, we don't need it ! We store the result
         in a field of the activity. */
      return null;
    }

    @Override
    protected void
    onPostExecute (Void result)
    {
      /* Close the dialog box immediately. */
      dialog.dismiss ();
      /* If the error code has been positionned... */
      if (duringThreadErrorCode != 0) {
        showDialog (duringThreadErrorCode);
      } else {
        /* The download has been successful so, now, publish the image. */
        Intent data = new Intent ();
        /* Set the Uri to the temporary file. */
        data.setData (Uri.fromFile (tmpFile));
        // On success the caller receives a file Uri pointing to the temporary file, not the web
        // URL.
        WebImagePickActivity.this.setResult (Activity.RESULT_OK, data);
        WebImagePickActivity.this.finish ();
      }
    }
  }

  public class ImageAdapter extends BaseAdapter
  {
     /** Internal interface. */
    @Override
    public int
    getCount ()
    {
       // A null array, meaning no search result yet, is shown as an empty gallery.
       return foundImagesDescriptions != null ? foundImagesDescriptions.length : 0;
    }

    /** Internal interface. */
    @Override
    public Object
    getItem (int position)
    {
       // The item for a position is the URL of the full-size image, not of its thumbnail.
       return foundImagesDescriptions [position].imageUrl;
    }

    /** Internal interface. */
    @Override
    public long
    getItemId (int position)
    {
       /* The position is used as the identifier. */
       return position;
    }

    /** Internal interface. */
    @Override
    public View
    getView (int position, View convertView, ViewGroup parent)
    {

      // convertView is ignored because each result already owns its thumbnail view, which was
      // built during parsing.
      return foundImagesDescriptions [position].thumbImageView;
    }
  }

  /** Data store during searches. */
  private class SearchResult
  {
    public int       imageWidth;
    public int       imageHeight;
    public String    imageUrl;
    public String    thumbUrl;
    public ImageView thumbImageView;
  }

  /** Specific listener for the input field on the keyboard: hitting
      the done key on the soft keyboard must launch the search ! */
  private TextView.OnEditorActionListener editTextKeywordsInputListener =
    new TextView.OnEditorActionListener ()
  {
    @Override
    public boolean
    onEditorAction (TextView v, int actionId, KeyEvent event)
    {
      // Returning true consumes the Done action; every other action is left to the default
      // handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        buttonSearch.performClick ();
        return true;
      }
      return false;
    }
  };
}
