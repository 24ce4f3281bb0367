/*
 * Shows picked local images as thumbnails with each image's upload status, and lets the user
 * delete, retry or open them full size. Each row reads a ResourceInfo: its status sets the upload
 * button's text and clickability, and its path is decoded once to a square thumbnail cached by
 * path. Delete and retry taps both go to the same PicDeleteListener callback. Tapping the picture
 * opens BigImageDialog over imagePaths, and its delete removes the entry from pics. clear()
 * recycles all cached bitmaps and belongs after the last use of the thumbnails.
 */
package com.ts.zlzs.adapter3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.BigImageDialog;
import com.ixvivel.libs.util.BitmapUtils;
import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.ResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传的显示Adapter,通用
 * 显示本地图片版本
 */
public class PicShowAdapter extends BaseAdapter {
    private ArrayList<String> imagePaths;
    private List<ResourceInfo> pics;
    private PicDeleteListener deleteListener;
    private Activity activity;
    private int thumbSize;
    private Map<String, Bitmap> bitmapCache;//文件路径和Bitmap的Map集合
    private ImageView emptyView; // 删除图片后显示出来

    public PicShowAdapter(Activity activity, List<ResourceInfo> pics, ArrayList<String> imagePaths,
                          ImageView emptyView, PicDeleteListener deleteListener) {
        super();
        this.activity = activity;
        this.pics = pics;
        this.imagePaths = imagePaths;
        this.emptyView = emptyView;
        bitmapCache = new HashMap<>();
        this.deleteListener = deleteListener;
        // 缩略图尺寸是屏幕的1/3
        ScreenInfo screenInfo = ScreenInfo.getInstance(activity);
        // On a screen 1080 pixels wide, the thumbnail bound is 360 by 360.
        thumbSize = screenInfo.screenWidth / 3;
    }

    @Override
    public int getCount() {
        return pics != null ? pics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        // converView is ignored and each call inflates a new row, so the bitmap cache is what
        // spares repeated decoding.
        View v = LayoutInflater.from(activity).inflate(R.layout.adapter_common_pic_show_layout, null);
        final ImageView picView = (ImageView) v.findViewById(R.id.adapter_common_pic_show_layout_iv);
        TextView tv = (TextView) v.findViewById(R.id.adapter_common_pic_show_layout_btn);
        // Both buttons report through deleteBtn with the tapped view, so the listener tells delete
        // from retry by the view it receives.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.deleteBtn(v, position);
            }
        });
        TextView reUploadBtn = (TextView) v.findViewById(R.id.adapter_common_pic_re_upload_btn);
        reUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.deleteBtn(v, position);
            }
        });
        ResourceInfo resourceInfo = pics.get(position);
        // Status 0 offers a retry, 1 shows success and 2 shows the upload in progress; any other
        // value leaves the button's layout defaults.
        switch (resourceInfo.status) {
            case 0:
                reUploadBtn.setClickable(true);
                reUploadBtn.setText("重新上传");
                break;
            case 1:
                reUploadBtn.setClickable(false);
                reUploadBtn.setText("上传成功");
                break;
            case 2:
                reUploadBtn.setClickable(false);
                reUploadBtn.setText("正在上传");
                break;
        }
        // The first bind of a path decodes it with BitmapUtils and caches the result; later binds
        // of the same path reuse that bitmap.
        if (bitmapCache.get(resourceInfo.path) != null) {
            picView.setImageBitmap(bitmapCache.get(resourceInfo.path));
        } else {
            Bitmap picBitmap = BitmapUtils.getSizedBitmap(thumbSize, thumbSize, resourceInfo.path);
            picView.setImageBitmap(picBitmap);
            bitmapCache.put(resourceInfo.path, picBitmap);
        }

        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BigImageDialog(activity, imagePaths, position, null, new BigImageDialog.OnItemDeleteListener() {
                    @Override
                    public void onItemDel(int position) {
                        // Uses the index reported by the dialog to remove the entry from pics,
                        // then shows emptyView and redraws.
                        pics.remove(position);
                        emptyView.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return v;
    }


    /**
     * Recycles every cached bitmap and empties the cache; a recycled bitmap can't be drawn, so
     * call this after the thumbnails leave the screen.
     */
    public void clear() {
        for (String s : bitmapCache.keySet()) {

            bitmapCache.get(s).recycle();
        }
        bitmapCache.clear();
    }

    public interface PicDeleteListener {
        void deleteBtn(View btn, int position);

    }
}
