/*
 * Shows a document or image URL in a WebView that has JavaScript, zoom and DOM storage turned on,
 * behind a progress dialog that closes when a page finishes or fails. The URL comes from the
 * FILE_URI_PATH extra and is restored from saved state; a value with fewer than two characters
 * ends the activity with a toast. On each resume, URLs ending in a common image extension are
 * wrapped in a small scaling HTML page, and all other URLs are loaded directly.
 */
package renvolia.mobile.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.aan.aanconf.R;

public class ADDHTMLFileViewActivity extends Activity {

    /**
     * Same key string as ADDFileViewActivity.FILE_URI_PATH.
     */
    public static final String FILE_URI_PATH = "fileUrlKey";

    private String url = "";
    private WebView webView;
    private ProgressDialog progressDialog;
    private ImageView imageView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_file_viewer);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        webView = findViewById(R.id.file_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);

        imageView = findViewById(R.id.html_file_header);
        imageView.setImageResource(R.drawable.defaultadvt);

        Intent intent = getIntent();
        if(intent.hasExtra(FILE_URI_PATH)) {
            url = intent.getStringExtra(FILE_URI_PATH);
        }

        if(url.length() < 2) {
            Toast.makeText(this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A load error shows only a toast and leaves the activity open.
                Toast.makeText(ADDHTMLFileViewActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putString(FILE_URI_PATH, url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        url = savedInstanceState.getString(FILE_URI_PATH, "");
        if(url.length() < 2) {
            Toast.makeText(this, "Error: could not load file.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window is not leaked from a finished
        // activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check ignores case but needs the extension at the very end, so "a.JPG" matches while
        // "a.jpg?x=1" loads as a plain URL.
        if(url.toLowerCase().endsWith(".jpg") ||
            url.toLowerCase().endsWith(".png") ||
            url.toLowerCase().endsWith(".jpeg") ||
            url.toLowerCase().endsWith(".bmp")
        )
        {
            // Images are wrapped in a page so they scale to the view
            String page = "<html><head><style>img {width: 100%;height: 100%;object-fit: scale-down;}</style></head><body><img src='"+TextUtils.htmlEncode(url)+"' /></body></html>";
            webView.loadData(page, "text/html", "UTF-8");
            webView.reload();
        }
        else
            webView.loadUrl(url);
    }
}
