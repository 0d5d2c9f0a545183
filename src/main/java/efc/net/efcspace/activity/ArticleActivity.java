package efc.net.efcspace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import efc.net.efcspace.R;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;

/**
 * 文章详情（网页）. The page is either a url (extra "url", or "url" inside the push Bundle
 * "pushBundle") or an article page built from "articleId" and "type" (FastenUtils: 0 article,
 * 2 expert, 3 product, 4 literature).
 */
public class ArticleActivity extends BaseAppCompatActivity implements View.OnClickListener {

    //文章详情页，后接 id?type=&userCode=
    private static final String URL_ARTICLE = "https://news.example/article/";

    private RelativeLayout mLayout;
    private RelativeLayout back;
    private WebView webView;
    private AVLoadingIndicatorView avi;

    private String url;
    private int articleId;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        Intent intent = getIntent();
        // A push puts the url inside a Bundle; FastenUtils puts it (or the article id) directly.
        Bundle pushBundle = intent.getBundleExtra("pushBundle");
        if (pushBundle != null) {
            url = pushBundle.getString("url");
        } else {
            url = intent.getStringExtra("url");
        }
        articleId = intent.getIntExtra("articleId", 0);
        type = intent.getIntExtra("type", 0);
        initView();
        webView.loadUrl(getPageUrl());
    }

    /**
     * An article page carries the current userCode, so it is rebuilt on every load. Pages on the
     * app's own hosts follow the efc.api setting (MyApplication.toApi).
     */
    private String getPageUrl() {
        if (!TextUtils.isEmpty(url)) {
            return MyApplication.toApi(url);
        }
        return MyApplication.toApi(URL_ARTICLE + articleId + "?type=" + type
                + "&userCode=" + Uri.encode(SharedPreferencesUtils.getUserCode(this)));
    }

    private void initView() {
        mLayout = (RelativeLayout) findViewById(R.id.article_layout);
        back = (RelativeLayout) findViewById(R.id.article_back_rl);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.setVisibility(View.GONE);
        back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_article);
        WebSettings webSettings = webView.getSettings();
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置DOM存储已启用
        webSettings.setDomStorageEnabled(true);
        //启用JS脚本
        webSettings.setJavaScriptEnabled(true);
        // The page can call window.jsObj.backToChannel(channelId).
        webView.addJavascriptInterface(this, "jsObj");
        //设置图片自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //https页面加载http图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView.
                view.loadUrl(MyApplication.toApi(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page whose certificate fails is not shown.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * LoginActivity and the other login screens come back here with CLEAR_TOP|SINGLE_TOP and
     * notifyLogin after a login started from this page; the page reloads with the new userCode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("notifyLogin", false) && webView != null) {
            LogUtils.log("TAG", "文章页登录后刷新");
            webView.loadUrl(getPageUrl());
        }
    }

    /**
     * 返回首页的某个频道：MainActivity handles the action "article.back.redirect" and switches to
     * the channel. Called by the page from its JS thread.
     */
    @JavascriptInterface
    public void backToChannel(final int channelId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ArticleActivity.this, MainActivity.class);
                intent.setAction("article.back.redirect");
                intent.putExtra("channelId", channelId);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_back_rl:
                back();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Opened from a push there may be no MainActivity, so it is started before leaving.
     */
    private void back() {
        if (MyApplication.isMainExit) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is blanked and the view removed from its parent before destroy().
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            mLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
