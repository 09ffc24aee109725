/*
 * Device helpers: a RAM estimate in whole gigabytes that reports 8 when emulator pipe files exist,
 * and a blocking HTTP GET downloader. getDataFromURL opens the connection, read copies the body in
 * 1024-byte chunks while feeding the progress callback, and getTextFromURL decodes the bytes as
 * UTF-8. Failures inside the download are printed and turn into a null result.
 */
package com.quadania.egret.utils.net;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 系统相关问题解决
 */
public class SystemUtil {

    // 获取内存信息
    public static int getMemorySize(Context context) {
        // When an emulator pipe is found, real memory is not read and 8 is reported.
        if (checkPipes()) {
            return 8;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // Total bytes are divided down to GiB and rounded up, so 3.5 GiB gives 4.
        return (int) Math.ceil(memoryInfo.totalMem * 1.0 / 1024 / 1024 / 1024);
    }

    // 判断是不是模拟器
    private static String[] known_pipes = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
    };

    /**
     * Returns true on the first listed path that exists.
     */
    private static boolean checkPipes() {
        for (int i = 0; i < known_pipes.length; i++) {
            String pipe = known_pipes[i];
            File pipeFile = new File(pipe);
            if (pipeFile.exists()) {
                Log.v("Result:", "Find pipes!");
                return true;
            }
        }
        Log.i("Result:", "Not Find pipes!");
        return false;
    }

    // 得到URL上面的文本
    public static String getTextFromURL(String strURL, HttpDownloadProgress progress) throws Exception {
        byte[] data = getDataFromURL(strURL, progress);
        // Null from getDataFromURL, meaning no 200 response or a failed read, is passed on as
        // null.
        if (data != null) {
            return new String(data, StandardCharsets.UTF_8);
        }
        return null;
    }
    private static byte[] read(HttpURLConnection connection, HttpDownloadProgress progress) throws Exception {
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        byte[] b = null;
        try {
            inStream = connection.getInputStream();
            // Content-Length is -1 when unknown, and then no progress is reported during the read.
            int total_len = connection.getContentLength();
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            int readTotal=0;
            // Progress is bytes read so far over Content-Length, reported after each chunk of up
            // to 1024 bytes while the length is known.
            while( (len=inStream.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
                readTotal += len;
                if(progress!= null && total_len > 0){
                    progress.progress((float)readTotal / total_len);
                }
            }
            b = outStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inStream != null) {
                inStream.close();
            }

            if (outStream != null) {
                outStream.close();
            }
        }
        return b;
    }
    public static byte[] getDataFromURL(String strURL, HttpDownloadProgress progress) throws Exception {
        // A malformed URL throws here, outside the try, so it reaches the caller instead of
        // becoming null.
        URL url = new URL(strURL);
        byte[] data = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            // Only HTTP 200 bodies are read; any other code returns null without progress calls.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                data = read(connection, progress);
                // 1.0 is sent once read returns, even when it returned null.
                if(progress != null){
                    progress.progress(1.0f);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return data;
    }
}
