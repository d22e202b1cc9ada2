/*
 * Drives the mod end to end through ExampleServer. Most tests write the JSON config, reload it
 * with the instinctandego reload command, then hit or tick a player and check the printed output,
 * the bonus stats or the rule counts. The config file, the dispatcher and the static
 * MinecraftForge bus are shared by every test, so each test sets the config it needs before
 * acting. Output is caught by swapping System.out, which turns command replies and logged packets
 * into strings to assert on.
 */
package com.telnotor.instinctandego;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.Character;
import com.mojang.brigadier.CommandDispatcher;

import example.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod joined as the example server loads it; runs in target/run, the game directory. */
class InstinctAndEgoTest {

    /**
     * Resolved against the working directory. Tests overwrite it or delete it, so no test relies
     * on a file that another test left behind.
     */
    private static final Path CONFIG = Path.of("config", "dragonminez", "instinct-and-ego.json");

    /**
     * Built once in load, holding the command tree that the mod registers through
     * RegisterCommandsEvent.
     */
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeAll
    static void load() throws Exception {
        dispatcher = ExampleServer.load();
    }

    /**
     * The bus has no way to unregister, so once the dodge test registers this class it stays for
     * later tests. That is why cancel must go back to false in that test's finally.
     */
    public static class CancelEvasion {

        static boolean cancel;

        @SubscribeEvent
        public static void onEvasion(DMZEvent.PlayerEvasionEvent event) {
            event.setCanceled(cancel);
        }
    }

    /**
     * Runs action with System.out redirected into a buffer and returns what it printed, trimmed.
     * The finally restores the real stream even when action throws, so a failed assertion or a
     * refused command does not swallow later output.
     */
    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString().trim();
    }

    /**
     * Runs command as a fresh player with this permission level and returns its printed reply. An
     * unknown or refused command throws from the dispatcher instead of printing; level 0 is
     * refused and level 2 is accepted for reload.
     */
    private static String type(int permissionLevel, String command) {
        ServerPlayer player = new ServerPlayer();
        player.permissionLevel = permissionLevel;
        return printed(() -> dispatcher.execute(command, new CommandSourceStack(player)));
    }

    /**
     * Reloads at level 4 so that the mod's rules match json before the test goes on.
     */
    private static void configure(String json) throws IOException {
        Files.writeString(CONFIG, json);
        type(4, "instinctandego reload");
    }

    private static StatsData stats(ServerPlayer player) {
        // The provider makes stats on first ask, so orElseThrow does not fail here and the same
        // player keeps getting the same StatsData.
        return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
    }

    /**
     * The player has a character in the given active form; the stack form stays null.
     */
    private static ServerPlayer player(String group, String form) {
        ServerPlayer player = new ServerPlayer();
        stats(player).getStatus().setHasCreatedCharacter(true);
        stats(player).getCharacter().setActiveForm(group, form);
        return player;
    }

    private static String bonuses(ServerPlayer player) {
        // Reads like [STR *1.5, DEF *1.5]: each bonus's stat, operation and value, in the order
        // they were added.
        return stats(player).getBonusStats().toString();
    }

    @Test
    void loadWritesTheCommentedDefault() throws IOException {
        // Deleting the file makes reload write the default instead of reading a leftover config.
        Files.deleteIfExists(CONFIG);
        String reply = type(4, "instinctandego reload");
        assertTrue(Files.readString(CONFIG).startsWith("// ====="));
        assertEquals("[Instinct and Ego] Reloaded 2 dodge rule(s) and 3 damage-buff rule(s).", reply);
    }

    @Test
    void reloadRereadsTheFileForOperatorsOnly() throws IOException {
        configure("{\"autoDodgeForms\": [\"a, 1\", \"b, 1\"]}");
        // The file now holds other rules, but the level-0 reload is refused and must leave the two
        // dodge rules loaded. Only the level-2 reload reads the new file, which has no dodge key
        // and so gives 0 dodge rules.
        Files.writeString(CONFIG, "{\"damageBuffForms\": [\"a, STR, 0.1\"]}");
        assertThrows(IllegalArgumentException.class, () -> type(0, "instinctandego reload"));
        assertEquals(2, AutoDodgeConfig.dodgeRuleCount());
        assertEquals("[Instinct and Ego] Reloaded 0 dodge rule(s) and 1 damage-buff rule(s).",
                type(2, "instinctandego reload"));
    }

    @Test
    void autoDodgeCancelsHitsInListedForms() throws IOException {
        configure("{\"autoDodgeForms\": [\"group.form, 1.0\"]}");
        ServerPlayer player = player("Group", "Form");
        // A chance of 1.0 makes the dodge certain, and the logged packet names the EVASION
        // animation. The rule key matches even though the player's group and form are capitalised.
        assertTrue(printed(() -> assertTrue(ExampleServer.hit(player, 5))).contains("type=EVASION"));

        // Once the evasion event is canceled, the dodge does not happen and the hit goes through.
        MinecraftForge.EVENT_BUS.register(CancelEvasion.class);
        CancelEvasion.cancel = true;
        try {
            assertFalse(ExampleServer.hit(player, 5));
        } finally {
            CancelEvasion.cancel = false;
        }
        // No rule is listed for group.other, form other or group alone.
        assertFalse(ExampleServer.hit(player("group", "other"), 5));
    }

    @Test
    void damageBuffStacksPerHitUpToTheCap() throws IOException {
        // group.form adds 0.5 to STR and DEF per hit, up to 2 stacks; group.other adds 0.25 to VIT
        // with no cap given.
        configure("{\"damageBuffForms\": [\"group.form, STR DEF, 0.5, 2\", \"group.other, VIT, 0.25\"]}");
        ServerPlayer player = player("group", "form");
        ExampleServer.hit(player, 5);
        // One stack: 1 + 0.5 × 1 = 1.5 for each listed stat.
        assertEquals("[STR *1.5, DEF *1.5]", bonuses(player));
        ExampleServer.hit(player, 5);
        ExampleServer.hit(player, 5);
        // Three hits, but the cap of 2 holds the multiplier at 1 + 0.5 × 2 = 2.0.
        assertEquals("[STR *2.0, DEF *2.0]", bonuses(player));

        stats(player).getCharacter().setActiveForm("group", "other");
        ExampleServer.hit(player, 5);
        // Changing form drops the old bonuses and starts the new rule at one stack: 1 + 0.25 =
        // 1.25.
        assertEquals("[VIT *1.25]", bonuses(player));
    }

    @Test
    void buffClearsOnTheTenthTickAfterLeavingTheFormOrLosingTheRule() throws IOException {
        configure("{\"damageBuffForms\": [\"group.form, STR, 0.5\"]}");
        ServerPlayer left = player("group", "form");
        ServerPlayer stays = player("group", "form");
        ExampleServer.hit(left, 5);
        ExampleServer.hit(stays, 5);
        stats(left).getCharacter().setActiveForm(null, null);
        // ExampleServer.tick raises this count to 9, where the stale buff survives, and then to
        // 10, where it is cleared.
        left.f_19797_ = 8;
        ExampleServer.tick(left);
        assertEquals("[STR *1.5]", bonuses(left));
        ExampleServer.tick(left);
        assertEquals("[]", bonuses(left));
        // Clearing also resets the stack count and form saved under these keys.
        CompoundTag data = left.getPersistentData();
        assertEquals(0, data.m_128451_("instinctandego_buff_stacks"));
        assertEquals("", data.m_128461_("instinctandego_buff_form"));

        // Removing every rule clears the buff of a player who kept the form, again at tick 10.
        configure("{}");
        stays.f_19797_ = 9;
        ExampleServer.tick(stays);
        assertEquals("[]", bonuses(stays));
    }

    @Test
    void configReaderSkipsBadEntriesAndKeepsGoodOnes() throws IOException {
        configure("""
                // line comment
                # hash comment
                /* block comment */
                {
                  "autoDodgeForms": ["# off, 1", "// off, 1", "nocomma", ", 0.5", "bad, x",
                                     "High, 5", "low, -1", "good, 0.3"],
                  "damageBuffForms": ["a, STR", ", STR, 0.1", "b, XYZ, 0.1", "c, STR, -0.1", "d, STR, x",
                                      "e, STR, 0.1, x", "all, ALL, 0.1", "res, RES FOO, 0.1, 3"]
                }
                """);
        assertEquals(3, AutoDodgeConfig.dodgeRuleCount());
        // Chances are clamped into 0..1, so 5 becomes 1.0 and -1 becomes 0.0. Lookups ignore case,
        // since the keys were written High and low.
        assertEquals(1.0, AutoDodgeConfig.getChanceFor("high"));
        assertEquals(0.0, AutoDodgeConfig.getChanceFor("LOW"));
        assertEquals(0.3, AutoDodgeConfig.getChanceFor("good"));
        // Only all and res survive. Entries without an amount are dropped, and so are entries with
        // a blank key, a negative or non-numeric amount or stack cap, or no known stat.
        assertEquals(2, AutoDodgeConfig.buffRuleCount());
        // ALL expands to every base stat, in BASE_STATS order.
        assertEquals(List.of(AutoDodgeConfig.BASE_STATS), AutoDodgeConfig.getBuffRule("all").stats);
        // RES gives DEF and STM. The unknown FOO is skipped without dropping the rule, unlike b,
        // whose only stat is unknown.
        assertEquals(List.of("DEF", "STM"), AutoDodgeConfig.getBuffRule("res").stats);
        assertEquals(3, AutoDodgeConfig.getBuffRule("res").maxStacks);

        // Unparseable JSON leaves no rules at all rather than keeping the previous ones.
        configure("not json {");
        assertEquals(0, AutoDodgeConfig.dodgeRuleCount() + AutoDodgeConfig.buffRuleCount());
    }

    @Test
    void formKeysAreOrderedAndRulesPickTheHighestChanceAndTheFirstBuff() throws IOException {
        Character character = new Character();
        character.setActiveForm(" UltraInstinct", "Sign ");
        character.setActiveStackForm("kaioken", "SIGN");
        // Ids are trimmed and lowercased. The active form gives group.form, then form, then group,
        // and the stack form follows. Its bare form sign repeats an earlier id, so it appears
        // once.
        assertEquals(List.of("ultrainstinct.sign", "sign", "ultrainstinct", "kaioken.sign", "kaioken"),
                FormMatch.activeFormIds(character));

        // group.form has chance 0 but form has chance 1. The dodge still happens, so the highest
        // matching chance wins, not the most specific id.
        configure("{\"autoDodgeForms\": [\"group.form, 0\", \"form, 1\", \"group, 0\"]}");
        assertTrue(ExampleServer.hit(player("group", "form"), 5));
        configure("{\"damageBuffForms\": [\"form, STR, 0.5\", \"group, DEF, 0.5\"]}");
        ServerPlayer player = player("group", "form");
        ExampleServer.hit(player, 5);
        // Both the form rule and the group rule match, yet only the STR rule is applied.
        assertEquals("[STR *1.5]", bonuses(player));
    }

    @Test
    void playerWithoutCharacterIsNeitherDodgedNorBuffed() throws IOException {
        configure("{\"autoDodgeForms\": [\"group.form, 1\"], \"damageBuffForms\": [\"group.form, STR, 0.5\"]}");
        ServerPlayer player = player("group", "form");
        // The form and the rules are the same, but with no created character nothing dodges or
        // buffs.
        stats(player).getStatus().setHasCreatedCharacter(false);
        assertFalse(ExampleServer.hit(player, 5));
        assertEquals("[]", bonuses(player));
    }
}
