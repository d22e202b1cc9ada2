/*
 * Cancels incoming attacks on server players by chance, following the dodge rules of their active
 * forms. At highest priority on each LivingAttackEvent, it reads the player's stats capability and
 * takes the highest configured chance among the ids from FormMatch.activeFormIds. It then rolls
 * against that chance and posts a DMZEvent.PlayerEvasionEvent, which other listeners can cancel.
 * Only if no one cancels it is the attack cancelled and the evasion sound and animation sent.
 */
package com.telnotor.instinctandego;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainSounds;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.TriggerAnimationS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = InstinctAndEgo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AutoDodgeHandler {

    private AutoDodgeHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // Entities that are not server players are never dodged.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(stats -> {
            // Players who have not created a character never dodge.
            if (!stats.getStatus().isHasCreatedCharacter()) {
                return;
            }

            // Highest chance among all active form ids applies
            double chance = -1.0;
            // The chance starts at the -1.0 sentinel, so without a match it stays at -1. With two
            // matched ids at 0.5 and 0.9, the chance used is 0.9.
            for (String id : FormMatch.activeFormIds(stats.getCharacter())) {
                chance = Math.max(chance, AutoDodgeConfig.getChanceFor(id));
            }
            // This check covers both a form with no rule and an explicit chance of 0.0.
            if (chance <= 0.0) {
                return;
            }

            // The dodge goes ahead only when the value drawn here is below chance.
            if (player.m_217043_().m_188500_() >= chance) {
                return;
            }

            Entity attackerEntity = event.getSource().m_7639_();
            // Damage whose source has no living entity passes a null attacker.
            LivingEntity attacker = attackerEntity instanceof LivingEntity living ? living : null;

            DMZEvent.PlayerEvasionEvent evasion =
                    new DMZEvent.PlayerEvasionEvent(player, attacker, event.getAmount(), 0);
            // The event is posted before the attack is cancelled, so a veto leaves the attack
            // untouched.
            MinecraftForge.EVENT_BUS.post(evasion);
            if (evasion.isCanceled()) {
                return;
            }

            // Cancelling the attack event stops this hit entirely, so no damage is applied.
            event.setCanceled(true);
            player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    MainSounds.EVASION1.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    1.2F + player.m_217043_().m_188501_() * 0.2F);
            // Sends the animation both to the dodging player and to clients tracking that player.
            NetworkHandler.sendToTrackingEntityAndSelf(
                    new TriggerAnimationS2C(player.m_20148_(), TriggerAnimationS2C.AnimationType.EVASION, 0),
                    player);
        });
    }
}
