// Stand-in for Minecraft's server: its tick count and its task queue, run at the start of each
// server tick. m_6937_ takes the server's TickTask, under the type its erasure has.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    public int m_129921_() {
        return tickCount;
    }

    /** A new server tick: counted, then the tasks queued before it run. */
    public void startTick() {
        tickCount++;
        runTasks();
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }
}
