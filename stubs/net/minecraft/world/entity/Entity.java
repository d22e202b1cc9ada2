// Stand-in for Minecraft's entity: tick count, position, UUID, random source, level and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class Entity {

    public int f_19797_;
    public double x;
    public double y;
    public double z;
    private final UUID uuid = UUID.randomUUID();
    private final RandomSource random = new RandomSource();
    /**
     * Each entity gets its own Level here; Minecraft entities share their world's level.
     */
    private final Level level = new Level();
    private final CompoundTag persistentData = new CompoundTag();

    public RandomSource m_217043_() {
        return random;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
