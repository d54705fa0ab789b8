/*
 * Shows a five-star rating dialog whose buttons follow the chosen rating: five stars reveal a
 * store button, and fewer stars highlight the feedback button instead. onClick routes every tap,
 * updateStars fills the stars up to the tapped one, and dismiss records a refusal unless the user
 * went to the store, then sends the tracking event saved by the last star tap. The init block
 * binds all views and builds the looping hand animation, which showFrom starts and a star tap or
 * dismiss stops. showFrom and dismiss keep the shared reviewHandler.showing flag in step with the
 * dialog.
 */
package com.module.rate

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import camera.photo.beauty.editor.R
import com.snail.utilsdk.Navigator
import unnamed.Event
import unnamed.EmailHelper

class RateDialog(context: Activity) : Dialog(context, R.style.TransparentDialog), View.OnClickListener {
    private val activity: Activity = context
    private lateinit var rateButton: Button
    private lateinit var feedbackButton: Button
    private lateinit var star1: View
    private lateinit var star2: View
    private lateinit var star3: View
    private lateinit var star4: View
    private lateinit var star5: View
    private lateinit var closeButton: View
    private lateinit var descText: TextView
    private lateinit var handView: View
    private lateinit var dataManager: RateState
    private lateinit var handAnimator: ObjectAnimator
    private var rateBean: RateBean? = null
    /**
     * Event returned by the last star tap; dismiss sends it once and clears it.
     */
    private var callback: Event? = null

    override fun onClick(v: View) {
        // The rate button only acts when all five stars are selected; otherwise the tap does
        // nothing.
        if (v == rateButton) {
            if (star5.isSelected) {
                Navigator.open(this.activity, "market://details?id=" + activity.packageName, true)
                // Marking success before dismiss keeps dismiss from recording this close as a
                // refusal.
                dataManager.markReviewsSucceeded()
                RateTracker.trackGp()
                this.dismiss()
            }
        } else if (v == star1 ||
            v == star2 ||
            v == star3 ||
            v == star4 ||
            v == star5) {
            updateStars(v)
            // The dialog starts non-cancelable, and the first star tap makes it cancelable.
            setCancelable(true)
            if (v != star5) {
                descText.setText(R.string.gp_rate_dialog_text)
                rateButton.visibility = View.GONE
                feedbackButton.isSelected = true
                // Clearing the tag records that the last rating was below five, so a later
                // five-star tap reveals the rate button again.
                rateButton.tag = null
            } else {
                // The rate button is revealed when five stars are chosen after no rating or a lower one
                if (rateButton.tag == null) {
                    rateButton.visibility = View.VISIBLE
                    descText.setText(R.string.gp_rate_5_stars_text)
                    feedbackButton.isSelected = false
                }
                // A non-null tag marks the five-star state as already shown, so tapping star five
                // again skips the reset above.
                rateButton.tag = ""
            }
            // Example: tapping star3 yields 3, which is passed to the star tracker.
            val count = if (v == star1) {
                1
            } else if (v == star2) {
                2
            } else if (v == star3) {
                3
            } else if (v == star4) {
                4
            } else if (v == star5) {
                5
            } else {
                0
            }
            // Each tap replaces the pending event, so only the final rating is sent on dismiss.
            callback = RateTracker.trackStar(count)
        } else if (v === closeButton) {
            this.dismiss()
        } else if (v === feedbackButton) {
            EmailHelper.sendEmail(
                    activity, "feedback@mail.example"
            )
            RateTracker.trackContact()
            this.dismiss()
        }
    }

    /**
     * Selects every star up to and including v and clears the rest; for example star3 selects
     * stars 1 to 3 and clears 4 and 5. It also hides the hand and stops its animation.
     */
    private fun updateStars(v: View) {
        handView.visibility = View.INVISIBLE
        handAnimator.cancel()
        if (v === star1) {
            star1.isSelected = true
            star2.isSelected = false
            star3.isSelected = false
            star4.isSelected = false
            star5.isSelected = false
        } else if (v === star2) {
            star1.isSelected = true
            star2.isSelected = true
            star3.isSelected = false
            star4.isSelected = false
            star5.isSelected = false
        } else if (v === star3) {
            star1.isSelected = true
            star2.isSelected = true
            star3.isSelected = true
            star4.isSelected = false
            star5.isSelected = false
        } else if (v === star4) {
            star1.isSelected = true
            star2.isSelected = true
            star3.isSelected = true
            star4.isSelected = true
            star5.isSelected = false
        } else if (v === star5) {
            star1.isSelected = true
            star2.isSelected = true
            star3.isSelected = true
            star4.isSelected = true
            star5.isSelected = true
        }
    }

    fun setRateBean(bean: RateBean) {
        rateBean = bean
    }

    /**
     * Does nothing while the activity is finishing; otherwise it sets the shared showing flag,
     * which makes RateHandler.canShow refuse a second dialog.
     */
    fun showFrom(from: String) {
        if (!activity.isFinishing) {
            super.show()
            handAnimator.start()
            RateTracker.trackShow(from)
            reviewHandler.showing = true
        }
    }

    /**
     * Every close path ends here, whether close, feedback, store or a cancel: a close without a
     * store visit is recorded as a refusal.
     */
    override fun dismiss() {
        super.dismiss()
        if (handAnimator.isRunning) {
            handAnimator.cancel()
        }
        if (!dataManager.reviewsSucceeded) {
            dataManager.recordRefusal()
        }
        if (callback != null) {
            callback!!.send()
        }
        callback = null
        reviewHandler.showing = false
    }

    init {
        this.setContentView(R.layout.dialog_gp_rate)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the screen width and
        // fits its content height.
        window!!.setLayout(-1, -2)
        rateButton = findViewById<Button>(R.id.btn_rate)!!
        rateButton.isSelected = true
        feedbackButton = findViewById<Button>(R.id.btn_feedback)!!
        star1 = findViewById<View>(R.id.star1)!!
        star2 = findViewById<View>(R.id.star2)!!
        star3 = findViewById<View>(R.id.star3)!!
        star4 = findViewById<View>(R.id.star4)!!
        star5 = findViewById<View>(R.id.star5)!!
        rateButton.setOnClickListener(this)
        feedbackButton.setOnClickListener(this)
        star1.setOnClickListener(this)
        star2.setOnClickListener(this)
        star3.setOnClickListener(this)
        star4.setOnClickListener(this)
        star5.setOnClickListener(this)
        handView = findViewById<View>(R.id.hand)!!
        closeButton = findViewById<View>(R.id.img_close)!!
        closeButton.setOnClickListener(this)
        descText = findViewById<TextView>(R.id.dialog_desc)!!
        dataManager = RateState.getInstance()
        // The hand bobs from 21 px above its rest position down to rest and back every 800 ms,
        // looping until a star tap or dismiss cancels it.
        handAnimator = ObjectAnimator.ofFloat(handView, "translationY", -21.0f, 0.0f, -21.0f)
        handAnimator.duration = 800
        handAnimator.repeatCount = ValueAnimator.INFINITE
        // The rate button stays hidden and the dialog non-cancelable until the user taps a star.
        rateButton.visibility = View.GONE
        setCancelable(false)
    }
}
