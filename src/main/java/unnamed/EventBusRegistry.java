/*
 * Process-wide registry that maps channel names to live event channels, creating each channel on
 * first request. Every caller that asks for the same name gets the same channel object, so posts
 * and observers meet there regardless of the type each caller asked for.
 */
package unnamed;

import android.arch.lifecycle.Lifecycle;
import android.os.Handler;
import android.os.Looper;

import com.jeremyliao.liveeventbus.liveevent.LiveEvent;

import java.util.HashMap;
import java.util.Map;

public final class EventBusRegistry {

    /**
     * Read and written only inside the synchronized getChannel.
     */
    private final Map<String, BusEvent<Object>> channels;

    private EventBusRegistry() {
        channels = new HashMap<>();
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * only once, so exactly one registry is built.
     */
    private static class SingletonHolder {
        private static final EventBusRegistry INSTANCE = new EventBusRegistry();
    }

    public static EventBusRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface Channel<T> {
        void post(T event);
        void observe(android.arch.lifecycle.LifecycleOwner owner, android.arch.lifecycle.Observer<T> observer);
    }

    /**
     * The class argument is never checked: a name first fetched as one type and later as another
     * returns the same channel through an unchecked cast.
     */
    public synchronized <T> Channel<T> getChannel(String name, Class<T> clazz) {
        if (!channels.containsKey(name)) {
            channels.put(name, new BusEvent<>());
        }
        return (Channel<T>) channels.get(name);
    }

    public Channel<Object> getAnyChannel(String name) {
        return getChannel(name, Object.class);
    }

    private static class BusEvent<T> extends LiveEvent<T> implements Channel<T> {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        protected Lifecycle.State observerActiveLevel() {
            return super.observerActiveLevel();
        }
    }
}
