/*
 * Checks the egret module's storage helpers against the test assets. AssetsUtil copies files and
 * folders, PropertiesManager seeds settings from an asset and keeps saved changes, and
 * SharedPreHelper keeps typed values. CommonConstant.GetBaseUrl picks a folder of the base URL.
 */
package com.quadania.egret.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadania.egret.constant.CommonConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Assets, settings files, shared preferences and the game's base URL. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String read(File file) throws Exception {
        // Files are read as UTF-8 so the expected texts compare exactly.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void assetsAreCopiedAsFilesAndFolders() throws Exception {
        File target = new File(context.getFilesDir(), "copy");
        // A file asset is copied to the given file path, while a folder asset is copied
        // recursively beneath the given folder, as dir/sub/nested.txt shows.
        AssetsUtil.copyAssetsFiles(context, "egret_settings.properties", target + "/one.properties");
        assertEquals("volume=80\nquality=high\n", read(new File(target, "one.properties")));
        AssetsUtil.copyAssetsFiles(context, "copydir", target + "/dir");
        assertEquals("top file\n", read(new File(target, "dir/top.txt")));
        assertEquals("nested file\n", read(new File(target, "dir/sub/nested.txt")));
    }

    @Test
    public void settingsAreSeededKeptAndReset() {
        PropertiesManager settings = new PropertiesManager(context, "egret_settings.properties");
        // The first load seeds the settings from the asset, so volume starts at 80.
        assertEquals("80", settings.getProperty("volume"));
        settings.setProperty("volume", "20");
        settings.setProperty("lang", "zh");
        assertTrue(settings.saveToInternalStorage());

        PropertiesManager again = new PropertiesManager(context, "egret_settings.properties");
        // A new instance sees the saved value, so saving outlives the object.
        assertEquals("20", again.getProperty("volume"));
        // The saved settings hold the two asset keys plus lang, three in all.
        assertEquals(3, again.getAllProperties().size());
        // Resetting returns to the asset's values and drops keys the asset lacks, such as lang.
        assertTrue(again.resetToDefault());
        assertEquals("80", new PropertiesManager(context, "egret_settings.properties").getProperty("volume"));
        assertNull(new PropertiesManager(context, "egret_settings.properties").getProperty("lang"));

        // A missing asset yields no settings and creates no file of that name in the files dir.
        assertTrue(new PropertiesManager(context, "missing.properties").getAllProperties().isEmpty());
        assertFalse(new File(context.getFilesDir(), "missing.properties").exists());
    }

    @Test
    public void preferencesKeepTheirTypes() {
        SharedPreHelper prefs = new SharedPreHelper(context, "egret");
        prefs.put("s", "text");
        prefs.put("i", 7);
        prefs.put("b", true);
        prefs.put("f", 1.5f);
        prefs.put("l", 9L);
        prefs.put("o", new StringBuilder("built"));
        // Each value reads back with its own type: 7 as an int, 1.5f as a float, 9L as a long.
        assertEquals("text", prefs.getSharedPreference("s", ""));
        assertEquals(7, prefs.getSharedPreference("i", 0));
        assertEquals(true, prefs.getSharedPreference("b", false));
        assertEquals(1.5f, prefs.getSharedPreference("f", 0f));
        assertEquals(9L, prefs.getSharedPreference("l", 0L));
        // Any other object is stored by its text, so the StringBuilder reads back as "built".
        assertEquals("built", prefs.getSharedPreference("o", null));
        prefs.remove("s");
        assertEquals("none", prefs.getSharedPreference("s", "none"));
        prefs.clear();
        // After clear every key falls back to its default.
        assertEquals(0, prefs.getSharedPreference("i", 0));
    }

    @Test
    public void baseUrlFollowsTheLoadType() {
        // The second argument picks the folder: 6 and 144 each get their own, while 1 gets the
        // plain web folder; the first argument is 0 in all three.
        assertEquals("https://h5.game-web.example/web_jianghu/", CommonConstant.GetBaseUrl(0, 6));
        assertEquals("https://h5.game-web.example/web_wx/", CommonConstant.GetBaseUrl(0, 144));
        assertEquals("https://h5.game-web.example/web/", CommonConstant.GetBaseUrl(0, 1));
    }
}
