package com.ts.zlzs.download.listener;

/**
 * <p>功能描述：解压缩<p>
 */
public interface UnzipListener {

    /**
     * 解压
     * @param cur
     * @param len
     */
    void onDecompress(int cur, int len);

    /** 解压成功*/
    void onDecompressSuccess();
}
