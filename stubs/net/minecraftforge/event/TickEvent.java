// Stand-in for Forge's tick events.
package net.minecraftforge.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {

    public enum Phase {
        /**
         * Forge also has START; only END exists here.
         */
        END
    }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class PlayerTickEvent extends TickEvent {

        public final LivingEntity player;

        public PlayerTickEvent(Phase phase, LivingEntity player) {
            super(phase);
            this.player = player;
        }
    }
}
