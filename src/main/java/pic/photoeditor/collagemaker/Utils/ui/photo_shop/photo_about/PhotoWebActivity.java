/*
 * Shows one web page inside the app, with a waiting indicator and a close button. Callers start it
 * through show or showNewTask, which pass the address as the "url" extra. onCreate reads that
 * extra through getUrl, which adds a scheme if none is given, and initWeb loads it with JavaScript
 * on. PhotoWebViewClient shows the indicator while a page loads and sends Play Store links to an
 * outside app instead of the WebView.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_shop.photo_about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pic.photoeditor.collagemaker.R;
import pic.photoeditor.collagemaker.Utils.ui.PhotoBaseActivity;

public class PhotoWebActivity extends PhotoBaseActivity implements View.OnClickListener {
    private static final String KEY_URL = "url";

    private View waiterView;
    private View closeView;
    private WebView webView;
    /**
     * Built with the activity object; its callbacks only touch waiterView after loadUrl, by which
     * time onCreate has set it.
     */
    private WebViewClient webViewClient = new PhotoWebViewClient();

    public static void show(Context context, String url) {
        final Intent intent = new Intent(context, PhotoWebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as a service or the
     * application context, start this screen.
     */
    public static void showNewTask(Context context, String url) {
        final Intent intent = new Intent(context, PhotoWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onClick(View v) {
        if (closeView == v) {
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_web);
        waiterView = findViewById(R.id.waiter);
        webView = (WebView) findViewById(R.id.web);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);
        final String url = getUrl();
        initWeb(url);
    }

    class PhotoWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The indicator is hidden on both finish and error, so a failed load does not leave it
            // spinning.
            waiterView.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            waiterView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            waiterView.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("https://play.google.com/") || url.startsWith("http://play.google.com/")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        }
    }

    private String getUrl() {
        final Intent intent = getIntent();
        final String url = intent.getStringExtra(KEY_URL);

        if (TextUtils.isEmpty(url)) {
            // finish() only marks the activity to close; the null or empty value still falls
            // through to the return below, and onCreate still passes it to initWeb.
            finish();
        } else {
            if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                return url;
            } else {
                return "http://" + url;
            }
        }
        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb(String url) {
        // Any failure while setting up or loading is printed and swallowed, leaving an empty page
        // with the close button still working.
        try {
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
