package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Wolf roles: Loup Blanc, Loup Noir, Loup Voyant, Grand Méchant Loup. */
class WolfRolesTest extends ConsoleTest {

    // The Loup Blanc picks the other wolf's head in his menu; with the pack's victim
    // dead too, he is the last one standing and wins alone.
    @Test
    void loupBlancKillsAWolfAndWinsAlone() {
        Map<String, String> roles = game("Loup Blanc", "Loup-Garou", "Villageois");
        String lb = who(roles, "Loup Blanc"), lg = who(roles, "Loup-Garou"), v = who(roles, "Villageois");
        // Ten seconds reach the wolves' turn; both wolves vote for the villager.
        run("wait 10", lb + " hit " + v, lg + " hit " + v);
        // Five more seconds open the White Werewolf's menu.
        String menu = run("wait 5");
        assertTrue(menu.contains(lb + ">   0 PLAYER_HEAD \"" + lg + "\""), menu);
        // His click ends the night, so the dawn and the game's end are in this output.
        String dawn = run(lb + " click 0");
        assertTrue(dawn.contains(lg + " a été retrouvé mort."), dawn);
        assertTrue(dawn.contains(lb + ">   🐺 " + lb + ", the White Werewolf, wins alone!"), dawn);
        assertTrue(dawn.contains(lb + "> ✔ You won!") && dawn.contains(lg + "> ✘ You lost..."), dawn);
    }

    // Loup Blanc: the barrier spares every wolf, and on the second night the menu stays shut.
    @Test
    void loupBlancActsOnlyEveryOtherNight() {
        Map<String, String> roles = game("Loup Blanc", "Loup-Garou", "Villageois", "Villageois");
        String lb = who(roles, "Loup Blanc");
        // Fifteen seconds reach the White Werewolf's menu on the first night.
        run("wait 15");
        // Slot 8 is the choice to kill no one.
        String first = run(lb + " click 8");
        assertTrue(first.contains(lb + "> You kill no one tonight.") && first.contains("Nobody died last night."), first);
        // Forty seconds run from that night through the day into the second night.
        String second = run("wait 40");
        assertTrue(second.contains("It is the turn of the White Werewolf."), second);
        assertFalse(second.contains(lb + "> [open]"), second);
    }

    // The Loup Noir answers `oui`; the pack's victim lives on as a wolf. The power is
    // spent: on the next night he is told so.
    @Test
    void loupNoirTurnsTheVictimOnceAGame() {
        Map<String, String> roles = game("Loup Noir", "Loup-Garou", "Villageois", "Villageois", "Villageois");
        String ln = who(roles, "Loup Noir"), lg = who(roles, "Loup-Garou"), v = who(roles, "Villageois");
        run("wait 10", ln + " hit " + v, lg + " hit " + v, "wait 5");
        String night = run(ln + " chat oui", "wait 1");
        assertTrue(night.contains(v + "> 🐺 You wake up as a Werewolf!"), night);
        assertTrue(night.contains(ln + "> 🐺 " + v + " has been turned and joins the pack!"), night);
        assertTrue(night.contains("Nobody died last night."), night);
        // These 39 seconds run from the first night to his turn on the next one; the same span is
        // used in the Grand Méchant Loup test.
        String next = run("wait 10", "wait 10", "wait 13", "wait 6");
        assertTrue(next.contains(ln + "> You have already used your power."), next);
    }

    // `voir` then a left click shows the Loup Voyant a role; he then has no say in the
    // pack vote (his click is ignored, so the other wolf's single vote kills).
    @Test
    void loupVoyantSeesARoleAndThenDoesNotVote() {
        Map<String, String> roles = game("Loup Voyant", "Loup-Garou", "Villageois", "Villageois");
        String lv = who(roles, "Loup Voyant"), lg = who(roles, "Loup-Garou");
        List<String> v = all(roles, "Villageois");
        String seen = run("wait 10", lv + " chat voir", "wait 1", lv + " hit " + v.get(0));
        assertTrue(seen.contains(lv + "> 🐺 " + v.get(0) + " is Villager."), seen);
        // The Loup Voyant's hit on the other villager is ignored, so the single wolf vote chooses
        // the victim.
        String dawn = run(lv + " hit " + v.get(1), lg + " hit " + v.get(0), "wait 5");
        assertFalse(dawn.contains("votes for " + v.get(1)), dawn);
        assertTrue(dawn.contains(v.get(0) + " a été retrouvé mort."), dawn);
    }

    // The wolves' answers: `voter` (the Loup Voyant joins the pack vote) and `non`
    // (the Loup Noir lets the victim die) reach no other player, while plain chat does.
    @Test
    void roleAnswersStayPrivate() {
        Map<String, String> roles = game("Loup Voyant", "Loup Noir", "Villageois", "Villageois");
        String lv = who(roles, "Loup Voyant"), ln = who(roles, "Loup Noir");
        List<String> v = all(roles, "Villageois");
        String out = run("wait 10", lv + " chat voter", "wait 1", lv + " hit " + v.get(0), ln + " hit " + v.get(0),
                "wait 5", ln + " chat hello", ln + " chat non", "wait 1");
        assertTrue(out.contains(lv + "> 🐺 You will vote with the pack."), out);
        assertTrue(out.contains(ln + "> You decline: the victim will die."), out);
        assertTrue(out.contains(v.get(0) + " a été retrouvé mort."), out);
        assertTrue(out.contains(v.get(1) + "> " + ln + " : hello"), out);
        for (String answer : List.of("voter", "non")) {
            // Neither answer may reach anyone as chat, whether relayed with " : " or echoed after
            // a player's prefix.
            assertFalse(out.contains(" : " + answer) || out.contains("> " + answer), out);
        }
    }

    // Aiming at a wolf is refused and the turn stays open; the Grand Méchant Loup then
    // kills an extra victim, and on the next night his power recharges.
    @Test
    void grandMechantLoupKillsAnExtraVictimEveryOtherNight() {
        Map<String, String> roles = game("Grand Méchant Loup", "Loup-Garou", "Villageois", "Villageois", "Villageois");
        String gml = who(roles, "Grand Méchant Loup"), lg = who(roles, "Loup-Garou");
        List<String> v = all(roles, "Villageois");
        run("wait 10", lg + " hit " + v.get(0), "wait 5");
        // The refused hit leaves his turn open, so the next hit still counts.
        String ally = run(gml + " hit " + lg);
        assertTrue(ally.contains(gml + "> That is one of your allies!"), ally);
        String dawn = run(gml + " hit " + v.get(1));
        assertTrue(dawn.contains(v.get(0) + " a été retrouvé mort.") && dawn.contains(v.get(1) + " a été retrouvé mort."), dawn);
        assertFalse(dawn.contains(lg + " a été retrouvé mort."), dawn);
        String next = run("wait 10", "wait 10", "wait 13", "wait 6");
        assertTrue(next.contains(gml + "> Your power is recharging"), next);
    }

    // Mended fault: after the pack vote the wolves got the main scoreboard back and lost their
    // role sidebar; it must show their role again after the first night.
    @Test
    void wolvesKeepTheirRoleSidebarAfterTheFirstNight() {
        Map<String, String> roles = game("Loup-Garou", "Villageois", "Villageois");
        String lg = who(roles, "Loup-Garou");
        // Sixteen seconds take the game past the first night.
        String state = run("wait 16", lg + " state");
        assertTrue(state.contains("Nobody died last night."), state);
        // The state line shows the sidebar title, a label and his role, joined by " | ".
        assertTrue(state.contains(lg + " state: sidebar Loup-Garou: Rôle : | Loup-Garou"), state);
    }
}
