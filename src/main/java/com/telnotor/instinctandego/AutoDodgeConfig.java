/*
 * Loads per-form rules from a JSON config file into two static maps, dodge chances and damage-buff
 * rules, both keyed by lower-cased form name. load() empties both maps and reads the file, writing
 * and using a built-in default when the file is absent. It parses the text leniently into
 * ConfigData, then parseDodge and parseBuffs turn each string entry into a map value, logging and
 * skipping malformed ones. Callers look rules up with getChanceFor and getBuffRule, which
 * lower-case the form the same way, so lookups are case-insensitive.
 */
package com.telnotor.instinctandego;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public final class AutoDodgeConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class initialises, to a dragonminez subfolder of the game config
     * directory. writeDefault creates that folder when it is missing.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get()
            .resolve("dragonminez")
            .resolve("instinct-and-ego.json");

    /**
     * The order matters: ALL expands to the stats in this order, and parseStats keeps insertion
     * order.
     */
    public static final String[] BASE_STATS = {"STR", "SKP", "DEF", "STM", "VIT", "PWR", "ENE"};
    /**
     * Gives parseStats a membership test for single stat tokens.
     */
    private static final Set<String> BASE_STAT_SET = new LinkedHashSet<>(Arrays.asList(BASE_STATS));

    /**
     * Maps a lower-cased form to a chance clamped to [0, 1]. A later entry for the same form
     * replaces an earlier one.
     */
    private static final Map<String, Double> DODGE_CHANCES = new HashMap<>();
    /**
     * Maps a lower-cased form to its buff rule. As with dodges, the last entry for a form wins.
     */
    private static final Map<String, DamageBuffRule> BUFF_RULES = new HashMap<>();

    private AutoDodgeConfig() {
    }

    /**
     * Gson fills this by field name, so the JSON keys must match these names. A missing key leaves
     * the empty list in place, and the parse methods also tolerate a null list.
     */
    public static class ConfigData {

        public List<String> autoDodgeForms = new ArrayList<>();
        public List<String> damageBuffForms = new ArrayList<>();
    }

    /**
     * Holds one parsed buff entry. parseBuffs has already checked it: stats is non-empty and free
     * of duplicates, percentPerHit is at least 0, and maxStacks is at least 0.
     */
    public static final class DamageBuffRule {

        public final List<String> stats;
        public final double percentPerHit;
        public final int maxStacks;

        /**
         * Only parseBuffs builds rules, and it passes in the list that parseStats created.
         */
        DamageBuffRule(List<String> stats, double percentPerHit, int maxStacks) {
            this.stats = stats;
            this.percentPerHit = percentPerHit;
            this.maxStacks = maxStacks;
        }
    }

    /**
     * Both maps are cleared first, so entries deleted from the file vanish on reload. If reading
     * or parsing fails, the session falls back to empty rules rather than keeping the old ones.
     */
    public static synchronized void load() {
        DODGE_CHANCES.clear();
        BUFF_RULES.clear();

        ConfigData data;
        try {
            String json;
            // When the file is absent, the in-memory default is parsed directly, so the default
            // rules apply this session even if writeDefault fails to save the file.
            if (!Files.exists(CONFIG_PATH)) {
                writeDefault();
                json = DEFAULT_CONTENT;
            } else {
                json = Files.readString(CONFIG_PATH);
            }
            // Gson returns null for an empty document, such as an empty file; that case becomes a
            // ConfigData with no entries.
            data = parseLenient(json);
            if (data == null) {
                data = new ConfigData();
            }
        } catch (IOException | JsonSyntaxException e) {
            InstinctAndEgo.LOGGER.error(
                    "[Instinct and Ego] Failed to read {} ({}). Using no rules for this session.",
                    CONFIG_PATH.getFileName(), e.getMessage());
            data = new ConfigData();
        }

        // These calls run even after a failure; with an empty ConfigData they add nothing.
        parseDodge(data);
        parseBuffs(data);

        InstinctAndEgo.LOGGER.info(
                "[Instinct and Ego] Loaded {} dodge rule(s) and {} damage-buff rule(s) from {}.",
                DODGE_CHANCES.size(), BUFF_RULES.size(), CONFIG_PATH.getFileName());
    }

    // Lenient reading lets the file contain comments.
    private static ConfigData parseLenient(String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        return GSON.fromJson(reader, ConfigData.class);
    }

    /**
     * Parses entries of the form "form, chance". Trace: "SuperSaiyan2, 0.8" stores "supersaiyan2"
     * with 0.8.
     */
    private static void parseDodge(ConfigData data) {
        if (data == null || data.autoDodgeForms == null) {
            return;
        }
        for (String entry : data.autoDodgeForms) {
            String trimmed = normalize(entry);
            if (trimmed == null) {
                continue;
            }
            // Only the first comma splits the entry, so "a, 0.5, 1" leaves "0.5, 1" as the chance
            // text, which then fails to parse.
            int comma = trimmed.indexOf(',');
            if (comma < 0) {
                warnSkip("autoDodgeForms", "expected \"form, chance\"", entry);
                continue;
            }
            String form = trimmed.substring(0, comma).trim().toLowerCase(Locale.ROOT);
            String chanceRaw = trimmed.substring(comma + 1).trim();
            // This catches entries such as ", 0.5".
            if (form.isEmpty()) {
                warnSkip("autoDodgeForms", "empty form name", entry);
                continue;
            }
            Double chance = parseDouble(chanceRaw);
            if (chance == null) {
                warnSkip("autoDodgeForms", "invalid chance \"" + chanceRaw + "\"", entry);
                continue;
            }
            // Out-of-range chances are clamped rather than rejected: 1.5 becomes 1.0 and -0.2
            // becomes 0.0.
            DODGE_CHANCES.put(form, Math.max(0.0, Math.min(1.0, chance)));
        }
    }

    /**
     * Parses "form, STATS, percentPerHit[, maxStacks]" by splitting on every comma; parts after
     * the fourth are ignored. Trace: "testform, STR DEF, 0.1" gives form "testform", stats [STR,
     * DEF], percent 0.1 and maxStacks 0.
     */
    private static void parseBuffs(ConfigData data) {
        if (data == null || data.damageBuffForms == null) {
            return;
        }
        for (String entry : data.damageBuffForms) {
            String trimmed = normalize(entry);
            if (trimmed == null) {
                continue;
            }
            // String.split drops trailing empty parts, so "a, ALL, 0.1," yields three parts and is
            // accepted with no maxStacks.
            String[] parts = trimmed.split(",");
            if (parts.length < 3) {
                warnSkip("damageBuffForms", "expected \"form, STATS, percentPerHit[, maxStacks]\"", entry);
                continue;
            }
            String form = parts[0].trim().toLowerCase(Locale.ROOT);
            if (form.isEmpty()) {
                warnSkip("damageBuffForms", "empty form name", entry);
                continue;
            }
            List<String> stats = parseStats(parts[1], entry);
            if (stats.isEmpty()) {
                warnSkip("damageBuffForms", "no valid stats (use STR SKP DEF STM VIT PWR ENE / ALL / RES)", entry);
                continue;
            }
            Double percent = parseDouble(parts[2].trim());
            // Unlike dodge chances, a negative percent drops the whole entry instead of being
            // clamped.
            if (percent == null || percent < 0.0) {
                warnSkip("damageBuffForms", "invalid percentPerHit \"" + parts[2].trim() + "\"", entry);
                continue;
            }
            // maxStacks stays 0 when the fourth part is absent. A negative value is raised to 0,
            // so "-5" becomes 0.
            int maxStacks = 0;
            if (parts.length >= 4) {
                String maxRaw = parts[3].trim();
                try {
                    maxStacks = Math.max(0, Integer.parseInt(maxRaw));
                } catch (NumberFormatException e) {
                    warnSkip("damageBuffForms", "invalid maxStacks \"" + maxRaw + "\"", entry);
                    // A malformed maxStacks discards the whole entry, not just the cap.
                    continue;
                }
            }
            BUFF_RULES.put(form, new DamageBuffRule(stats, percent, maxStacks));
        }
    }

    /**
     * Splits on whitespace and upper-cases each token, expanding ALL and RES. The LinkedHashSet
     * drops duplicates and keeps first-seen order. Trace: "def all" gives [DEF, STR, SKP, STM,
     * VIT, PWR, ENE]. Unknown tokens only produce a warning; the caller rejects the entry only
     * when nothing valid remains.
     */
    private static List<String> parseStats(String raw, String entry) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String token : raw.trim().split("\\s+")) {
            String t = token.trim().toUpperCase(Locale.ROOT);
            // A blank raw string splits into a single empty token, which is skipped here.
            if (t.isEmpty()) {
                continue;
            }
            switch (t) {
                case "ALL" -> out.addAll(Arrays.asList(BASE_STATS));
                case "RES" -> {
                    out.add("DEF");
                    out.add("STM");
                }
                default -> {
                    if (BASE_STAT_SET.contains(t)) {
                        out.add(t);
                    } else {
                        InstinctAndEgo.LOGGER.warn(
                                "[Instinct and Ego] Unknown stat \"{}\" in entry: \"{}\"", token, entry);
                    }
                }
            }
        }
        return new ArrayList<>(out);
    }

    // Returns null for blank entries and entries commented out with # or //.
    private static String normalize(String entry) {
        if (entry == null) {
            return null;
        }
        String trimmed = entry.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith("//")) {
            return null;
        }
        return trimmed;
    }

    /**
     * Returning null instead of throwing lets each caller log its own reason and skip the entry.
     */
    private static Double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void warnSkip(String section, String reason, String entry) {
        InstinctAndEgo.LOGGER.warn(
                "[Instinct and Ego] Ignoring {} entry ({}): \"{}\"", section, reason, entry);
    }

    /**
     * A failure here is only logged; load still parses DEFAULT_CONTENT from memory.
     */
    private static void writeDefault() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, DEFAULT_CONTENT);
            InstinctAndEgo.LOGGER.info("[Instinct and Ego] Wrote default config to {}.", CONFIG_PATH);
        } catch (IOException e) {
            InstinctAndEgo.LOGGER.error(
                    "[Instinct and Ego] Could not write default config: {}", e.getMessage());
        }
    }

    /**
     * Returns -1.0 when no rule exists, which is distinct from a configured 0.0. The handler
     * treats any value of 0 or less as "no dodge".
     */
    public static double getChanceFor(String form) {
        if (form == null) {
            return -1.0;
        }
        return DODGE_CHANCES.getOrDefault(form.toLowerCase(Locale.ROOT), -1.0);
    }

    /**
     * Returns null when the form has no buff rule.
     */
    public static DamageBuffRule getBuffRule(String form) {
        if (form == null) {
            return null;
        }
        return BUFF_RULES.get(form.toLowerCase(Locale.ROOT));
    }

    /**
     * The reload command reports these counts.
     */
    public static int dodgeRuleCount() {
        return DODGE_CHANCES.size();
    }

    public static int buffRuleCount() {
        return BUFF_RULES.size();
    }

    /**
     * The same text is written as the starter file and parsed directly when the file is missing.
     * The lenient reader is what lets load parse its // comment lines.
     */
    private static final String DEFAULT_CONTENT = """
            // ===========================================================================
            //  Instinct and Ego  \u2014  config
            //  Edit this file, then run in-game:  /instinctandego reload
            //
            //  This is JSON with comments (// , # and /* */). Two independent per-form
            //  features. A form not listed in a section is unaffected by that feature.
            // ---------------------------------------------------------------------------
            //  "formName" may be ANY of these (case-insensitive), most specific wins:
            //    group.form   e.g. supersaiyan.supersaiyan2 , ultrainstinct.sign
            //                 (exact one form; disambiguates shared names like sign/mastered)
            //    form name    e.g. supersaiyan2 , x3 , fullpower        (one form / level)
            //    group        e.g. supersaiyan , kaioken , ultrainstinct (all forms in it)
            //  Works for main forms AND stack forms (kaioken, ultimate, ultrainstinct,
            //  ultraego). Custom forms from DragonMineZ's config work too \u2014 use their name.
            // ===========================================================================
            //
            //  autoDodgeForms  \u2014  "formName, chance"
            //    chance : 0.0 = never ... 1.0 = always ... 0.8 = 80% of hits dodged.
            //    No ki cost, no knockback; ALL damage sources are eligible
            //    (melee, projectile, fall, fire, ...).
            //
            //  damageBuffForms  \u2014  "formName, STATS, percentPerHit, maxStacks"
            //    Each time you TAKE damage in that form, every listed stat is buffed.
            //    STATS         : space-separated list of any of these seven base stats:
            //                        STR  SKP  DEF  STM  VIT  PWR  ENE
            //                    plus shortcuts:  ALL (= all seven)   RES (= DEF + STM)
            //    percentPerHit : added per hit, linear.  total = 1 + percentPerHit * stacks
            //                    (e.g. 0.05 = +5% per hit)
            //    maxStacks     : cap on stacks (0 or omitted = unlimited).
            //                    Stacks reset when you leave / change form.
            //
            //  Tip: a list entry starting with # or // is ignored, so you can comment one out.
            //       The "test" / "groupname.test" entries below match NO real form \u2014 replace them.
            {
              "autoDodgeForms": [
                "test, 0.9",
                "groupname.test, 0.9"
              ],
              "damageBuffForms": [
                "test, ALL, 0.05, 10",
                "groupname.test, ALL, 0.05, 10",
                "testform, STR DEF, 0.1"
              ]
            }
            """;
}
