// Stand-in for Minecraft's server-side player, with the permission level the server gives it.
package net.minecraft.server.level;

import net.minecraft.world.entity.LivingEntity;

public class ServerPlayer extends LivingEntity {

    public int permissionLevel;
}
