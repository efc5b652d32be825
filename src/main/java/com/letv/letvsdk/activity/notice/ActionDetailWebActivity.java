/*
 * Shows a web page in an in-app WebView with a title bar and a toolbar of close, back, forward and
 * refresh buttons. onCreate reads the "title" and "url" extras into fields. setupActionDetailView
 * then wires the WebView clients and settings, loads the url and hooks up the toolbar. The
 * WebViewClient keeps every followed link inside the same WebView and sets the back and forward
 * buttons' enabled state from the WebView's history. The chrome client replaces the title bar text
 * with each page's own title, and the back key, back button and forward button all share the one
 * WebView's history.
 */
package com.letv.letvsdk.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.StringUtil;

public class ActionDetailWebActivity extends Activity {

	/**
	 * Initial title bar text from the "title" extra, shown until the first page reports its own
	 * title.
	 */
	private String title;
    private String url;
    private WebView mActionWebView;

    private View mClose ;

    private View mBack;

    private View mForward;

    private View mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this,"oauth_letv_other_account"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        setupActionDetailView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // The back key steps through the WebView's history first and closes the activity only once
        // there is no earlier page.
        if (mActionWebView.canGoBack())
        {
            mActionWebView.goBack();// 返回前一个页面
        }
        else
        {
            finish();
        }
    }

    private void setupActionDetailView()
    {
        // Forces the toolbar row visible rather than relying on its visibility in the layout.
        LinearLayout toolbarLayout = (LinearLayout) findViewById(ResourceUtil.getIdResource(this,"btnBar"));
        toolbarLayout.setVisibility(View.VISIBLE);

        mActionWebView = (WebView) findViewById(ResourceUtil.getIdResource(this,"other_accoint_webview"));
        final TextView titletext = (TextView) findViewById(ResourceUtil.getIdResource(this,"titleText"));
        titletext.setText(title);

        mActionWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Reads the title back from the view rather than using the parameter, so a page
                // titled "News" replaces the intent title with "News".
                titletext.setText(view.getTitle());
            }
        });

        mActionWebView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Any link that StringUtil.isNotNull accepts is loaded into this same WebView, and
                // returning true keeps the system from handling it elsewhere. Returning false for
                // a rejected url leaves the WebView's default handling.
                if (StringUtil.isNotNull(url))
                {
                    view.loadUrl(url);
                    return true;
                }

                return false;
            }

            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
            {
                // Runs on every history change, so the toolbar follows canGoBack and canGoForward.
                // For example, after following one link, back becomes enabled and forward stays
                // disabled.
                mBack.setEnabled(mActionWebView.canGoBack());
                mForward.setEnabled(mActionWebView.canGoForward());
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                mBack.setEnabled(mActionWebView.canGoBack());
                mForward.setEnabled(mActionWebView.canGoForward());
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Do not load pages whose certificate fails validation
                handler.cancel();
            }
        });

        WebSettings settings = mActionWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Uses a cached copy of a page even if it has expired, and goes to the network only when
        // no cached copy exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        // Single-column layout with overview mode fits wide pages to the screen. Zoom still works
        // by gesture because only the on-screen zoom controls are hidden.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // With a missing or empty url nothing is loaded and the WebView stays blank.
        if (StringUtil.isNotNull(url))
        {
            mActionWebView.loadUrl(url);
        }

        mClose = findViewById(ResourceUtil.getIdResource(this,"backIcon"));
        mBack = findViewById(ResourceUtil.getIdResource(this,"back"));
        mForward = findViewById(ResourceUtil.getIdResource(this,"forward"));
        mRefresh = findViewById(ResourceUtil.getIdResource(this,"refresh"));

        // Both history buttons start disabled because the freshly set-up WebView has no history
        // yet.
        mBack.setEnabled(false);
        mForward.setEnabled(false);

        mClose.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				finish();
			}
		});

        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (mActionWebView.canGoBack())
                {
                    mActionWebView.goBack();
                }
            }
        });

        mForward.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (mActionWebView.canGoForward())
                {
                    mActionWebView.goForward();
                }
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Reloads the current page under the cache mode set above.
                mActionWebView.reload();
            }
        });
    }
}
