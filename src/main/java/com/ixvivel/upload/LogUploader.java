/*
 * Uploads a log file plus form fields as a multipart POST using OkHttp and reports the outcome
 * through UploadCallback. Validation and setup errors call the callback directly on the caller's
 * thread. Network results arrive asynchronously and are posted through the given Handler.
 */
package com.ixvivel.upload;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogUploader
{
    /**
     * The int is the HTTP status, or 400 for local errors. The string is an error message or the
     * response body.
     */
    public interface UploadCallback
    {
        void onError(int i, String s);

        void onSuccess(int i, String s);
    }
    
	public static void uploadUserActionData(final Handler handler, Map<String, String> kv, String filePath, String url, final UploadCallback callback)
	{
		try
		{
			// An empty map passes. Only null is rejected, and this happens before the file is
			// checked.
			if (kv == null)
			{
				if (callback != null)
				{
					callback.onError(400, "The upload parameters are incomplete！");
				}
				return;
			}
			File userActionFile = new File(filePath);
			if(!userActionFile.exists()){
				if (callback != null)
				{
					callback.onError(400, "log file not found!");
				}
				return;
			}

			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			
			// 添加其他格外的表单键值对
			Iterator<String> iter = kv.keySet().iterator();
			String key;
			while (iter.hasNext())
			{
				key = iter.next();
				builder.addFormDataPart(key, kv.get(key));
			}

			// 添加要上传的日志文件
			RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), userActionFile);
			// The file goes in the part named "log", after all key-value parts, under its own file
			// name.
			builder.addFormDataPart("log", userActionFile.getName(), fileBody);

			MultipartBody requestBody = builder.build();
			Request request = new Request.Builder().url(url).post(requestBody).build();

			// A new client is built for each upload, with a 100-second connect timeout and a
			// 150-second write timeout.
			Call call = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(150, TimeUnit.SECONDS).build().newCall(request);
			call.enqueue(new Callback() {

				@Override
				public void onFailure(Call call, final IOException exception)
				{
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							if (callback != null)
							{
								callback.onError(400, exception.getMessage());
							}
						}
					});
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException
				{
					// The body is read before the response is closed. onSuccess receives any
					// status code, not only 2xx.
					final String responseJson = response.body().string();
					response.close();
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							if (callback != null)
							{
								callback.onSuccess(response.code(), responseJson);
							}
						}
					});
				}

			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (callback != null)
			{
				callback.onError(400, e.getMessage());
			}
		}
		catch (OutOfMemoryError e)
		{
			// An out-of-memory error during setup is reported the same way, with code 400.
			e.printStackTrace();
			if (callback != null)
			{
				callback.onError(400, e.getMessage());
			}
		}
	}
}
