// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import org.bukkit.Server;

/**
 * Starts the stand-in server in the current folder with the plug-in jars given as arguments, then
 * reads console lines from standard input until "stop" or its end.
 */
public final class Main {
    private Main() { }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        // Plug-in jars come from the arguments, not from a plugins folder as in Paper.
        for (String jar : args) {
            server.loadPlugin(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Main.class.getClassLoader()));
        }
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!console.run(line)) break;
            } catch (RuntimeException e) {
                server.getLogger().warning("Cannot run \"" + line + "\": " + e);
            }
        }
        server.stop();
    }
}
