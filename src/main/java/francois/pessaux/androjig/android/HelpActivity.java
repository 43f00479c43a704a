/*
 * Shows the help page shipped in the assets, whose address is the string fileNameHelpStr. The
 * back button goes back in the page's history, the dismiss button closes the screen.
 */
package francois.pessaux.androjig.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import francois.pessaux.android.R;

public class HelpActivity extends Activity {

    private WebView webViewHelp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        webViewHelp = findViewById(R.id.webViewHelp);
        webViewHelp.loadUrl(getString(R.string.fileNameHelpStr));
        findViewById(R.id.buttonHelpBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                webViewHelp.goBack();
            }
        });
        findViewById(R.id.buttonDismissHelp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }
}
