/*
 * The constructor inflates dialog_confirm and looks up its four text views once. The setters then
 * fill those views, and setupButton gives each button its listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Yes/no dialog with an optional title and a message. A tap on either button closes the dialog and
 * then hands the tapped button to that button's callback (none: the tap only closes it).
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background stops the default dialog frame from being drawn
            // behind the layout, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = (TextView) findViewById(R.id.dialog_confirm_title);
        messageView = (TextView) findViewById(R.id.dialog_confirm_message);
        negativeButton = (TextView) findViewById(R.id.dialog_confirm_no);
        positiveButton = (TextView) findViewById(R.id.dialog_confirm_yes);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
        // The title is made visible only here, so a dialog on which setTitle(int) is never called
        // keeps the visibility its layout gives the title view.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessageText(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeButton(int textId, Function1<? super View, Unit> callback) {
        setupButton(negativeButton, textId, callback);
    }

    public void setPositiveButton(int textId, Function1<? super View, Unit> callback) {
        setupButton(positiveButton, textId, callback);
    }

    /**
     * Each call replaces the button's text and click listener, so calling a setter twice keeps
     * only the last callback.
     */
    private void setupButton(TextView button, int textId, final Function1<? super View, Unit> callback) {
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback already sees
                // it closing and can open another dialog in its place.
                dismiss();
                if (callback != null) {
                    callback.invoke(v);
                }
            }
        });
    }
}
