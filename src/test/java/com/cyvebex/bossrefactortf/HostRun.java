/*
 * Starts the host for a test with the chosen boss, game directory and SenDimS flag. Everything
 * written to standard error during start is captured as the log that tests search. The captured
 * text is then echoed to the real standard error, so the test output still shows it.
 */
package com.cyvebex.bossrefactortf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import standin.host.Host;

/**
 * Starts the stand-in host for a test, as the start does, and keeps what the mod logged.
 */
final class HostRun {
    final Host host;
    final String log;

    private HostRun(Host host, String log) {
        this.host = host;
        this.log = log;
    }

    static HostRun start(Path gameDir, String boss, boolean sendims) throws Exception {
        Host.Options options = new Host.Options();
        options.boss = boss;
        options.gameDir = gameDir;
        options.sendims = sendims;
        // System.err is swapped only around Host.start. The finally block restores it even when
        // start throws, so a failed start does not leave later writes going into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            Host host = Host.start(options);
            return new HostRun(host, captured.toString());
        } finally {
            System.setErr(err);
            err.print(captured);
        }
    }
}
