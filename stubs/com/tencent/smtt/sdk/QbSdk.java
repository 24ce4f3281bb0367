// Stand-in for Tencent X5 / TBS (com.tencent.smtt.sdk.QbSdk): the X5 kernel is downloaded from Tencent's servers,
// which cannot be reached here, so the kernel is never ready and no download progress ever comes.
package com.tencent.smtt.sdk;

public class QbSdk {
    private static TbsListener tbsListener;

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }
}
