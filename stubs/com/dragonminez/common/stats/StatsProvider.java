// Stand-in for DragonMineZ's stats provider: a player's stats, made on first ask.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class StatsProvider {

    public static Optional<StatsData> get(Map<ServerPlayer, StatsData> capability, ServerPlayer player) {
        return Optional.of(capability.computeIfAbsent(player, key -> new StatsData()));
    }
}
