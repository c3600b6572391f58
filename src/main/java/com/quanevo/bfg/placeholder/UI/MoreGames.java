/*
 * Activity that shows a web page in a WebView and routes the links tapped in it. onCreate reads
 * the URL extra and calls initContent, which sets up a WebViewClient and loads that URL, or a
 * default promo address when the extra is missing or empty. It also sets a fixed title and a
 * button that closes the activity. The client hands contact schemes, intent: URIs and Play Store
 * links to other apps and loads every other URL in the same WebView.
 */
package com.quanevo.bfg.placeholder.UI;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.cc5.R;

import java.net.URISyntaxException;

public class MoreGames extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extra yields null, which initContent treats like an empty string and
            // replaces with the default page.
            String link = getIntent().getStringExtra("URL");
            initContent(link);
        } catch (Exception e){
            // Any exception during setup is logged with its stack trace, and the activity closes
            // instead of staying open half built.
            Log.e("App", "Exception: " + Log.getStackTraceString(e));
            finish();
        }
    }

    protected void initContent(String a_srURL){
        setContentView(R.layout.activity_more_games);

        WebView webView = findViewById(R.id.web_more);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Phone, SMS, MMS and mail links are handed to whichever app handles
                    // ACTION_VIEW for that URI.
                    if (url.startsWith("tel:")
                            || url.startsWith("sms:")
                            || url.startsWith("smsto:")
                            || url.startsWith("mailto:")
                            || url.startsWith("mms:")
                            || url.startsWith("mmsto:")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } else if (url.startsWith("intent:")){
                        // The intent: URI is parsed into an Intent and opened only as a browsable
                        // activity, with component and selector cleared so the URI cannot name a
                        // specific target. If no activity resolves, its browser_fallback_url extra
                        // is opened instead, and if that is absent nothing happens.
                        view.stopLoading();
                        try {
                            Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                startActivity(i);
                            } else {
                                String fallbackUrl = i.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null) {
                                    startBrowser(fallbackUrl);
                                }
                            }
                        } catch (URISyntaxException e) {
                            // malformed intent URI: nothing is opened
                        }
                    } else if (url.startsWith("https://play.google.com")){
                        // Play Store links leave the WebView and are opened externally through
                        // startBrowser.
                        view.stopLoading();
                        startBrowser(url);
                    } else {
                        // All other URLs stay in this WebView; returning true tells the WebView
                        // that the load was handled here.
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // HTTPS pages may not load HTTP subresources; the SDK check is needed because this
                // setting exists only from Lollipop on.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            if (a_srURL != null && !a_srURL.isEmpty()) {
                webView.loadUrl(a_srURL);
            } else {
                webView.loadUrl("https://www.studio.example/promo-android-free/");
            }
        }

        TextView title = findViewById(R.id.Title);
        if(title != null)title.setText("Hidden Objects - Christmas Spirit 3 (Free To Play)");

        Button btn = findViewById(R.id.to_game);
        if(btn != null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Closing this activity returns to whatever activity started it.
                finish();
            }
        });
    }

    /**
     * Opens a URL as a browsable ACTION_VIEW intent with no explicit component or selector; if no
     * app can handle it, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    private void startBrowser(String a_srURL){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_srURL));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setComponent(null);
        browserIntent.setSelector(null);
        startActivity(browserIntent);
    }

}
