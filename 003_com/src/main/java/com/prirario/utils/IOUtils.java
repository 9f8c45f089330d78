/*
 * Wraps one file for byte-level reading and writing: the path constructor creates the parent
 * directories and the file when needed, getIstream and getOstream open buffered streams on it, and
 * readIO and write move the bytes. The caller owns and must close every stream it gets, and
 * release only drops the stored File references. When directory or file creation fails, the stored
 * file stays null and both stream getters then return null.
 */
package com.prirario.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    private File mPath = null;
    private File mFilename = null;

    /**
     * If either argument is null, nothing is created and both fields stay null.
     */
    public IOUtils(String fpath,String fname){
        if(fpath!=null&&fname!=null){
            File parent_path=new File(fpath);
            // mPath is set only once the directory is known to exist, so a failed mkdirs skips the
            // file step.
            if(!parent_path.exists()){
                boolean p_create=parent_path.mkdirs();
                System.out.println("mkdirs:"+p_create+"fpath:"+parent_path.getAbsolutePath());
                if(p_create){
                    mPath=parent_path;
                }
            }else{
                mPath=parent_path;
            }
            if(mPath!=null){

                File file = new File(mPath, fname);
                // An existing file is reused as it is; its contents stay until getOstream opens it
                // and empties it.
                if (file.exists()) {
                    mFilename = file;
                } else {
                    try {
                        if (file.createNewFile()) {
                            mFilename = file;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Nothing is created here; f is stored as given, and getFileList returns entries only when f
     * is a directory.
     */
    public IOUtils(File f){
        mFilename=f;
    }

    public File getFile() {
        return mFilename;
    }
    public File[] getFileList(){
        return mFilename==null?null:mFilename.listFiles();
    }

    public InputStream getIstream() {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(mFilename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    public OutputStream getOstream() {
        OutputStream os = null;
        try {
            // FileOutputStream opened without append mode empties an existing file.
            os = new BufferedOutputStream(new FileOutputStream(mFilename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * Writes the first len bytes of data; an IOException is printed and swallowed, so the caller
     * is not told that the write failed.
     */
    public void write(OutputStream os, byte[] data, int len) {
        try {
            os.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the stream to its end in chunks of up to 1024 bytes and returns all of them; the input
     * stream is left open for the caller to close.
     */
    public byte[] readIO(InputStream inputStream) throws IOException {
        // 输出流
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // 读取缓冲区
        byte[] buffer = new byte[1024];
        // 可以一直读入流中的数据
        while (true) {
            // 每次最多读取1024个字节，读取长度赋予len
            int len = inputStream.read(buffer);
            // 没有读到数据时退出循环
            if (len <= 0){
                break;
            }
            // 将新读取到的数据追加到输出流中
            outputStream.write(buffer, 0, len);
            outputStream.flush();
        }
        // 返回字节数组
        byte[] reqByte = outputStream.toByteArray();
        outputStream.close();
        return reqByte;
    }
    public void release(){
        mPath=null;
        mFilename=null;
    }
}
