// Stand-in for DragonMineZ's network channel: a sent packet is logged.
package com.dragonminez.common.network;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkHandler {

    public static void sendToTrackingEntityAndSelf(Object packet, ServerPlayer player) {
        System.out.println("[network] to " + player.m_20148_() + " and its trackers: " + packet);
    }
}
