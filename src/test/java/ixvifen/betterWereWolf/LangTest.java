/*
 * Joins the text of every .java file under src/main/java. Then, for en.yml and fr.yml, it records
 * each Lang constant the code names that has no text, and each placeholder a t(Lang.X, ...) call
 * passes that is missing from that key's text. Faults are collected before one assertion, so a
 * single run lists every gap in both files.
 */
package ixvifen.betterWereWolf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ixvifen.betterWereWolf.lang.Lang;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Language files: every Lang key the code reads has a text in each file, with every placeholder its callers pass. */
class LangTest {
    private static final Pattern USE = Pattern.compile("Lang\\.([\\p{L}\\p{N}_]+)");
    private static final Pattern CALL = Pattern.compile("\\bt\\(\\s*Lang\\.([\\p{L}\\p{N}_]+)\\s*,");

    @Test
    void everyKeyTheCodeReadsHasItsTextAndPlaceholders() throws IOException {
        Set<String> constants = Arrays.stream(Lang.values()).map(Enum::name).collect(Collectors.toSet());
        String code;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            code = files.filter(f -> f.toString().endsWith(".java")).map(LangTest::read).collect(Collectors.joining("\n"));
        }
        List<String> faults = new ArrayList<>();
        for (String file : List.of("en.yml", "fr.yml")) {
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File("src/main/resources/lang", file));
            Matcher use = USE.matcher(code);
            while (use.find()) {
                // USE also matches in comments and other text, so only names that are real enum
                // constants count.
                if (constants.contains(use.group(1)) && yml.getString(use.group(1)) == null) faults.add(file + " lacks " + use.group(1));
            }
            Matcher call = CALL.matcher(code);
            while (call.find()) {
                // A missing key falls back to an empty text, so each of its placeholders is also
                // reported. distinct() removes the repeats from keys called in several places.
                String text = yml.getString(call.group(1), "");
                List<String> args = args(code, call.end());
                // Arguments alternate name and value, so only even indexes are names. For example,
                // t(Lang.CMD_DELPOS_OK, "id", id) yields "\"id\"" and id, and the check looks for
                // {id}.
                for (int i = 0; i < args.size(); i += 2) {
                    String name = "{" + args.get(i).replace("\"", "") + "}";
                    if (!text.contains(name)) faults.add(file + " " + call.group(1) + " lacks " + name);
                }
            }
        }
        assertEquals(List.of(), faults.stream().distinct().toList());
    }

    /** The arguments after the key, up to the call's closing parenthesis: name, value, name, value... */
    private static List<String> args(String code, int from) {
        List<String> args = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        // Scanning starts after the comma following the key. Nested calls raise the depth so their
        // commas are not split on, and the call's closing parenthesis brings the depth to -1 and
        // ends the loop.
        for (int i = from, start = from; depth >= 0; i++) {
            char c = code.charAt(i);
            if (c == '"' && code.charAt(i - 1) != '\\') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            if (!quoted && (depth < 0 || depth == 0 && c == ',')) {
                args.add(code.substring(start, i).trim());
                start = i + 1;
            }
        }
        return args;
    }

    private static String read(Path f) {
        try {
            return Files.readString(f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
