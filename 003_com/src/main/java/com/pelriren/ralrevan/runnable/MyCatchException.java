package com.pelriren.ralrevan.runnable;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.prirario.utils.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Process-wide handler that writes the stack trace to error.txt in external storage and then ends
 * the process.
 */
public class MyCatchException implements Thread.UncaughtExceptionHandler {
    /**
     * The instance is created lazily on the first call.
     */
    public static MyCatchException getInstance() {
        if (mInstance == null) {
            mInstance = new MyCatchException();
        }
        return mInstance;
    }
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultException;
    private static MyCatchException mInstance;
    public void init(Context context) {
        mContext = context;
        // The previous default handler is kept so it can receive throwables this class does not
        // handle.
        mDefaultException = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * 此方法用于处理未捕获的异常信息的方法
     * @param e
     * @return       true代表处理该异常，不再向上抛异常，
     *                      false代表不处理该异常(可以将该log信息存储起来)然后交给上层(这里就是默认异常处理)处理
     */
    private boolean handlerException(Throwable e) {
        // A null throwable is left to the previous default handler.
        if (e == null) {
            return false;
        }

        final Writer info = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(info);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();

        IOUtils ioUtils = new IOUtils(Environment.getExternalStorageDirectory().getAbsolutePath(),"error.txt");
        byte[] data = result.getBytes();
        OutputStream outputStream = ioUtils.getOstream();
        ioUtils.write(outputStream, data, data.length);

        try {
            outputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ioUtils.release();
        System.out.println("resultresultresultresultresultresultresultresultresultresultresult:\n"+result);

        // The process is killed here, so for any non-null throwable the return and the delay in
        // uncaughtException are not expected to run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {

        // This branch is taken when handled or when no earlier handler exists; the delay is
        // followed by killing the process.
        if (handlerException(e) == true ||
                mDefaultException == null) {
            //Sleep一会后结束程序,留有一定的时间处理自己的异常消息,
            //因为自定义了UncaughtExceptionHandler之后,将导致程序无法结束.
            //所以加入延时来确保程序自行结束.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                Log.d("2635", "uncaughtException: " + e1.getMessage());
            }catch (Exception e1) {
                Log.d("2635", "Exception: " + e1.getMessage());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            //此处的mDefaultException就是以前的(android原始的)默认异常处理
            mDefaultException.uncaughtException(thread, e);
        }

    }
}
