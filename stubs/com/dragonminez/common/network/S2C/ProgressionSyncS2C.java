// Stand-in for DragonMineZ's packet that syncs a player's stats to clients.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public record ProgressionSyncS2C(UUID player) {

    public ProgressionSyncS2C(ServerPlayer player) {
        this(player.m_20148_());
    }
}
