package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class VillageTriggerRolesTest extends ConsoleTest {

    /** Lets seconds pass one by one until the text shows up; returns all that was printed. */
    String until(String text) {
        StringBuilder seen = new StringBuilder();
        // Gives up after 70 one-second steps, so a phase that never comes fails the test instead
        // of hanging it.
        for (int s = 0; s < 70; s++) {
            seen.append(run("wait 1"));
            // Returns right after the second in which the text first shows, leaving later output
            // to the caller's next run or until.
            if (seen.indexOf(text) >= 0) return seen.toString();
        }
        // fail always throws; its generic return type only lets it stand as the return value.
        return fail("never printed: " + text + "\n" + seen);
    }

    // Chien-Loup: on the first night the red wool makes him a wolf; he then talks with the pack.
    @Test
    void chienLoupPicksTheWolvesAndJoinsThePack() {
        Map<String, String> roles = game("Chien-Loup", "Loup-Garou", "Villageois", "Villageois");
        String chien = who(roles, "Chien-Loup"), loup = who(roles, "Loup-Garou");
        // Waits until slot 2 of his night menu holds the red wool, so the click below lands on a
        // menu that is open.
        until(chien + ">   2 RED_WOOL");
        assertTrue(run(chien + " click 2").contains(chien + "> 🐺 You join the Werewolves!"));
        // The chat and one second of waiting run in one call, so the line relayed to the wolf is
        // in the returned text.
        assertTrue(run(chien + " chat !hunt", "wait 1").contains(loup + "> [Meute] " + chien + " : hunt"));
    }

    // Chien-Loup: closing the menu reopens it; letting the time run out keeps him in the village.
    @Test
    void chienLoupMenuReopensAndTimeoutKeepsTheVillage() {
        Map<String, String> roles = game("Chien-Loup", "Loup-Garou", "Villageois", "Villageois");
        String chien = who(roles, "Chien-Loup"), loup = who(roles, "Loup-Garou");
        until(chien + ">   2 RED_WOOL");
        // The menu shows again within a second of being closed, so closing cannot skip the choice.
        assertTrue(run(chien + " close", "wait 1").contains(chien + "> [open] 🐾"));
        assertTrue(until("The sun rises").contains(chien + "> Time's up! You stay with the Village."));
        // No pack line reaches the wolf, so after the timeout his chat no longer goes to the pack.
        assertFalse(run(chien + " chat !hunt", "wait 1").contains(loup + "> [Meute]"));
    }

    // Dictateur: no choice on the first night (the first day has no coup); from the second
    // night the menu, then next morning a hit on a wolf kills it (its role told in the game
    // language) and makes him mayor, who sees through the day.
    @Test
    void dictateurCoupOnAWolfMakesHimMayor() {
        Map<String, String> roles = game("Dictateur", "Loup-Garou", "Loup-Garou", "Villageois", "Villageois");
        String dict = who(roles, "Dictateur"), loup = who(roles, "Loup-Garou");
        // This text covers the whole first night and first day, so the missing menu below holds
        // for all of that span.
        String firstNightAndDay = until("Village vote!");
        assertTrue(firstNightAndDay.contains("It is the turn of the Dictator"));
        assertFalse(firstNightAndDay.contains(dict + "> [open]"), firstNightAndDay);
        until(dict + "> [open] ⚑ Que faites-vous cette nuit ?");
        // Slot 5 of his menu is the coup; its announcement is expected within one second of the
        // click.
        String morning = run(dict + " click 5", "wait 1");
        assertTrue(morning.contains(dict + " is the Dictator and stages a coup!"), morning);
        String coup = run(dict + " hit " + loup, "wait 1", dict + " state");
        assertTrue(coup.contains(loup + " has been eliminated. Role: Werewolf"), coup);
        assertTrue(coup.contains(dict + " seizes power and becomes the new Mayor!"), coup);
        // "effects none" means no effect remains on him after the coup, and the day still goes on
        // to the vote.
        assertTrue(coup.contains(dict + " state: effects none") && coup.contains("Village vote!"), coup);
    }

    // Dictateur: a coup on someone who is not a wolf kills them both.
    @Test
    void dictateurCoupOnAVillagerKillsBoth() {
        Map<String, String> roles = game("Dictateur", "Loup-Garou", "Villageois", "Villageois");
        String dict = who(roles, "Dictateur"), villageois = who(roles, "Villageois");
        until(dict + "> [open] ⚑ Que faites-vous cette nuit ?");
        run(dict + " click 5", "wait 1");
        String coup = run(dict + " hit " + villageois, "wait 1");
        assertTrue(coup.contains(villageois + " has been eliminated. Role: Villager"), coup);
        assertTrue(coup.contains(dict + " has been eliminated. Role: Dictator"), coup);
        // A coup that fails leaves the village without a new mayor.
        assertFalse(coup.contains("new Mayor"), coup);
    }

    // Nécromancien: on his turn `!?text` reaches the dead (censored), and the dead answer him;
    // the living hear nothing; outside his turn `!?` is refused.
    @Test
    void necromancienTalksWithTheDeadOnHisTurn() {
        Map<String, String> roles = game("Nécromancien", "Loup-Garou", "Villageois", "Villageois");
        String necro = who(roles, "Nécromancien"), loup = who(roles, "Loup-Garou");
        String mort = who(roles, "Villageois");
        // The second villager stays alive and serves as the living witness who must receive
        // nothing.
        String vivant = roles.keySet().stream().filter(n -> roles.get(n).equals("Villageois") && !n.equals(mort)).findFirst().orElseThrow();
        until(loup + "> 🐺 Hit the player");
        // The wolves' victim is the dead player the Nécromancien talks to below.
        run(loup + " hit " + mort);
        until(mort + "> 💀 Le Nécromancien vous écoute");
        String talk = run(necro + " chat !?hello dead friends", mort + " chat it was " + loup, "wait 1");
        // Censoring keeps a word's first and last letters: "hello" gives h###o and "friends" gives
        // f#####s, while "dead" is left as it is.
        assertTrue(talk.contains(mort + "> [💀 Nécromancien] " + necro + " : h###o dead f#####s"), talk);
        // Only the relay and the sender are checked, not the text of the answer.
        assertTrue(talk.contains(necro + "> [☠] " + mort + " : "), talk);
        // Any line at all for the living villager fails this, not only a relayed chat.
        assertFalse(talk.contains(vivant + ">"), talk);
        // Waits for his turn to end before `!?` is tried again.
        until("Le Nécromancien ne vous entend plus.");
        assertTrue(run(necro + " chat !?still there", "wait 1").contains(necro + "> Vous ne pouvez parler aux morts que pendant votre tour."));
    }

    // Montreur d'Ours: neighbours are the next living players in name order (seats are dealt at random),
    // so with four players the bear is silent when the wolf is across the name circle.
    @Test
    void montreurNeighboursFollowNameOrder() {
        Map<String, String> roles = game("Montreur d'Ours", "Loup-Garou", "Villageois", "Villageois");
        // The first four names are the players of this game, in name order.
        List<String> order = Arrays.asList(NAMES).subList(0, 4);
        // In a circle of four, index gaps of 1 or 3 mean neighbours (3 wraps around); only a gap
        // of 2 puts the wolf opposite, e.g. indices 0 and 2.
        int gap = Math.abs(order.indexOf(who(roles, "Montreur d'Ours")) - order.indexOf(who(roles, "Loup-Garou")));
        // The bear growls exactly when the wolf sits next to the Montreur.
        assertEquals(gap != 2, until("The sun rises").contains("Grrrrr!"));
    }

    // Montreur: no wolf alive (the Ange keeps the game going) means no growl.
    @Test
    void montreurBearSilentWithoutWolf() {
        game("Montreur d'Ours", "Villageois", "Ange");
        // Reads through the first dawn up to the mayor election, where a growl would appear.
        String dawn = until("Mayor election!");
        assertFalse(dawn.contains("Grrrrr!"), dawn);
    }

    // Montreur: on a morning held up by the dead Chasseur's shot, the bear still growls once.
    @Test
    void montreurGrowlsOnceOnTheChasseurMorning() {
        Map<String, String> roles = game("Montreur d'Ours", "Loup-Garou", "Chasseur");
        String montreur = who(roles, "Montreur d'Ours"), loup = who(roles, "Loup-Garou");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + who(roles, "Chasseur"));
        String morning = until("Mayor election!");
        // A split with limit -1 keeps trailing empty pieces, so parts minus one is the match
        // count: two growl lines give three parts; exactly two lines for the Montreur are
        // expected.
        assertEquals(2, morning.split(montreur + "> 🐻 Grrrrr!", -1).length - 1, morning);
    }

    // Idiot du Village: voted out he survives once, is revealed and loses his vote; voted out
    // again he dies (his vote against his accuser does not count, or it would be a tie).
    @Test
    void idiotSurvivesOnceThenLosesHisVote() {
        Map<String, String> roles = game("Idiot du Village", "Loup-Garou", "Villageois", "Villageois");
        String idiot = who(roles, "Idiot du Village"), accusateur = who(roles, "Villageois");
        until("Village vote!");
        // Every player but the idiot votes against him, so he is the one voted out.
        for (String n : roles.keySet()) if (!n.equals(idiot)) run(n + " hit " + idiot);
        String first = until("Night falls");
        assertTrue(first.contains(idiot + " is the Village Idiot! The village spares them."), first);
        assertTrue(first.contains(idiot + "> You are revealed as the Village Idiot"), first);
        assertFalse(first.contains(idiot + " has been eliminated"), first);
        until("The village gathers to vote");
        assertTrue(run(idiot + " hit " + accusateur).contains(idiot + "> You have lost your right to vote."));
        // The idiot's own vote is refused, so this single vote decides.
        run(accusateur + " hit " + idiot);
        assertTrue(until("has been eliminated").contains(idiot + " has been eliminated. Role: Village Idiot"));
    }

    // Chevalier: killed by the wolves at night, he infects the wolf, who dies of tetanus at dawn.
    @Test
    void chevalierKilledAtNightGivesTheWolfTetanus() {
        Map<String, String> roles = game("Chevalier à l'épée rouillée", "Loup-Garou", "Villageois");
        String chevalier = who(roles, "Chevalier à l'épée rouillée"), loup = who(roles, "Loup-Garou");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + chevalier);
        // With three players the wolf's death ends the game, so the win line closes the dawn.
        String dawn = until("wins!");
        assertTrue(dawn.contains("The Knight's rusty sword has wounded a werewolf"), dawn);
        // The tetanus death is announced in French, unlike the English lines around it.
        assertTrue(dawn.contains(loup + " est mort du tétanos ! Rôle : Loup-Garou"), dawn);
        assertTrue(dawn.contains("The Village wins!"), dawn);
    }

    // Chevalier: poisoned by the witch, he infects nobody.
    @Test
    void chevalierPoisonedInfectsNobody() {
        Map<String, String> roles = game("Chevalier à l'épée rouillée", "Loup-Garou", "Sorcière");
        String chevalier = who(roles, "Chevalier à l'épée rouillée"), sorciere = who(roles, "Sorcière");
        until(sorciere + "> ━━━━━━━ 🧪 Witch");
        // The witch first chooses to kill, then picks her target with a hit.
        String dawn = run(sorciere + " /sorciere tuer", sorciere + " hit " + chevalier, "wait 1");
        assertTrue(dawn.contains(chevalier + " a été retrouvé mort.") && !dawn.contains("rusty sword"), dawn);
    }

    // Chevalier: voted out by the village, he infects nobody.
    @Test
    void chevalierVotedOutInfectsNobody() {
        Map<String, String> roles = game("Chevalier à l'épée rouillée", "Loup-Garou", "Villageois", "Villageois");
        String chevalier = who(roles, "Chevalier à l'épée rouillée");
        until("Village vote!");
        // Every player but the Knight votes against him.
        for (String n : roles.keySet()) if (!n.equals(chevalier)) run(n + " hit " + chevalier);
        String after = until("The sun rises. The village gathers to vote.");
        assertTrue(after.contains(chevalier + " has been eliminated"), after);
        assertFalse(after.contains("rusty sword"), after);
    }

    // Ancien: he survives the first wolf attack; voted out by the village, the village roles
    // lose their powers (the Seer is skipped the next night).
    @Test
    void ancienSurvivesTheWolvesAndHisDeathByVoteCursesTheVillage() {
        Map<String, String> roles = game("Ancien", "Loup-Garou", "Voyante", "Villageois");
        String ancien = who(roles, "Ancien"), loup = who(roles, "Loup-Garou"), voyante = who(roles, "Voyante");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + ancien);
        String dawn = until("The sun rises");
        // The wolves' failed attack is announced in French.
        assertTrue(dawn.contains("mais leur victime a survécu"), dawn);
        assertFalse(dawn.contains(ancien + "> ☠ You died"), dawn);
        until("Village vote!");
        for (String n : roles.keySet()) if (!n.equals(ancien)) run(n + " hit " + ancien);
        // The Seer's turn is only looked for up to the wolves' turn of the next night.
        String vote = until("It is the turn of the Werewolf");
        assertTrue(vote.contains("The village has killed the Elder!"), vote);
        assertTrue(vote.contains(voyante + "> The Elder's curse: you lose your power."), vote);
        assertFalse(vote.contains("It is the turn of the Seer"), vote);
    }

    // Ancien: poisoned by the witch, he curses the village too (no Seer or Witch turn next night).
    @Test
    void ancienPoisonedCursesTheVillage() {
        Map<String, String> roles = game("Ancien", "Loup-Garou", "Sorcière", "Voyante");
        String ancien = who(roles, "Ancien"), sorciere = who(roles, "Sorcière");
        until(sorciere + "> ━━━━━━━ 🧪 Witch");
        String dawn = run(sorciere + " /sorciere tuer", sorciere + " hit " + ancien, "wait 1");
        assertTrue(dawn.contains("The village has killed the Elder!"), dawn);
        String night = until("It is the turn of the Werewolf");
        assertFalse(night.contains("the Seer") || night.contains("the Witch"), night);
    }

    // Ancien: attacked by the wolves and the Assassin the same night, he absorbs one attack only.
    @Test
    void ancienAttackedTwiceInOneNightDies() {
        Map<String, String> roles = game("Ancien", "Loup-Garou", "Assassin", "Villageois");
        String ancien = who(roles, "Ancien"), loup = who(roles, "Loup-Garou"), assassin = who(roles, "Assassin");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + ancien);
        until(assassin + "> 🗡 Hit a player");
        // The Assassin's attack on the same night kills him, even though the wolves' attack came
        // first.
        assertTrue(run(assassin + " hit " + ancien, "wait 1").contains(ancien + "> ☠ You died during the night."));
    }

    // Ancien: the second wolf attack kills him, and that death curses no one.
    @Test
    void ancienDiesOfTheSecondWolfAttackWithoutCurse() {
        Map<String, String> roles = game("Ancien", "Loup-Garou", "Villageois", "Villageois");
        String ancien = who(roles, "Ancien"), loup = who(roles, "Loup-Garou");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + ancien);
        // The day passes with no vote cast, so the Elder is still alive on the second night.
        until("Village vote!");
        until(loup + "> 🐺 Hit the player");
        run(loup + " hit " + ancien);
        String dawn = until("The sun rises");
        assertTrue(dawn.contains(ancien + "> ☠ You died during the night."), dawn);
        assertFalse(dawn.contains("killed the Elder"), dawn);
    }
}
