// The stand-in host's record of what happens in the world: hurts, entities added and removed,
// sounds and particles. The start prints it; tests read it.
package standin.host;

import java.util.ArrayList;
import java.util.List;

public final class HostLog {
    public record Line(long tick, String kind, String text) { }

    private static final List<Line> LINES = new ArrayList<>();
    public static boolean print;
    public static long tick;

    private HostLog() {
    }

    public static synchronized void add(String kind, String text) {
        Line line = new Line(tick, kind, text);
        LINES.add(line);
        if (print) System.out.println("[t=" + tick + "] " + kind + ": " + text);
    }

    public static synchronized List<Line> lines(String kind) {
        return LINES.stream().filter(line -> line.kind().equals(kind)).toList();
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
