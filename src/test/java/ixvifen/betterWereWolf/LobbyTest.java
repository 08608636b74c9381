package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.Test;

class LobbyTest extends ConsoleTest {

    @Test
    void gameStartsWithEveryoneSeatedAndBlind() {
        Map<String, String> roles = game("Loup-Garou", "Villageois", "Villageois", "Villageois");
        assertEquals(4, roles.size());
        String night = run("Bob state");
        assertTrue(night.contains("BLINDNESS"), night);
    }
}
