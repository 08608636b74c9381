package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * The village's night roles played from the console: Voyante, Sorcière, Cupidon, Garde, Corbeau,
 * Renard and Enfant Sauvage. Most games have one wolf, the role under test and three villagers; the
 * first night role wakes 10 s after the night falls, each turn lasts 5 s, and a day with nobody
 * voting takes 23 s on the first day (mayor 10 s, vote 10 s, pause 3 s), 13 s later on, before the
 * next night.
 */
class VillageNightRolesTest extends ConsoleTest {

    // The Voyante learns a role by left-click; a dead player is refused and her turn stays open.
    @Test
    void voyanteLearnsRoleAndDeadTargetKeepsTurnOpen() {
        Map<String, String> roles = game("Loup-Garou", "Voyante", "Villageois", "Villageois", "Villageois");
        String v = who(roles, "Voyante"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        run("wait 10");
        assertTrue(run(v + " hit " + w).contains(v + "> 👁 " + w + " is Werewolf."));
        assertTrue(run(w + " hit " + vil.get(0), "wait 5").contains(vil.get(0) + "> ☠ You died during the night."));
        // 34 s = 23 s first day + 10 s until the first role wakes + 1 s, landing in the Voyante's
        // second turn. Every "wait 34" in this file rests on the same sum.
        run("wait 34");
        assertTrue(run(v + " hit " + vil.get(0)).contains(v + "> This player is already dead."));
        assertTrue(run(v + " hit " + vil.get(1)).contains(v + "> 👁 " + vil.get(1) + " is Villager."));
    }

    // /partyend during the Voyante's turn: in the next game (no Voyante) her clicks reveal nothing
    // and do not run the stopped night on.
    @Test
    void voyanteTurnCutByPartyendIsNotCarriedIntoNextGame() {
        Map<String, String> roles = game("Loup-Garou", "Voyante", "Villageois", "Villageois", "Villageois");
        String v = who(roles, "Voyante"), x = all(roles, "Villageois").get(0);
        run("wait 10", "Alice /partyend");
        // The host's menu clicks change the roles so the next game has no Voyante, as the next
        // assertion checks; the last clicks start it.
        String start = run("Alice slot 4", "Alice right", "Alice click 15", "Alice click 11 left", "Alice click 14 right",
                "Alice click 53", "Alice close", "Alice slot 6", "Alice right", "Alice right", "wait 11");
        assertTrue(start.contains("Your role: Loup-Garou") && !start.contains("Your role: Voyante"), start);
        // This moves into a later turn of the new night. There the old Voyante's click must
        // neither reveal a role nor carry the night on to dawn.
        run("wait 10", "wait 5");
        String click = run(v + " hit " + x);
        assertFalse(click.contains(v + "> 👁"), click);
        assertFalse(click.contains("Nobody died last night"), click);
    }

    // The witch saves tonight's victim, then poisons; each potion once per game, and no one
    // else can answer for her.
    @Test
    void sorciereSavesThenPoisonsOnceEachPerGame() {
        Map<String, String> roles = game("Loup-Garou", "Sorcière", "Villageois", "Villageois", "Villageois");
        String s = who(roles, "Sorcière"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        String night1 = run("wait 10", w + " hit " + vil.get(0), "wait 5");
        assertTrue(night1.contains(s + "> The wolves attacked " + vil.get(0) + " tonight."));
        // A villager tries the witch's three commands and a left-click. All are refused and no one
        // dies.
        String other = run(vil.get(1) + " /sorciere sauver", vil.get(1) + " /sorciere tuer", vil.get(1) + " /sorciere rien", vil.get(1) + " hit " + vil.get(2));
        assertEquals(2, count(other, vil.get(1) + "> Ce n'est pas votre tour."), other);
        assertTrue(other.contains(vil.get(1) + "> Tu n'es pas en phase d'action.") && !other.contains("died"), other);
        // Saving ends the witch's turn, so the dawn report comes at once.
        assertTrue(run(s + " /sorciere sauver").contains(vil.get(0) + "> ✔ Nobody died last night."));
        String night2 = run("wait 34", w + " hit " + vil.get(0), "wait 5");
        // The life potion is spent, so its option is no longer offered.
        assertFalse(night2.contains("Sauver"), night2);
        assertTrue(run(s + " /sorciere sauver").contains(s + "> Vous avez déjà utilisé votre potion de vie."));
        String dawn2 = run(s + " /sorciere tuer", s + " hit " + vil.get(1));
        assertTrue(dawn2.contains(s + "> ☠ " + vil.get(0) + " a été retrouvé mort."));
        assertTrue(dawn2.contains(s + "> ☠ " + vil.get(1) + " a été retrouvé mort."));
        // 24 s = 13 s later day + 10 s + 1 s. The next 5 s pass the wolves' turn, in which they
        // choose nobody, into the witch's.
        String night3 = run("wait 24", "wait 5");
        assertTrue(night3.contains(s + "> ━━━━━━━ 🧪 Witch ━━━━━━━"), night3);
        assertFalse(night3.contains("Tuer un joueur"), night3);
        assertTrue(run(s + " /sorciere tuer").contains(s + "> Vous avez déjà utilisé votre potion de mort."));
    }

    // Witch with no victim: a night the wolves spare everyone offers no save of an earlier victim.
    @Test
    void sorciereHasNoVictimToSaveWhenWolvesChooseNobody() {
        Map<String, String> roles = game("Loup-Garou", "Sorcière", "Villageois", "Villageois", "Villageois");
        String s = who(roles, "Sorcière"), w = who(roles, "Loup-Garou"), x = all(roles, "Villageois").get(0);
        run("wait 10", w + " hit " + x, "wait 5");
        assertTrue(run(s + " /sorciere rien").contains(x + "> ☠ You died during the night."));
        // On night 2 no one is attacked, and the night-1 victim, already dead, must not be offered
        // for saving.
        String night2 = run("wait 34", "wait 5");
        assertTrue(night2.contains(s + "> No one was attacked by the wolves tonight."), night2);
        assertFalse(night2.contains("Sauver"), night2);
        assertTrue(run(s + " /sorciere sauver").contains(s + "> Il n'y a aucune victime à sauver."));
    }

    // Poison ignores the Garde: the poisoned player is reported dead at dawn, not told he was saved.
    @Test
    void poisonKillsAGuardedPlayerAndIsReported() {
        Map<String, String> roles = game("Loup-Garou", "Garde", "Sorcière", "Villageois", "Villageois");
        String g = who(roles, "Garde"), s = who(roles, "Sorcière"), x = all(roles, "Villageois").get(0);
        run("wait 10", g + " hit " + x, "wait 5");
        // x was guarded earlier tonight; the poison kills him anyway and ends the night.
        String dawn = run(s + " /sorciere tuer", s + " hit " + x);
        assertFalse(dawn.contains(x + "> 🛡 You were attacked tonight"), dawn);
        assertTrue(dawn.contains(s + "> ☠ " + x + " a été retrouvé mort."), dawn);
    }

    // Cupidon's two left-clicks make lovers; when the wolves kill one, the other dies of grief.
    @Test
    void cupidonLoversDieTogether() {
        Map<String, String> roles = game("Loup-Garou", "Cupidon", "Villageois", "Villageois", "Villageois");
        String c = who(roles, "Cupidon"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        run("wait 10");
        // The second hit on the same player is refused and does not count as the second lover.
        assertTrue(run(c + " hit " + vil.get(0), c + " hit " + vil.get(0)).contains(c + "> You have already chosen this player."));
        String couple = run(c + " hit " + vil.get(1));
        assertTrue(couple.contains(vil.get(0) + "> 💘 Vous êtes tombé(e) amoureux(se) de " + vil.get(1) + " !"), couple);
        String dawn = run(w + " hit " + vil.get(0), "wait 5");
        assertTrue(dawn.contains(vil.get(1) + "> 💔 Your lover is dead... you die of grief."), dawn);
        assertTrue(dawn.contains(w + "> 💔 " + vil.get(1) + " est mort(e) de chagrin."), dawn);
        // Only the two lovers die; the third villager stays alive.
        assertFalse(dawn.contains(vil.get(2) + "> ☠ You died"), dawn);
    }

    // The Garde's protection saves the wolves' victim for one night; the same player twice is refused.
    @Test
    void gardeProtectsOneNightNotTheSamePlayerTwice() {
        Map<String, String> roles = game("Loup-Garou", "Garde", "Villageois", "Villageois", "Villageois");
        String g = who(roles, "Garde"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        assertTrue(run("wait 10", g + " hit " + vil.get(0)).contains(g + "> 🛡 You protect " + vil.get(0) + " tonight."));
        String dawn1 = run(w + " hit " + vil.get(0), "wait 5");
        assertTrue(dawn1.contains(vil.get(0) + "> 🛡 You were attacked tonight, but the Guard protected you!"), dawn1);
        assertTrue(dawn1.contains(vil.get(0) + "> ✔ Nobody died last night."), dawn1);
        run("wait 34");
        assertTrue(run(g + " hit " + vil.get(0)).contains(g + "> You protected " + vil.get(0) + " last night: choose someone else."));
        assertTrue(run(g + " hit " + vil.get(1)).contains(g + "> 🛡 You protect " + vil.get(1) + " tonight."));
        // With protection now on vil.get(1), last night's protected player dies.
        assertTrue(run(w + " hit " + vil.get(0), "wait 5").contains(vil.get(0) + "> ☠ You died during the night."));
    }

    // A Garde who protected himself, then nobody on the next night, may protect himself again.
    @Test
    void gardeProtectsHimselfAgainAfterANightWithoutProtection() {
        Map<String, String> roles = game("Loup-Garou", "Garde", "Villageois", "Villageois", "Villageois");
        String g = who(roles, "Garde");
        assertTrue(run("wait 20").contains(g + "> Time's up! You protect yourself tonight."));
        // 43 s = 23 s first day + 10 s + 5 s Garde turn + 5 s wolves' turn, covering his second
        // timeout.
        assertTrue(run("wait 43").contains(g + "> Time's up! You protected yourself last night, so nobody is protected tonight."));
        // 33 s = 13 s later day + 10 s + the same two 5 s turns.
        String night3 = run("wait 33");
        assertTrue(night3.contains(g + "> Time's up! You protect yourself tonight."), night3);
        assertFalse(night3.contains("cannot protect"), night3);
    }

    // A turn ended early leaves no timer to cut a later one short: with 45 s turns and a Loup
    // Voyant who spies (no pack vote), the next night's witch and Voyante keep their whole turn.
    @Test
    void turnEndedEarlyDoesNotCutTheNextOne() {
        game("Voyante", "Loup Voyant", "Sorcière", "Villageois", "Villageois");
        // After the stop, these host clicks change the settings for the next game. The turn
        // messages below expect 45 s.
        run("Alice /partyend", "Alice slot 4", "Alice right", "Alice click 13");
        for (int i = 0; i < 4; i++) run("Alice click 13 shift_right");
        Map<String, String> roles = start();
        String v = who(roles, "Voyante"), lv = who(roles, "Loup Voyant"), s = who(roles, "Sorcière");
        List<String> vil = all(roles, "Villageois");
        // Each step ends a turn early: the Voyante's look, then the Loup Voyant's "voir" and hit,
        // which spy instead of voting. The witch's turn starts at once.
        String[] quickNight = {v + " hit " + vil.get(0), lv + " chat voir", "wait 1", lv + " hit " + vil.get(1)};
        run("wait 10");
        run(quickNight);
        // Ending the witch's turn brings dawn. 33 s = 23 s first day + 10 s reaches the Voyante's
        // full-length turn.
        String night2 = run(s + " /sorciere rien", "wait 33");
        assertTrue(night2.contains(v + "> 👁 Hit a player to see their role. (45s)"), night2);
        night2 = run(quickNight);
        assertTrue(night2.contains(s + "> ━━━━━━━ 🧪 Witch ━━━━━━━"), night2);
        // A timer left by the first night's early-ended turns would fire here and cut the witch
        // short.
        assertFalse(run("wait 12").contains("Time's up!"));
        // 23 s = 13 s later day + 10 s.
        String night3 = run(s + " /sorciere rien", "wait 23");
        assertTrue(night3.contains(v + "> 👁 Hit a player to see their role. (45s)"), night3);
        // 44 s stays 1 s short of the Voyante's 45 s, so any "Time's up!" would come from a stale
        // timer.
        assertFalse(run("wait 44").contains("Time's up!"));
    }

    // The Garde's protection lasts one night: once the Garde is voted out, his last choice is no longer immune.
    @Test
    void deadGardeNoLongerProtects() {
        Map<String, String> roles = game("Loup-Garou", "Garde", "Villageois", "Villageois", "Villageois");
        String g = who(roles, "Garde"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        // The wolf is made mayor, so the Garde's elimination opens no successor choice.
        run("wait 10", g + " hit " + vil.get(0), "wait 5", g + " hit " + w, vil.get(0) + " hit " + w, "wait 11");
        String vote = run(w + " hit " + g, vil.get(0) + " hit " + g, vil.get(1) + " hit " + g, vil.get(2) + " hit " + g, "wait 10");
        assertTrue(vote.contains(g + " has been eliminated. Role: Guard"), vote);
        // 13 s = 3 s pause + 10 s until the first role wakes; with the Garde dead, the wolves'
        // turn is open.
        String dawn = run("wait 13", w + " hit " + vil.get(0), "wait 5");
        assertFalse(dawn.contains(vil.get(0) + "> 🛡"), dawn);
        assertTrue(dawn.contains(vil.get(0) + "> ☠ You died during the night."), dawn);
    }

    // The Corbeau's mark starts the next vote with 2 votes; "passer" skips his turn.
    @Test
    void corbeauMarkCountsTwoVotesAndPasserSkips() {
        Map<String, String> roles = game("Loup-Garou", "Corbeau", "Villageois", "Villageois", "Villageois");
        String c = who(roles, "Corbeau");
        List<String> vil = all(roles, "Villageois");
        // The mark on vil.get(0) is set on night 1. Two villagers make the Corbeau Mayor, and 11 s
        // closes that vote.
        run("wait 10", c + " hit " + vil.get(0), "wait 5", vil.get(1) + " hit " + c, vil.get(2) + " hit " + c, "wait 11");
        // One real vote on vil.get(2) against the mark's 2 on vil.get(0) means the marked player
        // goes out.
        String vote = run(vil.get(1) + " hit " + vil.get(2), "wait 10");
        assertTrue(vote.contains(c + "> ☠ " + vil.get(0) + " has been eliminated. Role: Villager"), vote);
        // 13 s = 3 s pause + 10 s, reaching the Corbeau's turn.
        run("wait 13");
        String skip = run(c + " chat passer");
        assertTrue(skip.contains(c + "> You skip your turn."), skip);
        // Passing hands the night straight to the wolves.
        assertTrue(skip.contains(c + "> 🌙 It is the turn of the Werewolf."), skip);
    }

    // The Renard keeps his power when a wolf is among the 3 inspected, loses it otherwise.
    @Test
    void renardKeepsPowerOnlyWhenAWolfIsInspected() {
        Map<String, String> roles = game("Loup-Garou", "Renard", "Villageois", "Villageois", "Villageois");
        String r = who(roles, "Renard"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        // The Renard's turn follows the wolves' 10–15 s turn.
        run("wait 15");
        assertTrue(run(r + " hit " + vil.get(0), r + " hit " + vil.get(0)).contains(r + "> You have already chosen " + vil.get(0) + "."));
        String kept = run(r + " hit " + vil.get(1), r + " hit " + w);
        assertTrue(kept.contains(r + "> Vous conservez votre pouvoir pour la prochaine nuit."), kept);
        // 39 s = 23 s first day + 10 s + 5 s wolves' turn + 1 s, reaching his second turn.
        run("wait 39");
        String lost = run(r + " hit " + vil.get(0), r + " hit " + vil.get(1), r + " hit " + vil.get(2));
        assertTrue(lost.contains(r + "> Vous perdez définitivement votre pouvoir d'inspection."), lost);
        // 29 s = 13 s later day + 10 s + 5 s + 1 s. Having lost the power, he sleeps through his
        // turn.
        assertTrue(run("wait 29").contains(r + "> 🦊 You have lost your power: you sleep tonight."));
    }

    // A mentor who dies of grief at dawn turns the Enfant Sauvage that same dawn.
    @Test
    void enfantSauvageTurnsWhenMentorDiesOfGrief() {
        Map<String, String> roles = game("Loup-Garou", "Cupidon", "Enfant Sauvage", "Villageois", "Villageois");
        String c = who(roles, "Cupidon"), e = who(roles, "Enfant Sauvage"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        // The wolves' victim vil.get(0) is the lover of vil.get(1). One second after the wolves'
        // turn, the Enfant Sauvage's head menu is shown.
        String menu = run("wait 10", c + " hit " + vil.get(0), c + " hit " + vil.get(1), w + " hit " + vil.get(0), "wait 5", "wait 1");
        // \\s+ allows for the menu's indentation; the slot number is read, not fixed.
        Matcher m = Pattern.compile(e + ">\\s+(\\d+) PLAYER_HEAD \"" + vil.get(1) + "\"").matcher(menu);
        assertTrue(m.find(), menu);
        // Choosing vil.get(1) ends the night. His grief death at dawn turns the Enfant Sauvage in
        // the same report.
        String dawn = run(e + " click " + m.group(1));
        assertTrue(dawn.contains(vil.get(1) + "> 💔 Your lover is dead... you die of grief."), dawn);
        assertTrue(dawn.contains(e + "> 🐺 You become a Werewolf! From now on you hunt with the pack."), dawn);
    }

    // The Enfant Sauvage picks a mentor in the head menu and hunts with the pack once the mentor dies.
    @Test
    void enfantSauvageBecomesWolfWhenMentorDies() {
        Map<String, String> roles = game("Loup-Garou", "Enfant Sauvage", "Villageois", "Villageois", "Villageois");
        String e = who(roles, "Enfant Sauvage"), w = who(roles, "Loup-Garou");
        List<String> vil = all(roles, "Villageois");
        String menu = run("wait 10", w + " hit " + vil.get(0), "wait 5", "wait 1");
        Matcher m = Pattern.compile(e + ">\\s+(\\d+) PLAYER_HEAD \"" + vil.get(0) + "\"").matcher(menu);
        assertTrue(m.find(), menu);
        // The mentor is the player the wolves just attacked, so the Enfant Sauvage turns at this
        // very dawn.
        String dawn = run(e + " click " + m.group(1));
        assertTrue(dawn.contains(e + "> ✔ " + vil.get(0) + " est votre mentor secret !"), dawn);
        assertTrue(dawn.contains(e + "> 🐺 You become a Werewolf! From now on you hunt with the pack."), dawn);
        // Now a wolf, his left-click alone decides the pack's kill on night 2.
        String night2 = run("wait 34", e + " hit " + vil.get(1), "wait 5");
        assertTrue(night2.contains(vil.get(1) + "> ☠ You died during the night."), night2);
    }
}
