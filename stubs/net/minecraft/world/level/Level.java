// Stand-in for Minecraft's level: a played sound is logged.
package net.minecraft.world.level;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class Level {

    /**
     * except is ignored; Minecraft leaves it out.
     */
    public void m_6263_(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        System.out.printf("[level] %s plays %s at %.1f %.1f %.1f, volume %.1f, pitch %.2f%n",
                source, sound.name(), x, y, z, volume, pitch);
    }
}
