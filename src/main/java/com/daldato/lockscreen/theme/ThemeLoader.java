/*
 * Reads the theme package bundled as the asset theme.zip. The constructor first parses the info
 * JSON for name, author, version and category, then decodes the preview JPEGs into previews in
 * archive order. Each step makes its own pass through the zip. An IOException or JSONException is
 * printed and leaves the remaining fields at their defaults.
 */
package com.daldato.lockscreen.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {
    protected Context context;
    protected String infoJson = null;
    protected String themeName = null;
    protected String author = null;
    protected String version = null;
    protected String extra = null;
    Bitmap[] previews = new Bitmap[10];
    int previewCount = 0;
    /**
     * Every slot is set to -1 by the constructor.
     */
    int[] previewIndexes = new int[10];
    /**
     * Stays -1 in the code here; getSelectedIndex returns it.
     */
    int selectedIndex = -1;
    int statusType = 1;
    /**
     * Starts at 0 and becomes 2 once any info file is read from the archive.
     */
    int dataType = 0;
    int category = 0;

    public ThemeLoader(Context context) {
        this.context = context;
        for (int index = 0; index < 10; index++) {
            previewIndexes[index] = -1;
            previews[index] = null;
        }
        loadInfo();
        loadPreviews();
    }

    private void loadPreviews() {
        try {
            BufferedInputStream buffIn = new BufferedInputStream(context
                    .getResources().getAssets().open("theme.zip"));
            ZipInputStream zipIn = new ZipInputStream(buffIn);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // lastIndexOf gives -1 when there is no slash, so the whole name is kept;
                // "images/preview1.jpg" yields "preview1.jpg".
                String fileName = name.substring(name.lastIndexOf("/") + 1,
                        name.length());

                // Both the suffix and prefix tests are case-sensitive.
                if (!fileName.endsWith(".jpg")) {
                    continue;
                }

                if (!fileName.startsWith("preview")) {
                    continue;
                }

                // decodeStream reads only the current entry's bytes. The slot is filled and
                // counted even if decoding returns null.
                Bitmap preview = BitmapFactory.decodeStream(zipIn);
                previews[previewCount] = preview;
                previewCount++;
            }
            zipIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadInfo() {
        try {
            infoJson = readInfoJson();
            JSONObject json = new JSONObject(infoJson);
            // getString and getInt throw when a key is missing, so the fields read before it stay
            // set; a missing "version" leaves version null and category 0.
            themeName = json.getString("theme");
            author = json.getString("author");
            version = json.getString("version");
            category = json.getInt("category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String readInfoJson() {
        String info = null;
        String zhJson = null;

        try {
            BufferedInputStream buffIn = new BufferedInputStream(context
                    .getResources().getAssets().open("theme.zip"));
            ZipInputStream zipIn = new ZipInputStream(buffIn);
            ZipEntry zipEntry = null;
            int bufferSize = 1024 * 64;
            byte[] buffer = new byte[bufferSize];
            int read = 0;
            Locale locale = Locale.getDefault();
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // The zh_CN file is read only under a Chinese-China locale. Otherwise that name
                // does not end with "info.json" and is skipped.
                if (!(name.endsWith("info.json.zh_CN")
                        && "CN".equals(locale.getCountry())
                        && "zh".equals(locale.getLanguage()))) {
                    if (!name.endsWith("info.json")) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    // Reads the entry in chunks of up to 64 KB until the entry ends.
                    while ((read = zipIn.read(buffer, 0, bufferSize)) != -1) {
                        builder.append(new String(buffer, 0, read));
                    }
                    info = builder.toString();
                    dataType = 2;
                } else {
                    StringBuilder builder = new StringBuilder();
                    while ((read = zipIn.read(buffer, 0, bufferSize)) != -1) {
                        builder.append(new String(buffer, 0, read));
                    }
                    zhJson = builder.toString();
                    dataType = 2;
                }
            }
            zipIn.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure returns null instead of partial text.
            return null;
        }

        // The localized text wins over the default, and if several entries match, the last one
        // read is kept.
        return zhJson != null ? zhJson : info;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getAuthor() {
        return author;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
