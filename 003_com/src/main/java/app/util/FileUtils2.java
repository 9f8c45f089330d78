/*
 * Static file helpers for recursive delete, size lookup, reading a whole file as lines or as one
 * string, and overwriting writes. Each method opens and closes its own streams. Most failures are
 * logged or printed and turned into an empty or partial result rather than thrown. readLines can
 * still throw when the final close fails.
 */
package app.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {

    /**
     * Deletes children depth-first and stops at the first child that cannot be removed, returning
     * false without trying the parent. When listFiles returns null, deleting the directory itself
     * is still attempted.
     */
    public static boolean deleteRecursively(File target) {
        boolean ret = true;
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!deleteRecursively(file)) {
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret && target.delete();
    }

    /**
     * Treats a null or missing file as size 0, which download uses as the resume offset.
     */
    public static long fileSize2(File file) {
        Logger.debug("FileUtils", "fileSize() called with: file = [" + file + "]");
        if (file != null && file.exists())
            return file.length();
        else return 0;
    }


    /**
     * Decodes with the file.encoding system property and returns the lines without terminators. An
     * IOException midway is printed, and the lines read so far are returned.
     */
    public static List<String> readLines(String filename) throws IOException {
        BufferedReader br = null;
        StringBuffer strBuffer = new StringBuffer();
        List<String> strLinesList = new ArrayList<String>();
        try {
            String str;
            br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), System.getProperty("file.encoding")));
            while ((str = br.readLine()) != null) {
                strLinesList.add(str);
                strBuffer.append(str).append("\n");
            }
            br.close();
            br = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                br.close();
                br = null;
            }
        }

        return strLinesList;
    }

    /**
     * Appends \n after every line, so a file without a trailing newline gains one. A directory, a
     * missing file or a read error yields whatever text was gathered, which is empty if nothing
     * was read. The platform default charset is used.
     */
    public static String readTextFile(String path) {
        File fatherPath = new File(path);
        String result = "";
        Logger.debug("FileUtils", "readTxtFile: " + path);
        if (fatherPath.isDirectory()) {
            Logger.debug("FileUtils", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(fatherPath);
                try {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    //分行读取
                    while ((line = buffreader.readLine()) != null) {
                        result += line + "\n";
                    }
                } finally {
                    instream.close();//关闭输入流
                }
            } catch (FileNotFoundException e) {
                Logger.debug("FileUtils", "FileNotFoundException, msg-> " + e.getMessage());
            } catch (IOException e) {
                Logger.debug("FileUtils", "IOException, msg-> " + e.getMessage());
            }
        }
        return result;
    }


    /**
     * Deletes any existing file, then writes content through a buffered writer opened without
     * append. The data reaches disk when close flushes the buffer in finally, and a failure is
     * logged rather than thrown.
     */
    public static void writeFile(String content, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        Logger.debug("FileUtils", "saveFile: path-> " + path);
        BufferedWriter writer = null;
        try {
            FileOutputStream fout = new FileOutputStream(path, false);
            // 当append设置为false时, 每次都会覆盖文件
            writer = new BufferedWriter(new OutputStreamWriter(fout));
            writer.write(content);
        } catch (FileNotFoundException e) {
            Logger.debug("FileUtils", "FileNotFoundException: msg-> " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug("FileUtils", "IOException: msg-> " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
