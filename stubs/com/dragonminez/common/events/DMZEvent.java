// Stand-in for DragonMineZ's events.
package com.dragonminez.common.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class DMZEvent {

    public static class PlayerEvasionEvent extends Event {

        public PlayerEvasionEvent(ServerPlayer player, LivingEntity attacker, float damage, int kiCost) {
        }
    }
}
