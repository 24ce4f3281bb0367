/*
 * Makes sure the local region table exists, doing all the work in onCreate so it runs once per
 * service instance. If the table is missing, it reads a bundled JSON array from raw resources and
 * maps each object to a Region. It then saves the list through the DAO, calls getProviceCity and
 * stops. Elapsed times are logged after each step.
 */
package com.ts.zlzs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivel.libs.util.Logger;
import com.ts.zlzs.R;
import com.ts.zlzs.data.Region;
import com.ts.zlzs.database.AreaDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检测本地数据库是否存在地域关系表，不存在则从raw资源导入
 */
public class CheckAreaInfoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        long time = System.currentTimeMillis();

        AreaDao areaDao = AreaDao.getInstance(CheckAreaInfoService.this);

        if (areaDao.checkTableExist()) {


            Logger.i("检测表是否存在时间："+(System.currentTimeMillis() - time));

            stopSelf();
        } else {

            Logger.i("检测表是否存在时间:"+(System.currentTimeMillis() - time));

            InputStream in = getResources().openRawResource(R.raw.area);

            // If reading fails, the text stays empty, JSON parsing throws, and an empty list is
            // passed to the DAO.
            String response = "";
            try {
                response = inputStream2String(in);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.i("获取String data 时间："+(System.currentTimeMillis() - time));

            List<Region> localArea = new ArrayList<>();

            // A malformed element ends the loop, but the regions parsed before it are kept and
            // still saved.
            try{
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0, length = jsonArray.length(); i < length; i++){

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Region region = new Region();
                    region.setId(jsonObject.optInt("id"));
                    region.setPid(jsonObject.optInt("pid"));
                    region.setName(jsonObject.optString("name"));
                    region.setLevel(jsonObject.optInt("level"));
                    // The short name comes from the JSON key short.
                    region.setShort_name(jsonObject.optString("short"));

                    localArea.add(region);
                }
            }catch (Exception e){

            }

            Logger.i("获取json parse 时间："+(System.currentTimeMillis() - time));

            areaDao.addorUpdateUsers(localArea);

            Logger.i("获取String data 时间："+(System.currentTimeMillis() - time));

            areaDao.getProviceCity();

            stopSelf();
        }
    }




    /**
     * Reads the stream to the end in 4096-byte chunks, then decodes the whole buffer once with the
     * platform default charset. The stream is not closed here.
     */
    public String  inputStream2String(InputStream in) throws IOException {
        // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray());
    }
}
