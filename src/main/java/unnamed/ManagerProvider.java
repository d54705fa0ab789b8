/*
 * Maps a wrapper ID to one of two lazily created module managers. Each manager is reused on every
 * later call.
 */
package unnamed;

/**
 * 按类型返回对应的管理器，首次使用时创建
 */

public class ManagerProvider {

    private static DefaultModuleManager defaultManager;
    private static AlternateModuleManager alternateManager;

    public static ModuleManager getManager(int wrapperId) {
        // Only ID 2 selects the alternate manager. Any other value, for example 0 or 1, gets the
        // default manager.
        if (wrapperId == 2) {
            if (alternateManager == null)
                alternateManager = new AlternateModuleManager();
            return alternateManager;
        }

        if (defaultManager == null)
            defaultManager = new DefaultModuleManager(AdSdkManager.getAppContext());
        return defaultManager;
    }

}
