/*
 * Receiver for a share outcome, told only whether it succeeded or failed.
 */
package com.ixvivel.libs.share.callback;

public interface ShareCallback2 {

    public void shareSucceed();

    public void shareErr();
}
