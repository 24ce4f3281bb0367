/*
 * Shows a full-screen prompt whose text, icon and a caller-chosen type come from intent extras,
 * and reports the choice as an activity result. The yes button returns RESULT_OK with the same
 * type, so one caller can tell several prompts apart. Any other click finishes without setting a
 * result.
 */
package com.ts.zlzs.ui.index.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.zlzs.R;

public class CommonHintActivity extends Activity implements OnClickListener {

    String hints = null;

    int icon = 0;

    TextView titleView = null;

    ImageView iconView;

    TextView yesButton = null;

    TextView cancelButton = null;

    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; when missing, icon defaults to 0 and type to -1.
        hints = getIntent().getStringExtra("hints");
        icon = getIntent().getIntExtra("icon", 0);
        type = getIntent().getIntExtra("type", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_hint_layout);
        // Stretches the window to fill the screen, whatever size the layout asks for.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.act_common_hint_title);
        iconView = (ImageView)findViewById(R.id.act_common_cancel_icon);
        yesButton = (TextView)findViewById(R.id.act_common_hint_yes);
        cancelButton = (TextView)findViewById(R.id.act_common_hint_cancel);
        yesButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleView.setText(hints);
        // A positive value is shown as a drawable resource and -1 hides the image; 0 and other
        // negative values keep the layout's default image.
        if (icon > 0) {
            iconView.setImageResource(icon);
        } else if (icon == -1) {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_common_hint_yes) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
