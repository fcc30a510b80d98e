// The stand-in host's start: loads the mod as Forge would, spawns the named boss with a player a
// few blocks away on a flat floor, ticks, and prints what happens.
// Usage: <boss> <ticks> [--sendims] [--client] [--new-models] [--shield] [--strike N] [--attack F] [--health F] [--reload T] [--dir PATH]
package standin.host;

import java.nio.file.Path;
import java.util.Arrays;

import standin.mixin.HostClassLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: <boss> <ticks> [--sendims] [--client] [--new-models] [--shield] [--strike N] [--attack F] [--health F] [--reload T] [--dir PATH]");
            System.exit(2);
        }
        // The side is chosen when the first class after this one loads, so before any other class.
        System.setProperty(HostClassLoader.CLIENT_PROPERTY, Boolean.toString(Arrays.asList(args).contains("--client")));
        Host.Options options = new Host.Options();
        options.boss = args[0];
        int ticks = Integer.parseInt(args[1]);
        for (int i = 2; i < args.length; i++) {
            switch (args[i]) {
                case "--sendims" -> options.sendims = true;
                case "--client" -> options.client = true;
                case "--new-models" -> options.newModels = true;
                case "--shield" -> options.shield = true;
                case "--strike" -> options.strikeInterval = Integer.parseInt(args[++i]);
                case "--attack" -> options.attackDamage = Double.parseDouble(args[++i]);
                case "--health" -> options.healthFraction = Double.parseDouble(args[++i]);
                case "--reload" -> options.reloadTick = Integer.parseInt(args[++i]);
                case "--dir" -> options.gameDir = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Start.run(options, ticks);
    }
}
