// Stand-in for Minecraft's server task. The stand-in server runs every queued task at the start of
// the next tick, so the tick a task was made in is not kept.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
