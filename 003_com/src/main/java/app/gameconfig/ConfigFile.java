/*
 * Wraps a single file for byte-level reading and writing, creating its folder and an empty file
 * when built from a path and a name. getFile returns null when the folder or file could not be
 * created, and the open methods then print the exception and return null. Callers open a stream,
 * pass it to readAll or writeBytes, close it themselves, and may then call reset to drop the held
 * references.
 */
package app.gameconfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理类
 */
public class ConfigFile {
    private File dirFile = null;
    private File file = null;

    /**
     * 以路径和文件名直接创建对象
     *
     * @param path 路径
     * @param name 名称
     */
    public ConfigFile(String path, String name) {
        // With a null argument the object stays empty, so getFile returns null.
        if (path == null || name == null)
            return;

        File dir = new File(path);

        if (!dir.exists()) {
            // When mkdirs fails, dirFile stays null and no file is created below.
            boolean b = dir.mkdirs();
            System.out.println("mkdirs:" + b + "fpath:" + dir.getAbsolutePath() + " mkdirs:" + b);
            if (b) {
                dirFile = dir;
            }
        } else {
            dirFile = dir;
        }

        // 处理文件的时候需要再次判断dirFile的有效性
        if (dirFile != null) {
            File f = new File(dirFile, name);
            if (f.exists()) {
                file = f;
            } else {
                try {
                    // createNewFile returns false when the file appeared in the meantime; file
                    // then stays null although the file exists.
                    boolean b1 = f.createNewFile();
                    if (b1) {
                        file = f;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 以file形创建此对象
     *
     * @param f 文件
     */
    public ConfigFile(File f) {
        // No existence check or creation happens here; the given File is used as it is.
        file = f;
    }

    /**
     * 获取文件对象
     *
     * @return 文件对象，创建失败时为null
     */
    public File getFile() {
        return file;
    }

    /**
     * 打开文件输入流
     *
     * @return 文件不存在或其他原因无法获取文件输入流的时候返回null
     */
    public InputStream openInputStream() {
        try {
            InputStream n = new BufferedInputStream(new FileInputStream(file));
            return n;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 打开文件输出流
     *
     * @return 文件不存在或其他原因无法获取文件输出流的时候返回null
     */
    public OutputStream openOutputStream() {
        try {
            // Opening a FileOutputStream truncates the file, so each write session replaces the
            // previous content.
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // The returned stream is buffered, so data reaches the file only on flush or close.
            return bos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从流的开头开始读取所有可读字节
     *
     * @param is 需要读取的输入流
     * @return 流中所有数据 当流中没有数据的时候返回一个长度为0的byte数组
     * @throws IOException 读取错误或其他异常
     */
    public byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;
        // The loop ends when read returns 0 or less, not only at -1.
        while ((len = is.read(b)) > 0) {
            baos.write(b, 0, len);
            baos.flush();
        }
        b = baos.toByteArray();
        baos.close();
        return b;
    }

    /**
     * Afterwards getFile returns null and both open methods return null.
     */
    public void reset() {
        dirFile = null;
        file = null;
    }

    /**
     * 输出数据
     *
     * @param os  需要输出流对象
     * @param b   数据
     * @param len 长度
     */
    public void writeBytes(OutputStream os, byte[] b, int len) {
        try {
            // Writes the first len bytes of b; an IOException is printed, not passed to the
            // caller.
            os.write(b, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
