package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import standin.Console;

class LobbyTest extends ConsoleTest {

    /**
     * Max players is 6 on a fresh server; JUnit makes a new instance per test, so this starts at 6
     * each time and tracks what setup leaves.
     */
    private int players = 6;

    /** Alice opens the settings, sets max players, adds the roles to her selection and saves it. */
    String setup(int max, String... roles) {
        List<String> lines = new ArrayList<>(List.of("Alice slot 4", "Alice right"));
        // From 6 to 3: three left clicks; from 6 to 16: ten right clicks.
        for (int i = players; i != max; i += i < max ? 1 : -1) lines.add("Alice click 11 " + (i < max ? "right" : "left"));
        players = max;
        lines.add("Alice click 15");
        for (String role : roles) lines.add("Alice click " + ROLE_SLOTS.get(role) + " right");
        lines.addAll(List.of("Alice click 53", "Alice close"));
        return run(lines.toArray(String[]::new));
    }

    // Enabled in English, the four commands bound, every role registered; at stop players are wiped.
    @Test
    void startsInEnglishWithCommandsAndRolesAndWipesPlayersAtStop() {
        String out = run("join Alice", "/addpos 1", "/delpos 1", "/partyend", "/sorciere", "Alice slot 4", "Alice right", "Alice click 15");
        assertTrue(out.contains("Alice> ⚑ You are the game host!"), out);
        assertFalse(out.contains("Unknown command"), out);
        // One "Max per game:" line per role shows every role is in the menu.
        assertEquals(ROLE_SLOTS.size(), count(out, "Max per game:"), out);
        run("Alice close", "Alice /addpos 1");
        setup(1, "Villageois");
        // 1 s into the 10 s countdown the level reads 9.
        String counting = run("Alice slot 6", "Alice right", "Alice right", "wait 1", "Alice state");
        assertTrue(counting.contains("level 9 exp 1.00"), counting);
        // The stop resets Alice's level and empties her hotbar.
        server.stop();
        String after = run("Alice state");
        assertTrue(after.contains("level 0 exp 0.00") && after.contains("hotbar empty"), after);
    }

    // The first player is host with the three lobby items; the next one gets nothing.
    @Test
    void firstPlayerIsHostWithLobbyItems() {
        String out = run("join Alice", "join Bob", "Alice state", "Bob state");
        assertTrue(out.contains("Alice state: hotbar 4 CRAFTING_TABLE \"Configurer la partie\", 6 DIAMOND_BLOCK \"Lancer la partie\", 8 PLAYER_HEAD \"🌍 Language / Langue\""), out);
        assertTrue(out.contains("Bob state: hotbar empty") && !out.contains("Bob> ⚑"), out);
    }

    // When the host leaves, the next player is host, gets the items and can open the settings;
    // the menu the old host left open does not take his clicks.
    @Test
    void hostLeavingPassesHostAndItems() {
        // Alice quits with the settings menu open.
        String out = run("join Alice", "join Bob", "Alice slot 4", "Alice right", "Alice quit", "Bob state", "Bob slot 4", "Bob right");
        assertTrue(out.contains("Bob> The game host has left.") && out.contains("Bob> ⚑ You are the new game host!"), out);
        assertTrue(out.contains("Bob state: hotbar 4 CRAFTING_TABLE") && out.contains("Bob> [open] Game settings"), out);
        // From 6, Bob's one right click gives 7.
        out = run("Bob click 11 right", "Bob close", "Bob right");
        assertTrue(out.contains("Max players: 7]"), out);
    }

    // A saved seat is still there after a server restart.
    @Test
    void addposIsKeptAcrossRestart() throws Exception {
        assertTrue(run("join Alice", "Alice move 3 64 4", "Alice /addpos 7").contains("Alice> ✔ Seat 7 saved at your position."));
        server.stop();
        ByteArrayOutputStream fresh = new ByteArrayOutputStream();
        // A new server on the same folder reads positions.yml back; its own stream holds only the
        // new lines.
        server = new Server(dir.toFile(), new PrintStream(fresh, true, StandardCharsets.UTF_8));
        server.loadPlugin(getClass().getClassLoader());
        console = new Console(server);
        console.run("join Alice");
        // Removing seat 7 succeeds only if the restart kept it.
        console.run("Alice /delpos 7");
        assertTrue(fresh.toString(StandardCharsets.UTF_8).contains("Alice> ✔ Seat 7 removed."), fresh.toString(StandardCharsets.UTF_8));
    }

    // Wrong argument counts give the usage lines; the console cannot save or remove seats.
    @Test
    void seatCommandsRefuseWrongUse() {
        // /addpos with no id and with two ids gives two usages; the console is refused twice; seat
        // 1 was never saved.
        String out = run("join Alice", "Alice /addpos", "Alice /addpos 1 2", "Alice /delpos", "/addpos 1", "/delpos 1", "Alice /delpos 1");
        assertEquals(2, count(out, "Alice> Usage: /addpos <id>"), out);
        assertEquals(1, count(out, "Alice> Usage: /delpos <id>"), out);
        assertEquals(2, count(out, "CONSOLE> Only a player can use this command."), out);
        assertTrue(out.contains("Alice> No saved seat with the id 1."), out);
    }

    // Max players moves by one within 1..16; the clock and the armor stand open their menus.
    @Test
    void configMenuBoundsPlayersAndOpensSubMenus() {
        run("join Alice");
        setup(16);
        // At 16 a right click keeps 16.
        run("Alice right", "Alice click 11 right", "Alice close");
        assertTrue(run("Alice right", "Alice close").contains("Max players: 16]"));
        setup(1);
        // At 1 a left click keeps 1.
        run("Alice right", "Alice click 11 left", "Alice close");
        assertTrue(run("Alice right").contains("Max players: 1]"));
        assertTrue(run("Alice click 13").contains("Alice> [open] Timer settings"));
        assertTrue(run("Alice click 22", "Alice click 15").contains("Alice> [open] Role selection"));
    }

    // ±1 and shift ±10, day never under 10 s nor action under 5 s; the sign goes back.
    @Test
    void timerMenuStepsWithFloors() {
        // Day: 60 +1 = 61, +10 = 71, -10 = 61, -1 = 60. Action: three -10 steps stop at 5, +1 = 6.
        // Day: six -10 steps give 50, 40, 30, 20, 10, 10.
        String out = run("join Alice", "Alice slot 4", "Alice right", "Alice click 13", "Alice click 11 right", "Alice click 11 shift_right",
                "Alice click 11 shift_left", "Alice click 11 left", "Alice click 13 shift_left", "Alice click 13 shift_left", "Alice click 13 shift_left",
                "Alice click 13 right", "Alice click 11 shift_left", "Alice click 11 shift_left", "Alice click 11 shift_left", "Alice click 11 shift_left",
                "Alice click 11 shift_left", "Alice click 11 shift_left", "Alice click 22");
        assertTrue(out.contains("Day duration set to 61s.\nAlice> Day duration set to 71s.\nAlice> Day duration set to 61s.\nAlice> Day duration set to 60s."), out);
        assertTrue(out.contains("Action duration set to 5s.\nAlice> Action duration set to 6s."), out);
        assertTrue(out.contains("Day duration set to 10s.\nAlice> Day duration set to 10s.\nAlice> [close] Timer settings\nAlice> [open] Game settings"), out);
        assertTrue(out.contains("Timers\" [Day: 10s | Action: 6s"), out);
    }

    // Counts stop at the role's max and at max players; the emerald saves, the sign drops unsaved changes.
    @Test
    void rolesMenuLimitsAndSaves() {
        run("join Alice");
        // Voyante allows one; Voyante and two wolves fill all 3 slots, so the third wolf is
        // refused.
        String out = setup(3, "Voyante", "Voyante", "Loup-Garou", "Loup-Garou", "Loup-Garou");
        assertTrue(out.contains("Alice> Maximum reached for Voyante.") && out.contains("Alice> The roles already fill all 3 player slots."), out);
        // Left clicks lower counts, one wolf removed; the sign (45) drops that, so the reopened
        // menu still shows 3/3.
        String unsaved = run("Alice right", "Alice click 15", "Alice click 14 left", "Alice click 10 left", "Alice click 45", "Alice click 15");
        assertTrue(unsaved.contains("Alice> [open] Game settings") && unsaved.contains("\"Roles: 3/3\""), unsaved);
        // Removing a wolf and saving with the emerald (53) leaves 2/3.
        String saved = run("Alice click 10 left", "Alice click 53", "Alice close", "Alice slot 6", "Alice right");
        assertTrue(saved.contains("Roles chosen: 2/3\nAlice>  - Loup-Garou x1\nAlice>  - Voyante x1"), saved);
    }

    // The host switches the language from the head and the messages follow.
    @Test
    void languageMenuSwitchesMessages() {
        // The head in slot 8 opens the language menu: 1 is French, 0 English.
        String fr = run("join Alice", "Alice slot 8", "Alice right", "Alice click 1", "Alice /delpos 9");
        assertTrue(fr.contains("Alice> Langue choisie : Français\nAlice> Aucune position enregistrée avec l'identifiant 9."), fr);
        String en = run("Alice right", "Alice click 0", "Alice /delpos 9");
        assertTrue(en.contains("Alice> ✔ Language set to English.\nAlice> No saved seat with the id 9."), en);
    }

    // The start is refused on a role total that differs, too few players, too few seats; then it
    // deals, counts down and seats everyone, blind, at a saved seat.
    @Test
    void startRefusesThenCountsDown() {
        run("join Alice", "join Bob");
        setup(3, "Loup-Garou", "Villageois");
        // Two roles for three players.
        assertTrue(run("Alice slot 6", "Alice right").contains("The number of roles (2) must equal the number of players (3)."));
        setup(3, "Villageois");
        // Alice and Bob online, three needed.
        assertTrue(run("Alice slot 6", "Alice right").contains("Not enough players online: 2/3"));
        run("join Carl", "Alice move -5 64 0", "Alice /addpos 1");
        String seats = run("Alice slot 6", "Alice right", "Alice right");
        // One seat for three players: nothing is dealt.
        assertTrue(seats.contains("Not enough seats saved: 1/3.") && !seats.contains("Your role"), seats);
        run("Alice move 5 64 0", "Alice /addpos 2", "Alice move 0 64 5", "Alice /addpos 3");
        String start = run("Alice right", "Alice right", "Bob state");
        assertEquals(3, count(start, "> Your role: "), start);
        // The countdown starts at level 10 with a full bar.
        assertTrue(start.contains("Bob> The game starts in 10 seconds...") && start.contains("level 10 exp 1.00"), start);
        String night = run("wait 11", "Bob state");
        assertTrue(night.contains("Bob> 🌙 Night falls on the village") && night.contains("Bob state: effects BLINDNESS"), night);
        // Which player gets which seat is not fixed; Bob is at one of them.
        assertTrue(List.of("-5.00 64.00 0.00 ", "5.00 64.00 0.00 ", "0.00 64.00 5.00 ").stream().anyMatch(night::contains), night);
    }

    // Each player sees his role in the sidebar, a wolf still after his turn; /partyend clears it.
    @Test
    void sidebarShowsRoleUntilReset() {
        Map<String, String> roles = game("Loup-Garou", "Villageois", "Villageois");
        // Every sidebar has the same title; only the role line differs.
        for (String name : roles.keySet()) assertTrue(run(name + " state").contains("sidebar Loup-Garou: Rôle : | " + roles.get(name) + " |"));
        String wolf = who(roles, "Loup-Garou");
        // 17 s is past the wolf's turn.
        assertTrue(run("wait 17", wolf + " state").contains("sidebar Loup-Garou: Rôle : | Loup-Garou |"));
        assertTrue(run("Alice /partyend", "Bob state").contains("Bob state: sidebar none"));
    }

    // During a night a newcomer is blinded and the host cannot change the language.
    @Test
    void nightBlindsNewcomerAndLocksLanguage() {
        game("Loup-Garou", "Villageois");
        // Hana is not in the game yet is blinded like the others.
        assertTrue(run("join Hana", "Hana state").contains("Hana state: effects BLINDNESS"));
        assertTrue(run("Alice slot 8", "Alice right").contains("Alice> You cannot change the language during a game."));
    }

    // A host who leaves in the 15 s after a win: the clean-up gives the items to the new host.
    @Test
    void hostLeavingAfterAWinHandsOnTheItemsAtTheCleanUp() {
        Map<String, String> roles = game("Loup-Garou", "Villageois");
        // The wolf kills, dawn brings the win, Alice quits inside the 15 s, and wait 16 passes the
        // clean-up.
        run("wait 11", who(roles, "Loup-Garou") + " hit " + who(roles, "Villageois"), "wait 6", "Alice quit", "wait 16");
        String out = run("Bob state", "Bob slot 4", "Bob right");
        assertTrue(out.contains("Bob state: hotbar 4 CRAFTING_TABLE") && out.contains("Bob> [open] Game settings"), out);
    }

    // A host who leaves during a game hands on the role but no items to deal a second game with.
    @Test
    void hostLeavingDuringAGameHandsOnNoItems() {
        game("Loup-Garou", "Villageois", "Villageois");
        // Bob becomes host with no items until his /partyend.
        String out = run("Alice quit", "Bob state", "Bob /partyend", "Bob state");
        assertTrue(out.contains("Bob> ⚑ You are the new game host!") && out.contains("Bob state: hotbar empty"), out);
        assertTrue(out.contains("Bob state: hotbar 4 CRAFTING_TABLE"), out);
    }

    // A player holding the settings table who is not host (a former host back with his
    // saved inventory) is refused.
    @Test
    void nonHostWithTheTableIsRefused() {
        run("join Alice", "join Bob");
        // Gives Bob the host items though Alice is host.
        ixvifen.betterWereWolf.listeners.PlayerJoinListener.donnerItemsChef(server.getPlayer("Bob"));
        String out = run("Bob slot 4", "Bob right");
        assertTrue(out.contains("Bob> Only the game host can use this.") && !out.contains("[open]"), out);
    }
}
