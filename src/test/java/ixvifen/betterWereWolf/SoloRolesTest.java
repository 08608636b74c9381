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
 * Solo roles: Ange, Ange Déchu, Assassin, Joueur de Flûte, Pyromane. After game() the first role
 * wakes 10 s into the night and each role has 5 s; a day has a 10 s mayor vote (first day only)
 * and a 10 s elimination vote, cast by left-clicking a player.
 */
class SoloRolesTest extends ConsoleTest {

    /** The players other than the given ones, in seat-list order. */
    static List<String> others(Map<String, String> roles, String... but) {
        // With no names given it returns every player; a null name throws, since List.of rejects
        // nulls.
        return roles.keySet().stream().filter(n -> !List.of(but).contains(n)).toList();
    }

    /**
     * Only the first match counts and the regex needs a capture group. With no match the test
     * fails showing the whole output.
     */
    static String find(String out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** Every living player but the target hits the target. */
    String voteOut(Map<String, String> roles, String target) {
        // Call while the elimination vote is open. The target casts no vote, and 10 s closes the
        // vote.
        for (String n : others(roles, target)) run(n + " hit " + target);
        return run("wait 10");
    }

    // Assassin: his left-click kills at night, the wolves' attack on him fails, last one standing he wins alone.
    @Test
    void assassinSurvivesWolvesKillsAndWinsAlone() {
        Map<String, String> roles = game("Assassin", "Loup-Garou");
        String a = who(roles, "Assassin"), w = who(roles, "Loup-Garou");
        // The wolves' turn runs from 10 s to 15 s and the Assassin's follows. His hit ends the
        // night, and the 1 s wait lets the dawn report through.
        run("wait 10", w + " hit " + a, "wait 5");
        String out = run(a + " hit " + w, "wait 1");
        assertTrue(out.contains(a + "> 🗡 You struck " + w + "."), out);
        assertTrue(out.contains(a + "> Les loups ont attaqué... mais leur victime a survécu !"), out);
        assertTrue(out.contains(a + "> ☠ " + w + " a été retrouvé mort."), out);
        assertTrue(out.contains(w + ">   🗡 " + a + ", the Assassin, wins alone!"), out);
        assertTrue(out.contains(a + "> ✔ You won!"), out);
    }

    // Night deaths: a victim both the wolves and the Assassin chose dies once and is announced once.
    @Test
    void sharedNightVictimIsAnnouncedOnce() {
        Map<String, String> roles = game("Assassin", "Loup-Garou", "Villageois");
        String a = who(roles, "Assassin"), w = who(roles, "Loup-Garou"), v = who(roles, "Villageois");
        run("wait 10", w + " hit " + v, "wait 5");
        String out = run(a + " hit " + v, "wait 1");
        assertEquals(1, count(out, a + "> ☠ " + v + " a été retrouvé mort."), out);
        // Wolf and Assassin both live, so the game goes on into the mayor vote.
        assertTrue(out.contains(a + "> ⚑ Mayor election!"), out);
    }

    // Assassin: a game stopped by /partyend during his turn leaves no strike armed for the next game.
    @Test
    void assassinTurnDoesNotOutliveStoppedGame() {
        Map<String, String> roles = game("Assassin", "Loup-Garou", "Villageois");
        String a = who(roles, "Assassin"), o = others(roles, a).get(0);
        // 16 s is one second into the Assassin's turn, which follows the wolves' 10–15 s turn.
        assertTrue(run("wait 16", "Alice /partyend").contains("The game has been stopped by the host."));
        // These host clicks start a new game with the same players. The old Assassin's left-click
        // during its night must strike nobody.
        String out = run("Alice slot 6", "Alice right", "Alice right", "wait 11", a + " hit " + o, "wait 20");
        assertTrue(out.contains("It is the turn of the Assassin."), out);
        assertFalse(out.contains("You struck"), out);
        assertFalse(out.contains(o + " a été retrouvé mort."), out);
    }

    // Joueur de Flûte: two charms a night by left-click (a second charm of the same player is refused
    // and costs nothing); he wins at dawn once every other living player is charmed.
    @Test
    void fluteCharmsTwoAndWinsWhenAllLivingCharmed() {
        Map<String, String> roles = game("Joueur de Flûte", "Loup-Garou", "Villageois", "Villageois");
        String f = who(roles, "Joueur de Flûte"), w = who(roles, "Loup-Garou");
        List<String> v = others(roles, f, w);
        // The wolves' victim dies at dawn, leaving only two players to charm.
        run("wait 10", w + " hit " + v.get(0), "wait 5");
        String out = run(f + " hit " + v.get(1), f + " hit " + v.get(1));
        assertTrue(out.contains(f + "> 🎵 " + v.get(1) + " is now charmed. Charms left tonight: 1"), out);
        assertTrue(out.contains(f + "> " + v.get(1) + " is already charmed."), out);
        // One charm is still left, so the night has not ended and no dawn report has come.
        assertFalse(out.contains("Last night"), out);
        // The second charm ends his turn at once. At dawn v.get(0) is dead from the wolves, so
        // v.get(1) and the wolf are every other living player.
        out = run(f + " hit " + w);
        assertTrue(out.contains(f + "> 🎵 " + w + " is now charmed. Charms left tonight: 0"), out);
        assertTrue(out.contains(v.get(1) + "> 🎵 A strange melody haunts you"), out);
        assertTrue(out.contains(w + ">   🎵 " + f + ", the Flute Player, has charmed every survivor!"), out);
        assertTrue(out.contains(f + "> ✔ You won!"), out);
        assertTrue(out.contains(w + "> ✘ You lost..."), out);
    }

    // Pyromane: menu "oil" then two left-clicks (an oiled player is refused); next night "fire"
    // burns the oiled at dawn, the Assassin too, and the Pyromane wins alone.
    @Test
    void pyromaneOilsTwoThenFireWinsAlone() {
        Map<String, String> roles = game("Pyromane", "Villageois", "Assassin");
        String p = who(roles, "Pyromane");
        List<String> v = List.of(who(roles, "Villageois"), who(roles, "Assassin"));
        assertTrue(run("wait 16").contains(p + "> [open] 🔥"));
        // Menu slot 2 is "oil"; each left-click then spends one of the night's two charges.
        String out = run(p + " click 2", p + " hit " + v.get(0), p + " hit " + v.get(0));
        assertTrue(out.contains(p + "> 🔥 " + v.get(0) + " is doused in oil. Left tonight: 1"), out);
        assertTrue(out.contains(p + "> " + v.get(0) + " is already doused in oil."), out);
        out = run(p + " hit " + v.get(1));
        assertTrue(out.contains(p + "> 🔥 " + v.get(1) + " is doused in oil. Left tonight: 0"), out);
        // The second dousing ends his turn, and with no one struck the night ends without a death.
        assertTrue(out.contains(p + "> ✔ Nobody died last night."), out);
        // No wolves and solo roles alive: nobody wins yet; the Pyromane's turn comes 38 s later.
        out = run("wait 39", p + " click 6", "wait 1");
        assertTrue(out.contains(p + "> 🔥 You light the fire!"), out);
        assertTrue(out.contains(p + "> ☠ " + v.get(0) + " a été retrouvé mort."), out);
        assertTrue(out.contains(p + "> ☠ " + v.get(1) + " a été retrouvé mort."), out);
        assertTrue(out.contains(p + ">   🔥 " + p + ", the Pyromaniac, wins alone!"), out);
        assertTrue(out.contains(p + "> ✔ You won!"), out);
    }

    // Pyromane aiming at himself (no one in his sights, two seats face to face) oils no one and
    // uses no charge.
    @Test
    void pyromaneCannotOilHimself() {
        Map<String, String> roles = game("Pyromane", "Villageois");
        String p = who(roles, "Pyromane"), v = who(roles, "Villageois");
        // 11 s is inside the Pyromane's turn, the only night turn here. The hit on himself spends
        // no charge, hence "Left tonight: 1" after the first real dousing.
        String out = run("wait 11", p + " click 2", p + " hit " + p, p + " hit " + v);
        assertTrue(out.contains(p + "> No player in your sights."), out);
        assertTrue(out.contains(p + "> 🔥 " + v + " is doused in oil. Left tonight: 1"), out);
    }

    // Ange: the target drawn at dawn of day 1 is voted out on the first elimination vote: he wins.
    @Test
    void angeWinsWhenTargetVotedOutFirst() {
        Map<String, String> roles = game("Ange", "Loup-Garou", "Villageois", "Villageois");
        String a = who(roles, "Ange");
        // 16 s is just past dawn of day 1, when the target is told.
        String t = find(run("wait 16"), a + "> Your target: (\\w+)");
        // No one votes for Mayor; this closes that vote and opens the elimination vote.
        run("wait 10");
        String out = voteOut(roles, t);
        assertTrue(out.contains(t + " has been eliminated."), out);
        assertTrue(out.contains(t + ">   😇 " + a + ", the Angel, wins!"), out);
        assertTrue(out.contains(a + "> ✔ You won!"), out);
    }

    // Ange: the first vote eliminates someone else, so he becomes a plain Villageois.
    @Test
    void angeBecomesVillagerWhenFirstVoteMissesTarget() {
        Map<String, String> roles = game("Ange", "Loup-Garou", "Villageois", "Villageois");
        String a = who(roles, "Ange");
        String t = find(run("wait 16"), a + "> Your target: (\\w+)");
        run("wait 10");
        // Someone who is neither the Ange nor his target, possibly the wolf.
        String out = voteOut(roles, others(roles, a, t).get(0));
        assertTrue(out.contains(a + "> Your target was not eliminated on the first vote: you are now a Villager."), out);
        assertFalse(out.contains("the Angel, wins"), out);
    }

    // Ange: a first-vote tie the Mayor leaves undecided eliminates no one: the Ange becomes a
    // Villageois then too, instead of keeping his chance for a later vote.
    @Test
    void angeBecomesVillagerWhenMayorLeavesFirstTieUndecided() {
        Map<String, String> roles = game("Ange", "Loup-Garou", "Villageois", "Villageois");
        String a = who(roles, "Ange");
        // With no names excluded this is every player, the Ange included.
        List<String> p = others(roles);
        run("wait 16");
        for (String n : p) run(n + " hit " + p.get(0));
        // Closing the mayor vote makes p.get(0) Mayor. Then two votes go to p.get(2) and two to
        // p.get(0), so the Mayor is himself one of the tied.
        run("wait 10", p.get(0) + " hit " + p.get(2), p.get(1) + " hit " + p.get(2),
                p.get(2) + " hit " + p.get(0), p.get(3) + " hit " + p.get(0));
        // The first wait closes the vote on a 2-2 tie and hands the choice to the Mayor. The 15 s
        // wait lets that choice lapse unanswered.
        String out = run("wait 10", "wait 15");
        assertTrue(out.contains("Tie! The Mayor decides"), out);
        assertTrue(out.contains("The Mayor did not choose"), out);
        assertTrue(out.contains(a + "> Your target was not eliminated on the first vote: you are now a Villager."), out);
    }

    // Ange Déchu: picks his target from the head menu on night 1; the village votes it out: he wins.
    @Test
    void angeDechuWinsWhenChosenTargetVotedOut() {
        Map<String, String> roles = game("Ange Déchu", "Loup-Garou", "Villageois", "Villageois");
        String ad = who(roles, "Ange Déchu"), t = who(roles, "Villageois");
        String menu = run("wait 16");
        // The slot of the target's head is read from the menu output, not fixed.
        String slot = find(menu, ad + ">   (\\d+) PLAYER_HEAD \"" + t + "\"");
        String out = run(ad + " click " + slot);
        assertTrue(out.contains(ad + "> 😈 Your target: " + t + "."), out);
        run("wait 10");
        out = voteOut(roles, t);
        assertTrue(out.contains(t + ">   😈 " + ad + ", the Fallen Angel, wins!"), out);
        assertTrue(out.contains(ad + "> ✔ You won!"), out);
    }

    // Ange Déchu: no pick in time draws a target; not voted out in the first two days' votes, it
    // costs him his life, announced with the role's name in the game language.
    @Test
    void angeDechuDiesWhenTargetSurvivesVotes() {
        Map<String, String> roles = game("Ange Déchu", "Loup-Garou", "Villageois", "Villageois");
        String ad = who(roles, "Ange Déchu");
        String out = run("wait 21");
        assertTrue(out.contains(ad + "> Time's up! Your target was drawn at random: "), out);
        out = run("wait 80");
        assertTrue(out.contains(ad + "> ☠ Your target survived two votes: you die."), out);
        // Only the text before the death message is counted, so exactly two village votes came
        // first.
        assertEquals(2, count(out.substring(0, out.indexOf("survived two votes")), ad + "> ⚑ Village vote!"), out);
        // The role is named in English here, unlike the French names used to set up the game.
        assertTrue(out.contains("☠ " + ad + " has been eliminated. Role: Fallen Angel"), out);
    }
}
