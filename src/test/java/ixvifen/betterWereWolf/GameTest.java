package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class GameTest extends ConsoleTest {

    // Blind night, roles woken in priority order with an XP countdown and re-blinded, the
    // villager's clicks do nothing, dawn report of the dead, then the day.
    @Test
    void nightPlaysRolesInOrderThenDawnReportsTheDead() {
        // Seer and Werewolf are the only roles that act, Seer first; each turn lasts the 5 s
        // action time.
        Map<String, String> r = game("Voyante", "Loup-Garou", "Villageois", "Villageois");
        String seer = who(r, "Voyante"), w = who(r, "Loup-Garou"), v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1);
        // wait 10 brings the Seer's turn: the Seer sees, the others are blind.
        String s = run("wait 10", seer + " state", v1 + " state");
        // The wolves' turn has not come yet, so nothing names the Werewolf.
        assertTrue(s.contains(v1 + "> 🌙 It is the turn of the Seer.") && !s.contains("Werewolf"), s);
        assertTrue(s.contains(seer + " state: effects none") && s.contains(v1 + " state: effects BLINDNESS"), s);
        // The XP bar counts the turn down from level 5, the action time, with a full bar.
        assertTrue(s.contains(v1 + " state: health 20.0/20.0 food 20 saturation 20.0 level 5 exp 1.00"), s);
        s = run("wait 5", seer + " state", w + " state");
        assertTrue(s.contains("It is the turn of the Werewolf.") && s.contains(seer + " state: effects BLINDNESS"), s);
        assertTrue(s.contains(w + " state: effects none"), s);
        // A villager's hit prints nothing and counts as no vote.
        assertEquals("", run(v2 + " hit " + w));
        // The wolves' turn ends after 5 s and dawn reports the victim.
        s = run(w + " hit " + v1, "wait 5", v2 + " state", v1 + " state", w + " state");
        assertTrue(s.contains(v2 + "> ☠ " + v1 + " a été retrouvé mort.") && s.contains(v2 + "> ☀ The sun rises over the village."), s);
        assertTrue(s.contains(v2 + " state: effects none") && s.contains(v1 + " state: effects INVISIBILITY"), s);
        // The dead are invisible and hidden from the living.
        assertTrue(s.contains(w + " state: cannot see " + v1), s);
    }

    // Mayor election with vote tags and the mayor skin; the village votes the mayor out,
    // he names his successor, and night falls once (also after the first day).
    @Test
    void mayorIsElectedAndNamesASuccessorWhenVotedOut() {
        Map<String, String> r = game("Loup-Garou", "Villageois", "Villageois", "Villageois");
        String w = who(r, "Loup-Garou"), v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1), v3 = all(r, "Villageois").get(2);
        // wait 15 passes a night in which the wolf picks no one; in the day each hit is a vote,
        // shown as a tag over the target.
        String s = run("wait 15", w + " hit " + v1, v2 + " hit " + v1, v3 + " hit " + v1, v1 + " hit " + v2, v1 + " state", v2 + " state");
        assertTrue(s.contains(v1 + " state: tag 3 votes") && s.contains(v2 + " state: tag 1 vote"), s);
        // wait 10 ends the 10 s day; the extra second lets the result come out.
        s = run("wait 10", "wait 1", v1 + " state");
        assertTrue(s.contains(w + "> ⚑ " + v1 + " is elected Mayor!") && s.contains(v1 + " state: skin custom"), s);
        // The same hits in the next day vote the mayor out.
        s = run(w + " hit " + v1, v2 + " hit " + v1, v3 + " hit " + v1, v1 + " hit " + w, "wait 10");
        assertTrue(s.contains(v1 + " has been eliminated") && s.contains("The Mayor " + v1 + " is dead and names a successor"), s);
        // The dead mayor's hit names v2 as successor.
        s = run(v1 + " hit " + v2, "wait 1", v1 + " state", v2 + " state", "wait 5");
        assertTrue(s.contains(w + "> ⚑ " + v2 + " is elected Mayor!") && s.contains(v2 + " state: skin custom"), s);
        assertTrue(s.contains(v1 + " state: skin own") && s.contains(v2 + " state: cannot see " + v1), s);
        assertEquals(1, count(s, w + "> 🌙 Night falls"), s);
    }

    // A tie is settled by the mayor; the village wins, titles go out, and 15 s later
    // everything is reset and the host has the lobby items back.
    @Test
    void villageWinsAfterTheMayorBreaksATieAndTheLobbyComesBack() {
        Map<String, String> r = game("Loup-Garou", "Villageois", "Villageois", "Villageois");
        String w = who(r, "Loup-Garou"), v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1), v3 = all(r, "Villageois").get(2);
        // The election makes v1 mayor with three votes.
        run("wait 15", w + " hit " + v1, v2 + " hit " + v1, v3 + " hit " + v1, v1 + " hit " + v2, "wait 10");
        // Two votes for v2 and two for the wolf: a tie for the mayor v1 to settle.
        String s = run(w + " hit " + v2, v3 + " hit " + v2, v1 + " hit " + w, v2 + " hit " + w, "wait 10");
        assertTrue(s.contains(v1 + "> Tie! The Mayor decides who is eliminated."), s);
        // 1 s plus 13 s after the win the lobby items are not back yet; 2 s more pass the 15 s
        // reset.
        s = run(v1 + " hit " + w, "wait 1", v1 + " state", "wait 13", "Alice state");
        assertTrue(s.contains(v3 + ">   🏘 The Village wins!") && s.contains(v3 + "> [title] VICTORY"), s);
        assertTrue(s.contains(w + "> [title] DEFEAT") && s.contains(v1 + " state: skin own"), s);
        assertFalse(s.contains("Alice state: hotbar 4 CRAFTING_TABLE"), s);
        s = run("wait 2", "Alice state", w + " state");
        assertTrue(s.contains("Alice state: hotbar 4 CRAFTING_TABLE") && s.contains("6 DIAMOND_BLOCK"), s);
        assertTrue(s.contains(w + " state: effects none") && s.contains(w + " state: sidebar none"), s);
    }

    // The wolves win when no villager is left.
    @Test
    void wolvesWinWhenNoVillagerIsLeft() {
        Map<String, String> r = game("Loup-Garou", "Villageois");
        String w = who(r, "Loup-Garou"), v = who(r, "Villageois");
        // Only the wolf acts: wait 10 brings his turn, wait 5 the dawn where the last villager is
        // found dead.
        String s = run("wait 10", w + " hit " + v, "wait 5");
        assertTrue(s.contains(v + ">   🐺 The Werewolves win!") && s.contains(w + "> [title] VICTORY"), s);
    }

    // The last two kill each other (Chasseur's shot): a draw.
    @Test
    void chasseurShootingTheLastWolfIsADraw() {
        Map<String, String> r = game("Loup-Garou", "Chasseur");
        String w = who(r, "Loup-Garou"), c = who(r, "Chasseur");
        // The Hunter killed at night shoots at dawn; with the wolf dead too, nobody is left on
        // either side.
        String s = run("wait 10", w + " hit " + c, "wait 5", c + " hit " + w);
        assertTrue(s.contains(w + "> [title] DRAW"), s);
    }

    // /partyend in the day restores the mayor skin and clears the couple, so the
    // next game's Cupidon plays; /partyend mid-night unblinds everyone, lobby items come back and
    // the wolves' clicks no longer count; a third game then plays normally.
    @Test
    void partyEndStopsTheGameAndTheNextStartsClean() {
        Map<String, String> r = game("Cupidon", "Loup-Garou", "Villageois", "Villageois");
        String c = who(r, "Cupidon"), v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1);
        String s = run("wait 10", c + " hit " + v1, c + " hit " + v2, "wait 5");
        assertTrue(s.contains(v2 + "> 💘"), s);
        for (String p : r.keySet()) run(p + " hit " + v1);
        s = run("wait 11", v1 + " state");
        assertTrue(s.contains(v1 + " state: skin custom"), s);
        s = run("Bob /partyend", "Alice /partyend", "wait 1", v1 + " state", "Alice state");
        assertTrue(s.contains("Bob> Only the game host can end the game.") && s.contains("The game has been stopped by the host."), s);
        assertTrue(s.contains(v1 + " state: skin own") && s.contains("Alice state: hotbar 4 CRAFTING_TABLE"), s);
        // start() reuses the saved roles, timers and seats, so the next game needs no setup.
        r = start();
        c = who(r, "Cupidon");
        s = run("wait 10");
        assertTrue(s.contains(c + "> 💘 Hit two players to make them lovers"), s);
        s = run("wait 5", "Alice /partyend", "Alice slot 0");
        String w = who(r, "Loup-Garou");
        assertTrue(s.contains(w + "> 🐺 Hit the player you want to devour."), s);
        for (String p : r.keySet()) {
            s = run(p + " state", w + " hit " + p);
            assertTrue(s.contains(p + " state: effects none") && s.contains(p + " state: cannot see nobody"), s);
            assertFalse(s.contains("A wolf votes"), s);
        }
        s = run("Alice state");
        assertTrue(s.contains("Alice state: hotbar 4 CRAFTING_TABLE"), s);
        r = start();
        w = who(r, "Loup-Garou");
        String v = who(r, "Villageois");
        s = run("wait 15", w + " hit " + v, "wait 5");
        assertTrue(s.contains(v + "> ☠ " + v + " a été retrouvé mort."), s);
        // The first end stops the third game; the second finds none running.
        assertTrue(run("Alice /partyend", "Alice /partyend").contains("Alice> No game is in progress."));
    }

    // A game of 6 runs from the first night to a victory. The Chasseur killed at night shoots
    // once, the morning comes once; his target is not announced dead again at the next dawn; the
    // pack cannot vote for the dead; split wolf votes kill nobody; the single top target dies.
    @Test
    void sixPlayerGameRunsFromTheFirstNightToVictory() {
        Map<String, String> r = game("Loup-Garou", "Loup-Garou", "Chasseur", "Villageois", "Villageois", "Villageois");
        String w1 = all(r, "Loup-Garou").get(0), w2 = all(r, "Loup-Garou").get(1), c = who(r, "Chasseur");
        String v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1), v3 = all(r, "Villageois").get(2);
        // Each wolf has one vote: w2's second hit is refused, and only wolves see the votes.
        String s = run("wait 10", w1 + " hit " + c, w2 + " hit " + c, w2 + " hit " + v1);
        assertTrue(s.contains(w2 + "> You have already voted.") && s.contains(w1 + "> 🐺 A wolf votes for " + c), s);
        assertFalse(s.contains(v1 + "> 🐺"), s);
        // At dawn the Hunter lies dead and shoots v1; his second hit is no second shot.
        s = run("wait 5", c + " hit " + v1, c + " hit " + v2);
        assertTrue(s.contains(c + "> ☠ " + c + " a été retrouvé mort.") && s.contains(v2 + "> ☠ The Hunter " + c + " shot " + v1 + "!"), s);
        assertEquals(1, count(s, v2 + "> ☠ The Hunter " + c + " shot"), s);
        assertEquals(1, count(s, v2 + "> ☀"), s);
        // The votes make v2 mayor; the waits carry the game into the next night's wolf turn.
        run(w1 + " hit " + v2, w2 + " hit " + v2, v3 + " hit " + v2, v2 + " hit " + v3, "wait 10", "wait 10");
        // One vote for v2 and one for w1: split, so nobody dies.
        s = run("wait 3", "wait 10", w1 + " hit " + v1, w1 + " hit " + v2, w2 + " hit " + w1, "wait 5");
        assertTrue(s.contains(w1 + "> Invalid target: this player is not alive in the game.") && s.contains(w1 + "> 🐺 A wolf votes for " + v2), s);
        assertTrue(s.contains(v2 + "> 🐺 The wolves could not agree: no victim tonight.") && s.contains("Nobody died last night."), s);
        assertFalse(s.contains(v1 + " a été retrouvé mort"), s);
        // The village votes w1 out; the lone wolf left then picks no victim.
        s = run(v2 + " hit " + w1, v3 + " hit " + w1, w2 + " hit " + w1, w1 + " hit " + v3, "wait 10", "wait 3", "wait 10", "wait 5");
        assertTrue(s.contains(w1 + " has been eliminated. Role: Werewolf") && s.contains("The wolves chose no victim tonight."), s);
        s = run(v2 + " hit " + w2, v3 + " hit " + w2, w2 + " hit " + v2, "wait 10");
        // The dead Hunter still wins with the village.
        assertTrue(s.contains(v3 + ">   🏘 The Village wins!") && s.contains(c + "> [title] VICTORY"), s);
    }

    // The Chasseur voted out by the village shoots too, then the night falls; as mayor, his hit
    // that names his successor kills nobody, and the mayor he shoots loses the seat and the skin.
    @Test
    void chasseurVotedOutShootsAndTheShotMayorLosesHisSeat() {
        Map<String, String> r = game("Loup-Garou", "Chasseur", "Villageois", "Villageois");
        String w = who(r, "Loup-Garou"), c = who(r, "Chasseur"), v1 = all(r, "Villageois").get(0), v2 = all(r, "Villageois").get(1);
        // The first day's votes make the Hunter mayor.
        run("wait 15", w + " hit " + c, v1 + " hit " + c, v2 + " hit " + c, c + " hit " + v2, "wait 11");
        // The next day votes him out; his first hit names v1 successor and is not a shot.
        String s = run(w + " hit " + c, v1 + " hit " + c, v2 + " hit " + c, c + " hit " + w, "wait 10", c + " hit " + v1);
        assertTrue(s.contains(v2 + "> ⚑ " + v1 + " is elected Mayor!") && s.contains(v2 + "> ☠ The Hunter is dead!"), s);
        assertFalse(s.contains("shot"), s);
        // His next hit is the shot, and v1 loses the seat.
        s = run(c + " hit " + v1, "wait 1", v1 + " state", "wait 3");
        assertTrue(s.contains(v2 + "> ☠ The Hunter " + c + " shot " + v1 + "!"), s);
        assertTrue(s.contains(v1 + " state: skin own") && s.contains(v2 + "> 🌙 Night falls"), s);
    }

    // A Chasseur who does not shoot within 15 s loses his shot; the wolves then win.
    @Test
    void chasseurWhoDoesNotShootInTimeLosesHisShot() {
        Map<String, String> r = game("Loup-Garou", "Chasseur");
        String w = who(r, "Loup-Garou"), c = who(r, "Chasseur");
        // The 15 s for the shot start at dawn; 13 s in, they have not run out.
        String s = run("wait 10", w + " hit " + c, "wait 5", "wait 13");
        assertFalse(s.contains("The Hunter did not shoot in time."), s);
        // At 15 s they have, and the late hit shoots nobody.
        s = run("wait 2", c + " hit " + w);
        assertTrue(s.contains(w + "> The Hunter did not shoot in time.") && s.contains(w + ">   🐺 The Werewolves win!"), s);
        assertFalse(s.contains("shot"), s);
    }

    // Wolves' `!` chat, lovers' `?` chat, the dead among themselves (each line once, a
    // prefixed one too), the living among themselves.
    @Test
    void chatsStayInTheirCircles() {
        Map<String, String> r = game("Cupidon", "Loup-Garou", "Loup-Garou", "Villageois");
        String c = who(r, "Cupidon"), w1 = all(r, "Loup-Garou").get(0), w2 = all(r, "Loup-Garou").get(1), v = who(r, "Villageois");
        run("wait 10", c + " hit " + w1, c + " hit " + v);
        // "!" goes to the pack only, "?" to the lovers w1 and v only.
        String s = run(w1 + " chat !pack", v + " chat ?love", "wait 1");
        assertTrue(s.contains(w2 + "> [Meute] " + w1 + " : pack") && !s.contains(v + "> [Meute]") && !s.contains(c + "> [Meute]"), s);
        assertTrue(s.contains(w1 + "> [♥] " + v + " : love") && !s.contains(w2 + "> [♥]") && !s.contains(c + "> [♥]"), s);
        // The wolves kill Cupidon; as a dead player his "!boo" goes only to the dead, prefix kept,
        // once. v's "hi" reaches the living w2 but not him.
        s = run(w1 + " hit " + c, w2 + " hit " + c, "wait 5", c + " chat !boo", v + " chat hi", "wait 1");
        assertEquals(1, count(s, c + "> [☠] " + c + " : !boo"), s);
        assertFalse(s.contains(v + "> [☠]") || s.contains(c + "> " + v + " : hi"), s);
        assertTrue(s.contains(w2 + "> " + v + " : hi"), s);
    }

    // In a game players turn their heads but stay seated, take no damage, lose
    // no food, and cannot drop, place or break; after /partyend all of it works again.
    @Test
    void seatsHoldAndGameIsProtected() {
        game("Loup-Garou", "Villageois");
        // The first state line holds the position and the yaw.
        String before = run("Bob state").lines().findFirst().orElseThrow();
        String s = run("Bob move 0 64 0", "Bob look Alice", "Bob hurt 5", "Bob hunger 5", "Alice slot 8", "Alice drop", "Alice place", "Alice break", "Bob state", "Alice state");
        // A 2-player game seats players at x = 8 and x = -8, so facing the other is yaw 90 or -90
        // while the position must not change.
        String at = before.replaceAll(" yaw.*", "");
        assertTrue(s.contains(at + " yaw 90.0") || s.contains(at + " yaw -90.0"), s);
        // After hurt and hunger Bob is still full; slot 8 still holds the head, so the drop was
        // refused.
        assertTrue(s.contains("Bob state: health 20.0/20.0 food 20") && s.contains("Alice state: hotbar *8 PLAYER_HEAD"), s);
        org.bukkit.Location l = server.getPlayer("Alice").getLocation();
        // The block under Alice is still there, so the break was refused.
        assertFalse(l.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ()).getType() == org.bukkit.Material.AIR);
        s = run("Alice /partyend", "Bob move 0 64 0", "Bob hurt 5", "Alice drop", "Bob state", "Alice state");
        // After the end the move goes through and 5 damage takes 20 to 15.
        assertTrue(s.contains("Bob state: at world 0.00 64.00 0.00") && s.contains("Bob state: health 15.0/20.0"), s);
        assertFalse(s.contains("Alice state: hotbar *8"), s);
    }

    // /partyend during the Chasseur's 15 s leaves him no shot in the next game
    // (it used to kill a player and jump the new game to the day in the middle of the night).
    @Test
    void partyEndDuringTheChasseurShotLeavesNoShotForTheNextGame() {
        Map<String, String> r = game("Loup-Garou", "Chasseur", "Villageois");
        String w = who(r, "Loup-Garou"), c = who(r, "Chasseur");
        // The game is ended while the Hunter's shot is pending.
        assertTrue(run("wait 10", w + " hit " + c, "wait 5", "Alice /partyend", "Alice slot 0").contains("The game has been stopped"));
        r = start();
        String target = r.keySet().stream().filter(p -> !p.equals(c)).findFirst().orElseThrow();
        // In the new game's first seconds his hit must neither shoot nor skip to the day.
        String s = run("wait 2", c + " hit " + target, "wait 1");
        assertFalse(s.contains("shot") || s.contains("Mayor election"), s);
    }
}
