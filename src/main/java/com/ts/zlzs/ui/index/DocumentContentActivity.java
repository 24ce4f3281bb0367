/*
 * Shows a single document stored as one encoded file at dbPath. On each onResume until loading
 * succeeds, a worker thread reads the file, joins its lines, decodes the text with DataDecoder and
 * parses it as JSON for author, publish time and content. The handler then fills the title, time
 * and author views, renders the body through ContentViewBuilder, hides the loading tip and sets
 * loaded. On failure it shows an error toast and the activity finishes.
 */
package com.ts.zlzs.ui.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.libs.codec.DataDecoder;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.download.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class DocumentContentActivity extends BaseActivity{

    TextView titleView;
    TextView timeView;
    TextView authorView;
    private TextView tipsView;
    protected String title = "";
    private String content = "";
    private String author = "";
    protected String dbPath = "";
    private String publishTime = "";
    /**
     * Set only in showContent. Until then, every onResume starts a read.
     */
    private boolean loaded;

    protected ContentViewBuilder renderer = null;

    protected LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_document_content_layout);
        setViews();
    }

    @Override
    public void initVariable() {
        title = getIntent().getStringExtra("title");
        dbPath = getIntent().getStringExtra("dbPath");

        inflater = LayoutInflater.from(this);
        renderer = new ContentViewBuilder(this, inflater, this,dbPath);
    }

    @Override
    public void setTitleViews() {
        titleText.setText(title);
        titleRightText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!loaded) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        StringBuffer sb = new StringBuffer();
                        File file = new File(dbPath);
                        InputStreamReader dis = new InputStreamReader(new FileInputStream(file));
                        BufferedReader reader = new BufferedReader(dis);
                        String tempText = "";
                        // readLine drops line terminators, so the lines are joined with nothing
                        // between them before decoding.
                        while((tempText = reader.readLine()) != null) {
                            sb.append(tempText);
                        }
                        dis.close();
                        // Fields absent from the JSON become empty strings through optString.
                        JSONObject json = new JSONObject(DataDecoder.decodeValue(sb.toString()));
                        author = json.optString("author");
                        publishTime = json.optString("publish");
                        content = json.optString("content");
                        // Message 0 means the fields are ready. Any exception while reading,
                        // decoding or parsing sends 1 instead.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                        // finish is called from the worker thread right after the error message is
                        // queued.
                        finish();
                    }
                }
            }).start();
        }
    }

    @Override
    public void setViews() {
        titleView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_title);
        timeView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_time);
        authorView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_author);
        tipsView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_load_tips);
        float textSize = StorageUtils.getTextSize(this);
        // Only sizes above 2 change the defaults: a stored size of 15 gives a title of 17 and a
        // time and author of 13.
        if (textSize > 2.0F) {
            titleView.setTextSize(textSize + 2);
            timeView.setTextSize(textSize - 2);
            authorView.setTextSize(textSize - 2);
        }
    }

    private void showContent() {
        titleView.setText(title);
        timeView.setText(getString(R.string.yingyong_document_publish_time) + publishTime);
        authorView.setText(getString(R.string.yingyong_document_publish_author) + author);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.activity_yingyong_document_body_layout);
        // The body is split for rendering on the same <img> and </img> markers that the pager
        // fragments use.
        renderer.caculateMixedView(mainLayout, content, "<img>", "</img>", true);
        tipsView.setVisibility(TextView.GONE);
        loaded = true;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler, where the views can be updated.
            if (msg.what == 0) {
                showContent();
            } else if(msg.what == 1) {
                showShortToast(getString(R.string.yingyong_db_open_error));
            }
        }
    };
}
