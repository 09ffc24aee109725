/*
 * Links the game script to Android audio for voice messages. Script calls reach the
 * NativeGMERecord handler as JSON with a record_state code. Starting records the microphone into a
 * cache file. Stopping uploads that file on a background thread and sends the returned voice id,
 * recognized text and length in seconds back through JsOnVoiceRecordEvent. Playing downloads a
 * voice file into an MD5-named cache file on a new thread and plays it. init must run before
 * anything else, and player and isPlaying are shared between the handler, download and completion
 * threads.
 */
package com.quadania.egret.gme;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.quadania.egret.constant.GMEConstant;
import com.quadania.egret.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.stream.Collectors;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecorderManager {

    private final String TAG = "AudioRecorderManager";
    private Context context;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File recordedFile;
    /**
     * Makes repeated start, stop or cancel calls return early instead of touching a recorder that
     * is absent or already running.
     */
    private boolean isRecording = false;
    /**
     * volatile because the handler reads it without a lock, while the playback code and the
     * completion listener write it on other threads.
     */
    private volatile boolean isPlaying = false;
    /**
     * Sent as the uuid query value of every upload.
     */
    private String uuid;

    private EgretNativeAndroid nativeAndroid;

    public AudioRecorderManager() {

    }

    /**
     * Must be called before any script event arrives, since registering the handler and every
     * sendGMEEvent call use nativeAndroid.
     */
    public void init(Context context, EgretNativeAndroid nativeAndroid, String uuid) {
        this.context = context;
        this.nativeAndroid = nativeAndroid;
        this.uuid = uuid;
        addEgretNativeGMECall();
    }

    private void addEgretNativeGMECall() {
        nativeAndroid.setExternalInterface("NativeGMERecord", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                LogUtil.e(TAG, "Native get sendToNative message: " + value);
                try {
                    JSONObject json = new JSONObject(value);
                    // optString yields an empty string when file_id is absent, which the play path
                    // turns into an immediate stop event.
                    String fileId = json.optString("file_id");
                    // optInt defaults to 0, so a message with no record_state starts a recording;
                    // numeric strings such as "1" are also accepted and mean stop.
                    int state = json.optInt("record_state");
                    switch (state) {
                        case GMEConstant.GME_START_RECORD:
                            startRecording();
                            break;
                        case GMEConstant.GME_STOP_RECORD:
                            stopRecording();
                            break;
                        case GMEConstant.GME_CANCEL_RECORD:
                            cancelRecording();
                            break;
                        case GMEConstant.GME_PLAY_RECORD:
                            // Runs on its own thread because downloading blocks on the network and
                            // must not hold up the handler.
                            new Thread(() -> playRemoteAudioWithCaching(fileId)).start();
                            break;
                        case GMEConstant.GME_STOP_PLAY_RECORD:
                            if (isPlaying) stopPlayback();
                            break;
                        // Pause, resume and the other codes are ignored.
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startRecording() {
        if (isRecording) return;
        try {
            File directory = context.getCacheDir();
            // The file name is fixed, so each new recording overwrites the previous one.
            recordedFile = new File(directory, "tempRecord.m4a");

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);  // 单声道
            recorder.setAudioSamplingRate(8000);  // 8kHz
            recorder.setAudioEncodingBitRate(64000);  // 64Kbps
            recorder.setOutputFile(recordedFile.getAbsolutePath());
            // MediaRecorder needs source, format, encoder and output set before prepare, and
            // prepare before start; changing that order makes these calls throw.
            recorder.prepare();
            recorder.start();
            isRecording = true;
            sendGMEEvent(GMEConstant.GME_START_RECORD, "", "");
        } catch (Exception e) {
            Log.e("AudioRecorder", "Failed to start recording", e);
            // Releases a recorder that was half configured, and the cancel event tells the script
            // that no recording began.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            sendGMEEvent(GMEConstant.GME_CANCEL_RECORD, "", "");
        }
    }

    private void stopRecording() {
        if (!isRecording) return;
        // The flag is cleared before stopping, so a failed stop still leaves the manager ready for
        // a new start.
        isRecording = false;
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
            // Called only after stop and release, so the upload reads a finished file.
            uploadVoiceWithData();
        } catch (Exception e) {
            Log.e("AudioRecorder", "Failed to stop recording", e);
            recorder.release();
            recorder = null;
            sendGMEEvent(GMEConstant.GME_CANCEL_RECORD, "", "");
        }
    }

    private void cancelRecording() {
        if (!isRecording) return;
        isRecording = false;
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            // 忽略异常，因为在强制停止后可能无需处理
            recorder.release();
            recorder = null;
        }
        // A cancelled recording is deleted so it cannot be uploaded later, and a cancel event is
        // always sent.
        if (recordedFile != null && recordedFile.exists()) {
            recordedFile.delete();
        }
        sendGMEEvent(GMEConstant.GME_CANCEL_RECORD, "", "");
    }

    private void uploadVoiceWithData() {
        new Thread(() -> {
            try {
                
                String url = "https://voice.game-server.example:5000/util/uploadvoice?uuid=" + this.uuid + "&format=m4a";
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");

                // Try-with-resources closes the request body before getInputStream, which
                // completes the POST and reads the reply.
                try (OutputStream out = conn.getOutputStream();
                     FileInputStream fis = new FileInputStream(recordedFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }

                InputStream is = conn.getInputStream();

                String response;
                // BufferedReader.lines needs API 24; the older path appends a newline after every
                // line, which does not change the parsed JSON.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    StringBuilder result = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
    
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    response = result.toString();
                } else {
                    response = new BufferedReader(new InputStreamReader(is))
                    .lines()
                    .collect(Collectors.joining("\n"));
                }
                is.close();
                conn.disconnect();
                JSONObject json = new JSONObject(response);
                int code = json.optInt("code");
                String voiceId = json.optString("voice_id");
                String text = json.optString("text");

               
                // A code of 0 means success. The length is truncated to whole seconds, so 2700 ms
                // gives 2.7 and is sent as 2.
                if (code == 0) {
                    sendGMEEvent(GMEConstant.GME_STOP_RECORD, voiceId, text, (int)this.getAudioLengthInSec(recordedFile));
                } else {
                    sendGMEEvent(GMEConstant.GME_CANCEL_RECORD, "", "");
                }
            } catch (Exception e) {
                Log.e("UploadVoice", "Upload failed", e);
                sendGMEEvent(GMEConstant.GME_CANCEL_RECORD, "", "");
            }
        }).start();
    }

    private void playRemoteAudioWithCaching(String urlString) {
        if (urlString == null || urlString.trim().isEmpty()) {
            sendGMEEvent(GMEConstant.GME_STOP_PLAY_RECORD, "", "");
            return;
        }

        try {
            // The cache name is the 32-character MD5 hex of the URL, so the same URL always maps
            // to the same file and is downloaded once.
            File cachedFile = new File(context.getCacheDir(), md5(urlString) + ".m4a");

            if (cachedFile.exists()) {
                // 缓存命中，直接播放
                playAudioFromFile(cachedFile);
                return;
            }

            // 没有缓存，开始下载
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream input = connection.getInputStream();

            try (FileOutputStream output = new FileOutputStream(cachedFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                cachedFile.delete();
                throw e;
            } finally {
                input.close();
            }

            // 下载完成后播放
            playAudioFromFile(cachedFile);

        } catch (Exception e) {
            Log.e("PlayAudio", "Playback failed", e);
            sendGMEEvent(GMEConstant.GME_STOP_PLAY_RECORD, "", "");
        }
    }

    /**
     * Synchronized with stopPlayback; it releases any earlier player first, so at most one clip
     * plays at a time.
     */
    private synchronized void playAudioFromFile(File file) {
        try {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            // On natural completion, the listener clears the flag and tells the script that
            // playback ended.
            player.setOnCompletionListener(mp -> {
                isPlaying = false;
                sendGMEEvent(GMEConstant.GME_STOP_PLAY_RECORD, "", "");
            });
            player.start();
            isPlaying = true;
            sendGMEEvent(GMEConstant.GME_PLAY_RECORD, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            sendGMEEvent(GMEConstant.GME_STOP_PLAY_RECORD, "", "");
        }
    }

    private synchronized void stopPlayback() {
        if (isPlaying && player != null) {
            player.stop();
            player.release();
            player = null;
            isPlaying = false;
            sendGMEEvent(GMEConstant.GME_STOP_PLAY_RECORD, "", "");
        }
    }

    /**
     * The duration metadata is in milliseconds; when it is missing, the result is 0.0.
     */
    private double getAudioLengthInSec(File file) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        long durationMs = durationStr == null ? 0 : Long.parseLong(durationStr);
        return durationMs / 1000.0;
    }

    private String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, so a 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes -1 as the length, which leaves file_length out of the event.
     */
    private void sendGMEEvent(int state, String file_id, String recognizeMsg) {
        sendGMEEvent(state, file_id, recognizeMsg, -1);
    }

    private void sendGMEEvent(int state, String file_id, String recognizeMsg, int recordLength) {
        try {
            JSONObject json = new JSONObject();
            // record_state and file_length are sent as strings; the incoming handler's optInt
            // accepts both forms.
            json.put("record_state", String.valueOf(state));
            json.put("file_id", file_id);
            json.put("recognize_msg", recognizeMsg);
            if (recordLength >= 0) {
                json.put("file_length", String.valueOf(recordLength));
            }
            // Call the external interface to send the event
            nativeAndroid.callExternalInterface("JsOnVoiceRecordEvent", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
