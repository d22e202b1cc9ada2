package com.telnotor.instinctandego;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Form-gated stacking stat bonus.
 *
 * Mechanics (config-driven, per form key):
 * <ul>
 *   <li>Gain a stack each time the player is hurt ({@link LivingHurtEvent}) while a form with a
 *       buff rule is active.</li>
 *   <li>Each stack adds "percentPerHit" to a multiplicative bonus on the rule's stats, capped at
 *       "maxStacks" when that is positive.</li>
 *   <li>The bonus clears when the player leaves the form or its rule no longer exists
 *       (checked every {@link #TICK_INTERVAL} ticks).</li>
 * </ul>
 *
 * Stack count and form are kept in the player's PersistentData.
 */
@Mod.EventBusSubscriber(modid = InstinctAndEgo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DamageBuffHandler {

    /** Single bonus-source name so we can update/clear it wholesale. */
    private static final String BONUS_NAME = "instinctandego_damagebuff";

    private static final String KEY_STACKS = "instinctandego_buff_stacks";
    private static final String KEY_FORM = "instinctandego_buff_form";

    /** Re-check form state every N ticks. */
    private static final int TICK_INTERVAL = 10;

    private DamageBuffHandler() {
    }

    /** Player was hurt: grow the stack for the active form. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            if (!data.getStatus().isHasCreatedCharacter()) {
                return;
            }

            String matchedForm = null;
            AutoDodgeConfig.DamageBuffRule rule = null;
            // The first key with a rule wins. The list puts the "group.form" key before the form
            // name and the group, and the normal slot before the stack slot, so the most specific
            // rule wins.
            for (String id : FormMatch.activeFormIds(data.getCharacter())) {
                AutoDodgeConfig.DamageBuffRule r = AutoDodgeConfig.getBuffRule(id);
                if (r != null) {
                    matchedForm = id;
                    rule = r;
                    break;
                }
            }
            if (rule == null) {
                return; // no buffed form active; leave anything untouched
            }

            CompoundTag pd = player.getPersistentData();
            // Stacks carry on only while the same form stays stored. Moving to a different buffed
            // form restarts the count at 1.
            int stacks = pd.m_128461_(KEY_FORM).equalsIgnoreCase(matchedForm)
                    ? pd.m_128451_(KEY_STACKS) : 0;
            stacks++;
            // A maxStacks of zero or less means no cap.
            if (rule.maxStacks > 0) {
                stacks = Math.min(stacks, rule.maxStacks);
            }
            pd.m_128405_(KEY_STACKS, stacks);
            pd.m_128359_(KEY_FORM, matchedForm);

            applyBuff(player, data, rule, stacks);
        });
    }

    /**
     * Periodic reconciliation: if the player left the buffed form, or its rule is gone, wipe the
     * buff.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // The check goes on only when this counter is a multiple of TICK_INTERVAL, which is every
        // 10th tick.
        if (player.f_19797_ % TICK_INTERVAL != 0) {
            return;
        }

        CompoundTag pd = player.getPersistentData();
        String storedForm = pd.m_128461_(KEY_FORM);
        // clearBuff leaves the stored form empty, so nothing is checked again until the next hit.
        if (storedForm.isEmpty()) {
            return; // nothing banked
        }

        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(data -> {
            boolean stillActive = FormMatch.activeFormIds(data.getCharacter())
                    .contains(storedForm.toLowerCase(Locale.ROOT));
            // This also clears the bonus when the rule has left the config while the form is still
            // active.
            if (!stillActive || AutoDodgeConfig.getBuffRule(storedForm) == null) {
                clearBuff(player, data);
            }
        });
    }

    /** (Re)apply multiplicative bonus for {@code stacks} of the given rule and sync. */
    private static void applyBuff(ServerPlayer player, StatsData data,
                                  AutoDodgeConfig.DamageBuffRule rule, int stacks) {
        // For example, percentPerHit 0.05 with 4 stacks gives a multiplier of 1.2 on each listed
        // stat.
        double multiplier = 1.0 + rule.percentPerHit * stacks;
        // The old entries are removed first so that each hit replaces the multiplier instead of
        // adding another one beside it.
        data.getBonusStats().removeAllBonuses(BONUS_NAME);
        for (String stat : rule.stats) {
            data.getBonusStats().addBonus(stat, BONUS_NAME, "*", multiplier, true);
        }
        // Clients tracking this player, and the player's own client, are sent the changed stats.
        NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
    }

    /** Remove the bonus and clear the stored stack/form. */
    private static void clearBuff(ServerPlayer player, StatsData data) {
        data.getBonusStats().removeAllBonuses(BONUS_NAME);
        CompoundTag pd = player.getPersistentData();
        pd.m_128405_(KEY_STACKS, 0);
        pd.m_128359_(KEY_FORM, "");
        NetworkHandler.sendToTrackingEntityAndSelf(new ProgressionSyncS2C(player), player);
    }
}
