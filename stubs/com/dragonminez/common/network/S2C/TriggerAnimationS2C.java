// Stand-in for DragonMineZ's packet that plays an animation on a player.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

public record TriggerAnimationS2C(UUID player, AnimationType type, int variant) {

    public enum AnimationType {
        EVASION
    }
}
