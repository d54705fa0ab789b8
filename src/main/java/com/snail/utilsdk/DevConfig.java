/*
 * Reads developer flags from the file names in two external-storage folders: dev at the storage
 * root, then Android/obb/<package>/dev. They go into a Bundle when the singleton is first built. A
 * name with a single inner underscore becomes a key and value; any other name without a dot
 * becomes a key with the value "true". The obb folder is read second, so its entries replace
 * same-named keys from the root folder.
 */
package com.snail.utilsdk;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import dalvik.system.PathClassLoader;

import java.io.File;

public class DevConfig {
    /*
        文件名中间含一个下划线时拆分为 key, value；不含点号的其它文件名作为 key，值为 true
     */
    private static ConfigStore instance;
    private static String DOT = ".";
    private static String underscore = "_";
    public static String TRUE_VALUE = "true";
    public static String FALSE_VALUE = "false";

    public static ConfigStore getInstance() {
        // Built on first use, and the folders are scanned only then, so later file changes are not
        // seen.
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * 静态key value 存储
     */
    public static class ConfigStore {
        private String devDirPath;
        private String obbDirPath;
        private String packageName;
        private Bundle values = null;
        private File obbDir = null;
        private File devDir = null;

        private ConfigStore() {
            values = new Bundle();
            loadDevDir();
            loadObbDir();
        }

        private void loadDevDir() {
            devDirPath = Environment.getExternalStorageDirectory()+ File.separator +"dev"+ File.separator;
            devDir = new File(devDirPath);
            loadFiles(devDir);
        }

        private void loadObbDir() {
            // packageName is still null during construction, so the name comes from getAppDirName.
            packageName = TextUtils.isEmpty(packageName)? getAppDirName():packageName;
            obbDirPath = Environment.getExternalStorageDirectory()+ File.separator +"Android"+
                    File.separator +"obb"+ File.separator +packageName+ File.separator +"dev"+ File.separator;
            obbDir = new File(obbDirPath);
            loadFiles(obbDir);
        }

        public boolean getBoolean(String key) {
            return parseBoolean(getString(key));
        }

        public String getString(String key) {
            if (values == null) return null;
            return values.getString(key);
        }

        private void loadFiles(File dir) {
            // A missing folder or a path that is not a folder adds nothing.
            if (dir == null || !dir.isDirectory() || !dir.exists()) return;
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) return;

            String fileName;
            for (File file : files) {
                if (file == null) continue;
                fileName = file.getName();
                // Any name containing a dot is skipped.
                if (fileName.contains(DOT)) continue;
                // "env_test" stores env = test. "a_b_c" splits into three parts and stores
                // nothing. "_x" and "x_" fail the position checks and are stored as keys with the
                // value "true".
                if (fileName.contains(underscore) && fileName.indexOf(underscore) > 0 &&
                        fileName.indexOf(underscore) < (fileName.length() - 1)) {
                    String[] array = fileName.split(underscore);
                    if (array.length == 2) {
                        values.putString(array[0], array[1]);
                    }
                } else {
                    values.putString(fileName, TRUE_VALUE);
                }
            }
        }
    }

    public static boolean getBoolean(String key) {
        return getInstance().getBoolean(key);
    }

    public static boolean parseBoolean(String value) {
        // Null or empty gives false; otherwise only a trimmed, case-insensitive "true" gives true.
        if (TextUtils.isEmpty(value)) return false;
        return Boolean.parseBoolean(value.trim());
    }

    private static String getAppDirName() {
        ClassLoader classLoader = ConfigStore.class.getClassLoader();
        if (classLoader instanceof PathClassLoader) {
            // The name is cut from the loader's toString: the text after "/data/app/" up to the
            // first hyphen. For a string containing "/data/app/pkg-1/" with no earlier hyphen, the
            // result is "pkg".
            String cacheString = ((PathClassLoader) classLoader).toString();
            if (!TextUtils.isEmpty(cacheString)) {
                String prefix = File.separator + "data" + File.separator + "app" + File.separator;
                final int s1 = cacheString.indexOf(prefix);
                final int s2 = prefix.length();
                final int s3 = cacheString.indexOf("-");

                if (s1 + s2 >= 0 && s1 + s2 < cacheString.length()
                        && s3 >= 0 && s3 < cacheString.length()) {
                    return cacheString.substring(s1 + s2, s3);
                }
            }
        }
        // With an empty result the obb path has an empty package segment.
        return "";
    }
}
