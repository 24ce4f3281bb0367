/*
 * Shows the claim rules as HTML passed in the "content" extra, in a full-window screen whose rule
 * panel is 80% of the screen height, closed by its close icon.
 */
package com.ts.zlzs.ui.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivel.libs.util.ScreenUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;
import com.ts.zlzs.R;

@Instrumented
public class OfflineClaimRuleActivity extends Activity {
	private ImageView closeButton;
	private WebView webView;
	private String content;
	private RelativeLayout ruleLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline_claim_rule_layout);
		// -1 in both arguments is MATCH_PARENT, so the window fills the screen around the panel.
		getWindow().setLayout(-1, -1);
		initViews();
		
	}
	
	private void initViews() {
		content = getIntent().getStringExtra("content");
		ruleLayout = (RelativeLayout)findViewById(R.id.offline_claim_rule_lay);
		ViewGroup.LayoutParams layoutParam = ruleLayout.getLayoutParams();
		// Panel height is 80% of screen height, truncated. Example: 1920 pixels gives 1536.
		layoutParam.height = (int) (ScreenInfo.getInstance(OfflineClaimRuleActivity.this).screenHeight*0.8);
		closeButton = (ImageView)findViewById(R.id.offline_claim_rule_close);
		webView = (WebView)findViewById(R.id.offline_claim_rule_webview);
		// The HTML is loaded with no base URL, as UTF-8 text/html, through the instrumentation
		// wrapper.
		WebviewInstrumentation.loadDataWithBaseURL(webView, null, content.toString(), "text/html", "utf-8", null);
		// The changed height takes effect once the params are set back on the layout.
		ruleLayout.setLayoutParams(layoutParam);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
