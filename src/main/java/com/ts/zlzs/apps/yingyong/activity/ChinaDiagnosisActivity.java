package com.ts.zlzs.apps.yingyong.activity;

import com.ixvivel.libs.util.KeyboardUtils;

/**
 * 中医诊断数据包 (dbType 11) 中一个分类的内容: 打开它的页面把分类的 fid 作 "aid" 传来; 读法同 ClinicalContentActivity.
 */
public class ChinaDiagnosisActivity extends ClinicalContentActivity {

	@Override
	public void initVariable() {
		super.initVariable();
		fid = KeyboardUtils.string2int(aid);
	}
}
