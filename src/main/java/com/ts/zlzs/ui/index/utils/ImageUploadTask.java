/*
 * Uploads one image file in the background and records the outcome on the ResourceInfo it was
 * built with. doInBackground posts the file at image.path and returns the raw response body.
 * onPostExecute, on the main thread, passes that body to handleUploadResult. It sets image.status
 * to 1 with the server id on success, or to 0 with a toast otherwise. It then refreshes the
 * adapter so the list shows the new state.
 */
package com.ts.zlzs.ui.index.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ixvivel.http.model.ApiResult;
import com.ts.zlzs.bean.forum.ResourceInfo;
import com.ts.zlzs.parser.ResponseParser;

import java.io.File;

public class ImageUploadTask extends AsyncTask<Object,Void,String> {

	private Activity activity = null;
	private BaseAdapter adapter;
	private ResourceInfo image;

	public ImageUploadTask(Activity _activity, BaseAdapter _adapter, ResourceInfo _image) {
		activity = _activity;
		adapter = _adapter;

		image = _image;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(Object... params) {
		return uploadImage(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		handleUploadResult(result);
	}

	protected void handleUploadResult(String _result) {
		// A null or empty body counts as a failure without being parsed.
		if (!TextUtils.isEmpty(_result)) {
			Logger.d("json", _result);
			handleResponse(_result);
		} else {
			image.status = 0;
			ToastUtil.showToastShort(activity, "图片上传失败");
		}
		// The adapter is refreshed in every outcome, so the row re-renders with whichever status
		// was just set.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	protected String uploadImage(Object... param) {
		String result;
		try {
			HttpParams params = new HttpParams();
			HttpClient.customSignRequestParams(params, 1);
			params.put("image", new File(image.path));

			result = HttpClient.post("https://api.example/app/v9/forum/upload")
					.params(params)
					.execute()
					.body()
					.string();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields this fixed message instead of null, and it is returned exactly
			// like a response body.
			result = "网络连接失败";
		}
		return result;
	}

	protected void updateProgress(Void... values) {}
	
	protected void handleResponse(String _result) {
		ApiResult apiResult = ResponseParser.getInstance().parseData(_result);
		Logger.i("json", apiResult.toString());
		switch (apiResult.getCode()) {
		case 200:
			// Only code 200 reads the data field, parsed as a JSON object whose "id" string
			// becomes image.id.
			JSONObject json = JSONObject.parseObject(apiResult.getData());
			image.id = json.getString("id");
			image.status = 1;
			break;
		case -1:
			image.status = 0;
			ToastUtil.showToastShort(activity, "数据解析错误，请稍后重试");
			break;
		// Codes 5000, 5001 and any unlisted code show the server's own message, while -1 and 400
		// show fixed texts.
		case 5000:
			image.status = 0;
			ToastUtil.showToastShort(activity, apiResult.getMsg());
			break;
		case 5001:
			image.status = 0;
			ToastUtil.showToastShort(activity, apiResult.getMsg());
			break;
		case 400:
			image.status = 0;
			ToastUtil.showToastShort(activity, "图片上传失败");
			break;
		default:
			image.status = 0;
			ToastUtil.showToastShort(activity, apiResult.getMsg());
			break;
		}
	}
}
