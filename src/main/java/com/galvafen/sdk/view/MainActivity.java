/*
 * Activity that shows the privacy policy HTML passed in its intent and stores the user's agree or
 * disagree choice through PrivacyPolicyManager. Any other request closes it at once.
 */
package com.galvafen.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.manager.PrivacyPolicyManager;

/**
 * SDK 内部页面, 目前只有隐私政策页 (MAIN_ACTION_MAKE = 1003).
 */
public class MainActivity extends Activity {

    static final String MAIN_ACTION_MAKE = "MAIN_ACTION_MAKE";
    static final String BUNDLE_PRIVACY_POLICY_HTML = "BUNDLE_PRIVACY_POLICY_HTML";
    static final int ACTION_PRIVACY_POLICY = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int action = getIntent().getIntExtra(MAIN_ACTION_MAKE, 0);
        // The int extra under MAIN_ACTION_MAKE must equal 1003. A missing extra reads as 0, and
        // the activity closes without a layout.
        if (action != ACTION_PRIVACY_POLICY) {
            finish();
            return;
        }
        showPrivacyPolicy();
    }

    private void showPrivacyPolicy() {
        // Layout and view ids are resolved by name, so these resource names must exist in the app.
        setContentView(GalvaFenResourceUtils.getLayout(this, "xy_activity_privacy_policy"));
        WebView webView = findViewById(GalvaFenResourceUtils.getId(this, "xy_privacy_webview"));
        Button btnAgree = findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_agree"));
        Button btnDisagree = findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_disagree"));

        String html = getIntent().getStringExtra(BUNDLE_PRIVACY_POLICY_HTML);
        // With a null base URL the HTML loads as about:blank content.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(true);
            }
        });
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(false);
            }
        });
    }

    private void onChoice(boolean agree) {
        PrivacyPolicyManager.setAgreePrivacyPolicy(this, agree);
        // Both buttons return RESULT_OK, so the caller must read the stored choice. Leaving with
        // Back stores nothing and returns RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
