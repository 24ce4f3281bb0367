/*
 * Shows a group's QR card, with the QR image, group avatar and name passed in through the intent,
 * and saves it to a file. setViews sizes the QR area and enables the drawing cache on the save
 * layout. The "保存" title action writes that cached bitmap into application.saveDir and asks the
 * media scanner to index the file.
 */
package com.ts.zlzs.ui.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.views.RoundImageView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 群二维码
 * 
 */
public class CircleGroupQRCodeActivity extends BaseActivity {
    /**
     * 二维码图片
     */
    private String qrCodePath;
    /**
     * 群头像
     */
    private String groupPortrait;
    /**
     * 群名称
     */
    private String groupName;
    /**
     * 二维码大图
     */
    private ImageView qrCodeImage;
    /**
     * 群头像
     */
    private RoundImageView groupAvatarImage;
    /**
     * 群名称
     */
    private TextView groupNameText;
    /**
     * 二维码区域
     */
    private LinearLayout qrCodeLayout;

    private View saveLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_circle_group_qr_code_layout);
        setViews();
    }

    @Override
    protected void initVariable() {
        qrCodePath = getIntent().getStringExtra("qrCodePath");
        groupPortrait = getIntent().getStringExtra("groupPortrait");
        groupName = getIntent().getStringExtra("groupName");
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("群二维码名片");
        titleRightText.setVisibility(View.VISIBLE);
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("保存");
    }

    @Override
    protected void setViews() {
        qrCodeImage = (ImageView) findViewById(R.id.act_circle_group_iv_qrcode);
        groupAvatarImage = (RoundImageView) findViewById(R.id.act_circle_group_qrcode_iv_avatar);
        groupNameText = (TextView) findViewById(R.id.act_circle_group_qrcode_tv_name);
        qrCodeLayout = (LinearLayout) findViewById(R.id.act_circle_group_qr_code);
        // The QR area's height is four fifths of the screen width. For example, a width of 1080
        // gives 864.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = width * 4 / 5;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) qrCodeLayout.getLayoutParams();
        layoutParams.height = height;
        qrCodeLayout.setLayoutParams(layoutParams);
        
        saveLayout = (LinearLayout)findViewById(R.id.act_circle_group_qr_code_lay_save);
        // With the drawing cache enabled, getDrawingCache in the save handler can return a bitmap
        // of the whole card, including the avatar and name.
        saveLayout.setDrawingCacheEnabled(true);
        
        ImageLoader.getInstance().displayImage(groupPortrait, groupAvatarImage, application.imageDisplayOptions);
        ImageLoader.getInstance().displayImage(qrCodePath, qrCodeImage, application.imageDisplayOptions);
        groupNameText.setText(groupName);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        if (id == R.id.title_tv_right) {
            Bitmap bitmap = saveLayout.getDrawingCache();
            
            // The directory is created first so createNewFile does not fail for a missing parent.
            // The file name is the group name followed by "二维码.jpg", so saving the same group
            // again reuses that name.
            File file = new File(application.saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile = new File(file, groupName + "二维码.jpg");
            try {
                imageFile.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Toast.makeText(this, "图片已经保存至" + imageFile, Toast.LENGTH_LONG).show();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + application.saveDir + imageFile.getName())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
