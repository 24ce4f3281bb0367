// Stands in for RongCloud IMKit's io.rong.imkit.activity.FilePreviewActivity (RongCloud is not served): the file
// message screen; files are never downloaded here (no server), openFile views a file with the system's viewer.
package io.rong.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FilePreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void openFile(String fileName, String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
