/*
 * Changes only readSections. Each non-null clinical record for the current fid becomes one section
 * titled by the record, and its extended content, when present, is added after a newline.
 */
package com.ts.zlzs.apps.yingyong.activity;

import android.text.TextUtils;

import com.ts.zlzs.bean.forum.ClinicalRecord;

/**
 * 临床类内容数据包 (dbType 4、12) 中一个分类 (fid) 的内容: acontent 表中该分类的前两条, 各以其标题为一章
 * (扩展内容接在正文之后). 其余同 ContentDetailActivity.
 */
public class ClinicalContentActivity extends ContentDetailActivity {

	@Override
	protected void readSections() {
		for (ClinicalRecord record : dbHelper.queryClinicalContentByFid(String.valueOf(fid))) {
			if (record != null) {
				chineseNames.add(record.title);
				contentList.add(TextUtils.isEmpty(record.extContent) ? record.content : record.content + "\n" + record.extContent);
			}
		}
	}
}
