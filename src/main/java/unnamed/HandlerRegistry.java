/*
 * Maps server ids to DataContainer handlers that are created by reflection from class names.
 * registerAll reads ABTestConfig's server entries, and getHandler later looks a handler up by id.
 * One lazily created instance holds the shared map.
 */
package unnamed;

import com.snail.utilsdk.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * handler注册类，运用单例模式，及反射原理
 */
public class HandlerRegistry {
    private final Map<Integer, DataContainer> handlers = new HashMap<>();
    /**
     * Created on the first getInstance call, which is synchronized so concurrent callers get one
     * instance.
     */
    private static HandlerRegistry instance = null;

    private HandlerRegistry() {
    }

    // 初始化单例对象
    public static synchronized HandlerRegistry getInstance() {
        if (null == instance) {
            instance = new HandlerRegistry();
        }
        return instance;
    }

    // 通过serverId,获取对应的handler
    public DataContainer getHandler(Integer serverId) {
        synchronized (serverId) {
            return handlers.get(serverId);
        }
    }

    // 注册handler对应serverId
    public void registerHandler(Integer serverId, String className) {
        // 通过反射按类名创建实例
        try {
            Class<?> classes = Class.forName(className);
            // The named class needs an accessible no-argument constructor. A class that is not a
            // DataContainer throws ClassCastException, which is not caught here.
            DataContainer container = (DataContainer) (classes.newInstance());
            // Registering an id again replaces its earlier handler. A failed lookup or
            // instantiation only prints the stack trace and keeps any earlier mapping.
            handlers.put(serverId, container);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    // 根据serverIds和classNames注册handler信息
    public void registerAll(ABTestConfig slotConfig) {
        // Entries are registered in list order, so a later entry with a repeated serverId wins.
        ArrayList<ServerEntry> serverIds = slotConfig.servers;
        for (int i = 0; i < serverIds.size(); i++) {
            ServerEntry server = serverIds.get(i);
            registerHandler(server.serverId, server.className);
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ABTest", "serverId--:" + server.serverId + "--i:" + i);
                LogUtils.logInfo("ABTest", "classNames--:" + server.className + "--i:" + i);
            }
        }
    }

}
