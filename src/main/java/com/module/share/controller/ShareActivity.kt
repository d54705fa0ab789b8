/*
 * Shows a share screen for a saved picture: a preview, a single row of share targets, and back and
 * home buttons. The companion launchers start the screen with the picture and entrance extras.
 * When ad 1004 is available they first show it and start the screen only from its reward callback.
 * On create, the intent is parsed and the number of share apps becomes the grid width, or the
 * screen finishes. The views are then bound and a native ad may be shown. Taps send the picture to
 * an app or to the system chooser and log an event named after the entrance.
 */
package com.module.share.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import camera.photo.beauty.editor.R

import com.bumptech.glide.Glide
import com.library.base.BaseActivity
import com.module.edit.bean.MediaBean
import com.module.gallery.controller.GalleryActivity
import com.module.main.controller.MainActivity
import com.module.rate.scheduleShow
import com.snail.utilsdk.UpgradeChecker

import unnamed.AdCallbackWrapper
import unnamed.AdManager
import unnamed.BaseRecyclerAdapter
import unnamed.EventTracker2
import unnamed.ShareAdapter
import unnamed.ShareHelper
import unnamed.ShareItem

class ShareActivity : BaseActivity(), View.OnClickListener {

    private var mediaBean: MediaBean? = null

    private lateinit var backView: ImageView
    private lateinit var pictureView: ImageView
    private lateinit var homeView: View
    private lateinit var shareRecyclerView: RecyclerView
    private lateinit var adapter: ShareAdapter

    private val maxSpanCount = 6
    private var spanCount = maxSpanCount
    /**
     * A value of 1 marks the edit entrance, which changes icons, back handling and navigation. A
     * value of 0 picks the camera event and page names; any other value counts as neither camera
     * nor edit.
     */
    private var entranceFlag = 0
    /**
     * This is true only when the launch came from the rewarded-ad callback, and it stops showAd
     * from adding the native ad.
     */
    private var adSaveShowSuccess = false

    /**
     * This holds an IntentFrom ordinal and is read from the intent only for the edit entrance.
     */
    private var editFrom: Int = IntentFrom.NORMAL.ordinal

    companion object {
        fun start(activity: Activity, mediaBean: MediaBean, entranceFlag: Int, from: IntentFrom?) {
            ShareActivity.startWithFinish(activity, mediaBean, entranceFlag, from, false)
        }

        /**
         * When the ad is loaded, nothing starts until onReward runs, and isFinish is also applied
         * only then. Both branches throw if the edit entrance has no IntentFrom, and they throw
         * before startActivity.
         */
        fun startWithFinish(activity: Activity, mediaBean: MediaBean, entranceFlag: Int, from: IntentFrom?, isFinish: Boolean) {
            val loaded = AdManager.getInstance().hasAd(1004, activity)
            if (loaded) {
                AdManager.getInstance().showAd(1004, AdCallbackWrapper(object
                    : AdCallbackWrapper.RewardCallback{
                    override fun onReward() {
                        val intent = Intent(activity, ShareActivity::class.java)
                        intent.putExtra("extra_ad_save_show_success", true)
                        intent.putExtra("extra_media_bean", mediaBean)
                        intent.putExtra("extra_entrance_flag", entranceFlag)
                        intent.putExtra("extra_entrance_edit_from", from?.ordinal)
                        if (entranceFlag == 1 && from == null) {
                            throw IllegalArgumentException("Edit entrance,the intentFrom is necessary")
                        }
                        activity.startActivity(intent)
                        if (isFinish) {
                            activity.finish()
                        }
                    }
                }, 1004))
            }
            else {
                val intent = Intent(activity, ShareActivity::class.java)
                intent.putExtra("extra_ad_save_show_success", false)
                intent.putExtra("extra_media_bean", mediaBean)
                intent.putExtra("extra_entrance_flag", entranceFlag)
                intent.putExtra("extra_entrance_edit_from", from?.ordinal)
                if (entranceFlag == 1 && from == null) {
                    throw IllegalArgumentException("Edit entrance,the intentFrom is necessary")
                }
                activity.startActivity(intent)
                if (isFinish) {
                    activity.finish()
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsing runs before the layout is set because it may call finish(), and the isFinishing
        // check below relies on that.
        parseIntent(intent)
        setContentView(R.layout.activity_share)
        // spanCount is set during parseIntent; zero share targets leaves nothing to show, and an
        // intent without a picture has finished the screen, so it closes before any view is bound.
        if (spanCount == 0 || isFinishing) {
            finish()
            return
        }
        initViews()
    }

    private fun parseIntent(intent: Intent?) {
        intent?.let {
            // Without a MediaBean the method falls through to finish() at the end.
            val mediaBean: MediaBean? = it.getParcelableExtra("extra_media_bean")
            if (mediaBean != null) {
                this.mediaBean = mediaBean
                entranceFlag = it.getIntExtra("extra_entrance_flag", 0)
                adSaveShowSuccess = it.getBooleanExtra("extra_ad_save_show_success", false)

                if (isEditEntrance()) {
                    editFrom = it.getIntExtra("extra_entrance_edit_from", IntentFrom.NORMAL.ordinal)
                }
                // This only recomputes spanCount from the share apps found now, so the grid width
                // is fixed before the views exist.
                onCenterClick()
                return
            }
        }
        finish()
    }

    // Span count is limited by the number of apps able to receive the share.
    private fun onCenterClick() {
        val candidates = ShareHelper.getShareActivities(this)
        // For example, 10 candidates give 6 columns, 2 give 2, and 0 gives 0, which closes the
        // screen in onCreate.
        spanCount = Math.min(maxSpanCount, candidates.size)
    }

    private fun initViews() {
        backView = findViewById<ImageView>(R.id.share_back)!!
        if (isEditEntrance()) {
            backView.setImageDrawable(resources.getDrawable(R.drawable.icon_share_edit))
        } else {
            // scheduleShow runs on a later pass of the view's message queue, not inside onCreate.
            backView.post {
                scheduleShow(this, "photo", 500L)
            }

        }

        homeView =  findViewById<View>(R.id.share_home)!!
        pictureView = findViewById<ImageView>(R.id.share_picture)!!
        shareRecyclerView = findViewById<RecyclerView>(R.id.share_rv)!!
        backView.setOnClickListener(this)
        homeView.setOnClickListener(this)
        // The column count equals spanCount, and buildShareItems returns exactly spanCount items,
        // so the targets fill one row.
        shareRecyclerView.layoutManager = GridLayoutManager(this, spanCount)
        adapter = ShareAdapter(this, buildShareItems())
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                shareTo(adapter.getItem(position) as ShareItem?)
            }
        })
        shareRecyclerView.adapter = adapter

        // mediaBean is non-null here because parseIntent stores it, and without it onCreate
        // returns before initViews.
        Glide.with(this).load(mediaBean!!.uri).asBitmap().placeholder(R.drawable.icon_photo_default).into(pictureView)

        showAd()
    }

    private fun showAd() {
        // The native ad 1088 is skipped when the user already reached this screen through the
        // rewarded ad.
        if (!adSaveShowSuccess) {
            val container = findViewById<ViewGroup>(com.st.adsdk.R.id.ad_container)
            AdManager.getInstance().showNativeAd(1088, container, R.anim.ad_translate)
        }
    }

    // Preferred installed apps first, then other share targets, and a trailing "more" item.
    private fun buildShareItems(): List<ShareItem> {
        val candidates = ShareHelper.getShareActivities(this)
        // The last slot is kept for the "more" item, so at most maxIndex app items come before it.
        val maxIndex = spanCount - 1
        val baseShareList = ArrayList<ShareItem>()
        for ((idx, packageName) in ShareHelper.getPreferredPackages().withIndex()) {
            // The check uses the preferred package's position, not the count added so far, so a
            // preferred package that is not installed still uses up its slot.
            if (idx < maxIndex) {
                if (UpgradeChecker.isAppInstalled(this, packageName)) {
                    val appInfo = UpgradeChecker.getPackageInfo(this, packageName)
                    baseShareList.add(ShareItem.fromPackageInfo(this, appInfo))
                }
            }
        }

        // This holds whenever the loop above has added at most maxIndex items. The gap is then
        // filled from the front of the candidate list.
        if (baseShareList.size <= maxIndex) {
            val extraSize = maxIndex - baseShareList.size
            // With spanCount 6 and two preferred apps installed, extraSize is 3, so candidates 0
            // to 2 are added and "more" makes 6 items. Since spanCount is at most the candidate
            // count, these indexes stay in range when the candidate list is the same size as in
            // onCenterClick.
            for (i in 0 until extraSize) {
                baseShareList.add(ShareItem.fromResolveInfo(this, candidates[i]))
            }
        }
        baseShareList.add(ShareItem(ShareHelper.getMorePackageName(), "", resources.getDrawable(R.drawable.icon_share_more), getString(R.string.share_item_more)))
        return baseShareList
    }



    private fun shareTo(shareItem: ShareItem?) {
        shareItem ?: return
        val imageUri = mediaBean?.uri ?: return
        // The "more" sentinel package opens the system chooser instead of a single app.
        if (shareItem.packageName == ShareHelper.getMorePackageName()) {
            ShareHelper.shareWithChooser(this, imageUri)
        } else {
            ShareHelper.shareToApp(this, shareItem.packageName, shareItem.activityName, imageUri)
        }
        // The event is sent after the share call, and its name follows the same entrance split as
        // getPageName.
        if (entranceFlag == 0) {
            EventTracker2.event("camera_share_c")
                    .put("eb_key1", shareItem.packageName)
                    .send()
        } else {
            EventTracker2.event("share_c")
                    .put("eb_key1", shareItem.packageName)
                    .send()
        }
    }

    private fun isEditEntrance(): Boolean {
        return entranceFlag == 1
    }

    override fun getPageName(): String {
        return if (entranceFlag == 0) { "camera_share" } else  { "edit_share" }
    }

    override fun onClick(v: View?) {
        when(v) {
            // The views are compared by equality. Back on the edit entrance opens the gallery
            // without finishing this screen, while on other entrances it just closes.
            backView -> {
                if (isEditEntrance()) {
                    GalleryActivity.start(this, false)
                } else {
                    finish()
                }
            }
            homeView -> {
                MainActivity.start2(this)
            }
        }
    }

    override fun onBackPressed() {
        // On the edit entrance, the system back action goes to the main screen and closes this one
        // instead of returning to the caller.
        if (isEditEntrance()) {
            MainActivity.start2(this)
            finish()
        } else {
            super.onBackPressed()
        }
    }

}
