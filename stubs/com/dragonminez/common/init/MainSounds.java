// Stand-in for DragonMineZ's registered sounds.
package com.dragonminez.common.init;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public final class MainSounds {

    public static final Supplier<SoundEvent> EVASION1 = () -> new SoundEvent("dragonminez:evasion1");
}
