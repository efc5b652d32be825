/*
 * Hosts a web view that shows the account authorization page and turns its redirect into a login
 * result. setupView loads the authorize address, and MyWebViewClient records visited sign-on pages
 * in mLoadUrl, while the back, forward and refresh buttons move addresses between mLoadUrl and
 * mBackUrl as two stacks whose tops are their last elements. When a finished page is the default
 * redirect page, its code query parameter goes to AccountLoginUtil.startLoadingActivity and the
 * activity closes. Back presses that leave the screen notify the SDK callback, if one is set.
 * onPause records connectivity, and onStart reloads the current page when it has changed.
 */
package com.letv.accountoauth.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.accountoauth.request.RequestUtil;
import com.letv.accountoauth.utils.AccountLoginUtil;
import com.letv.accountoauth.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class OauthLoginLetvAccountActivity extends OauthBaseActivity {

	private final String TAG = "LeAccountOauthSDK";
    private View mBtnBar ;
    private View mForward;
    private View mBack;
    private View mRefresh;
    private WebView otherAccountView;
    /**
     * Visited pages, oldest first; the last element is the page on screen, and going back moves it
     * to mBackUrl.
     */
    private List<String> mLoadUrl = new ArrayList<String>();
    /**
     * Pages stepped back from, most recent last; forward pops from the end.
     */
    private List<String> mBackUrl = new ArrayList<String>();
    private boolean mIsUseLocal = false;
    /**
     * Keeps onPageFinished from handing on the authorization code more than once, even if the
     * redirect page finishes loading again.
     */
    private int  mGetAccessTokenCount = 0;
    private Context mContext;

    private LeAccountOauthSDK accountOauthSDK = LeAccountOauthSDK.getInstance();
   
    @SuppressWarnings("deprecation")
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        mContext = this;
        setContentView(ResourceUtil.getLayoutResource(this, "oauth_letv_other_account"));
        setupView();
    }
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @SuppressWarnings("deprecation")
	private void setupView() {
        otherAccountView = (WebView)findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "other_accoint_webview"));
        View backView = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "backIcon"));
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if( accountOauthSDK.getCallback()!=null ){
            		accountOauthSDK.getCallback().onOauthBackClick();
            	}
            	finish();
            }
        });
        TextView titleTxt = (TextView)findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "titleText"));
        titleTxt.setText(getString(ResourceUtil.getStringResource(OauthLoginLetvAccountActivity.this, "login_letv_account")));
        otherAccountView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            	super.onProgressChanged(view, progress);
            }
        });
        otherAccountView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = otherAccountView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("letv.client");
        webSettings.setBuiltInZoomControls(true);// 启用内置缩放控制
        Log.d(TAG, "======="+getLoadUrl());
        // This first load is not added to mLoadUrl; pages join that list only through
        // shouldOverrideUrlLoading, so refresh falls back to getLoadUrl while the list is empty.
        otherAccountView.loadUrl(getLoadUrl());
        
        mBtnBar = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "btnBar"));
        // The bar starts hidden and is shown by onPageFinished or by the layout listener below.
        mBtnBar.setVisibility(View.GONE);
        mForward = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "forward"));
        mBack = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "back"));
        mRefresh = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "refresh"));
        // Both arrows start disabled because neither list has entries yet.
        mForward.setEnabled(false);
        mBack.setEnabled(false);
        mForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forward pops the last address from mBackUrl, loads it and pushes it onto
                // mLoadUrl; e.g. with mLoadUrl [A] and mBackUrl [B], it loads B and leaves [A, B]
                // and [], which disables forward and enables back.
                int len = mBackUrl.size();
                if (len > 0) {
                    String url = mBackUrl.get(len - 1);
                    otherAccountView.loadUrl(url);
                    mLoadUrl.add(url);
                    mBackUrl.remove(len - 1);

                    if (mBackUrl.size() == 0) {
                        mForward.setEnabled(false);
                    }

                    if (mLoadUrl.size() > 1) {
                        mBack.setEnabled(true);
                    }
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backPressEvent();
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshPressEvent();
            }
        });
        
        // 软键盘弹出时隐藏按钮栏
        final View rootView = findViewById(ResourceUtil.getIdResource(OauthLoginLetvAccountActivity.this, "rootLayout"));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The gap between the window's root height and this layout's height grows when the
                // soft keyboard shrinks the layout; a gap above 100 pixels counts as the keyboard
                // being open, so the bar is hidden.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    mBtnBar.setVisibility(View.GONE);
                } else {
                    mBtnBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads the second-to-last address and moves the last one onto mBackUrl; e.g. [A, B, C] loads
     * B and leaves [A, B], with C on top of mBackUrl. It reads index len - 2, so it needs at least
     * two entries, which backEvent checks and the back arrow's enabled state tracks.
     */
    private void backPressEvent() {
        int len = mLoadUrl.size();
        if (len > 0) {
            String url = mLoadUrl.get(len - 2);
            otherAccountView.loadUrl(url);

            mBackUrl.add(mLoadUrl.get(len - 1));
            mLoadUrl.remove(len - 1);

            if (!mForward.isEnabled()) {
                mForward.setEnabled(true);
            }

            if (mLoadUrl.size() <= 1) {
                mBack.setEnabled(false);
            }
        }
    }
    
    /**
     * Reloads the last recorded address, or the authorize address when none has been recorded.
     */
    private void refreshPressEvent() {
        int len = mLoadUrl.size();
        if (len > 0) {
            String url = mLoadUrl.get(len-1);
            otherAccountView.loadUrl(url);
        } else {
            otherAccountView.loadUrl(getLoadUrl());
        }
    }

    /**
     * Steps back through the recorded pages while more than one exists; otherwise notifies the SDK
     * callback, if set, and closes the screen.
     */
    private void backEvent() {
        Log.d(TAG, "the back click");
        if(mLoadUrl.size() > 1) {
            backPressEvent();
        } else {
        	 if( accountOauthSDK.getCallback()!=null ){
        		 accountOauthSDK.getCallback().onOauthBackClick();
         	}
        	finish();
        }
	}
    
	@Override
	public void onBackPressed() {
		backEvent();
	}
    
    /**
     * Builds the authorize request from the SDK's app id and scope, forcing a fresh login and
     * naming the default page as the redirect target that onPageFinished watches for.
     */
    private String getLoadUrl() {
    	return  "https://sso.le.com/oauthopen/authorize?display=mobile&client_id="+ accountOauthSDK.getAppId() +"&force_login=1&state=&response_type=code&scope="+accountOauthSDK.getAppScope()+"&redirect_uri="+"https://sso.le.com/oauth_default.html";
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	 Log.d(TAG,"shouldOverrideUrlLoading url:"+url);
            // sms: links open a messaging app addressed to the text after the first colon, with an
            // empty body, and the web view does not load them.
            if (url.startsWith("sms:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(url.indexOf(":") + 1)));
                i.putExtra("sms_body", "");
                startActivity(i);

                return true;
            }

            if (url.startsWith("tel:")) {
                Intent i = new Intent();
                // ACTION_DIAL opens the dialer with the number, and the user places the call.
                i.setAction(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + url.substring(url.indexOf(":") + 1)));
                startActivity(i);

                return true;
            }

            // Only addresses with this http prefix on the sign-on host are recorded. If just one
            // page is recorded, the forward history is dropped first, because the new page starts
            // a fresh branch.
            if (url.startsWith("http://sso.le.com/")) {
            	if (mLoadUrl.size() == 1) {
                    if (mBackUrl.size() > 0) {
                    	mBackUrl.clear();
                    	mForward.setEnabled(false);
                    }
                }
            	
                mLoadUrl.add(url);
            }

            // 乐视帐号重置密码成功页延时2s再关闭界面
            if(url.equals("http://sso.le.com/user/appResetPwd?is_success=1")){
            	Log.i("LetvSDK", "http://sso.le.com/user/appResetPwd?is_success=1----");
            	// Removing any pending runnable first means a repeat hit restarts the two-second
            	// wait instead of queuing a second close.
            	delayHandler.removeCallbacks(delayRunnable);
            	delayHandler.postDelayed(delayRunnable, 2*1000);
            }

            if (mLoadUrl.size() > 1) {
                mBack.setEnabled(true);
            }

            // Returning false lets the web view load the address itself.
            return false;
        }
        
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
        	 Log.d(TAG,"onPageStarted url:"+url);
            super.onPageStarted(view, url, favicon);  

        }   

        @Override
        public void onPageFinished(WebView view, String url) {
        	 Log.d(TAG,"onPageFinished:"+url);
        	 // The code is the redirect's "code" parameter, wherever it stands. For example,
        	 // "...oauth_default.html?code=abc&state=" gives "abc".
        	 if (url.startsWith("https://sso.le.com/oauth_default.html?")&&mGetAccessTokenCount==0){
                 // The counter is raised before anything else, so a second finish of the same
                 // redirect does not start another loading screen.
                 mGetAccessTokenCount++;
                 String code = Uri.parse(url).getQueryParameter("code");
                 Log.e(TAG, "getAccessToken");
                 AccountLoginUtil.startLoadingActivity(mContext,code,null);
                 OauthLoginLetvAccountActivity.this.finish();
             }else if(url.startsWith("http://sso.le.com/oauth/qqcallback?")){
             	 Toast.makeText( mContext, ResourceUtil.getStringResource(mContext, "login_error_txt1"), Toast.LENGTH_LONG).show();
             }
        	 
        	 // Every finished page reveals the button bar, even if the keyboard listener had
        	 // hidden it.
        	 if (mBtnBar.getVisibility() == View.GONE) {
                 mBtnBar.setVisibility(View.VISIBLE);
             }
            super.onPageFinished(view, url);
        }

        @SuppressWarnings("unused")
		@Override  
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
            // Any certificate error cancels the load, so that page is not shown.
            handler.cancel();
        }    
    }

    @Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// mPauseCon holds the connectivity seen at the last onPause and starts as true, so on the
		// first start the page reloads only when offline; after that, a change in either direction
		// since pausing reloads the current page.
		boolean isCon = RequestUtil.isNetworkConnected(mContext);
		if (isCon != mPauseCon) {
			refreshPressEvent();
		}
	}

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The Up button closes the screen without calling the SDK back-click callback.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
    
    private boolean mPauseCon = true;
	@Override
	protected void onPause() {
		super.onPause();
			mPauseCon = RequestUtil.isNetworkConnected(mContext);
	}
	
	Handler delayHandler = new Handler();
	/**
	 * Runs two seconds after the reset-password success page and ends the activity with
	 * RESULT_FIRST_USER instead of a login result.
	 */
	Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			delayHandler.removeCallbacks(delayRunnable);
			setResult(RESULT_FIRST_USER); // 登录未结束：回到帐号列表重新登录
			finish();
		}
	};
}
