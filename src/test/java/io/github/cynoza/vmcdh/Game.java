package io.github.cynoza.vmcdh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game the way the README does, with this mod's classes and the given other mods, plays console
 * commands and returns what the game printed.
 */
public final class Game {
    public static final String BERYL = "stubs/beryl/target/beryl.jar";

    private Game() {
    }

    /** Plays the commands with the mods, space separated, beside this one. */
    public static String play(String mods, String... commands) {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-jar", "stubs/game/target/game.jar", "target/classes"));
        if (!mods.isEmpty()) {
            command.addAll(List.of(mods.split(" ")));
        }
        try {
            Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (OutputStream in = game.getOutputStream()) {
                in.write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            }
            String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(0, game.waitFor(), out);
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The GLSL a pipeline's stage ("vertex" or "fragment") was built from, as the pipelines command prints it. */
    public static String source(String out, String pipeline, String stage) {
        String header = "[vulkanmod] pipeline " + pipeline + " " + stage + " source:\n";
        assertTrue(out.contains(header), out);
        int start = out.indexOf(header) + header.length();
        int end = out.indexOf("\n[", start);
        return out.substring(start, end < 0 ? out.length() : end);
    }

    /** The lines that hold the text, in order. */
    public static List<String> lines(String out, String text) {
        return out.lines().filter(line -> line.contains(text)).toList();
    }

    /** What frame n printed, from its camera line to the next frame's. */
    public static String frame(String out, int n) {
        String from = after(out, "[minecraft] frame " + n + ":");
        int next = from.indexOf("[minecraft] frame " + (n + 1) + ":");
        return next < 0 ? from : from.substring(0, next);
    }

    /** Asserts that each part was printed after the one before it. */
    public static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            int next = out.indexOf(part, at);
            assertTrue(next >= 0, "no '" + part + "' after character " + at + " of\n" + out);
            at = next + part.length();
        }
    }

    /** What was printed from the first line holding the text on, or "" if none does. */
    public static String after(String out, String text) {
        int at = out.indexOf(text);
        return at < 0 ? "" : out.substring(at);
    }
}
