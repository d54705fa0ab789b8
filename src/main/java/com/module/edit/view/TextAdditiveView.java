/*
 * Shows text items over the additive canvas and lets the user edit the current one in a
 * full-screen window overlay. When the controller has no items, initController places a centred
 * placeholder TextBean, and onItemDeleted places it again unless manual mode is on. A first tap on
 * an item only sets the bound flag, and a later tap while bound opens the editor; deleting an item
 * or clearing the selection resets the flag. Confirming the editor writes the text into the bean,
 * and resizeBean then scales its box by the ratio of the new text width to the old one. Deletion
 * also notifies the registered change listeners, and text gestures send tracking events under
 * configurable names.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.module.additive.view.AdditiveView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdditiveItem;
import unnamed.EventTracker2;
import unnamed.ItemPlacement;
import unnamed.TextBean;

public class TextAdditiveView extends AdditiveView {

    /**
     * Bean the editor and resizeBean act on. initDrawables sets it only when the canvas was empty,
     * and onItemClick sets it to the tapped item.
     */
    private TextBean textBean;
    private WindowManager windowManager;
    private FrameLayout editView;
    private DeletableEditText editText;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Tap gate: false after a deletion or a cleared selection, so the next tap only sets it and a
     * tap after that opens the editor.
     */
    private boolean bound;
    private ImageView cancelButton, confirmButton;
    /**
     * When true, deleting the last item leaves the canvas empty instead of seeding the placeholder
     * again.
     */
    private boolean manualMode;
    private String fucStaticsEventName;
    private List<OnChangeListener> changeListeners;

    /**
     * Each constructor sets the same default event names, and the setters below can replace them
     * later.
     */
    public TextAdditiveView(Context context) {
        super(context);
        fucStaticsEventName = "textbox_c";
        showEditEventName = "textbox_edit_s";
        editDialogEventName = "textbox_edit_c";
        changeListeners = new ArrayList<>();
    }

    public TextAdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fucStaticsEventName = "textbox_c";
        showEditEventName = "textbox_edit_s";
        editDialogEventName = "textbox_edit_c";
        changeListeners = new ArrayList<>();
    }

    public TextAdditiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fucStaticsEventName = "textbox_c";
        showEditEventName = "textbox_edit_s";
        editDialogEventName = "textbox_edit_c";
        changeListeners = new ArrayList<>();
    }

    public void setFucStaticsEventName(String fucStaticsEventName) {
        this.fucStaticsEventName = fucStaticsEventName;
    }

    private String showEditEventName;

    public void setShowEditDialogEventName(String showEditEventName) {
        this.showEditEventName = showEditEventName;
    }

    public void setEditDialogEventName(String editDialogEventName) {
        this.editDialogEventName = editDialogEventName;
    }

    private String editDialogEventName;

    @Override
    protected void initController() {
        super.initController();
        initDrawables();
    }

    /**
     * If there is no item yet, add an "Enter text here" one by default.
     */
    public void initDrawables() {
        // The placement arguments follow the same order as in resizeBean: centre x and y as
        // fractions of the view size, rotation, then box width as a fraction of view width. Here
        // that is a centred, unrotated box 0.55 of the view wide.
        if (controller != null && controller.getItems().size() == 0) {
            textBean = new TextBean("Enter text here");
            ItemPlacement placement = new ItemPlacement(0.5f, 0.5f, 0, 0.55f);
            controller.addItem(textBean, placement);
        }
    }

    public TextBean getTextAdditiveBean() {
        return textBean;
    }

    @Override
    public void onItemClick(AdditiveItem additive) {
        super.onItemClick(additive);
        if (bound && additive != null) {
            textBean = (TextBean) additive;
            openEditor(textBean);
        } else {
            bound = true;
        }
    }

    private void openEditor(TextBean textBean) {
        showEditor(textBean.getText());
        EventTracker2.event(fucStaticsEventName)
                .put("eb_key1", "edit").send();
    }

    /**
     * The window manager, the inflated editor and its listeners are created once and reused. Each
     * call only refreshes the text and attaches the overlay again. The text must be non-null
     * because its length sets the caret.
     */
    public void showEditor(String text) {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (editView == null) {
            editView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_text_edit, null, false);
            cancelButton = editView.findViewById(R.id.cancel);
            confirmButton = editView.findViewById(R.id.confirm);
            editText = editView.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            // Cancel and a tap on the editor's root frame both close the overlay without touching
            // the bean. The parent check avoids removing a view that is not attached.
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editView.getParent() != null) {
                        hideKeyboard();
                        windowManager.removeView(editView);
                    }
                }
            });
            editView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editView.getParent() != null) {
                        hideKeyboard();
                        windowManager.removeView(editView);
                    }
                }
            });
            // The delete control empties the field but keeps the editor open.
            editText.setOnDeleteListener(new DeletableEditText.DeleteListener() {
                @Override
                public void onDelete() {
                    TextAdditiveView.this.editText.setText("");
                    EventTracker2.event(editDialogEventName)
                            .put("eb_key1", "refresh")
                            .send();
                }
            });
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = TextAdditiveView.this.editText.getText().toString();
                    // Empty input keeps the editor open and only shows a toast.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(getContext(), "Text is empty", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (textBean != null) {
                        // Widths are measured before and after the change so the box can grow or
                        // shrink in step with the text. For example, 200 to 300 gives rate 1.5. If
                        // measuring throws, rate stays 1 and the box keeps its size.
                        float before = textBean.getTextWidth();
                        textBean.setText(text);
                        float rate = 1;
                        try {
                            rate = textBean.getTextWidth() / before;
                        } catch (Exception e) {
                        }
                        EventTracker2.event(editDialogEventName)
                                .put("eb_key1", "confirm")
                                .send();
                        resizeBean(rate);
                    }
                    // The overlay closes even when there is no bean to receive the text, so the
                    // typed text is dropped in that case.
                    hideKeyboard();
                    if (editView.getParent() != null) {
                        windowManager.removeView(editView);
                    }
                }
            });
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not touch-modal, so touches outside this window's area reach the windows behind it.
            // The window fills the screen, and ADJUST_RESIZE shrinks it while the keyboard is up.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 1.0f;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
        editText.setText(text);
        // Puts the caret after the last character.
        editText.setSelection(text.length());
        try {
            // A view that is still attached must be removed at once, because addView rejects a
            // view that already has a parent.
            if (editView.getParent() != null) {
                windowManager.removeViewImmediate(editView);
            }
            windowManager.addView(editView, layoutParams);
            EventTracker2.event(showEditEventName).send();
            // Any exception from adding the window is swallowed. In that case no editor appears
            // and no show event is sent.
            showKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * Adjust the frame size of TextBean, capped at 0.8 of the view width.
     *
     * @param rate ratio of the new text width to the old one
     */
    public void resizeBean(float rate) {
        // Does nothing before layout, while the width is 0. Otherwise it keeps the centre and
        // rotation and changes only the width fraction. For example, a 300-pixel box with rate 1.5
        // in a 1000-pixel view gives 0.45. A 600-pixel box gives 0.9, which is capped to 0.8.
        if (textBean != null && getWidth() != 0) {
            float width = textBean.getBounds().width() * rate / getWidth();
            if (width > 0.8f) {
                width = 0.8f;
            }
            ItemPlacement placement = new ItemPlacement(
                    textBean.getBounds().centerX() / getWidth(),
                    textBean.getBounds().centerY() / getHeight(),
                    textBean.getRotation(), width);
            controller.placeItem(textBean, placement);
            controller.notifyChanged();
        }
    }

    /**
     * Hide Input method
     */
    private void hideKeyboard() {
        // Runs 100 ms later on this view's message queue, using the edit field's window token. It
        // still runs after the overlay has been removed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 100);
    }

    /**
     * Show Input method
     */
    private void showKeyboard() {
        // Runs 100 ms later, after addView has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    public void setManualMode(boolean manualMode) {
        this.manualMode = manualMode;
    }

    @Override
    public void onItemDeleted(AdditiveItem additiveItem) {
        super.onItemDeleted(additiveItem);
        // The default text will be added.
        if (!manualMode) {
            // The placeholder is added only if the controller now has no items, per initDrawables.
            initDrawables();
        }
        bound = false;

        // Listeners run on every deletion of any item type. Tracking below is sent only for text
        // items.
        for (OnChangeListener listener : changeListeners) {
            listener.onChanged();
        }
        if (additiveItem instanceof TextBean) {
            EventTracker2.event(fucStaticsEventName)
                    .put("eb_key1", "delete").send();
        }
    }

    @Override
    public void onSelectionCleared() {
        // Same as delete: the next onItemClick call only arms the flag again.
        super.onSelectionCleared();
        bound = false;
    }

    @Override
    public void onScaleHandleDown(AdditiveItem item) {
        super.onScaleHandleDown(item);
        if (item instanceof TextBean) {
            EventTracker2.event(fucStaticsEventName)
                    .put("eb_key1", "rotate_scale").send();
        }
    }

    @Override
    public void onItemCopy(AdditiveItem item) {
        super.onItemCopy(item);
        if (item instanceof TextBean) {
            EventTracker2.event(fucStaticsEventName)
                    .put("eb_key1", "transparency").send();
        }
    }

    @Override
    public void onItemFlip(AdditiveItem item) {
        super.onItemFlip(item);
        if (item instanceof TextBean) {
            EventTracker2.event(fucStaticsEventName)
                    .put("eb_key1", "flip").send();
        }
    }

    /**
     * True when the controller holds any item, including the placeholder.
     */
    public boolean hasText() {
        return controller != null && controller.getItems().size() > 0;
    }

    public void addChangeListener(OnChangeListener listener) {
        changeListeners.add(listener);
    }

    public interface OnChangeListener {
        void onChanged();
    }

}
