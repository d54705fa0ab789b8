/*
 * Shows the detail page of one template, built either from a TemplateItemBean passed in the intent
 * or from a plugin zip path read through EnterFuncParser. onCreate reads the extras and finishes
 * early when neither source is usable. initViews then sizes the preview box, loads the preview
 * (through Glide for a bean, from the plugin's own resources otherwise) and hands the resource
 * data to the StoreDownloadButton. EventBus events may close the page or mark the package as
 * ready, and that flag, together with started and lastPromptTime, decides whether shouldSkipApply
 * and handleBack show a reward ad.
 */
package com.module.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.module.store.LocalResManager;
import com.module.store.bean.TemplateItemBean;
import com.module.store.view.StoreDownloadButton;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.AdCallbackWrapper;
import unnamed.AdManager;
import unnamed.CloseEvent;
import com.library.utils.DimenUtils;
import unnamed.CollageRectUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.EnterFuncParser;
import unnamed.EventTracker2;
import unnamed.ImageSpanFactory;
import unnamed.PackageChangedEvent;
import unnamed.ResourceStatusEvent;

public class TemplateDetailActivity extends BaseStoreResDetailActivity
    implements StoreDownloadButton.ApplyInterceptor {

  /**
   * Static, so every instance of this activity shares it; each onCreate overwrites it, with null
   * when no zip path was passed.
   */
  private static EnterFuncParser pluginContext;

  private String categoryName;
  private TemplateItemBean templateItem;
  private String packageName;
  private ImageView localImage;
  private ImageView backImage;
  private ImageView previewImage;
  private TextView templateNameView;
  private TextView pictureCountView;
  private StoreDownloadButton downloadButton;
  private boolean enterFromHome;
  /**
   * Time in milliseconds of the last reward ad shown by shouldSkipApply; it starts at 0, so the
   * first check clears the five-second gap.
   */
  private long lastPromptTime;
  /**
   * Set to true only by a PackageChangedEvent naming packageName, and not cleared in this class.
   */
  private boolean pluginReady;
  /**
   * True between onStart and onStop.
   */
  private boolean started;
  /**
   * Set once a reward ad has been shown, so handleBack does not offer another.
   */
  private boolean rewardRequested;


  /**
   * The extra keys put here must match those read in onCreate.
   */
  public static void startWithBean(
      Context packageContext, TemplateItemBean item, boolean fromHome, String categoryName) {
    Intent intent = new Intent(packageContext, TemplateDetailActivity.class);
    intent.putExtra("INTENT_KEY_BEAN", item);
    intent.putExtra("intent_key_enter_from_home", fromHome);
    intent.putExtra("INTENT_KEY_CATEGORY_NAME", categoryName);
    packageContext.startActivity(intent);
  }

  /**
   * No category extra is put, so the analytics event in onCreate reports "unknown".
   */
  public static void startWithPath(
      Context packageContext, String pluginContextZipPath, boolean fromHome) {
    Intent intent = new Intent(packageContext, TemplateDetailActivity.class);
    intent.putExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH", pluginContextZipPath);
    intent.putExtra("intent_key_enter_from_home", fromHome);
    packageContext.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    this.enterFromHome = intent.getBooleanExtra("intent_key_enter_from_home", false);
    templateItem = (TemplateItemBean) intent.getSerializableExtra("INTENT_KEY_BEAN");
    String pluginContextZipPath = intent.getStringExtra("INTENT_KEY_ZIPPLUGINCONTEXT_PATH");
    categoryName = intent.getStringExtra("INTENT_KEY_CATEGORY_NAME");
    // A null or empty path leaves pluginContext null.
    pluginContext = TextUtils.isEmpty(pluginContextZipPath)
        ? null
        : new EnterFuncParser(pluginContextZipPath);
    // With neither a bean nor a plugin there is nothing to show.
    if (templateItem == null && pluginContext == null) {
      finish();
      return;
    }
    // A plugin that isReady rejects also closes the page, before any layout is set.
    if (pluginContext != null && !pluginContext.isReady()) {
      finish();
      return;
    }

    setContentView(R.layout.activity_template_detail);

    initViews();
    // Registered only after both early exits and once the views exist.
    EventBus.getDefault().register(this);

    // When the bean is null, the checks above guarantee that pluginContext is non-null.
    packageName = templateItem == null
        ? pluginContext.getKey()
        : templateItem.packageName;

    EventTracker2.event("shop_detail_show_s")
        .put("eb_key1", TextUtils
            .isEmpty(categoryName) ? "unknown" : categoryName)
        .put("eb_key2", packageName).send();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    started = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    started = false;
  }

  private void initViews() {
    backImage = (ImageView) findViewById(R.id.back_img);
    localImage = (ImageView) findViewById(R.id.local_img);
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleBack();
      }
    });
    localImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (templateItem == null) {
          finish();
        }
        EventTracker2.event("shop_manage_c")
            .put("eb_key1", "template_detail")
            .send();
        LocalResManagerActivity.start(TemplateDetailActivity.this,
            LocalResManager.ResType.TEMPLATE, enterFromHome);
      }
    });
    localImage.setVisibility(View.GONE);

    templateNameView = (TextView) findViewById(R.id.template_name);
    ImageSpanFactory.applyStyle(templateNameView);
    pictureCountView = (TextView) findViewById(R.id.template_tv_picture_count);

    previewImage = (ImageView) findViewById(R.id.image_view);

    downloadButton = (StoreDownloadButton) findViewById(R.id.download_btn);
    // Registers this activity as the button's ApplyInterceptor, with the tag 1.
    downloadButton.setApplyFromInterceptor(1, this);
    downloadButton.setStaticsPageName(categoryName);
    // Preview box keeps a 280:373 ratio, bounded by the screen width minus margins and 58% of its height.
    int imageMaxWidth = CollageRectUtils.screenWidth - DimenUtils.dp2px(40.0F) * 2;
    // Example: on a 1080x1920 screen where 40dp is 120px, the width limit is 840 and the height
    // limit is 1113; 840*373/280 = 1119 exceeds 1113, so the box becomes 835x1113.
    int imageMaxHeight = (int) (CollageRectUtils.screenHeight * 0.58);
    int imageWidth = imageMaxWidth;
    int imageHeight = imageMaxWidth * 373 / 280;
    if (imageHeight > imageMaxHeight) {
      imageWidth = imageMaxHeight * 280 / 373;
      imageHeight = imageMaxHeight;
    }

    // CENTER shows the placeholder icon unscaled until a real bitmap switches the view to FIT_XY.
    previewImage.setScaleType(ImageView.ScaleType.CENTER);
    FrameLayout.LayoutParams params =
        (FrameLayout.LayoutParams) previewImage.getLayoutParams();
    if (null != params) {
      params.height = imageHeight;
      params.width = imageWidth;
    }
    if (null != templateItem) {
      previewImage
          .setImageDrawable(getResources().getDrawable(R.drawable.icon_photo_default));
      final int imageFinalHeight = imageHeight;
      final int imageFinalWidth = imageWidth;
      // Loads the first entry of detailPreviewImgList, which must be non-empty; Integer.MIN_VALUE
      // for both sizes asks Glide for the bitmap at its original size.
      com.bumptech.glide.Glide.with(this)
          .load(templateItem.detailPreviewImgList.get(0))
          .asBitmap()
          .placeholder(R.drawable.icon_photo_default)
          .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
              int w = bitmap.getWidth();
              int h = bitmap.getHeight();
              int imageWidth = imageFinalWidth;
              int imageHeight;
              // Fits the bitmap inside the box while keeping its aspect ratio, using integer
              // division. Example with an 835x1113 box and a 600x1000 bitmap: 1000 is within 1113,
              // so height = 835*1000/600 = 1391, which is too tall, so height becomes 1113 and
              // width 1113*600/1000 = 667.
              if (h > imageFinalHeight) {
                imageHeight = imageFinalHeight;
                imageWidth = imageHeight * w / h;
                if (imageWidth > imageFinalWidth) {
                  imageWidth = imageFinalWidth;
                  imageHeight = imageWidth * h / w;
                }
              } else {
                imageHeight = imageWidth * h / w;
                if (imageHeight > imageFinalHeight) {
                  imageHeight = imageFinalHeight;
                  imageWidth = imageHeight * w / h;
                }
              }
              FrameLayout.LayoutParams params =
                  (FrameLayout.LayoutParams) previewImage.getLayoutParams();
              params.height = imageHeight;
              params.width = imageWidth;
              // The view now has the bitmap's aspect ratio, so FIT_XY stretches it with no
              // distortion beyond integer rounding.
              previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
              previewImage.setImageBitmap(bitmap);
            }
          });
      templateNameView.setText(templateItem.title);
      downloadButton.setResource(LocalResManager.ResType.TEMPLATE, templateItem.downloadUrl,
          templateItem.packageName, templateItem.pluginVersion);
      downloadButton.setPaidInfo(templateItem.needReward, templateItem.storeImageUrl);
      pictureCountView.setText(String
          .format(Locale.getDefault(), getString(R.string.template_detail_msg_picture_count),
              templateItem.templatePicCount));
    } else {
      // The plugin preview is decoded synchronously from the plugin's resources, using its first
      // preview id.
      Bitmap preview = BitmapFactory.decodeResource(pluginContext.getResources(),
          pluginContext.getPreviewIds().get(0));
      int w = preview.getWidth();
      int h = preview.getHeight();
      int boundWidth = imageWidth;
      int boundHeight = imageHeight;
      // Same fit as in the Glide callback. Example with the 835x1113 box and a 500x2000 bitmap:
      // 2000 exceeds 1113, so height is 1113 and width 1113*500/2000 = 278, which fits.
      if (h > boundHeight) {
        imageHeight = boundHeight;
        imageWidth = imageHeight * w / h;
        if (imageWidth > boundWidth) {
          imageWidth = boundWidth;
          imageHeight = imageWidth * h / w;
        }
      } else {
        imageHeight = imageWidth * h / w;
        if (imageHeight > boundHeight) {
          imageHeight = boundHeight;
          imageWidth = imageHeight * w / h;
        }
      }
      FrameLayout.LayoutParams previewParams =
          (FrameLayout.LayoutParams) previewImage.getLayoutParams();
      previewParams.height = imageHeight;
      previewParams.width = imageWidth;
      previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
      previewImage.setImageBitmap(preview);
      templateNameView.setText(pluginContext.getTitle());
      // The plugin path passes the parser itself instead of a URL, package name and version.
      downloadButton.setResourceInfo(LocalResManager.ResType.TEMPLATE, pluginContext);
      pictureCountView.setText(String
          .format(Locale.getDefault(), getString(R.string.template_detail_msg_picture_count),
              pluginContext.getCount()));
    }
  }

  /**
   * Ignored when opened from home; otherwise any source other than 1 closes the page.
   */
  @Subscribe
  public void onEvent(CloseEvent event) {
    if (enterFromHome) {
      return;
    }
    if (event.source != 1) {
      finish();
    }
  }

  /**
   * Ignored when opened from home; otherwise status 2 closes the page.
   */
  @Subscribe
  public void onEvent(ResourceStatusEvent event) {
    if (enterFromHome) {
      return;
    }
    if (event.status == 2) {
      finish();
    }
  }

  @Subscribe
  public void onEvent(PackageChangedEvent event) {
    if (event == null || TextUtils.isEmpty(event.getPackageName())) {
      return;
    }
    // Exact match against the package name chosen in onCreate.
    boolean match = event.getPackageName().equals(packageName);
    if (match) {
      pluginReady = true;
    }
  }

  @Override
  public String getPageName() {
    return null;
  }

  /**
   * Returns true, holding back the apply, only when a reward ad was shown; the reward callback
   * then calls applyFromDialog on the button. Otherwise it returns false and the apply goes ahead,
   * as when the last ad was only 3000 ms ago.
   */
  @Override
  public boolean shouldSkipApply() {
    // Offer the reward ad at most once every five seconds while visible.
    if (pluginReady && started && System.currentTimeMillis() - lastPromptTime > 5000) {
      boolean rewardShowed =
          AdManager.getInstance().showAd(1090, TemplateDetailActivity.this);
      if (rewardShowed) {
        // Only a shown ad resets the timer, so a failed attempt can retry on the next call.
        lastPromptTime = System.currentTimeMillis();
      }
      if (rewardShowed) {
        rewardRequested = true;
        AdManager.getInstance().showAd(1090,
            new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
              @Override
              public void onReward() {
                if (downloadButton != null) {
                  downloadButton.applyFromDialog();
                }
              }
            }, 1090));
        return true;
      }
    }
    return false;
  }

  /**
   * Called by the back image. When the package is ready and no reward ad has been requested yet,
   * it tries to show one and finishes only when the reward arrives; if no ad shows, or those
   * conditions fail, it finishes at once.
   */
  public void handleBack() {
    if (pluginReady && !rewardRequested) {
      boolean rewardShowed = AdManager.getInstance()
          .showAd(1090, TemplateDetailActivity.this);
      if (rewardShowed) {
        rewardRequested = true;
        AdManager.getInstance().showAd(1090,
            new AdCallbackWrapper(new AdCallbackWrapper.RewardCallback() {
              @Override
              public void onReward() {
                finish();
              }
            }, 1090));
      } else {
        finish();
      }
    } else {
      finish();
    }
  }
}
