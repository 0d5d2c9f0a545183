/*
 * Lazily created singleton that sums the bytes of every file under Glide's disk cache folder,
 * recursing into subfolders, and formats the total in megabytes with one decimal.
 */
package efc.net.efcspace.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of Glide's disk cache (cacheDir/image_manager_disk_cache, the Glide 3 default), shown in
 * the settings screen. Clearing is done by the caller.
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    private GlideCatchUtil() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /**
     * 缓存大小，例如 "12.3M"；目录不存在或出错时为 "0.0M"
     */
    public String getCacheSize(Context context) {
        long size = 0;
        try {
            size = getFolderSize(new File(context.getCacheDir(), "image_manager_disk_cache"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat("0.0");
        // Divides by 1024 twice, so 5,242,880 bytes gives "5.0M".
        return df.format(size / 1024f / 1024f) + "M";
    }

    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a missing path or for a plain file, and this counts as 0.
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }
}
