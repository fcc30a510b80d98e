// The stand-in host's run loop for the start: ticks the world and prints what happens.
package standin.host;

/**
 * Ticks the host the given number of times, saving and reloading once at the chosen tick.
 */
final class Start {
    private Start() {
    }

    static void run(Host.Options options, int ticks) throws Exception {
        HostLog.print = true;
        Host host = Host.start(options);
        for (int tick = 1; tick <= ticks; tick++) {
            host.tick();
            if (tick == options.reloadTick) {
                System.out.println("[t=" + host.level.m_46467_() + "] saved: " + host.status());
                host.saveAndReload();
                System.out.println("[t=" + host.level.m_46467_() + "] loaded: " + host.status());
            }
            if (tick % 20 == 0) {
                System.out.println("[t=" + host.level.m_46467_() + "] status: " + host.status());
                if (host.client != null) Frame.drawn().forEach(drawn -> System.out.println("[t=" + host.level.m_46467_() + "] frame: " + drawn));
            }
        }
    }
}
