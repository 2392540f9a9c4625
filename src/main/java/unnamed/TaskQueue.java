/*
 * Runs background work in two ways. execute hands a Runnable to a single thread that runs such
 * Runnables in order, while enqueue schedules a Task, optionally delayed, on a thread pool. Tasks
 * with a group or a tag are recorded in a static list guarded by the TaskQueue class lock. While
 * one task with a given tag is queued, later tasks with that tag are only recorded, and finish
 * starts the next one when it ends.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskQueue {

    private static final Executor serialExecutor = Executors.newSingleThreadExecutor();
    private static final Executor scheduledExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    /**
     * Delayed tasks require this executor to be a ScheduledExecutorService. Otherwise schedule
     * throws.
     */
    private static Executor executor = scheduledExecutor;

    /**
     * Not thread-safe by itself; every access happens under the TaskQueue class lock, through the
     * synchronized enqueue or the block in finish.
     */
    private static final List<Task> tasks = new ArrayList<>();

    private static final ThreadLocal<String> currentTag = new ThreadLocal<>();

    private TaskQueue() {
    }

    /**
     * Returns null when the work goes to a plain Executor, and delays of zero or less run at once.
     */
    private static Future<?> schedule(Runnable work, int delayMs) {
        Future<?> result = null;

        if (delayMs > 0) {
            if (!(executor instanceof ScheduledExecutorService)) {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }

            ScheduledExecutorService service = (ScheduledExecutorService) executor;
            result = service.schedule(work, delayMs, TimeUnit.MILLISECONDS);
        } else {
            if (executor instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) executor;
                result = service.submit(work);
            } else {
                executor.execute(work);
            }
        }

        return result;
    }


    public static synchronized void enqueue(Task task) {
        Future<?> future = null;

        // A task whose tag is already queued is not scheduled: queued stays false and future stays
        // null until finish enqueues it again.
        if (task.tag == null || !hasRunningTag(task.tag)) {
            task.queued = true;

            future = schedule(task, task.delayMs);
        }

        // Tasks with neither a group nor a tag are not recorded, so nothing tracks or chains them.
        if (task.groupName != null || task.tag != null) {
            task.future = future;
            tasks.add(task);
        }
    }

    public static void execute(Runnable command) {
        serialExecutor.execute(command);
    }

    private static boolean hasRunningTag(String tag) {
        boolean result = false;

        for (Task task : tasks) {
            if (task.queued && tag.equals(task.tag)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first match in insertion order, so waiting tasks with the same tag resume first
     * in, first out.
     */
    private static Task removeTask(String tag) {
        int taskCount = tasks.size();
        for (int i = 0; i < taskCount; i++) {
            if (tag.equals(tasks.get(i).tag)) {
                return tasks.remove(i);
            }
        }
        return null;
    }

    public static abstract class Task implements Runnable {
        private String groupName;
        private String tag;
        private int delayMs;
        private long deadlineMs;

        private boolean queued;
        private Future<?> future;
        private AtomicBoolean started = new AtomicBoolean();

        public Task(String groupName, int delayMs, String tag) {
            // An empty group or tag means none, and a delay of zero or less leaves delayMs and
            // deadlineMs at 0.
            if (!"".equals(groupName)) {
                this.groupName = groupName;
            }
            if (delayMs > 0) {
                this.delayMs = delayMs;
                deadlineMs = System.currentTimeMillis() + delayMs;
            }
            if (!"".equals(tag)) {
                this.tag = tag;
            }
        }

        @Override
        public void run() {
            // This flag lets doWork run at most once per Task object, even if run is called again.
            if (started.getAndSet(true)) {
                return;
            }

            try {
                currentTag.set(tag);
                doWork();
            } finally {
                // finish runs in finally, so waiting tasks resume even when doWork throws.
                finish();
            }
        }

        public abstract void doWork();

        private void finish() {
            if (groupName != null || tag != null) {
                currentTag.set(null);
                synchronized (TaskQueue.class) {
                    tasks.remove(this);
                    if (tag != null) {
                        Task next = removeTask(tag);
                        if (next != null) {
                            if (next.delayMs != 0) {
                                // Time spent waiting counts against the delay. A task created at
                                // time 0 with 1000 ms is scheduled with 600 ms if released at 400
                                // ms, and runs at once if released at 1500 ms.
                                next.delayMs = Math.max(0, (int) (next.deadlineMs - System.currentTimeMillis()));
                            }
                            // enqueue is synchronized on the same class lock, and Java monitors
                            // let this thread enter it again.
                            enqueue(next);
                        }
                    }
                }
            }
        }
    }
}
