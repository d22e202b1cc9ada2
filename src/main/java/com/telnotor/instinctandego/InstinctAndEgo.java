/*
 * Mod entry point: the constructor loads the dodge and damage-buff config right away and registers
 * a common-setup listener that later logs how many rules of each kind were loaded.
 */
package com.telnotor.instinctandego;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Instinct and Ego - a small DragonMineZ addon with form-gated dodge rules and a stacking
 * damage buff.
 */
@Mod(InstinctAndEgo.MODID)
public class InstinctAndEgo {

    public static final String MODID = "instinctandego";
    public static final Logger LOGGER = LogUtils.getLogger();

    public InstinctAndEgo() {
        LOGGER.info("[Instinct and Ego] Loading \u2014 this mod was created with the assistance of Claude AI.");
        // Loading here, before common setup fires, means the rule counts logged in commonSetup
        // reflect this load.
        AutoDodgeConfig.load();

        // FMLCommonSetupEvent is a mod lifecycle event, so the listener goes on the mod bus rather
        // than the Forge bus.
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("[Instinct and Ego] Ready with {} dodge rule(s) and {} damage-buff rule(s).",
                AutoDodgeConfig.dodgeRuleCount(), AutoDodgeConfig.buffRuleCount());
    }
}
