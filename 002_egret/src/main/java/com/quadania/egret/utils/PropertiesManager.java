/*
 * Keeps key-value settings in a properties file in internal storage, seeded from the asset with
 * the same name when that file is missing. The constructor loads once; getProperty and setProperty
 * then work only in memory, and changes reach disk only when saveToInternalStorage is called.
 * resetToDefault discards every in-memory value, reloads the asset and overwrites the stored file.
 */
package com.quadania.egret.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesManager {
    private Properties properties;
    private Context context;
    private String fileName;

    public PropertiesManager(Context context, String fileName) {
        // Holds the application context so the manager does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
        this.properties = new Properties();
        loadProperties();
    }

    private void loadProperties() {
        File internalFile = getInternalFile();
        if (!internalFile.exists()) {
            try {
                // If the asset cannot be opened, the save is skipped, properties stay empty and no
                // file is written, so the next construction tries the asset again.
                loadFromAssets();
                saveToInternalStorage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try (FileInputStream fis = new FileInputStream(internalFile);
             InputStreamReader reader = new InputStreamReader(fis, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadFromAssets() throws IOException {
        try (InputStream is = context.getAssets().open(fileName);
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    public boolean saveToInternalStorage() {
        try (FileOutputStream fos = new FileOutputStream(getInternalFile())) {
            properties.store(fos, "Application Settings");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 获取属性值
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    // 设置属性值
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    // 获取内部存储文件
    private File getInternalFile() {
        return new File(context.getFilesDir(), fileName);
    }

    // 获取所有属性
    public Properties getAllProperties() {
        // A copy, so changes made by the caller do not touch the live settings.
        return (Properties) properties.clone();
    }

    // 重置为默认配置
    public boolean resetToDefault() {
        try {
            // Clearing first drops keys added by setProperty that the asset lacks; if the asset
            // load then fails, memory stays cleared, the file is left alone and false is returned.
            properties.clear();
            loadFromAssets();
            return saveToInternalStorage();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
