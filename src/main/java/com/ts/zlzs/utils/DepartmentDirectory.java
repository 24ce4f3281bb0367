/*
 * Holds the department list. It is loaded once from a preference cache or, when that is empty,
 * from the bundled raw dept JSON, which is then cached. The list is flat: each Department has an
 * id, a parent pid and a name, and pid "0" marks a top-level department. Lookups convert between
 * names and [pid, id] pairs, and getDirectory groups child names under their parent's name. The
 * list, the top-level names and the context are static, so every instance shares them.
 */
package com.ts.zlzs.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.ixvivel.libs.util.PreferenceEditor;
import com.ts.zlzs.R;
import com.ts.zlzs.data.Department;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentDirectory {
    private static DepartmentDirectory instance;

    private static Context context;

    private static List<Department> depts = new ArrayList<>();
    private static ArrayList<String> topDepts = new ArrayList<>();

    /**
     * The application context is kept instead of the caller's, so the static field does not hold
     * an activity passed in here.
     */
    public static DepartmentDirectory getInstance(Context context) {
        if (DepartmentDirectory.instance == null) {
            synchronized (DepartmentDirectory.class) {
                if (DepartmentDirectory.instance == null) {
                    DepartmentDirectory.instance = new DepartmentDirectory(context.getApplicationContext());
                }
            }
        }
        return DepartmentDirectory.instance;
    }

    public DepartmentDirectory(Context context) {
        DepartmentDirectory.context = context;
        depts = loadDepts();
    }

    private List<Department> loadDepts() {
        // A cached copy takes priority over the raw resource, so a list stored under this key
        // keeps being used even if the bundled file differs.
        String cacheDept = PreferenceEditor.make(context).getStringData("dept_list_personal", "");
        if (TextUtils.isEmpty(cacheDept)) {
            InputStream is = context.getResources().openRawResource(R.raw.dept);
            String json = "";
            try {
                json = readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            PreferenceEditor.make(context).setStringData("dept_list_personal", json);
            return JSONArray.parseArray(json, Department.class);
        } else {
            return JSONArray.parseArray(cacheDept, Department.class);
        }
    }

    private String readStream(InputStream inStream) throws IOException {
        // 先收集全部字节再解码，避免多字节字符被缓冲区边界截断
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = inStream.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        // The collected bytes are decoded with the platform default charset.
        return out.toString();
    }

    /**
     * Works in two passes. The first collects top-level departments (pid "0") and adds their names
     * to topDepts; the second lists, for each parent, the names of departments whose pid equals
     * its id, so a parent with id 5 gathers every department with pid 5. A parent with no children
     * maps to an empty list, and when parent names repeat, the last list wins.
     */
    public HashMap<String, ArrayList<String>> getDirectory() {
        HashMap<String, ArrayList<String>> directory = new HashMap<>();
        List<Department> parentDepts = new ArrayList<>();
        List<Department> tmp_depts = depts;
        int i;
        int deptsSize = tmp_depts.size();
        for (i = 0; i < deptsSize; i++) {
            if ("0".equals(tmp_depts.get(i).pid)) {
                parentDepts.add(tmp_depts.get(i));
                topDepts.add(tmp_depts.get(i).name);
            }
        }
        int parentSize = parentDepts.size();
        for (i = 0; i < parentSize; i++) {
            ArrayList<String> dptlist = new ArrayList<>();
            int tmp_deptsSize = tmp_depts.size();
            for (int j = 0; j < tmp_deptsSize; j++) {
                if (parentDepts.get(i).id.equals(tmp_depts.get(j).pid)) {
                    dptlist.add(tmp_depts.get(j).name);
                }
            }
            directory.put(parentDepts.get(i).name, dptlist);

        }
        return directory;
    }

    /**
     * Returns null until getDirectory has filled topDepts, so call getDirectory first. The list
     * returned is the shared static list itself, not a copy.
     */
    public ArrayList<String> getTopDirectory() {
        if (topDepts.size() == 0) {
            return null;
        } else {
            return topDepts;
        }

    }


    /**
     * 获取科室ID
     */
    public String[] getDeptId(String dept) {
        String[] deptIds = new String[2];
        // A null list is reloaded before searching.
        if (null == depts) {
            depts = loadDepts();
        }
        // Returns null for an empty list; the [pid, id] of the first entry whose name matches; or
        // two nulls when no name matches. A top-level match yields pid "0".
        if (depts.size() == 0) {
            return null;
        } else {
            int size = depts.size();
            for (int i = 0; i < size; i++) {
                if (depts.get(i).name.equals(dept)) {
                    deptIds[0] = depts.get(i).pid;
                    deptIds[1] = depts.get(i).id;
                    return deptIds;
                }
            }
        }

        return deptIds;
    }

    /**
     * 获取科室ID
     */
    public String[] getDeptIdByName(String dept) {
        String[] deptIds = new String[2];
        if (null == depts) {
            depts = loadDepts();
        }
        if (depts.size() == 0) {
            return null;
        } else {
            int size = depts.size();
            for (int i = 0; i < size; i++) {
                // Works like getDeptId but skips top-level entries, so a child that shares a
                // parent's name is found instead of the parent.
                if (depts.get(i).name.equals(dept) && !depts.get(i).pid.equals("0")) {
                    deptIds[0] = depts.get(i).pid;
                    deptIds[1] = depts.get(i).id;
                    return deptIds;
                }
            }
        }

        return deptIds;
    }

    /**
     * 获取科室名
     */
    public String[] getDeptName(String[] deptId) {
        String[] deptNames = new String[2];
        if (null == depts) {
            depts = loadDepts();
        }
        // Returns two nulls for an empty list or an input shorter than two entries. Otherwise both
        // ids are matched in one pass, and an id with no match leaves its slot null.
        if (depts.size() == 0 || deptId.length < 2) {
            return deptNames;
        } else {
            int size = depts.size();
            for (int i = 0; i < size; i++) {
                // The caller passes [parent id, child id], the order that getDeptId returns, and
                // gets the names back in the same order.
                if (depts.get(i).id.equals(deptId[0])) {
                    deptNames[0] = depts.get(i).name;
                }
                if (depts.get(i).id.equals(deptId[1])) {
                    deptNames[1] = depts.get(i).name;
                }
            }
        }

        return deptNames;
    }
}
