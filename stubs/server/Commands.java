// Stand-in server for the watch cloud server: the command table.
package server;

import java.util.HashMap;
import java.util.Map;

public class Commands {

    private static final Map<String, Command> commands = new HashMap<>();
    private static final Map<Integer, FileCommand> fileCommands = new HashMap<>();

    public static synchronized void register(String cmd, Command c) {
        commands.put(cmd, c);
    }

    public static synchronized Command get(String cmd) {
        return commands.get(cmd);
    }

    public static synchronized void registerFile(int cmd, FileCommand c) {
        fileCommands.put(cmd, c);
    }

    public static synchronized FileCommand getFile(int cmd) {
        return fileCommands.get(cmd);
    }

    public static synchronized void registerAll() {
        LoginCommands.register();
        AccountCommands.register();
        WatchCommands.register();
        DeviceCommands.register();
        FamilyCommands.register();
        HealthCommands.register();
        ChatCommands.register();
        AppCommands.register();
        GeocodeCommands.register();
    }
}
