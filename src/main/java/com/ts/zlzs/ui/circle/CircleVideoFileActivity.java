/*
 * Extends RongIM's file preview so a file message of type mp4 opens in the app's video player
 * while other files keep the default opening.
 */
package com.ts.zlzs.ui.circle;

import android.os.Bundle;

import com.ts.zlzs.ui.ActivityNavigator;

import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.message.FileMessage;

public class CircleVideoFileActivity extends FilePreviewActivity {
	private FileMessage fileMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate; openFile depends on it being set.
		fileMessage = getIntent().getParcelableExtra("FileMessage");
	}

	@Override
	public void openFile(String fileName, String url) {
		if ("mp4".equals(fileMessage.getType())) {
			ActivityNavigator.toPlayVideoActivity(this, url);
		} else {
			super.openFile(fileName, url);
		}
	}
}
