// Plays Forge and the Minecraft server: loads the mod, then runs one player from a console on standard input.
package example;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ExampleServer {

    private static final String USAGE =
            "Usage: /COMMAND | op | form [GROUP FORM] | stackform [GROUP FORM] | hit AMOUNT | tick N";

    private ExampleServer() {
    }

    /** Forge's part: finds the mod's classes, constructs the @Mod class, registers its subscribers. */
    public static CommandDispatcher<CommandSourceStack> load() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        // Only class files directly inside this package's folder are collected; Forge instead
        // scans the mod's whole file, subpackages included.
        for (URL folder : Collections.list(
                ExampleServer.class.getClassLoader().getResources("com/telnotor/instinctandego"))) {
            try (Stream<Path> files = Files.list(Path.of(folder.toURI()))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(".class")) {
                        classes.add(Class.forName("com.telnotor.instinctandego." + name.replace(".class", "")));
                    }
                }
            }
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                type.getConstructor().newInstance();
            }
        }
        for (Class<?> type : classes) {
            // Each @Mod.EventBusSubscriber class goes onto the game bus here, while Forge honours
            // the annotation's bus value and can use the mod bus.
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    /** The server's part when a mob hits the player: true when the hit was dodged. */
    public static boolean hit(ServerPlayer player, float amount) {
        DamageSource source = new DamageSource(new LivingEntity());
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(player, source, amount))) {
            return true;
        }
        // The result of this post is ignored, so canceling LivingHurtEvent changes nothing here;
        // in Forge it stops the damage.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(player, source, amount));
        return false;
    }

    /** One server tick for the player. */
    public static void tick(ServerPlayer player) {
        player.f_19797_++;
        // Forge posts a START and an END PlayerTickEvent each tick; only END is posted here.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    public static void main(String[] args) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = load();
        ServerPlayer player = new ServerPlayer();
        StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
        stats.getStatus().setHasCreatedCharacter(true);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            String group = words.length == 3 ? words[1] : null;
            String form = words.length == 3 ? words[2] : null;
            try {
                switch (line.startsWith("/") ? "/" : words[0] + " " + words.length) {
                    case "/" -> dispatcher.execute(line.substring(1), new CommandSourceStack(player));
                    case "op 1" -> player.permissionLevel = 4;
                    case "form 1", "form 3" -> stats.getCharacter().setActiveForm(group, form);
                    case "stackform 1", "stackform 3" -> stats.getCharacter().setActiveStackForm(group, form);
                    case "hit 2" -> System.out.println(hit(player, Float.parseFloat(words[1]))
                            ? "The hit was dodged."
                            : "Took " + words[1] + " damage. Bonus stats: " + stats.getBonusStats());
                    case "tick 2" -> {
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                            tick(player);
                        }
                        System.out.println("Tick " + player.f_19797_ + ". Bonus stats: " + stats.getBonusStats());
                    }
                    default -> System.out.println(USAGE);
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e instanceof NumberFormatException ? USAGE : e.getMessage());
            }
        }
    }
}
