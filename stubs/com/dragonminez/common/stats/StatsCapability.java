// Stand-in for DragonMineZ's stats capability: each player's stats.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class StatsCapability {

    public static final Map<ServerPlayer, StatsData> INSTANCE = new WeakHashMap<>();
}
