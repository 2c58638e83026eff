/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) scheduler. Time moves only when
 * the server ticks (20 ticks a second): timer tasks run on the ticks they are due.
 * Asynchronous tasks run one after another on a worker thread; await() waits for them.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Cancelling the task returned for asynchronous work does nothing here, and cancelTasks skips such
 * work, unlike Bukkit, where it stops work not yet started.
 */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Server async");
        t.setDaemon(true);
        return t;
    });
    private final List<Future<?>> running = new ArrayList<>();
    private long currentTick;

    private final class Task implements BukkitTask {

        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task t = new Task(plugin, runnable, delay, period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task t = new Task(plugin, runnable, 0, 0);
        synchronized (running) {
            running.add(async.submit(() -> {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Logger.getLogger("Server").log(Level.SEVERE, "Async task of " + plugin.getName() + " failed", e);
                }
            }));
        }
        return t;
    }

    /** Runs one server tick: every timer task that is due. */
    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (!t.cancelled && t.nextRun <= currentTick) {
                // An exception here leaves tick() and skips the remaining tasks, unlike Bukkit,
                // which logs it and runs the rest.
                t.runnable.run();
                t.nextRun += t.period;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    /** Waits until every asynchronous task has ended. */
    public void await() {
        while (true) {
            Future<?> f;
            synchronized (running) {
                if (running.isEmpty()) {
                    return;
                }
                f = running.remove(0);
            }
            try {
                f.get();
            } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks) {
            if (t.plugin == plugin) {
                t.cancelled = true;
            }
        }
    }
}
