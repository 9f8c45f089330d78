/*
 * Blocks the calling thread for a given number of milliseconds.
 */
package utils;

public class Clock {
    /**
     * @param timespace Clock cycle（ms）
     */
    public static void sleep(long timespace){
        try {
            Thread.currentThread().sleep(timespace);
        } catch (InterruptedException e) {
            // An interrupt ends the pause early and clears the thread's interrupt flag.
            e.printStackTrace();
        }
    }
}
