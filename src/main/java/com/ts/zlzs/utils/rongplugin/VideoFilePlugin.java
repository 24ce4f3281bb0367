/*
 * Adds a video-file button to the chat extension bar that lets the user pick a video from the
 * device, confirms its size in a dialog and then sends it as a file message to the current
 * conversation. onClick records the target id and conversation type and launches a picker, and
 * onActivityResult resolves the returned URI to a file path and builds the message. The context
 * stored by obtainDrawable is used for toasts, the content query and the dialog, so these steps
 * rely on the button having been drawn first.
 */
package com.ts.zlzs.utils.rongplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.views.DialogHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class VideoFilePlugin implements IPluginModule {

	private Context context;
	private String targetId;
	private Conversation.ConversationType conversationType;
	
	@Override
	public Drawable obtainDrawable(Context context) {
		this.context = context;
		return ContextCompat.getDrawable(context,R.drawable.ic_plugin_videofile);
	}

	@Override
	public String obtainTitle(Context context) {
		return "视频文件";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		targetId = extension.getTargetId();
		conversationType = extension.getConversationType();
		Intent intent = null;
		// Tries ACTION_PICK first; if starting it throws, falls back to ACTION_GET_CONTENT, and
		// shows a toast only when both attempts fail.
		try {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			intent.setType("video/*");
			// onActivityResult checks for this same request code 135 to recognise the picker's
			// result.
			extension.startActivityForPluginResult(intent, 135, this);
		} catch (Exception e) {
			try {
				intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				extension.startActivityForPluginResult(intent, 135, this);
			} catch (Exception e2) {
				ToastUtil.showToastShort(context, "手机视频功能暂不可用");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 135) {
			Uri uri = data.getData();
			String path = "";

			// A content URI is resolved to a filesystem path through the media DATA column; any
			// other scheme, such as file, uses the URI path directly.
			if ("content".equals(uri.getScheme())) {
				String[] filePathColumn = { MediaStore.Video.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				path = cursor.getString(columnIndex);
				cursor.close();
			} else {
				path = uri.getPath();
			}

			if (TextUtils.isEmpty(path)) {
				ToastUtil.showToastShort(context,"选择的视频文件不存在，请重新选择");
				return;
			}

			final FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + path));
			
			if (fileMessage != null) {
				// formatFileSize turns the file's byte count into a readable size string for the
				// confirmation prompt.
				String size = FileTypeUtils.formatFileSize(fileMessage.getSize());
				DialogHelper.showDialog((Activity)context,"视频文件大小为："+size+",是否发送该视频", "确定", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The cancel button closes the dialog; the OK button marks the file type
						// as mp4 and sends the message with null push arguments and no callback.
						if (view.getId()==R.id.dialog_prompt_btn_cancel) {
							DialogHelper.cancelDialog();
						}else if (view.getId()==R.id.dialog_prompt_btn_ok) {
							fileMessage.setType("mp4");
							Message message = Message.obtain(targetId,conversationType, fileMessage);
							RongIM.getInstance().sendMediaMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
						}
					}
				});
			}
		}
	}
}
