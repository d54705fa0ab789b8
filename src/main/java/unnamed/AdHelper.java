/*
 * Static entry point for an ad SDK: it turns per-position AdConfig objects into ad modules, then
 * shows their ads as banners, native dialogs, popups, or ordered and unordered sequences. Loading
 * runs from loadAd to loadAdWithConfig. Its module callbacks fill a MessageData with sizes,
 * layouts, style extras and a chain of display filters built by createAdContext. The show methods
 * get a per-Activity AdPage and look for a view item stored under a key for the position. They
 * reuse that item or create and register a new one, then ask it to show. Configs and modules are
 * read back from the AdSdkManager singleton that init sets up.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinAdSize;
import com.example.mylibrary.R;
import com.google.android.gms.ads.AdSize;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.snail.utilsdk.DeviceIds;
import com.snail.utilsdk.LogUtils;
import com.snail.utilsdk.UpgradeChecker;
import com.st.ad.adSdk.configure.AdConfig;
import com.st.ad.adSdk.configure.StyleOptions;
import com.st.ad.adSdk.configure.StyleRule;
import com.st.ad.adSdk.configure.StyleValue;
import com.st.ad.adSdk.view.AdPopup;
import com.st.adsdk.AdStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds no fields of its own. Whatever state it reads or changes sits behind
 * AdSdkManager.getInstance(), AdPageManager.getInstance() and the AdConfig objects they return.
 */
public class AdHelper {
    /**
     * Passes both contexts straight to the AdSdkManager singleton, which most other methods here
     * query for configs and modules.
     */
    public static void init(Context context, Application app) {
        AdSdkManager.getInstance().init(context, app);
    }

    /**
     * The flag goes to setAdsEnabled on the manager, not to any logging switch.
     */
    public static void setDebugMode(boolean enabled) {
        AdSdkManager.getInstance().setAdsEnabled(enabled);
    }

    public static void setTestMode(boolean testMode) {
        AdSdkManager.getInstance().setTestMode(testMode);
    }

    /**
     * Returns false when no config exists for the position. Otherwise it returns whatever
     * loadAdWithConfig reports, for example false for a disabled config.
     */
    public static boolean loadAd(int position) {
        AdConfig config = AdHelper.getConfig(position);
        if (config != null) {
            return loadAdWithConfig(config);
        }
        return false;
    }

    public static AdConfig getConfig(int position) {
        return AdSdkManager.getInstance().getModule(position);
    }

    public static String getConfigJson() {
        return AdSdkManager.getInstance().getAdConfigJson();
    }

    public static HashMap<Integer, AdConfig> getAllConfigs() {
        return AdSdkManager.getInstance().getModules();
    }

    /**
     * A disabled config returns false before any module is created. onModuleCreated fills a full
     * MessageData for a new module, while onModuleUpdated only reapplies the fields that
     * applyConfig sets. The result comes from isModuleReady right after createModule returns, not
     * from either callback.
     */
    public static boolean loadAdWithConfig(final AdConfig config) {
        if (!config.isEnabled()) {
            return false;
        }
        AdSdkManager.getInstance().createModule(config.position, config.placementId, new AdModuleListener() {

            @Override
            public void onModuleCreated(AdModule module) {
                module.setLoadStrategy(new SimpleAdModule());
                module.addResultCallback(new ResultCallback() {

                    @Override
                    public void onResult(MessageData t) {
                        // applyConfig runs first. The setters right after it write retryCount and
                        // showLimit through setAdLimit and setSortOrder, the same setters
                        // applyConfig fed with config.priority and the count condition's limit.
                        applyConfig(t, config);
                        t.setAdLimit(config.retryCount);
                        t.setTemplateId(config.templateId);
                        t.setFullscreen(config.fullscreen);
                        t.setSortOrder(config.showLimit);
                        // mediumRect picks a whole size family in one branch: the Google
                        // MEDIUM_RECTANGLE, the Facebook 250-high rectangle, the AppLovin MREC,
                        // and the big native layout with a banner image view. The else branch uses
                        // SMART_BANNER, the 50-high Facebook banner, the AppLovin BANNER, and the
                        // small layout with no banner image id.
                        if (config.mediumRect) {
                            BannerAdConfig renderer = new BannerAdConfig(AdSize.MEDIUM_RECTANGLE);
                            t.setRenderer(renderer);
                            BannerConfig adConfig = new BannerConfig(com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                            t.setListener(adConfig);
                            // getBigLayoutId falls back to the bundled default when layoutName is
                            // empty or does not resolve, so the builder gets either the resolved
                            // id or that default.
                            NativeAdData nativeAdData = new NativeAdData.Builder(AdHelper.getBigLayoutId(AdSdkManager.getAppContext(), config))
                                    .iconViewId(R.id.icon)
                                    .bannerImageId(R.id.banner_image)
                                    .summaryId(R.id.Summary)
                                    .tipsId(R.id.tips)
                                    .rightEnterId(R.id.right_enter)
                                    .build();
                            t.setNativeAdData(nativeAdData);
                            // Throwable is caught rather than Exception because a missing class
                            // shows up as an Error such as NoClassDefFoundError. In that case the
                            // loader stays unset and the rest of the setup still runs.
                            try {
                                BannerConfig loaderConfig = new BannerConfig(AppLovinAdSize.MREC);
                                t.setLoader(loaderConfig);
                            } catch (Throwable error) {
                                // AppLovin SDK may be missing at runtime
                            }
                        } else {
                            BannerConfig adConfig = new BannerConfig(com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                            t.setListener(adConfig);
                            BannerAdConfig renderer = new BannerAdConfig(AdSize.SMART_BANNER);
                            t.setRenderer(renderer);
                            NativeAdData nativeAdData = new NativeAdData.Builder(AdHelper.getSmallLayoutId(AdSdkManager.getAppContext(), config))
                                    .iconViewId(R.id.icon)
                                    .summaryId(R.id.Summary)
                                    .tipsId(R.id.tips)
                                    .rightEnterId(R.id.right_enter)
                                    .build();
                            t.setNativeAdData(nativeAdData);
                            try {
                                BannerConfig loaderConfig = new BannerConfig(AppLovinAdSize.BANNER);
                                t.setLoader(loaderConfig);
                            } catch (Throwable error) {
                                // AppLovin SDK may be missing at runtime
                            }

                        }

                        // Style extras, the style set and the filter chain are set last, after
                        // every size and layout field. createAdContext reads timeout, cache time,
                        // sort order and priority back from this same MessageData for its log
                        // lines.
                        applyStyleIds(config, t);
                        Set<AdStyle> styles = collectAdStyles(config);
                        t.setStyles(styles);
                        // The filter chain is attached to the module, not to the MessageData, and
                        // the module holds only the outermost filter.
                        module.setAdContext(createAdContext(t, config));
                    }
                });
            }

            @Override
            public void onModuleUpdated(AdModule module) {
                // The update path registers another result callback that rewrites only the
                // applyConfig fields. The sizes, layouts, styles and filter chain from creation
                // are not rebuilt here.
                module.addResultCallback(new ResultCallback() {

                    @Override
                    public void onResult(MessageData t) {
                        applyConfig(t, config);
                    }
                });
            }
        });
        return AdSdkManager.getInstance().isModuleReady(config.position);
    }

    /**
     * Resolves a layout resource from the name in parentLayoutName. It falls back to the bundled
     * big default when the name is empty or the lookup returns zero or less. For example, an empty
     * name skips the lookup and yields ad_default_big_parent_layout.
     */
    public static int getBigParentLayoutId(Context context, AdConfig config) {
        int layoutId = 0;
        if (!TextUtils.isEmpty(config.parentLayoutName)) {
            layoutId = UpgradeChecker.getResourceId(context, config.parentLayoutName, 11);
        }
        if (layoutId <= 0) {
            layoutId = R.layout.ad_default_big_parent_layout;
        }
        return layoutId;
    }

    /**
     * Same pattern as the parent lookup but keyed on layoutName. The big and small variants read
     * the same name, so a named layout is used for both sizes and only the fallback differs.
     */
    public static int getBigLayoutId(Context context, AdConfig config) {
        int layoutId = 0;
        if (!TextUtils.isEmpty(config.layoutName)) {
            layoutId = UpgradeChecker.getResourceId(context, config.layoutName, 11);
        }
        if (layoutId <= 0) {
            layoutId = R.layout.ad_default_big_layout;
        }
        return layoutId;
    }

    /**
     * Shares parentLayoutName with the big parent lookup. Only the default, the small parent
     * layout, differs when the name is missing or unresolved.
     */
    public static int getSmallParentLayoutId(Context context, AdConfig config) {
        int layoutId = 0;
        if (!TextUtils.isEmpty(config.parentLayoutName)) {
            layoutId = UpgradeChecker.getResourceId(context, config.parentLayoutName, 11);
        }
        if (layoutId <= 0) {
            layoutId = R.layout.ad_default_small_parent_layout;
        }
        return layoutId;
    }

    /**
     * Small counterpart of getBigLayoutId, used for the native ad data when mediumRect is false.
     */
    public static int getSmallLayoutId(Context context, AdConfig config) {
        int layoutId = 0;
        if (!TextUtils.isEmpty(config.layoutName)) {
            layoutId = UpgradeChecker.getResourceId(context, config.layoutName, 11);
        }
        if (layoutId <= 0) {
            layoutId = R.layout.ad_default_small_layout;
        }
        return layoutId;
    }

    /** The layout that holds a slot's ad: the big parent for a medium rectangle, else the small one. */
    public static int getContainerLayout(Context context, AdConfig config) {
        return config.mediumRect ? getBigParentLayoutId(context, config) : getSmallParentLayoutId(context, config);
    }

    /** The layout of the ad itself (a CombinationAdLayout): big for a medium rectangle, else small. */
    public static int getAdLayout(Context context, AdConfig config) {
        return config.mediumRect ? getBigLayoutId(context, config) : getSmallLayoutId(context, config);
    }

    /**
     * Copies the four display conditions and a few flat fields onto the result. Count limit goes
     * to sort order, install time to timeout, trigger limit to priority, interval time to cache
     * time, and config.priority to the ad limit. The log lines in createAdContext read these same
     * getters back, one per filter. Every condition object is dereferenced, so conditions and its
     * four members must be non-null.
     */
    private static void applyConfig(MessageData d, AdConfig config) {
        d.setSortOrder(config.conditions.countCondition.limit);
        d.setTimeout(config.conditions.installCondition.getTime());
        d.setPriority(config.conditions.triggerCondition.limit);
        d.setCacheTime(config.conditions.intervalCondition.getTime());
        d.setAdLimit(config.priority);
        d.setMaxPages(config.maxPages);
        d.setPlacementId(config.placementId);
        d.setPreloadEnabled(config.preloadEnabled);
    }

    /**
     * Writes each enabled rule's value as an extra under every id in the array for that rule's
     * position; disabled rules are skipped entirely. Because ids starts as an empty array, an
     * enabled first rule with no recognised position writes nothing. Example: one enabled top rule
     * with value v puts v under each id in StyleIds.topIds. The position checks form an else-if
     * chain (top, bottom, left, right, center, corner, full, round), so the first match decides.
     */
    private static void applyStyleIds(AdConfig config, MessageData result) {
        ArrayList<StyleRule> rules = config.styleRules.getRules();
        if (rules == null || rules.isEmpty()) return;
        Integer[] ids = new Integer[0];
        for (int i = 0; i < rules.size(); i++) {
            StyleRule rule = rules.get(i);
            StyleValue styleValue = rule.value;
            if (!styleValue.isEnabled()) {
                continue;
            }
            // ids keep the previous rule's value when no position matches
            if (rule.isTop()) {
                ids = StyleIds.topIds;
            } else if (rule.isBottom()) {
                ids = StyleIds.bottomIds;
            } else if (rule.isLeft()) {
                ids = StyleIds.leftIds;
            } else if (rule.isRight()) {
                ids = StyleIds.rightIds;
            } else if (rule.isCenter()) {
                ids = StyleIds.centerIds;
            } else if (rule.isCorner()) {
                ids = StyleIds.cornerIds;
            } else if (rule.isFull()) {
                ids = StyleIds.fullIds;
            } else if (rule.isRound()) {
                ids = StyleIds.roundIds;
            }
            for (int j = 0; j < ids.length; j++) {
                result.putExtra(ids[j], styleValue.getValue());
            }
        }
    }

    /**
     * Unlike applyStyleIds, this does not check StyleValue.isEnabled, so disabled rules still add
     * styles. With no rules it returns null rather than an empty set, and setStyles receives that
     * null. ArraySet drops duplicates when two rules add the same style.
     */
    private static Set<AdStyle> collectAdStyles(AdConfig config) {
        ArrayList<StyleRule> rules = config.styleRules.getRules();
        if (rules == null || rules.isEmpty()) return null;
        ArraySet<AdStyle> result = new ArraySet<>();
        for (int i = 0; i < rules.size(); i++) {
            StyleRule rule = rules.get(i);
            StyleOptions options = rule.options;
            collectStyles(rule, options, result);
        }
        return result;
    }

    /**
     * Maps one rule's position and option flags onto StyleSets adders, which add into the shared
     * result set. Only the first matching position is used, and each position supports its own
     * subset. Bottom has no background, center only outline, full only shadow and radius, and
     * round only radius. For right, outline wins over radius, so a right rule with both flags adds
     * only the right outline.
     */
    public static void collectStyles(StyleRule rule, StyleOptions options, ArraySet<AdStyle> result) {
        if (rule.isTop()) {
            if (options.isBorder()) {
                StyleSets.addTopBorder(result);
            }
            if (options.isBackground()) {
                StyleSets.addTopBackground(result);
            }
            if (options.isShadow()) {
                StyleSets.addTopShadow(result);
            }
            if (options.isRadius()) {
                StyleSets.addTopRadius(result);
            }
            if (options.isOutline()) {
                StyleSets.addTopOutline(result);
            }
        } else if (rule.isBottom()) {
            if (options.isBorder()) {
                StyleSets.addBottomBorder(result);
            }
            if (options.isShadow()) {
                StyleSets.addBottomShadow(result);
            }
            if (options.isRadius()) {
                StyleSets.addBottomRadius(result);
            }
            if (options.isOutline()) {
                StyleSets.addBottomOutline(result);
            }
        } else if (rule.isLeft()) {
            if (options.isBorder()) {
                StyleSets.addLeftBorder(result);
            }
            if (options.isShadow()) {
                StyleSets.addLeftShadow(result);
            }
            if (options.isOutline()) {
                StyleSets.addLeftOutline(result);
            }
            if (options.isRadius()) {
                StyleSets.addLeftRadius(result);
            }
        } else if (rule.isRight()) {
            if (options.isOutline()) {
                StyleSets.addRightOutline(result);
            } else if (options.isRadius()) {
                StyleSets.addRightRadius(result);
            }
        } else if (rule.isCenter()) {
            if (options.isOutline()) {
                StyleSets.addCenterOutline(result);
            }
        } else if (rule.isCorner()) {
            if (options.isBorder()) {
                StyleSets.addCornerBorder(result);
            }
            if (options.isShadow()) {
                StyleSets.addCornerShadow(result);
            }
            if (options.isRadius()) {
                StyleSets.addCornerRadius(result);
            }
            if (options.isOutline()) {
                StyleSets.addCornerOutline(result);
            }
        } else if (rule.isFull()) {
            if (options.isShadow()) {
                StyleSets.addFullShadow(result);
            }
            if (options.isRadius()) {
                StyleSets.addFullRadius(result);
            }
        } else if (rule.isRound()) {
            if (options.isRadius()) {
                StyleSets.addRoundRadius(result);
            }
        }
    }

    // Wraps the base source filter with one filter per enabled condition
    private static AdContext createAdContext(MessageData result, AdConfig config) {
        // The order is fixed: install, interval, count, trigger, then pay. Each filter wraps the
        // previous one, and the last one created is returned as the outermost. Example: install
        // and count enabled on a non-free config give
        // PayAdFilter(CountLimitAdFilter(InstallTimeCondition(AdSourceFilter))). With nothing
        // enabled and a free config, the bare AdSourceFilter is returned.
        FilterContext context = new FilterContext();
        AdSourceFilter sourceFilter = new AdSourceFilter(context);
        AdContext lastFilter;
        if (config.conditions.installCondition.isEnabled()) {
            lastFilter = new InstallTimeCondition(sourceFilter, result, false);

            // The isLogEnabled guard keeps the string concatenation from running when logging is
            // off. The same guard wraps each later log call.
            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ClientAdController", "创建安装过滤器-position：" + config.position + "--time=" + result.getTimeout());
            }
        } else {
            lastFilter = sourceFilter;
        }
        if (config.conditions.intervalCondition.isEnabled()) {
            lastFilter = new BaseCondition(lastFilter, result, false);

            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ClientAdController", "创建间隔过滤器-position：" + config.position + "--time=" + result.getCacheTime());
            }
        }
        if (config.conditions.countCondition.isEnabled()) {
            // The count filter gets reCount and the trigger filter gets maxCount straight from
            // their conditions. The install and interval filters get only the result and a false
            // flag.
            lastFilter = new CountLimitAdFilter(lastFilter, result, config.conditions.countCondition.reCount);

            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ClientAdController", "创建展示次数过滤器-position：" + config.position + "--cuount=" + result.getSortOrder());
            }
        }
        if (config.conditions.triggerCondition.isEnabled()) {
            lastFilter = new TriggerAdFilter(lastFilter, result, config.conditions.triggerCondition.maxCount);

            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ClientAdController", "创建触发过滤器-position：" + config.position + "--cuount=" + result.getPriority());
            }
        }
        if (!config.isFree()) {
            lastFilter = new PayAdFilter(lastFilter);

            if (LogUtils.isLogEnabled()) {
                LogUtils.logInfo("ClientAdController", "创建付费过滤器-position：" + config.position + "--cuount=" + result.getPriority());
            }
        }
        return lastFilter;
    }

    /**
     * Looks up the config by placementId and clears preloadEnabled on the returned config object
     * before anything is shown. If a slot controller already exists for this container and id, it
     * receives an ad polled from the manager. Otherwise a new controller is created with the delay
     * and registered on the page. The return value is false in every case, including when no
     * config exists.
     */
    public static boolean showBannerAd(int placementId, ViewGroup container, int delayTime) {
        AdConfig config = AdHelper.getConfig(placementId);
        if (config != null) {
            config.preloadEnabled = false;
            // The page is keyed on the container's own context.
            AdPage adPage = AdPageManager.getInstance().getPage(container.getContext());
            AdViewItem adViewItem = adPage.getViewContainer().getView(AdSlotController.buildViewKey(container, placementId));
            if (adViewItem != null && adViewItem instanceof AdSlotController) {
                ((AdSlotController) adViewItem).showAd(AdSdkManager.getInstance().pollAd(placementId, false));
            } else {
                AdSlotController controller = AdSlotController.newInstance(config, container, delayTime);
                adPage.getViewContainer().addView(controller);
            }
        }
        return false;
    }

    /**
     * Acts only when a config exists and the container's context is a ContextWrapper whose base
     * context is an Activity; otherwise nothing is loaded or shown. Both branches call loadAd for
     * config.position. A new dialog is created and registered only when no AdDialog is stored
     * under the container's key. Returns false in every case.
     */
    public static boolean showNativeAd(int placementId, ViewGroup container, int delayTime) {
        AdConfig config = AdHelper.getConfig(placementId);
        if (config != null) {
            Context context = container.getContext();
            if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                Context baseContext = contextWrapper.getBaseContext();
                if (baseContext instanceof Activity) {
                    // Here the page is keyed on the base Activity, not on the wrapper context as
                    // in showBannerAd.
                    AdPage adPage = AdPageManager.getInstance().getPage(baseContext);
                    AdViewItem adViewItem = adPage.getViewContainer().getView(AdSlotController.buildViewKey(container, placementId));
                    if (adViewItem != null && adViewItem instanceof AdDialog) {
                        loadAd(config.position);
                    } else {
                        loadAd(config.position);
                        AdDialog adDialog = AdDialog.newInstance(config, container, adPage.getViewContainer(), delayTime);
                        adPage.getViewContainer().addView(adDialog);
                    }
                }
            }
        }
        return false;

    }

    /**
     * Fetches an AdSource for the id and shows it through showAdDialog, or returns false when
     * there is none. The config is passed on exactly as getConfig returns it, which may be null.
     */
    public static boolean showFullscreenAd(int placementId, Activity activity) {
        AdSource weakReference = AdSdkManager.getInstance().getAd(placementId);
        AdConfig config = AdHelper.getConfig(placementId);
        if (weakReference != null) {
            return showAdDialog(weakReference, activity, config);
        }
        return false;
    }


    /**
     * FragmentActivity extends Activity, so Java picks this overload for fragment activities. The
     * body matches the Activity version.
     */
    public static boolean showFullscreenAd(int placementId, FragmentActivity activity) {
        AdSource weakReference = AdSdkManager.getInstance().getAd(placementId);
        AdConfig config = AdHelper.getConfig(placementId);
        if (weakReference != null) {
            return showAdDialog(weakReference, activity, config);
        }
        return false;
    }

    /**
     * A video source shows itself, and its show() result is returned. Any other source goes into
     * an AdPopup built on the given context, and true is returned once that popup's show() has
     * been called.
     */
    public static boolean showAdDialog(AdSource source, Context context, AdConfig config) {
        boolean video = source.isVideoType();
        if (video) {
            return source.show();
        } else {
            AdPopup dialog = new AdPopup(context);
            dialog.setAd(source, config);
            dialog.show();
            return true;
        }
    }

    /**
     * Reads the config and the full config JSON, then delegates to showOrderedAd. Returns false
     * when no config exists for the id.
     */
    public static boolean showAdByConfig(int placementId, Activity activity) {
        AdConfig config = AdHelper.getConfig(placementId);
        final String configJson = AdHelper.getConfigJson();
        if (config != null) {
            return showOrderedAd(config, activity, configJson);
        }
        return false;
    }

    /**
     * A disabled config or a null activity yields false. sequence.hasOrder picks OrderedAd or
     * UnorderedAd. An item of the right type already stored on the page under the key for
     * config.position is reused. Otherwise a new one is created from the config and JSON,
     * registered on the page, and shown. The unordered item is shown with the config; the ordered
     * one is shown without it.
     */
    public static boolean showOrderedAd(AdConfig config, Activity activity, String configJson) {
        if (!config.isEnabled()) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        AdPage page = AdPageManager.getInstance().getPage(activity);
        if (page != null) {
            if (config.sequence.hasOrder) {
                LogUtils.logWarn("ClientAdController", "json有设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(OrderedAd.getKey(config.position));
                if (adViewItem != null && adViewItem instanceof OrderedAd) {
                    OrderedAd ad = (OrderedAd) adViewItem;
                    return ad.show();
                } else {
                    OrderedAd ad = OrderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    return ad.show();
                }
            } else {
                LogUtils.logWarn("ClientAdController", "json无设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(UnorderedAd.getKey(config.position));
                if (adViewItem != null && adViewItem instanceof UnorderedAd) {
                    UnorderedAd ad = (UnorderedAd) adViewItem;
                    return ad.show(config);
                } else {
                    UnorderedAd ad = UnorderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    return ad.show(config);
                }
            }
        }
        return false;
    }

    /**
     * Convenience overload that passes null for the extra callbacks.
     */
    public static boolean showAdWithCallback(int placementId, Activity activity, boolean hasPlayer, final PlayerStateListener listener) {
        return showAdWithCallbacks(placementId, activity, hasPlayer, listener, null);
    }

    /**
     * Same lookup-or-create flow as showOrderedAd, but keyed on placementId instead of
     * config.position. The listener and callbacks are set on the item before every show, whether
     * it is reused or new. hasPlayer only reaches OrderedAd.show; the unordered path calls show()
     * without it. Returns false for a null activity, a missing page, or a missing or disabled
     * config.
     */
    public static boolean showAdWithCallbacks(int placementId, Activity activity, boolean hasPlayer, final PlayerStateListener listener, AdCallbacks callbacks) {
        if (activity == null) {
            return false;
        }
        AdPage page = AdPageManager.getInstance().getPage(activity);
        if (page != null) {
            AdConfig config = AdHelper.getConfig(placementId);
            if (config == null || !config.isEnabled()) {
                return false;
            }
            final String configJson = AdHelper.getConfigJson();
            if (config.sequence.hasOrder) {
                LogUtils.logWarn("ClientAdController", "json有设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(OrderedAd.getKey(placementId));
                if (adViewItem != null && adViewItem instanceof OrderedAd) {
                    OrderedAd ad = (OrderedAd) adViewItem;
                    ad.setCallback(listener);
                    ad.setCallbacks(callbacks);
                    return ad.show(hasPlayer);
                } else {
                    OrderedAd ad = OrderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    ad.setCallback(listener);
                    ad.setCallbacks(callbacks);
                    return ad.show(hasPlayer);
                }
            } else {
                LogUtils.logWarn("ClientAdController", "json无设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(UnorderedAd.getKey(placementId));
                if (adViewItem != null && adViewItem instanceof UnorderedAd) {
                    UnorderedAd ad = (UnorderedAd) adViewItem;
                    ad.setCallback(listener);
                    ad.setCallbacks(callbacks);
                    return ad.show();
                } else {
                    UnorderedAd ad = UnorderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    ad.setCallback(listener);
                    ad.setCallbacks(callbacks);
                    return ad.show();
                }
            }
        }
        return false;
    }

    /**
     * Same lookup-or-create flow, with only the player listener set. showWithCount reaches
     * UnorderedAd.show(int), but the ordered path calls showWithCount() without the number.
     */
    public static boolean showAdWithCount(int placementId, int showWithCount, Activity activity, final PlayerStateListener listener) {
        if (activity == null) {
            return false;
        }
        AdPage page = AdPageManager.getInstance().getPage(activity);
        if (page != null) {
            AdConfig config = AdHelper.getConfig(placementId);
            if (config == null || !config.isEnabled()) {
                return false;
            }
            final String configJson = AdHelper.getConfigJson();
            if (config.sequence.hasOrder) {
                LogUtils.logWarn("ClientAdController", "json有设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(OrderedAd.getKey(placementId));
                if (adViewItem != null && adViewItem instanceof OrderedAd) {
                    OrderedAd ad = (OrderedAd) adViewItem;
                    ad.setCallback(listener);
                    return ad.showWithCount();
                } else {
                    OrderedAd ad = OrderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    ad.setCallback(listener);
                    return ad.showWithCount();
                }
            } else {
                LogUtils.logWarn("ClientAdController", "json无设置展示顺序");
                AdViewItem adViewItem = page.getViewContainer().getView(UnorderedAd.getKey(placementId));
                if (adViewItem != null && adViewItem instanceof UnorderedAd) {
                    UnorderedAd ad = (UnorderedAd) adViewItem;
                    ad.setCallback(listener);
                    return ad.show(showWithCount);
                } else {
                    UnorderedAd ad = UnorderedAd.create(config, activity, configJson);
                    page.getViewContainer().addView(ad);
                    ad.setCallback(listener);
                    return ad.show(showWithCount);
                }
            }
        }
        return false;
    }

    /**
     * The choice is saved through DeviceIds before MoPub is asked. So the local record is written
     * even when MoPub's personal info manager is null and the method returns early.
     */
    public static void setUserConsent(Context context, boolean b) {
        DeviceIds.saveConsent(context, b);
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager == null) {
            return;
        }
        if (b) {
            mPersonalInfoManager.grantConsent();
        } else {
            mPersonalInfoManager.revokeConsent();
        }
    }

    /**
     * Returns a nullable Boolean, so callers can tell the unknown case (no MoPub manager, result
     * null) apart from true and false.
     */
    public static Boolean isGdprApplicable() {
        final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager == null) {
            return null;
        }
        return mPersonalInfoManager.gdprApplies();
    }

    /**
     * Removes the module of each config flagged clearOnInit, using the config's position rather
     * than the map key. Nothing happens when the manager returns null or an empty map.
     */
    public static void clearModulesOnInit() {
        HashMap<Integer, AdConfig> configs = AdHelper.getAllConfigs();
        if (configs == null || configs.isEmpty()) {
            return;
        }
        for (Integer key : configs.keySet()) {
            AdConfig config = configs.get(key);
            if (config.clearOnInit) {
                AdSdkManager.getInstance().removeModule(config.position);
            }
        }
    }

    /**
     * Listeners are registered on the manager per placement id. removeAdListener passes the same
     * id and listener pair to the manager's removeListener.
     */
    public static void addAdListener(int placementId, ControlListener listener) {
        AdSdkManager.getInstance().addListener(placementId, listener);
    }

    public static void removeAdListener(int placementId, ControlListener listener) {
        AdSdkManager.getInstance().removeListener(placementId, listener);
    }

    /**
     * Goes through the static AdSdkManager.checkSdk and does not touch the singleton instance.
     */
    public static boolean checkInitialized(Context context) {
        return AdSdkManager.checkSdk(context);
    }

}
