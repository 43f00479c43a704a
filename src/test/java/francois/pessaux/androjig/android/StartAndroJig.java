/*
 * Starts AndroJig in its host, Robolectric: the application from the manifest, then the launcher
 * activity, as Android does, and saves a picture of the main screen under target/.
 * Run: mvn -q test -Dtest=StartAndroJig
 */
package francois.pessaux.androjig.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndroJig {
    @Test
    public void start() throws Exception {
        AndroJigMainActivity activity = Robolectric.setupActivity(AndroJigMainActivity.class);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture =
            Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen of " + activity.getApplication().getClass().getName()
                           + " saved in " + file);
    }
}
