/*
 * When run, calls showNoticePage on the given MsgActivity, so the switch to that page can be
 * posted to run later.
 */
package com.ts.zlzs.apps.yingyong.activity;

/**
 * 消息页打开时要看通知消息 (aim_to=notice): 稍后翻到通知消息页
 */
class SelectNoticeRunnable implements Runnable {
	private final MsgActivity activity;

	SelectNoticeRunnable(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showNoticePage();
	}
}
