// Stand-in for SuperPictureSelector's picking screen (com.supercwn picture selector, not served), built on the
// framework: a grid of the image files under the device's DCIM and Pictures folders (newest first), picked one
// (selectionMode 1) or up to maxSelectNum (2, then "完成"); or a photo from the camera app. The picked files go back
// as LocalMedia, with a centre-cropped copy (enableCrop, at withAspectRatio) and a re-encoded smaller copy (compress).
package com.supercwn.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.supercwn.picture.config.PictureConfig;
import com.supercwn.picture.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String OPEN_CAMERA = "open_camera", MODE = "mode", MAX = "max", CAMERA_TILE = "camera_tile",
            CROP = "crop", ASPECT_X = "aspect_x", ASPECT_Y = "aspect_y", COMPRESS = "compress", SELECTED = "selected";
    private static final int REQUEST_CAMERA = 909;
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final List<String> images = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private boolean cameraTile;
    private int mode;
    private int max;
    private TextView doneView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra(MODE, PictureConfig.MULTIPLE);
        max = intent.getIntExtra(MAX, 9);
        cameraTile = intent.getBooleanExtra(CAMERA_TILE, true);
        if (intent.getBooleanExtra(OPEN_CAMERA, false)) {
            openCamera();
            return;
        }
        @SuppressWarnings("unchecked")
        List<LocalMedia> selected = (List<LocalMedia>) intent.getSerializableExtra(SELECTED);
        if (selected != null) for (LocalMedia media : selected) picked.add(media.getPath());
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        setContentView(buildViews());
        updateDone();
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName().toLowerCase();
            for (String suffix : IMAGE_SUFFIXES) {
                if (name.endsWith(suffix)) images.add(file.getPath());
            }
        }
    }

    private View buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setPadding(24, 24, 24, 24);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneView = new TextView(this);
        doneView.setPadding(24, 24, 24, 24);
        doneView.setVisibility(mode == PictureConfig.SINGLE ? View.GONE : View.VISIBLE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picked.isEmpty()) finishWithResult();
            }
        });
        bar.addView(doneView);
        root.addView(bar);
        final int cell = getResources().getDisplayMetrics().widthPixels / 4;
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size() + (cameraTile ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return cameraTile && position == 0 ? null : images.get(position - (cameraTile ? 1 : 0));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = (String) getItem(position);
                if (path == null) {
                    TextView camera = new TextView(PictureSelectorActivity.this);
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                    return camera;
                }
                ImageView image = new ImageView(PictureSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setImageBitmap(decode(path, cell));
                boolean on = picked.contains(path);
                image.setPadding(on ? 8 : 0, on ? 8 : 0, on ? 8 : 0, on ? 8 : 0);
                image.setBackgroundColor(on ? 0xFF368ECC : Color.TRANSPARENT);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick((String) adapter.getItem(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void onPick(String path) {
        if (path == null) {
            openCamera();
        } else if (mode == PictureConfig.SINGLE) {
            picked.clear();
            picked.add(path);
            finishWithResult();
        } else if (picked.contains(path)) {
            picked.remove(path);
        } else if (picked.size() < max) {
            picked.add(path);
        } else {
            Toast.makeText(this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        if (doneView != null) doneView.setText("完成(" + picked.size() + "/" + max + ")");
    }

    private void openCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no EXTRA_OUTPUT the camera app gives back only a small thumbnail under "data". So
        // the photo saved here is far smaller than the full-size shot the real selector writes to
        // a file.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        String path = photo == null ? null : write(photo, getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_");
        if (path != null) {
            if (mode == PictureConfig.SINGLE) picked.clear();
            picked.add(path);
            finishWithResult();
        } else if (getIntent().getBooleanExtra(OPEN_CAMERA, false)) {
            finish();
        }
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : picked) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            if (intent.getBooleanExtra(CROP, false)) {
                // Cropped with no crop screen, unlike the real selector, which lets the user frame
                // the crop.
                media.setCutPath(crop(path, intent.getIntExtra(ASPECT_X, 0), intent.getIntExtra(ASPECT_Y, 0)));
            }
            if (intent.getBooleanExtra(COMPRESS, false)) {
                Bitmap bitmap = decode(media.isCut() ? media.getCutPath() : path, 1280);
                media.setCompressPath(bitmap == null ? null : write(bitmap, getCacheDir(), "compress_"));
            }
            result.add(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(SuperPictureSelector.EXTRA_RESULT, result));
        finish();
    }

    /** the largest centred part of the image with the aspect ratio x:y (the whole image when none is given) */
    private String crop(String path, int x, int y) {
        Bitmap source = decode(path, 1280);
        if (source == null) return null;
        int width = source.getWidth(), height = source.getHeight();
        if (x > 0 && y > 0) {
            if (width * y > height * x) width = height * x / y;
            else height = width * y / x;
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        return write(cut, getCacheDir(), "crop_");
    }

    /** the image scaled down by powers of two until its longer side is at most maxSide */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String write(Bitmap bitmap, File dir, String prefix) {
        try {
            dir.mkdirs();
            File file = File.createTempFile(prefix, ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
