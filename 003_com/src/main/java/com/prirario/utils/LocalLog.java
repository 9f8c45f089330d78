/*
 * Appends text lines to one fixed log file through a single process-wide instance and can read the
 * whole file back as bytes. getInstance creates the instance on first use, and the constructor
 * opens the file without append, so the first call in a process empties the log.
 */
package com.prirario.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocalLog {
    private static  final String logpath="/data/data/com.pelriren.ralrevan.commitlog/commit.txt";
    private FileOutputStream fos=null;
    private static LocalLog mLocalLog=null;
    private LocalLog(){
        try {
            fos=new FileOutputStream(new File(logpath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static LocalLog getInstance(){
        // Locking on the class keeps two threads from both creating an instance and opening the
        // file twice.
        synchronized (LocalLog.class){
            if(mLocalLog==null){
                mLocalLog=new LocalLog();
            }
        }
        return mLocalLog;
    }
    public void Input(String s){
        try {
            // Each entry is UTF-8 text followed by one newline byte; FileOutputStream is
            // unbuffered, so the bytes reach the file without a flush.
            fos.write(s.getBytes("utf-8"));
            fos.write("\n".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public byte[] output(){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        // 读取缓冲区
        byte[] buffer = new byte[1024];
        try {
            // fos is closed before reading and reopened in append mode, so later Input calls
            // keep adding to the same log file.
            this.fos.close();
            this.fos=new FileOutputStream(new File(logpath), true);
            // A separate input stream reads from the start of the file, so the result holds every
            // line written since the file was last emptied.
            FileInputStream fis=new FileInputStream(new File(logpath));
            int i=0;
            while((i=fis.read(buffer))!=-1){
                bos.write(buffer, 0, i);
                bos.flush();
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If closing, reopening or reading fails, whatever was read before the failure is
        // returned, which may be an empty array.
        byte[] reqByte = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reqByte;
    }
}
