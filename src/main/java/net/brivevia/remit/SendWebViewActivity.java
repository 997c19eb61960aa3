/*
 * Shows a web page in a WebView, loaded by GET from the url extra or by POST when a post_data
 * extra is present. WebClient drives the progress bar. WebViewClientCustom re-posts same-origin
 * navigation after a POST, and when a page finishes it hides the progress bar and shows or hides
 * the accept buttons. acceptTerms returns the pressed button's tag to the caller as IS_ACCEPT.
 */
package net.brivevia.remit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;

public class SendWebViewActivity extends BaseAppCompatActivity {

    private static final String TAG = "SendWebViewActivity";
    public static final String URL = "url";
    public static final String IS_ACCEPT = "is_accept";
    /**
     * Read later by isSameOrigin as the base for origin checks.
     */
    String url;
    /**
     * Starts empty rather than null so the isEmpty check in shouldOverrideUrlLoading cannot fail.
     */
    String postData = "";
    private WebView mWebView;
    private ProgressBar prog;
    private LinearLayout buttonLayout;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_web_view);
        url = getIntent().getStringExtra(URL);
        buttonLayout = findViewById(R.id.buttonLayout);
        // Hidden until onPageFinished decides from the loaded URL.
        buttonLayout.setVisibility(View.GONE);
        // An empty url leaves the screen blank, with no WebView settings or clients configured.
        if (url.isEmpty()) {
            return;
        }

        mWebView = findViewById(R.id.sctNpay);
        // This local hides the field. The field is set only in the POST branch, so after a GET,
        // same-origin links load normally.
        String postData = getIntent().getStringExtra("post_data");
        String titleStr = getIntent().getStringExtra("title");
        if (postData == null || postData.isEmpty()) {
            mWebView.loadUrl(url);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(titleStr == null || titleStr.isEmpty() ? getString(R.string.aboutUs) : titleStr);
            }

        } else {
            getSupportActionBar().setTitle(R.string.sendMoney);
            getSupportActionBar().setSubtitle(url);
            this.postData = postData;
            // The post data is turned into bytes with the charset named by R.string.base_64, and
            // the same conversion is used when re-posting.
            mWebView.postUrl(url, EncodingUtils.getBytes(postData, getString(R.string.base_64)));
        }

        Log.i(TAG, "onCreate: url: " + url);

        prog = findViewById(R.id.progressBar);
        // WebChromeClient reports progress from 0 to 100, matching this maximum.
        prog.setMax(100);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setWebChromeClient(new WebClient());
        mWebView.setWebViewClient(new WebViewClientCustom());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {

                // Finishing here does not stop the call to super below; the item still reaches the
                // superclass.
                finish();
            }
            break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Each view that calls this needs a tag, because its string becomes the IS_ACCEPT result
     * before the screen closes.
     */
    public void acceptTerms(View view) {
        Intent data = new Intent();
        data.putExtra(IS_ACCEPT, view.getTag().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only host and scheme are compared, without regard to case; port and path are ignored. A null
     * base host gives false, and so does the same host over a different scheme.
     */
    private boolean isSameOrigin(String target) {
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(other.getScheme());
    }

    private class WebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs 0 to 100; the bar is hidden in onPageFinished, not at 100.
            prog.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    // After a POST, every navigation on the scheme and host of the first page is re-posted with the stored post data.
    private class WebViewClientCustom extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: ");
            // Other origins, and every link after a GET, load normally through the WebView, with no
            // post body.
            if (!isSameOrigin(url) || postData.isEmpty()) {
                return false;
            }
            // Returning true stops the WebView from also loading the link itself by GET, so only
            // the POST is sent.
            view.postUrl(url, EncodingUtils.getBytes(postData, getString(R.string.base_64)));
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);


        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            prog.setVisibility(View.GONE);
            // The buttons stay hidden when the finished URL contains either of two fixed markers
            // and are shown for any other page.
            buttonLayout.setVisibility(url.contains("AboutSpeed") || url.contains("www.remit.example") ? View.GONE : View.VISIBLE);
            String webTitle = view.getTitle();
            // The page title is copied into the title view only when both the view and the title
            // exist.
            if (title != null && webTitle != null) {
                title.setText(Html.fromHtml(webTitle));
            }
        }

    }
}
