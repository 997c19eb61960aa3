package net.brivevia.remit.report;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;

import org.apache.http.util.EncodingUtils;

/**
 * Shows the receipt page of one transaction: the "posta_data" extra (tranno, customer_id, refno)
 * is posted to Webservice.PaymentURL, the same way SendWebViewActivity posts its data.
 */
public class WebRecieptActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.issue_receipt);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        String postData = getIntent().getStringExtra("posta_data");
        webView.postUrl(Webservice.PaymentURL, EncodingUtils.getBytes(postData == null ? "" : postData, getString(R.string.base_64)));
    }
}
