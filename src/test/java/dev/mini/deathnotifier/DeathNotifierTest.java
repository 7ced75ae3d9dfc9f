/*
 * Drives the mod end to end by starting net.minecraft.client.main.Main in a separate JVM for each
 * test, typing commands and game actions into its standard input, and matching either its output
 * lines or the webhook bodies that the local DiscordServer queues. One DiscordServer and its body
 * queue are shared by all tests: the server starts once, and the queue is cleared before each
 * test. Tests that read the config file do so only after closing the client, so the process has
 * stopped writing it.
 */
package dev.mini.deathnotifier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.DiscordServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Runs the stand-in client with the mod in its own process, with the Discord stand-in receiving. */
class DeathNotifierTest {

    /**
     * The server's handler thread fills this queue and embed() drains it, so a post can arrive
     * after embed() has started waiting.
     */
    static final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    static HttpServer discord;
    static String webhook;

    /**
     * JUnit makes a fresh folder for each test and each client gets it as -DgameDir, so the config
     * file is absent unless the test writes it first.
     */
    @TempDir
    Path gameDir;

    @BeforeAll
    static void startDiscord() throws Exception {
        // Port 0 lets the system pick a free port, so the URL can only be built after the server
        // has started; its path matches /api/webhooks/<id>/<token>, which the server answers with
        // 204.
        discord = DiscordServer.start(0, bodies::add);
        webhook = "http://127.0.0.1:" + discord.getAddress().getPort() + "/api/webhooks/1234567890/token";
    }

    @AfterAll
    static void stopDiscord() {
        // Zero means stop without waiting for exchanges that are still open.
        discord.stop(0);
    }

    @BeforeEach
    void clearBodies() {
        // Without this, a post left over from an earlier test could satisfy this test's embed().
        bodies.clear();
    }

    /** The embed of the next message that reaches Discord. */
    static JsonObject embed() throws InterruptedException {
        // poll gives null after 10 seconds, and the next line turns that into a failure instead of
        // a NullPointerException.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body, "nothing reached Discord");
        // Only the first element of the payload's embeds array is examined.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
    }

    static String field(JsonObject embed, int index) {
        var fields = embed.getAsJsonArray("fields");
        // An index past the end gives null, so killerKinds can expect no killer field, as it does
        // for "Steve died".
        return index < fields.size() ? fields.get(index).getAsJsonObject().get("value").getAsString() : null;
    }

    static String thumbnail(JsonObject embed) {
        // Gives null when there is no thumbnail, so a case can expect that none is present.
        return embed.has("thumbnail") ? embed.getAsJsonObject("thumbnail").get("url").getAsString() : null;
    }

    Client start(String... args) throws Exception {
        return new Client(gameDir, args);
    }

    Path configFile() {
        return gameDir.resolve("config/death-notifier.properties");
    }

    @Test
    void firstStartCopiesDefaultConfigAndStatusSaysUnset() throws Exception {
        try (Client client = start("Steve")) {
            // await drops every line before the match, so the status reply that follows is the
            // next chat line.
            client.await("[DeathNotifier] Mod loaded.");
            client.type("/deathnotifier status").await("[CHAT] [DeathNotifier] No webhook configured.");
        }
        try (InputStream bundled = getClass().getResourceAsStream("/death-notifier.properties")) {
            // The config written on first start must match the bundled resource on the test class
            // path byte for byte.
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(configFile()));
        }
    }

    @Test
    void setwebhookSavesUrlKeepingDisplayNameAndStatusShowsFirst50Characters() throws Exception {
        Files.createDirectories(configFile().getParent());
        // A config with only display_name, so the test can check that saving the webhook leaves
        // the other keys in place.
        Files.writeString(configFile(), "display_name=Hero\n");
        try (Client client = start("Steve")) {
            client.type("/deathnotifier setwebhook " + webhook).await("[CHAT] [DeathNotifier] Webhook saved!");
            String status = client.type("/deathnotifier status").await("[CHAT]");
            // The URL is 47 characters plus the port digits; with a five-digit port it is 52, so
            // the status is expected to show it without its last two characters.
            assertEquals("[CHAT] [DeathNotifier] Webhook set: " + webhook.substring(0, 50), status);
        }
        Properties saved = new Properties();
        saved.load(Files.newBufferedReader(configFile()));
        assertEquals(webhook, saved.getProperty("webhook_url"));
        assertEquals("Hero", saved.getProperty("display_name"));
    }

    @Test
    void testCommandSendsTestNotification() throws Exception {
        try (Client client = start("Steve", "MyServer")) {
            // Both lines are written at once; the await below only confirms that the test command
            // ran.
            client.type("/deathnotifier setwebhook " + webhook, "/deathnotifier test");
            client.await("Sending test notification...");
            JsonObject embed = embed();
            // The title has a prefix before the name (see deathSendsOneEmbedPerDeath), so only its
            // end is compared.
            assertTrue(embed.get("title").getAsString().endsWith(" Steve died!"));
            assertEquals("Test", field(embed, 0));

            // The second title is expected to use the appended display_name instead of the player
            // name.
            Files.writeString(configFile(), "display_name=Hero\n", StandardOpenOption.APPEND);
            client.type("/deathnotifier setwebhook " + webhook, "/deathnotifier test");
            assertTrue(embed().get("title").getAsString().endsWith(" Hero died!"));
        }
    }

    @Test
    void deathSendsOneEmbedPerDeath() throws Exception {
        try (Client client = start("Steve", "MyServer")) {
            // Each line is followed by a tick, so two health 0 lines give two dead ticks; health
            // 20 is the respawn before the last death, which has no message of its own and so is
            // expected to give "Steve died.".
            client.type("/deathnotifier setwebhook " + webhook, "game Steve was slain by Zombie", "health 0",
                "health 0", "health 20", "health 0");
            JsonObject embed = embed();
            assertEquals("\ud83d\udc7e Steve died!", embed.get("title").getAsString());
            assertEquals("```Steve was slain by Zombie```", embed.get("description").getAsString());
            assertEquals("MyServer", field(embed, 0));
            assertEquals("Zombie", field(embed, 1));
            assertEquals("Steve \u2022 MyServer", embed.getAsJsonObject("footer").get("text").getAsString());
            // The second dead tick sent nothing: the next message is the death after the respawn.
            assertEquals("```Steve died.```", embed().get("description").getAsString());
        }
    }

    @Test
    void deathScreenMessageReplacesFreshChatCapture() throws Exception {
        try (Client client = start("Steve", "MyServer")) {
            // A game message is captured first and a death screen with another message follows,
            // and the embed is expected to carry the death screen's message.
            client.type("/deathnotifier setwebhook " + webhook, "game Steve drowned",
                "deathscreen Steve was slain by Zombie", "health 0");
            assertEquals("```Steve was slain by Zombie```", embed().get("description").getAsString());
        }
    }

    @Test
    void killerKinds() throws Exception {
        // Each row holds a death message, the expected second field (the killer) and the expected
        // thumbnail URL, where null means the field or thumbnail is absent.
        String[][] cases = {
            {"Steve was slain by Alex", "Alex", null},
            {"Steve was shot by Skeleton using Bow", "Skeleton", "https://mc-heads.net/mob/skeleton/160"},
            {"Steve was slain by Iron Golem", "Iron Golem", null},
            {"Steve walked into a soul campfire", "Soul Campfire", "https://minecraft.wiki/images/Soul_Campfire_JE1_BE1.png"},
            {"Steve walked into a campfire", "Campfire", "https://minecraft.wiki/images/Campfire_JE2_BE2.png"},
            {"Steve walked into fire", "Fire", "https://minecraft.wiki/images/Fire_JE3_BE2.png"},
            {"Steve drowned", "Drowned", null},
            {"Steve died", null, null},
            {"Steve fell and was killed by Steve", "Fall Damage", null},
        };
        try (Client client = start("Steve", "MyServer")) {
            client.type("/deathnotifier setwebhook " + webhook);
            for (String[] c : cases) {
                // health 20 after each death lets the next health 0 count as a new death, so each
                // case yields exactly one embed.
                client.type("game " + c[0], "health 0", "health 20");
                JsonObject embed = embed();
                // The death message is the failure text, so a failing assertion names its case.
                assertEquals(c[1], field(embed, 1), c[0]);
                assertEquals(c[2], thumbnail(embed), c[0]);
            }
        }
        // A second client with another player name checks the fall-damage case for a name other
        // than Steve.
        try (Client client = start("Lavaboy", "MyServer")) {
            client.type("/deathnotifier setwebhook " + webhook, "game Lavaboy fell from a high place", "health 0");
            assertEquals("Fall Damage", field(embed(), 1));
        }
    }

    @Test
    void capture() throws Exception {
        try (Client client = start("Steve", "MyServer")) {
            // Three deaths, traced: the action-bar message is not used, so the first death is
            // expected to read "Steve died."; the chat message is used for the second; and with
            // two game messages before the third death, the first of them is expected.
            client.type("/deathnotifier setwebhook " + webhook, "actionbar Steve was slain by Zombie", "health 0", "health 20",
                "chat Steve was shot by Skeleton", "health 0", "health 20",
                "game Steve was slain by Zombie", "game Steve fell from a high place", "health 0");
            assertEquals("```Steve died.```", embed().get("description").getAsString());
            assertEquals("```Steve was shot by Skeleton```", embed().get("description").getAsString());
            assertEquals("```Steve was slain by Zombie```", embed().get("description").getAsString());
        }
    }

    @Test
    void sending() throws Exception {
        try (Client client = start("Steve", "MyServer")) {
            // A death before any webhook has been set is expected to report the missing URL
            // instead of posting.
            client.type("health 0").await("Webhook URL not set.");
            // The changed path does not match the server's webhook pattern, so it answers 404.
            client.type("/deathnotifier setwebhook " + webhook.replace("/api/webhooks/", "/other/"), "/deathnotifier test");
            client.await("Webhook failed. Status: 404");
            client.type("/deathnotifier setwebhook " + webhook, "/deathnotifier test");
            assertEquals("Test", field(embed(), 0));
        }
    }

    @Test
    void setwebhookReportsSaveFailure() throws Exception {
        // A directory in place of the config file makes saving it fail.
        Files.createDirectories(configFile());
        try (Client client = start("Steve")) {
            client.type("/deathnotifier setwebhook " + webhook).await("[CHAT] [DeathNotifier] Failed to save: ");
        }
    }

    @Test
    void singleplayerWorld() throws Exception {
        try (Client client = start("Steve")) {
            client.type("/deathnotifier setwebhook " + webhook, "health 0");
            // Without a second argument the client has no server entry, so the first field is
            // expected to read Singleplayer.
            assertEquals("Singleplayer", field(embed(), 0));
        }
    }

    /** The stand-in client in its own process: typed lines in, chat and log lines out. */
    static class Client implements AutoCloseable {

        final Process process;
        final PrintWriter input;
        final BlockingQueue<String> output = new LinkedBlockingQueue<>();

        Client(Path gameDir, String... args) throws Exception {
            // Uses the test's own java binary and class path, so the client, the mod and its
            // dependencies load just as they do for the test.
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-DgameDir=" + gameDir, "net.minecraft.client.main.Main"));
            command.addAll(List.of(args));
            // Error output is merged in, so lines written to standard error reach the output queue
            // too.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Autoflush sends each typed line to the process as soon as it is printed, not when
            // the buffer fills.
            input = new PrintWriter(process.getOutputStream(), true);
            // Draining output on its own thread keeps the child from blocking on a full pipe;
            // being a daemon, the thread doesn't keep the test JVM alive.
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(output::add));
            reader.setDaemon(true);
            reader.start();
        }

        Client type(String... lines) {
            // Returns without waiting; the lines are handled in order as the client reads them.
            for (String line : lines) input.println(line);
            return this;
        }

        /** The next output line that contains text. */
        String await(String text) throws InterruptedException {
            // The 10-second limit applies to each line rather than to the whole search, and every
            // line read is removed, so later awaits see only later output.
            for (String line; (line = output.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (line.contains(text)) return line;
            }
            // fail throws, so nothing is returned here; its generic return type lets it stand as
            // the String result.
            return fail("no output line with: " + text);
        }

        @Override
        public void close() throws InterruptedException {
            // Closing standard input ends Main's read loop; destroy only acts if the process is
            // still running after 10 seconds.
            input.close();
            process.waitFor(10, TimeUnit.SECONDS);
            process.destroy();
        }
    }
}
