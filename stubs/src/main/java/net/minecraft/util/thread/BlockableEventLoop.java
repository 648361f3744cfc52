// Stand-in for Minecraft 1.20.1's BlockableEventLoop: the task queue of the server and of the client.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Deque;

/** Everything runs on the host's one thread: tasks given to execute wait until runAllTasks. */
public abstract class BlockableEventLoop {
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    /** Queues a task for this side's thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean hasTasks() {
        return !tasks.isEmpty();
    }

    /** Runs the queued tasks, including ones queued while running. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
