/*
 * Holds process-wide state for the jigsaw game in static fields: the application instance, the
 * display size recorded by the main activity, a shared random generator, the game being played,
 * and a sound pool with its two loaded clips and a volume ratio. onCreate runs once at startup to
 * initialise piece constants, load the sounds, compute the volume and create the working directory
 * on external storage. Other classes read these statics directly, so the sound and volume values
 * are only meaningful after onCreate has run.
 */
package francois.pessaux.androjig.android;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;

import francois.pessaux.android.R;

import java.io.File;
import java.util.Random;

/**
 * Android application extension.
 */
public class AndroJigApp extends Application {
	
	/** ID of the activity for the "Select image" activity. */
	public static final int ACTIVITY_SELECT_PICTURE = 1;
	
	/** ID of the activity for the "Game setup" activity. */
	public static final int ACTIVITY_SETUP_GAME = 2;

	/** ID of the activity for the "Play jigsaw game" activity. */
	public static final int ACTIVITY_PLAY_GAME = 3;

	/** ID of the activity for the "Pick image from Web" activity. */
	public static final int ACTIVITY_PICK_WEB_IMAGE = 4;

	private static final String gameDirectoryName = "AndrojigData";

	/**
	 * Assigned in the constructor and returned by getContext, so it stays null until the platform
	 * has built the application object.
	 */
	private static AndroJigApp instance;
	
	public AndroJigApp() {
		instance = this;
	}

	/**
	 * Return application's current context.
	 * @return application's current context.
	 */
	public static Context getContext() {
		return instance;
	}
	
	/** Current width of the device's screen. */
	public static int deviceDisplayWidth;

	/** Current height of the device's screen. */
	public static int deviceDisplayHeight;
	
	/** Random numbers generator. */
	public static Random randomGenerator = new Random();
	
	/** Contains the current game being played in the application. */
	public static GameStruct.Game currentGame = null;
	
	/**
	 * Built in onCreate with a limit of one simultaneous stream, so starting a clip can cut off
	 * one that is still playing.
	 */
	public static SoundPool soundPool;
	
	/** Sound ID of the clip sound when a piece is correctly located. */
	public static int clipSoundId;

	/** Sound ID of the "jigsaw completed" sound. */
	public static int youpiSoundId;

	/** Device's current main volume. Ranges in [0,1] */
	public static float soundVolume;
	
	/** File name for the game save, relative to the external storage
	 * directory. */
	public static final String saveGameFileName =
		gameDirectoryName+File.separatorChar+"aj_save";
	
	/**
	 * File name for temporary download of images from the Web, relative to
	 * the external storage directory. */
	public static final String imgDownloadTmpFileName =
		gameDirectoryName+File.separatorChar+"aj_tmpd";
	
	/**
	 * Init. AndroJig application.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		PieceStruct.initConstants();
		// Init. the sound system.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		clipSoundId = soundPool.load(this, R.raw.clipsound, 1);
		youpiSoundId = soundPool.load(this, R.raw.youpi, 1);
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of current to maximum music-stream volume, e.g. 7 of 15 gives about 0.47; it is
		// read once here, so later volume changes are not picked up.
		soundVolume = actualVolume / maxVolume;
		// Create game's working directory.
		File sdCard = Environment.getExternalStorageDirectory();
		// saveGameFileName and imgDownloadTmpFileName both start with this directory name, so
		// their files land inside it; mkdir creates only this single level under the external
		// storage root.
		File gameDirectory = new File(sdCard, gameDirectoryName);
		if (! gameDirectory.exists()) gameDirectory.mkdir();	
	}
}
