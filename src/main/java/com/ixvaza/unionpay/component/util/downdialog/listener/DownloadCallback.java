/*
 * Listener reporting a download's start, its progress as a percentage, its finish or its failure
 * message.
 */
package com.ixvaza.unionpay.component.util.downdialog.listener;

/**
 * 下载进度回调，在下载线程上调用
 */
public interface DownloadCallback {

    void onStartDownload();

    /**
     * @param progress 0-100
     */
    void onProgress(int progress);

    void onFinishDownload();

    void onFail(String error);
}
