/*
 * Registers the mod's command so that the reload subcommand re-reads the config through
 * AutoDodgeConfig.load and tells the caller how many dodge and damage-buff rules it loaded. The
 * handler runs for each RegisterCommandsEvent on the Forge event bus, so no code calls it
 * directly.
 */
package com.telnotor.instinctandego;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = InstinctAndEgo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AutoDodgeCommand {

    private AutoDodgeCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /instinctandego reload (permission level 2)
        dispatcher.register(Commands.m_82127_("instinctandego")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    AutoDodgeConfig.load();
                    // The counts are read after load() has rebuilt both rule maps. The message
                    // therefore matches the file just parsed, and shows zero rules when reading
                    // failed.
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "[Instinct and Ego] Reloaded " + AutoDodgeConfig.dodgeRuleCount() + " dodge rule(s) and "
                                    + AutoDodgeConfig.buffRuleCount() + " damage-buff rule(s)."), true);
                    // Brigadier takes this as the command's result count; one run counts as one
                    // success.
                    return 1;
                })));
    }
}
