/*
 * Opens a WebView on one of two fixed search addresses and titles the bar to match, choosing by
 * the boolean "isChain" extra of the launching intent, which defaults to true. Zoom and
 * wide-viewport settings are applied before the load. A WebViewClient keeps followed links inside
 * the same view. When a page finishes, it replaces the fixed title with the page's own and hides
 * the loading overlay.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

public class DocWebActivity extends Activity {
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    private WebView webview;
    private TitleBar mBar;
    private String url = "http://xueshu.baidu.com/";
    private String url1 = "http://www.ncbi.nlm.nih.gov/m/pubmed";
    private int id;

    private boolean isChain = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // The flag is read before setTitle(), which picks the bar text from it: true selects the
        // first title and url, false the second title and url1.
        isChain = getIntent().getBooleanExtra("isChain", true);
        setTitle();
        webview = (WebView) findViewById(R.id.webview);

        webview.setVerticalScrollbarOverlay(true);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        if (isChain) {
            webview.loadUrl(url);
        }else{
            webview.loadUrl(url1);
        }
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once any page finishes loading, its document title overrides the fixed title set
                // in setTitle().
                mBar.setTitle(view.getTitle());
                findViewById(R.id.LoadingView).setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webview.loadUrl(url);
                return true;
            }
        });

        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);
    }

    /**
     * This private no-argument overload is separate from Activity's own setTitle methods and needs
     * the layout already set.
     */
    private void setTitle() {

        mBar = (TitleBar) findViewById(R.id.titleactionbar);
        if (isChain){
            mBar.setTitle("中文文献检索");
        }else{
            mBar.setTitle("英文文献检索");
        }
        mBar.setLeftBackground(R.drawable.btn_back);
        mBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBar.setRigtHide();
    }

}
