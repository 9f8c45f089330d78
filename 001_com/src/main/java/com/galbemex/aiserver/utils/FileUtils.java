/*
 * Downloads a URL into a file, unpacks a zip archive into a directory next to it, and reads a text
 * file into one string. Each method opens its own streams and closes them in finally blocks.
 * downloadFile and readFile log their failures instead of throwing, while zipUncompress throws its
 * failures to the caller.
 */
package com.galbemex.aiserver.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    public static final String TAG = "DownloadUtils";

    /**
     * 下载文件
     *
     * @param url  目标URL
     * @param file 目标文件
     */
    public static void downloadFile(String url, File file) {
        if (url == null || file == null) {
            LogUtils.LOGE(TAG, "downloadFile: Param(s) error !!!");
            return;
        }
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            // The output file is opened, and truncated if it already exists, before the connection
            // is made. A bad URL or a failed connection therefore leaves an empty file behind, and
            // a failure in mid-transfer leaves a partial one.
            fos = new FileOutputStream(file);
            URL netUrl = new URL(url);
            URLConnection connection = netUrl.openConnection();
            inputStream = connection.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            while ((len = inputStream.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "downloadFile: IOException !!! " + "msg-> " + e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static void zipUncompress(String srcPath) throws Exception {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            throw new Exception(srcFile.getPath() + " File not exist !!!");
        }
        // Every ".zip" in the path is removed, not just the extension: "/sdcard/a.zip" unpacks to
        // "/sdcard/a", and "/x.zip.d/a.zip" unpacks to "/x.d/a".
        String destDirPath = srcPath.replace(".zip", "");
        String destDirCanonicalPath = new File(destDirPath).getCanonicalPath();
        ZipFile zipFile = new ZipFile(srcFile);
        try {
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                if (zipEntry.isDirectory()) {
                    File dir = new File(destDirPath + "/" + zipEntry.getName());
                    // Directory entries whose canonical path falls outside the target directory
                    // are skipped without notice. Appending the separator stops a sibling such as
                    // "/sdcard/ab" from matching the prefix "/sdcard/a".
                    if (dir.getCanonicalPath().startsWith(destDirCanonicalPath + File.separator)) {
                        dir.mkdirs();
                    }
                    continue;
                }
                File targetFile = new File(destDirPath + "/" + zipEntry.getName());
                // A file entry that resolves outside the target directory aborts the whole
                // extraction, and files already written stay on disk.
                if (!targetFile.getCanonicalPath().startsWith(destDirCanonicalPath + File.separator)) {
                    zipFile.close();
                    throw new Exception(zipEntry.getName() + " is outside of " + destDirPath + " !!!");
                }
                // 保证这个文件的父文件夹必须要存在 (父目录存在才能创建文件)
                if(!targetFile.getParentFile().exists()){
                    targetFile.getParentFile().mkdirs();
                }
                // An existing file is not replaced here; the FileOutputStream opened below
                // truncates it before the entry's bytes are copied in.
                targetFile.createNewFile();
                // 将压缩文件内容写入到这个文件中
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = zipFile.getInputStream(zipEntry);
                    fos = new FileOutputStream(targetFile);
                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    // 关流顺序，先打开的后关闭
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Reads with the platform default charset and drops line terminators, so a file holding "a\nb"
     * gives "ab". A missing path or a directory gives "". A read error returns whatever lines were
     * read before it.
     */
    public static String readFile(String strFilePath) {
        String path = strFilePath;
        String content = ""; // 文件内容字符串
        File file = new File(path);
        LogUtils.LOGD(TAG, "readFile: " + path);
        if (file.exists() && !file.isDirectory()) { // 文件存在且不是文件夹
            InputStream instream = null;
            InputStreamReader inputreader = null;
            BufferedReader buffreader = null;
            try {
                instream = new FileInputStream(file);
                inputreader = new InputStreamReader(instream);
                buffreader = new BufferedReader(inputreader);

                String line;
                while ((line = buffreader.readLine()) != null) {
                    content += line;
                }
                instream.close();
            } catch (FileNotFoundException e) {
                LogUtils.LOGE(TAG, "readFile: FileNotFoundException, msg-> " + e.getMessage());
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "readFile: IOException, msg-> " + e.getMessage());
            } finally {
                try {
                    if (instream != null) {
                        instream.close();
                    }
                    if (inputreader != null) {
                        inputreader.close();
                    }
                    if (buffreader != null) {
                        buffreader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

}
