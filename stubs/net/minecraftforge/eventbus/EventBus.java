// Stand-in for Forge's event bus: listeners called in priority order until an event is canceled.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

public class EventBus {

    private record Listener(Class<?> type, EventPriority priority, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Class<?> owner) {
        for (Method method : owner.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null && Modifier.isStatic(method.getModifiers())) {
                add(new Listener(method.getParameterTypes()[0], subscribe.priority(), event -> {
                    try {
                        method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        // Listener exceptions surface wrapped in IllegalStateException here;
                        // Forge's bus rethrows them as they are.
                        throw new IllegalStateException(e);
                    }
                }));
            }
        }
    }

    public void addListener(Consumer<FMLCommonSetupEvent> listener) {
        add(new Listener(FMLCommonSetupEvent.class, EventPriority.NORMAL,
                event -> listener.accept((FMLCommonSetupEvent) event)));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public boolean post(Event event) {
        for (Listener listener : listeners) {
            // Stops at the first cancel; Forge keeps calling listeners that set receiveCanceled.
            if (event.isCanceled()) {
                break;
            }
            if (listener.type().isInstance(event)) {
                listener.call().accept(event);
            }
        }
        return event.isCanceled();
    }
}
