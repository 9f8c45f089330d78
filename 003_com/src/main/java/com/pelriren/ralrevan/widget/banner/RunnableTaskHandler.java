/*
 * Posts Runnables to a Handler on a given Looper while giving the Handler only a wrapper that
 * holds weak references. Each posted Runnable is held strongly by a TaskNode in a doubly linked
 * list that starts at head. It stays reachable until its wrapper runs, it is removed with
 * removeCallbacks, or cancelByToken(null) clears the list. All list changes share one
 * ReentrantLock. When a wrapper runs, it unlinks its node first and then calls the Runnable if it
 * is still reachable.
 */
package com.pelriren.ralrevan.widget.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RunnableTaskHandler {
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel node with a null Runnable; new nodes always go directly after it, so the newest
     * task comes first.
     */
    final TaskNode head = new TaskNode(lock, null);
    private final Handler.Callback callback = null;
    private final WeakCallbackHandler handler;

    //创建一个指定looper循环的handler处理器
    public RunnableTaskHandler(Looper loop) {
        handler = new WeakCallbackHandler(loop);
    }

    private WeakRunnableTask createTask(Runnable r) {
        //TaskNode 强引用 Runnable，交给 handler 的 task 只持有弱引用
        Objects.requireNonNull(r, "Runnable can't be null");
        TaskNode node = new TaskNode(lock, r);
        //把 Runnable 的包装节点插入链表
        head.insertAfter(node);
        return node.task;
    }


    /**
     * @return 如果任务成功放入消息队列则返回 true
     */
    public final boolean postDelayed(Runnable r, long delayMillis) {
        //WeakReference 容易被GC所回收
        return handler.postDelayed(createTask(r), delayMillis);
    }


    /**
     * Matches by identity rather than equals and unlinks only the first match, the newest one; if
     * the same Runnable was posted twice, the older post stays queued.
     */
    public final void removeCallbacks(Runnable r) {
        final WeakRunnableTask task = head.unlinkRunnable(r);
        if (task != null)
            handler.removeCallbacks(task);
    }

    /**
     * 删除具有给定 {@code token} 的任何待处理消息和排队的 {@link Runnable}s 。如果 {@code token} 为 null，则所有待定回调和消息都将被删除。
     *
     * @param token 要删除其消息的 {@link Message#obj Object} token，为 null 时删除全部。
     */
    public final void cancelByToken(Object token) {
        // With a non-null token the list is left as it is and only the Handler queue is touched.
        handler.removeCallbacksAndMessages(token);
        if (token == null) {
            lock.lock();
            try {
                // The lock is reentrant, so unlink taking it again inside this loop does not
                // block; emptying the list leaves the Runnables unreferenced by this object.
                while (head.next != null)
                    head.next.unlink();
            } finally {
                lock.unlock();
            }
        }
    }

    static class TaskNode {
        final WeakRunnableTask task;
        final Runnable runnable;

        TaskNode previous;
        TaskNode next;
        Lock lock;

        public TaskNode(Lock lock, Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // The task refers to this node and to r only weakly, so the list keeps the node alive
            // and the node keeps r alive.
            this.task = new WeakRunnableTask(
                    new WeakReference<>(r),
                    new WeakReference<>(this)
            );
        }

        /**
         * 把 node 插入到当前节点之后
         */
        public void insertAfter(TaskNode node) {
            lock.lock();
            try {
                if (this.next != null)
                    this.next.previous = node;
                node.next = this.next;
                this.next = node;
                node.previous = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 用自己的上一个和下一个相连 作废
         *
         * @return WeakRunnableTask
         */
        public WeakRunnableTask unlink() {
            lock.lock();
            try {
                if (this.previous != null)
                    this.previous.next = this.next;//断联上一个

                if (this.next != null)
                    this.next.previous = this.previous;//断联下一个
                
                // Clearing both links makes a second call change nothing, so run and
                // removeCallbacks can both unlink the same node.
                this.previous = null;
                this.next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }


        /**
         *
         * @param r 要移除的 Runnable
         * @return 未找到对应节点时为null
         */
        public WeakRunnableTask unlinkRunnable(Runnable r) {

            lock.lock();
            try {
                TaskNode next = this.next;
                while (next != null) {
                    if (next.runnable == r)
                        return next.unlink();
                    next = next.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }

    }


    static class WeakRunnableTask implements Runnable {

        //Runnable 的弱引用，执行时可能已被回收
        private final WeakReference<Runnable> runnableRef;
        //所属链表节点的弱引用
        private final WeakReference<TaskNode> nodeRef;

        WeakRunnableTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> chainNodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = chainNodeRef;
        }

        @Override
        public void run() {
            // r is copied to a local before unlinking, so it stays reachable even though unlinking
            // drops the node's strong hold on it.
            final Runnable r = runnableRef.get();
            final TaskNode taskNode = nodeRef.get();
            //taskNode肯定是被弱引用回收了才会为null
            if (taskNode != null)
                taskNode.unlink();
            if (r != null)
                r.run();
        }
    }

    private static class WeakCallbackHandler extends Handler {

        private final WeakReference<Handler.Callback> callbackRef = null;

        WeakCallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Posted Runnables are dispatched by Handler itself and never reach handleMessage.
            if (callbackRef == null)
                return;
            Callback callback = callbackRef.get();
            if (callback == null)
                return;
            callback.handleMessage(msg);
        }
    }

}
