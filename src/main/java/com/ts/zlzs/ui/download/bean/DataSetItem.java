package com.ts.zlzs.ui.download.bean;

/**
 * Data set item.
 */
public class DataSetItem extends DownloadItem{

}
