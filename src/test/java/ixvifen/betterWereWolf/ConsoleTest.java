package ixvifen.betterWereWolf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/**
 * Starts the stand-in server in-process with the plug-in loaded from its plugin.yml, and drives it
 * with console lines as a user would.
 */
abstract class ConsoleTest {
    /**
     * Join order: lobby(n) takes the first n, so Alice joins first and is host; at most eight
     * players.
     */
    static final String[] NAMES = {"Alice", "Bob", "Carl", "Dora", "Eve", "Finn", "Gus", "Hana"};
    /** Roles menu slot of each role. */
    static final Map<String, Integer> ROLE_SLOTS = Map.ofEntries(
            Map.entry("Loup-Garou", 10), Map.entry("Voyante", 11), Map.entry("Sorcière", 12),
            Map.entry("Chasseur", 13), Map.entry("Villageois", 14), Map.entry("Cupidon", 15),
            Map.entry("Garde", 16), Map.entry("Loup Blanc", 19), Map.entry("Loup Noir", 20),
            Map.entry("Loup Voyant", 21), Map.entry("Grand Méchant Loup", 22), Map.entry("Corbeau", 23),
            Map.entry("Renard", 24), Map.entry("Montreur d'Ours", 25), Map.entry("Idiot du Village", 28),
            Map.entry("Chevalier à l'épée rouillée", 29), Map.entry("Enfant Sauvage", 30),
            Map.entry("Chien-Loup", 31), Map.entry("Ancien", 32), Map.entry("Ange", 33),
            Map.entry("Ange Déchu", 34), Map.entry("Assassin", 37), Map.entry("Joueur de Flûte", 38),
            Map.entry("Pyromane", 39), Map.entry("Dictateur", 40), Map.entry("Nécromancien", 41));

    @TempDir Path dir;
    Server server;
    Console console;
    private ByteArrayOutputStream out;
    /**
     * Characters of output already handed back, so each run returns only what its own lines
     * printed.
     */
    private int read;

    @BeforeEach
    void startServer() throws Exception {
        out = new ByteArrayOutputStream();
        server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.loadPlugin(getClass().getClassLoader());
        console = new Console(server);
        read = 0;
    }

    @AfterEach
    void stopServer() { server.stop(); }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        String all = out.toString(StandardCharsets.UTF_8);
        // With 120 characters read and 150 printed, the fresh part is characters 120 to 149.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Seat i of n on a circle of radius 8 around the spawn. */
    static String seat(int i, int n) {
        // seat(0, 4) is "8.00 64 0.00" and seat(1, 4), a quarter turn on, is "0.00 64 8.00".
        // Locale.ROOT keeps the dot as decimal separator whatever the default locale.
        double a = 2 * Math.PI * i / n;
        return String.format(java.util.Locale.ROOT, "%.2f 64 %.2f", 8 * Math.cos(a), 8 * Math.sin(a));
    }

    /** The host Alice and her guests join; she saves one seat per player. */
    void lobby(int n) {
        for (int i = 0; i < n; i++) run("join " + NAMES[i]);
        // Seat ids are 1..n, so a game of n has exactly the n seats start needs.
        for (int i = 0; i < n; i++) run("Alice move " + seat(i, n), "Alice /addpos " + (i + 1));
    }

    /**
     * Sets max players to the number of roles, timers to their floors (day 10 s, actions 5 s) and
     * the roles, starts the game and waits for the first night; returns each player's role.
     */
    Map<String, String> game(String... roles) {
        lobby(roles.length);
        run("Alice slot 4", "Alice right");
        // Max players starts at 6 and each click moves it one toward roles.length: right raises,
        // left lowers. With 4 roles: 6, 5, 4, two left clicks; with 8 roles: two right clicks.
        for (int i = 6; i != roles.length; i += i < roles.length ? 1 : -1) {
            run("Alice click 11 " + (i < roles.length ? "right" : "left"));
        }
        // Slot 13 opens the timer menu.
        run("Alice click 13");
        // Shift clicks step by 10: five take the day from 60 s to its 10 s floor, three take the
        // action time to its 5 s floor.
        for (int i = 0; i < 5; i++) run("Alice click 11 shift_left");
        for (int i = 0; i < 3; i++) run("Alice click 13 shift_left");
        // 22 goes back to the game settings, 15 opens the role selection.
        run("Alice click 22", "Alice click 15");
        for (String role : roles) run("Alice click " + ROLE_SLOTS.get(role) + " right");
        // 53 saves the selection before the menu is closed.
        run("Alice click 53", "Alice close");
        return start();
    }

    /** Starts a game with the saved settings and waits for its first night; returns each player's role. */
    Map<String, String> start() {
        // The first right-click on slot 6 lists the chosen roles, the second starts; wait 11
        // covers the 10 s countdown up to the first night.
        String start = run("Alice slot 6", "Alice right", "Alice right", "wait 11");
        Map<String, String> assigned = new LinkedHashMap<>();
        // Matches lines such as "Bob> Your role: Villageois"; the LinkedHashMap keeps the order
        // they were printed.
        Matcher m = Pattern.compile("(\\w+)> Your role: (.+)").matcher(start);
        while (m.find()) assigned.put(m.group(1), m.group(2));
        return assigned;
    }

    /** Everyone holding the role, in dealing order. */
    static List<String> all(Map<String, String> roles, String role) {
        return roles.entrySet().stream().filter(e -> e.getValue().equals(role)).map(Map.Entry::getKey).toList();
    }

    /** How many times the part occurs in the text. */
    static int count(String text, String part) {
        // Limit -1 keeps trailing empty strings, so a part at the very end counts: "a!b!" split on
        // "!" gives 3 pieces, count 2. Pattern.quote makes "?", "!" or "." literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The first player holding the role. */
    static String who(Map<String, String> roles, String role) {
        // Throws NoSuchElementException when nobody holds the role.
        return roles.entrySet().stream().filter(e -> e.getValue().equals(role)).map(Map.Entry::getKey).findFirst().orElseThrow();
    }
}
