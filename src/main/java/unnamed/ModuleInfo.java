/*
 * Read-only view of an ad module's configuration: module, position, ad unit IDs and configure
 * source.
 */
package unnamed;

import java.util.List;

public interface ModuleInfo extends BaseInfo {

    /**
     * 模块ID
     */
    int getModuleId();

    /**
     * 广告位ID
     */
    int getPositionId();

    /**
     * @return 广告单元ID
     */
    List<Integer> getAdUnitIds();


    /**
     * @return 配置来源
     */
    int getConfigureId();


}
