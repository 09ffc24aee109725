package com.quadania.egret.utils.net;

/**
 * 网络请求下载进度回调
 */
public interface HttpDownloadProgress {

    /** 进度：0~1 */
    void progress(float progress);

}
