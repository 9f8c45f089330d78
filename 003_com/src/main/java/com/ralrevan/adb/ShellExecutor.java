/*
 * Runs a script in a child process such as sh by writing it to the process's stdin, followed by an
 * echo of a random marker and exit, and copies stdout line by line into a StringWriter from a
 * reader thread. executeSynchronized runs one script at a time on a single lock, as the finished
 * flag and the marker are static and every run uses them. Readers stop after seeing the marker or
 * end of stream once no input is ready, or once finished is set after the process exits; the
 * marker line also triggers the optional idleCallback.
 */
package com.ralrevan.adb;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ShellExecutor {
    private static final Object lock = new Object();
    /**
     * Random per class load so script output is unlikely to contain it; the same value serves
     * every run.
     */
    static final String marker = UUID.randomUUID().toString();
    /**
     * Set once the process has exited so readers quit instead of polling again; cleared at the
     * start of each run.
     */
    static volatile boolean finished;
    /**
     * Run from a reader thread whenever the marker line arrives, that is, when the script's output
     * is complete.
     */
    static volatile Runnable idleCallback;

    private static void execute(List<String> commandLine, String script, StringWriter output, boolean verbose, boolean stderrToStdout) {
        logInfo(">>> +++++++");
        logInfo("[shexec] " + script);
        try {
            // Cleared before the readers start, or a value left by the previous run would let them
            // quit at once.
            finished = false;

            final Process process = new ProcessBuilder(commandLine).redirectErrorStream(stderrToStdout).start();
            if (verbose) {
                output.write("[shproc] " + process + System.lineSeparator());
            }
            final Thread thread = new Thread(new ShellOutputReader(
                    process.getInputStream(),
                    output,
                    "[output] "), "output");
            thread.start();
            // When stderr is not merged it is drained to the log so its pipe cannot fill.
            Thread errorThread = null;
            if (!stderrToStdout) {
                errorThread = new Thread(new ShellOutputReader(
                        process.getErrorStream(),
                        new StringWriter(),
                        "[error] "), "error");
                errorThread.start();
            }
            // The echo puts the marker after all of the script's own stdout; closing stdin after
            // exit also gives the shell end of input.
            final PrintWriter writer = new PrintWriter(process.getOutputStream());
            writer.println(script);
            writer.println("echo " + marker);
            writer.println("exit");
            writer.flush();
            writer.close();
            // Readers are joined only after the process has exited and finished is set, so a
            // reader that never sees the marker still stops at its next poll.
            waitForProcess(process);
            finished = true;
            joinThread(thread);
            if (errorThread != null) {
                joinThread(errorThread);
            }
            if (verbose) {
                // Adjusts the comma spacing around hasExited in the process's toString text.
                output.write("[shproc] " + process.toString().replace(
                                " ,hasExited",
                                ", hasExited") + System.lineSeparator());
            }
        } catch (IOException exception) {
            logWarning("[shwarn] io exception", exception);
        } finally {
            logInfo("+++++++ <<<");
        }
    }

    public static void runIdleCallback() {
        if (idleCallback != null) {
            idleCallback.run();
        }
    }

    static void logInfo(String message) {
        Log.i("SimpleSh", message);
    }

    static void logInfoWithThrowable(String message, Throwable exception) {
        Log.i("SimpleSh", message, exception);
    }

    /**
     * An interrupt is logged and the thread's interrupt flag restored rather than propagated;
     * execute then carries on as if the join had ended.
     */
    private static void joinThread(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException exception) {
            logInfo("[shwarn] " + thread.getName() + " interrupted");
            Thread.currentThread().interrupt();
        }
    }

    public static void executeSynchronized(List<String> commandLine, String script, StringWriter output, boolean verbose, boolean stderrToStdout) {
        synchronized (lock) {
            execute(
                    commandLine,
                    script,
                    output,
                    verbose,
                    stderrToStdout);
        }
    }

    static void logWarning(String message, Throwable exception) {
        Log.w("SimpleSh", message, exception);
    }

    /**
     * An interrupt is logged and the flag restored; execute then sets finished and joins the
     * readers even though the process may still be running.
     */
    private static void waitForProcess(Process process) {
        try {
            process.waitFor();
        } catch (InterruptedException exception) {
            logInfo("[shwarn] " + process + " interrupted");
            Thread.currentThread().interrupt();
        }
    }

    private static class ShellOutputReader implements Runnable {
        private final String prefix;
        private final InputStream input;
        private final StringWriter output;
        /**
         * Counts characters, not bytes; a line is dropped from the writer only when the count
         * already exceeds 100 * 1024 = 102400, so the last kept line can push the total past that
         * limit. The log still gets every line.
         */
        private int bytesWritten;

        ShellOutputReader(InputStream input, StringWriter output, String prefix) {
            this.input = new BufferedInputStream(input);
            this.output = output;
            this.prefix = prefix;
        }

        private boolean handleLine(String line) {
            // A marker at the end of a line also counts, for output that lacked a trailing
            // newline: abc followed by the marker emits abc and then ends the stream just as a
            // bare marker line would.
            if (line.endsWith(marker)) {
                if (!marker.equals(line)) {
                    emitLine(line.substring(
                            0,
                            line.length() - marker.length()));
                }
                runIdleCallback();
                return true;
            }
            emitLine(line);
            return false;
        }

        private boolean sleepSeconds(int seconds) {
            try {
                TimeUnit.SECONDS.sleep(seconds);
                return false;
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                logInfo(prefix + "read interrupted");
                return true;
            }
        }

        private void emitLine(String line) {
            logInfo(prefix + line);
            if (bytesWritten > 100 * 1024) {
                return;
            }
            synchronized (output) {
                bytesWritten += line.length();
                output.write(line);
                output.write(System.lineSeparator());
                output.flush();
            }
        }

        @Override
        public void run() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
                whileLoop: while (true) {
                    boolean readAny = false;
                    while (reader.ready()) {
                        final String line = reader.readLine();
                        readAny = true;
                        if (line != null && !handleLine(line)) {
                            continue whileLoop;
                        } else {
                            readAny = true;
                        }
                    }
                    if (readAny || ShellExecutor.finished) {
                        break;
                    }
                    if (sleepSeconds(1)) {
                        break;
                    }
                }
            } catch (IOException exception) {
                logInfoWithThrowable(prefix + "io exception", exception);
            }
        }
    }
}
