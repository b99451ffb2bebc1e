/*
 * Shows a bundled HTML page from the app's assets in a WebView under a title bar whose back arrow
 * finishes the activity. The asset file name comes from the about string resource, so resource
 * qualifiers can pick a different page, for example per locale.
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

public class AboutActivity extends UActivity {

    WebView wv_content = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Prefixing the resource value with the asset URL root turns a plain file name into an
        // address the WebView can load.
        String content_uri = "file:///android_asset/"+ getResources().getString(R.string.about);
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
        title.setText(R.string.about_title);
    }

    private void initView(String content_uri) {
        wv_content.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        wv_content.setWebChromeClient(new WebChromeClient());
        wv_content.loadUrl(content_uri);
        // 0 is fully transparent in ARGB, so the layout behind the page shows through.
        wv_content.setBackgroundColor(0); // 设置背景色
    }
}
