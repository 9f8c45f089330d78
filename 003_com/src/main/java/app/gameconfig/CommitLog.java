/*
 * Appends UTF-8 text lines to a commit.txt file kept in the parent of the application's files
 * directory, through one lazily created shared instance. The constructor opens the file for
 * writing, which truncates any earlier content, and log writes each entry followed by a newline.
 * readLog closes that writing stream before reading the whole file back, so entries meant to
 * appear in its result must be logged before it is called.
 */
package app.gameconfig;

import com.pelriren.ralrevan.application.RalreVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载配置log记录类
 */
public class CommitLog {

    private FileOutputStream fos;
    /**
     * Single shared instance, created once inside getInstance and never replaced afterwards.
     */
    private static CommitLog log;

    private CommitLog() {
        try {
            fos = new FileOutputStream(new File(RalreVan.instance.getFilesDir().getParent(), "commit.txt"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static CommitLog getInstance() {
        // Locking on the class means two threads calling at once for the first time still create
        // one instance and open the file once.
        synchronized (CommitLog.class) {
            if (log == null) {
                log = new CommitLog();
            }
        }
        return log;
    }

    public void log(String string) {
        try {
            fos.write(string.getBytes("utf-8"));
            fos.write("\n".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] readLog() {
        byte[] bytes = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The write handle is released before the file is reopened for reading; log calls
            // after this point throw inside their try and are only printed.
            fos.close();
            FileInputStream fis = new FileInputStream(new File(RalreVan.instance.getFilesDir().getParent(), "commit.txt"));
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(bytes)) != -1) {
                bos.write(bytes, 0, len);
                bos.flush();
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a read failure, whatever was copied so far is returned, which may be an empty array.
        bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
