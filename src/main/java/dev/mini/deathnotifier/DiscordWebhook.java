package dev.mini.deathnotifier;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscordWebhook {

    /**
     * A single daemon thread sends webhooks one at a time off the caller's thread. Being a daemon,
     * it never keeps the JVM alive, so queued sends may be lost at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "DeathNotifier-Network");
        t.setDaemon(true);
        return t;
    });

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private static final String MOJANG_API = "https://api.mojang.com/users/profiles/minecraft/";
    private static final String MC_HEADS_MOB = "https://mc-heads.net/mob/%s/160";
    private static final String WIKI_BLOCK = "https://minecraft.wiki/images/%s.png";

    private static final Map<String, String> MOB_SLUG = new LinkedHashMap<>();
    static {
        MOB_SLUG.put("zombie", "zombie");
        MOB_SLUG.put("skeleton", "skeleton");
        MOB_SLUG.put("creeper", "creeper");
        MOB_SLUG.put("spider", "spider");
        MOB_SLUG.put("cave spider", "cave_spider");
        MOB_SLUG.put("enderman", "enderman");
        MOB_SLUG.put("witch", "witch");
        MOB_SLUG.put("blaze", "blaze");
        MOB_SLUG.put("ghast", "ghast");
        MOB_SLUG.put("wither skeleton", "wither_skeleton");
        MOB_SLUG.put("slime", "slime");
        MOB_SLUG.put("magma cube", "magma_cube");
        MOB_SLUG.put("zombie pigman", "zombie_pigman");
        MOB_SLUG.put("zombified piglin", "zombie_pigman");
        MOB_SLUG.put("piglin", "piglin");
        MOB_SLUG.put("piglin brute", "piglin_brute");
        MOB_SLUG.put("silverfish", "silverfish");
        MOB_SLUG.put("guardian", "guardian");
        MOB_SLUG.put("elder guardian", "elder_guardian");
        MOB_SLUG.put("shulker", "shulker");
        MOB_SLUG.put("evoker", "evoker");
        MOB_SLUG.put("vindicator", "vindicator");
        MOB_SLUG.put("vex", "vex");
        MOB_SLUG.put("pillager", "pillager");
        MOB_SLUG.put("ravager", "ravager");
        MOB_SLUG.put("phantom", "phantom");
        MOB_SLUG.put("drowned", "drowned");
        MOB_SLUG.put("husk", "husk");
        MOB_SLUG.put("stray", "stray");
        MOB_SLUG.put("warden", "warden");
        MOB_SLUG.put("wither", "wither");
        MOB_SLUG.put("ender dragon", "ender_dragon");
        MOB_SLUG.put("bee", "bee");
        MOB_SLUG.put("hoglin", "hoglin");
        MOB_SLUG.put("zoglin", "zoglin");
        MOB_SLUG.put("bogged", "bogged");
        MOB_SLUG.put("breeze", "breeze");
        MOB_SLUG.put("endermite", "endermite");
        MOB_SLUG.put("wolf", "wolf");
        MOB_SLUG.put("zombie villager", "zombie_villager");
    }

    private static final Map<String, String> BLOCK_WIKI = new LinkedHashMap<>();
    static {
        BLOCK_WIKI.put("lava", "Lava_(flowing)_JE2_BE2");
        BLOCK_WIKI.put("soul campfire", "Soul_Campfire_JE1_BE1");
        BLOCK_WIKI.put("campfire", "Campfire_JE2_BE2");
        BLOCK_WIKI.put("fire", "Fire_JE3_BE2");
        BLOCK_WIKI.put("cactus", "Cactus_JE4_BE2");
        BLOCK_WIKI.put("magma block", "Magma_Block_JE3_BE2");
        BLOCK_WIKI.put("magma", "Magma_Block_JE3_BE2");
        BLOCK_WIKI.put("sweet berry bush", "Sweet_Berry_Bush_(stage_3)_JE1_BE1");
        BLOCK_WIKI.put("berry bush", "Sweet_Berry_Bush_(stage_3)_JE1_BE1");
        BLOCK_WIKI.put("powder snow", "Powder_Snow_JE1_BE1");
        BLOCK_WIKI.put("tnt", "TNT_JE5_BE2");
        BLOCK_WIKI.put("anvil", "Anvil_JE2_BE2");
        BLOCK_WIKI.put("stalactite", "Pointed_Dripstone_(down)_JE2_BE1");
        BLOCK_WIKI.put("stalagmite", "Pointed_Dripstone_(up)_JE2_BE1");
        BLOCK_WIKI.put("dripstone", "Pointed_Dripstone_(down)_JE2_BE1");
        BLOCK_WIKI.put("wither rose", "Wither_Rose_JE1_BE1");
        BLOCK_WIKI.put("lightning", "Lightning_Rod_JE2_BE1");
    }

    private static enum KillerType {
        PLAYER, MOB, BLOCK, ENVIRONMENT
    }

    /**
     * slug is used only for MOB and wikiImage only for BLOCK; other fields are null. A null name
     * means no killer is known.
     */
    private record KillerResult(KillerType type, String name, String slug, String wikiImage) {
        /**
         * Upper-cases the first letter of each space-separated word and leaves the rest unchanged,
         * e.g. "cave spider" becomes "Cave Spider". Returns "Unknown" for a null name.
         */
        String displayName() {
            if (name == null) return "Unknown";
            String[] words = name.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String w : words) {
                if (sb.length() > 0) sb.append(" ");
                if (w.length() > 0) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            return sb.toString();
        }
    }

    public static void sendDeathNotification(String displayName, String rawName, String deathMessage, String world) {
        String webhookUrl = DeathNotifierConfig.getWebhookUrl();
        // The placeholder value counts as unset, so a default config logs a warning and queues
        // nothing.
        if (webhookUrl == null || webhookUrl.isBlank() || webhookUrl.equals("YOUR_WEBHOOK_URL_HERE")) {
            DeathNotifierMod.LOGGER.warn("[DeathNotifier] Webhook URL not set.");
            return;
        }
        EXECUTOR.submit(() -> sendAsync(displayName, rawName, deathMessage, world, webhookUrl));
    }

    /**
     * Runs on the network thread. Every exception, including a malformed URL from URI.create, is
     * caught and logged here, so a failed send never reaches the game.
     */
    private static void sendAsync(String displayName, String rawName, String deathMessage, String world, String webhookUrl) {
        try {
            KillerResult killer = extractKiller(deathMessage, rawName);

            JsonObject payload = buildPayload(displayName, rawName, deathMessage, killer, world);

            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(webhookUrl))
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(10))
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
                    .build();

            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            // Any non-2xx reply is logged once and dropped; there is no retry.
            if (resp.statusCode() >= 200 && resp.statusCode() < 300) {
                DeathNotifierMod.LOGGER.info("[DeathNotifier] Sent! Status: " + resp.statusCode());
            } else {
                DeathNotifierMod.LOGGER.error("[DeathNotifier] Webhook failed. Status: " + resp.statusCode());
            }
        } catch (Exception e) {
            DeathNotifierMod.LOGGER.error("[DeathNotifier] Error sending webhook", e);
        }
    }

    private static JsonObject buildPayload(String displayName, String rawName, String deathMessage,
                                           KillerResult killer, String world) {
        JsonObject root = new JsonObject();
        root.addProperty("username", "Death Notifier");

        JsonObject embed = new JsonObject();
        embed.addProperty("color", embedColor(killer.type));
        embed.addProperty("timestamp", Instant.now().toString());
        embed.addProperty("title", titleEmoji(killer.type) + " " + displayName + " died!");

        String desc = (deathMessage != null && !deathMessage.isBlank()) ? deathMessage : displayName + " died.";
        // The text is wrapped in a triple-backtick code block so Discord shows it verbatim. A
        // message that itself contains triple backticks would close the block early.
        embed.addProperty("description", "```" + desc + "```");

        JsonArray fields = new JsonArray();
        // A null world is shown as "Unknown" by addField, although the footer below prints "null".
        addField(fields, "\ud83c\udf0d Server / World", world, true);

        if (killer.name != null) {
            addField(fields, killerLabel(killer.type), killer.displayName(), true);
        }

        embed.add("fields", fields);

        String thumb = thumbnailUrl(killer);
        if (thumb != null) {
            JsonObject t = new JsonObject();
            t.addProperty("url", thumb);
            embed.add("thumbnail", t);
        }

        JsonObject footer = new JsonObject();
        footer.addProperty("text", rawName + " \u2022 " + world);
        embed.add("footer", footer);

        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        root.add("embeds", embeds);

        return root;
    }

    private static void addField(JsonArray fields, String name, String value, boolean inline) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("value", value != null ? value : "Unknown");
        f.addProperty("inline", inline);
        fields.add(f);
    }

    /**
     * Thumbnails exist only for MOB with a slug and BLOCK with a wiki image. Returning null leaves
     * the thumbnail key out.
     */
    private static String thumbnailUrl(KillerResult killer) {
        return switch (killer.type) {
            case MOB -> killer.slug != null ? String.format(MC_HEADS_MOB, killer.slug) : null;
            case BLOCK -> killer.wikiImage != null ? String.format(WIKI_BLOCK, killer.wikiImage) : null;
            default -> null;
        };
    }

    private static int embedColor(KillerType t) {
        return switch (t) {
            case PLAYER -> 0xDD2222;
            case MOB -> 0x22AA44;
            case BLOCK -> 0xCC8822;
            case ENVIRONMENT -> 0x886644;
        };
    }

    private static String titleEmoji(KillerType t) {
        return switch (t) {
            case PLAYER -> "\u2694\ufe0f";
            case MOB -> "\ud83d\udc7e";
            case BLOCK -> "\ud83e\uddf1";
            case ENVIRONMENT -> "\u2620\ufe0f";
        };
    }

    private static String killerLabel(KillerType t) {
        return switch (t) {
            case PLAYER -> "\u2694\ufe0f Killed By";
            case MOB -> "\ud83d\udc7e Killed By Mob";
            case BLOCK -> "\ud83e\uddf1 Killed By";
            case ENVIRONMENT -> "\ud83d\udc80 Cause";
        };
    }

    /**
     * Returns an ENVIRONMENT result for a null message. Player matching compares the candidate
     * with victim without regard to case.
     */
    private static KillerResult extractKiller(String message, String victim) {
        if (message == null) return new KillerResult(KillerType.ENVIRONMENT, null, null, null);

        String[] killPatterns = {
                "slain by (.+?)(?:\\s+using\\b|$)",
                "shot by (.+?)(?:\\s+using\\b|$)",
                "killed by (.+?)$",
                "blown up by (.+?)$",
                "fireballed by (.+?)$",
                "squished too much by (.+?)$",
                "pummeled by (.+?)$",
                "pricked by (.+?)$",
                "impaled by (.+?)$",
                "stung by (.+?)$",
                "attacked by (.+?)$"
        };

        // Order matters: the first pattern that finds a match wins, and a match equal to the
        // victim's name is skipped so the next pattern can still try. For "X was slain by Zombie
        // using Sword", the lazy group together with the "using" stop captures only "Zombie".
        for (String pat : killPatterns) {
            Matcher m = Pattern.compile(pat, Pattern.CASE_INSENSITIVE).matcher(message);
            if (m.find()) {
                String candidate = m.group(1).trim();
                if (!candidate.equalsIgnoreCase(victim)) {
                    // Lower-casing the key makes the lookup independent of case, while candidate
                    // keeps its original casing for display.
                    String mobKey = candidate.toLowerCase();
                    if (MOB_SLUG.containsKey(mobKey)) {
                        return new KillerResult(KillerType.MOB, candidate, MOB_SLUG.get(mobKey), null);
                    }
                    // Any name that is not a known mob but fits 2 to 16 letters, digits or
                    // underscores counts as a player. A single-word mob missing from MOB_SLUG,
                    // such as "Axolotl", is therefore labelled PLAYER. Multi-word names fall
                    // through and become MOB with no slug, so they get no thumbnail.
                    if (candidate.matches("[A-Za-z0-9_]{2,16}")) {
                        return new KillerResult(KillerType.PLAYER, candidate, null, null);
                    }
                    return new KillerResult(KillerType.MOB, candidate, null, null);
                }
            }
        }

        // The victim's name is taken out first, so a name such as "Lavaboy" is not read as a block
        // or a cause below.
        String lower = message.toLowerCase().replaceFirst(Pattern.quote(victim.toLowerCase()), "");
        // Keys are tested in insertion order with a substring check, and the first hit wins.
        // "magma block" is placed before "magma" so the full name is shown. "soul campfire" comes
        // before "campfire", and both before "fire", for the same reason. "lightning"
        // also matches here, so the later Lightning cause is never reached.
        for (var entry : BLOCK_WIKI.entrySet()) {
            if (lower.contains(entry.getKey())) {
                return new KillerResult(KillerType.BLOCK, titleCase(entry.getKey()), null, entry.getValue());
            }
        }

        // A null cause stays ENVIRONMENT with no name, and buildPayload then leaves out the killer
        // field.
        String cause = null;
        // Plain substring tests on the rest of the message still hit other names in it, such as a
        // mob's custom name.
        if (lower.contains("fell") || lower.contains("hit the ground")) {
            cause = "Fall damage";
        } else if (lower.contains("drowned")) {
            cause = "Drowned";
        } else if (lower.contains("starved")) {
            cause = "Starvation";
        } else if (lower.contains("suffocated")) {
            cause = "Suffocation";
        } else if (lower.contains("void") || lower.contains("out of the world")) {
            cause = "The Void";
        } else if (lower.contains("withered away")) {
            cause = "Wither effect";
        } else if (lower.contains("lightning")) {
            cause = "Lightning";
        } else if (lower.contains("freeze") || lower.contains("cold")) {
            cause = "Freezing";
        }

        return new KillerResult(KillerType.ENVIRONMENT, cause, null, null);
    }

    /**
     * Same word capitalisation as KillerResult.displayName, used for the lower-case BLOCK_WIKI
     * keys.
     */
    private static String titleCase(String s) {
        String[] words = s.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) sb.append(" ");
            if (w.length() > 0) sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
