/*
 * Gives callers one lazily built ShareManager, a ShareDialogHelper subclass, created under
 * double-checked locking on the first getInstance call.
 */
package com.ixvivel.libs.share;

/**
 * share manager
 */
public class ShareManager extends ShareDialogHelper {
	private static ShareManager instance = null;

	/**
	 * @return instance
	 */
	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
				}
			}
		}
		return instance;
	}
}
