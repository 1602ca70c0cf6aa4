package com.prineza.ar.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders, all under its own external files folder (internal files when there is no
 * external storage). The *Path getters end with a separator; the *File getters name the same
 * folder without one.
 */
public class FileUtils {

    private static String getBasePath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator;
    }

    /* 活动包、解压目录和安装包 */
    public static String getRootPath(Context context) {
        return getBasePath(context) + "resource" + File.separator;
    }

    /* 扫图拍照和识别图 */
    public static String getArPath(Context context) {
        return getArFile(context) + File.separator;
    }

    public static String getArFile(Context context) {
        return getBasePath(context) + "ar";
    }

    /* 临时文件夹 (模型压缩包) */
    public static String getTempPath(Context context) {
        return getTempFile(context) + File.separator;
    }

    public static String getTempFile(Context context) {
        return getBasePath(context) + "temp";
    }

    /* 模型解压目录: <模型目录>pName/version/ */
    public static String getModelPath(Context context) {
        return getModelFile(context) + File.separator;
    }

    public static String getModelFile(Context context) {
        return getBasePath(context) + "models";
    }

    public static File getFileByPath(String filePath) {
        return StringUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /**
     * True when the folder exists afterwards; false when the path is a file or cannot be made.
     */
    public static boolean createOrExistsDir(String dirPath) {
        File file = getFileByPath(dirPath);
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /* 删除文件夹及其内容 */
    public static boolean deleteDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        return deleteFilesInDir(dir) && dir.delete();
    }

    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public static boolean deleteFilesInDir(String dirPath) {
        return deleteFilesInDir(getFileByPath(dirPath));
    }

    /* 清空文件夹, 保留文件夹本身 */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean deleted = file.isDirectory() ? deleteDir(file.getPath()) : file.delete();
                if (!deleted) return false;
            }
        }
        return true;
    }

    /* 删除文件夹里名称以 suffix 结尾的文件 */
    public static boolean deleteFilesInDirWithFilter(File dir, String suffix) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix) && !file.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes the stream to the file, making its folder first, and closes the stream.
     */
    public static boolean writeFileFromIS(String filePath, InputStream is, boolean append) {
        File file = getFileByPath(filePath);
        if (file == null || is == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !createOrExistsDir(parent.getPath())) return false;
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file, append));
            byte[] data = new byte[8192];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            os.close();
            os = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
