package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import camera.photo.beauty.editor.R;

/**
 * Tells that the picture was saved, before the share screen opens: the caller opens it when this
 * dialog is dismissed, by a tap, by back, or by itself after a moment.
 */
public class ShareDialog extends Dialog {
    private static final long SHOW_MILLIS = 1500;

    public ShareDialog(Context context) {
        super(context);
    }

    public void setup() {
        setContentView(R.layout.dialog_share);
        // A tap outside also dismisses, and that opens the share screen like any other dismissal.
        setCanceledOnTouchOutside(true);
        // setContentView has to come first, or this lookup finds no view.
        View content = findViewById(R.id.dialog_share_content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Closes by itself after 1.5 seconds; the isShowing check keeps it from dismissing a
        // dialog that a tap or back already closed.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
