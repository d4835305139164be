package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (service agreement, privacy policy): the title bar with back shows the "title" extra,
 * the WebView loads the "url" extra; "jsCode" 1 turns JavaScript on.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView wv_page;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setActivityTitle(this, R.drawable.btn_back_press, title, 0);

        wv_page = findViewById(R.id.wv_page);
        wv_page.getSettings().setJavaScriptEnabled(intent.getIntExtra("jsCode", 0) == 1);
        // Links open inside this screen rather than in a browser.
        wv_page.setWebViewClient(new WebViewClient());
        wv_page.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        wv_page.destroy();
        super.onDestroy();
    }
}
