/*
 * Keeps upload tasks in one SQLite table keyed by account sid and file path. Each row holds the
 * whole task as fastjson text in data, plus copies of its path and status used for filtering. One
 * shared instance creates the table on first use. insert writes or replaces a row, and the three
 * select methods pass a where clause to selectTasks, which parses each data column back into an
 * UploadTask. update and delete find rows by file path alone.
 */
package com.ts.zlzs.utils.db.upload;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ixvivel.libs.database.BaseDao;
import com.ixvivel.libs.database.DatabaseManager;
import com.ts.zlzs.bean.upload.UploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 微视频上传任务的本地记录（按账号 sid 与文件路径区分），上传中与已完成的任务按任务状态分开读取
 */
public class UploadTaskManager {

    /**
     * Built by the first getInstance call; the Context given then opens the database, and contexts
     * passed later are ignored.
     */
    private static UploadTaskManager instance = null;

    private BaseDao dbHelper;

    private UploadTaskManager(Context context) {
        dbHelper = new BaseDao(DatabaseManager.getInstance(context).getSQLiteOpenHelper());
        // IF NOT EXISTS lets the constructor run on a database that already has the table; the
        // composite key allows one row per sid and path.
        dbHelper.getDb(true).execSQL("CREATE TABLE IF NOT EXISTS t_upload_task(sid TEXT, file_path TEXT, upload_status INTEGER, "
                + "data TEXT, PRIMARY KEY (sid, file_path))");
    }

    public static UploadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTaskManager(context);
        }
        return instance;
    }

    /**
     * 该账号未完成（状态不是 completeStatus）的上传任务
     */
    public List<UploadTask> selectAllUploadingData(String sid, int completeStatus) {
        // Every status other than completeStatus counts as still uploading.
        return selectTasks("sid=? and upload_status<>?", new String[]{sid, String.valueOf(completeStatus)});
    }

    /**
     * 该账号已完成（状态为 completeStatus）的上传任务
     */
    public List<UploadTask> selectAllUploadCompleteData(String sid, int completeStatus) {
        return selectTasks("sid=? and upload_status=?", new String[]{sid, String.valueOf(completeStatus)});
    }

    /**
     * 该账号上传这个文件的任务，没有时为 null
     */
    public UploadTask selectUploadTaskForFilePath(String sid, String filePath) {
        // The primary key allows at most one row per sid and path, so the first entry is the only
        // one.
        List<UploadTask> tasks = selectTasks("sid=? and file_path=?", new String[]{sid, filePath});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void updateUploadTask(UploadTask task) {
        // Matches on file_path only, so the same path stored under several sids has all its rows
        // set to this task's status and JSON; the sid column is left as it was.
        dbHelper.getDb(true).execSQL("update t_upload_task set upload_status=?, data=? where file_path=?",
                new Object[]{task.getUploadStatus(), JSON.toJSONString(task), task.getFliePath()});
    }

    public void deleteUploadTask(UploadTask task) {
        // Like update, this matches on file_path only, so rows for that path under every sid are
        // removed.
        dbHelper.getDb(true).execSQL("delete from t_upload_task where file_path=?", new Object[]{task.getFliePath()});
    }

    private List<UploadTask> selectTasks(String where, String[] args) {
        List<UploadTask> list = new ArrayList<UploadTask>();
        // The where text is joined into the SQL, while the values go through args as bound
        // parameters.
        Cursor cursor = dbHelper.getDb(false).rawQuery("select data from t_upload_task where " + where, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only the data column is read, so each task's fields come entirely from its
                // stored JSON, not from the sid or status columns.
                list.add(JSON.parseObject(cursor.getString(0), UploadTask.class));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 新的上传任务（同一文件已有任务时替换）
     */
    public void insertUploadTask(String sid, UploadTask task) {
        // replace into removes any row with the same sid and path before inserting, so adding a
        // file again resets its stored status and data.
        dbHelper.getDb(true).execSQL("replace into t_upload_task(sid, file_path, upload_status, data) values(?,?,?,?)",
                new Object[]{sid, task.getFliePath(), task.getUploadStatus(), JSON.toJSONString(task)});
    }
}
