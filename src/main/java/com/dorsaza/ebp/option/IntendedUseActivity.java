/*
 * Displays a bundled HTML page from assets in a WebView, with a title bar whose back arrow closes
 * the activity. The page name is read from the IntendedUse string resource, so different resource
 * sets can point to different files, for example per locale.
 */
package com.dorsaza.ebp.option;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaza.ebp.view.R;
import com.dorsaza.umeng.UActivity;

public class IntendedUseActivity extends UActivity {

    WebView wv_content = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intended_use);

        // The string resource holds only a file name; this prefix turns it into an asset URL for
        // loadUrl.
        String content_uri = "file:///android_asset/"+ getResources().getString(R.string.IntendedUse);
        wv_content = (WebView) findViewById(R.id.wv_content);

        initView(content_uri);
        initTitleBar();
    }

    protected void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        back.setVisibility(View.VISIBLE);
        title.setText(R.string.intenduse_title);
    }

    private void initView(String content_uri) {
        wv_content.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        wv_content.setWebChromeClient(new WebChromeClient());
        wv_content.loadUrl(content_uri);
        // A colour of 0 is fully transparent in ARGB, so the activity's background shows behind
        // the page.
        wv_content.setBackgroundColor(0); // 设置背景色
    }
}
