package app.ui;

import android.view.View;
import android.widget.Button;

import com.welberel.magic.slate.MainActivity;

public final class OpacityInputConfirmListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Button button;
    public final b.b.c.g dialog;

    public OpacityInputConfirmListener(MainActivity activity, Button button, b.b.c.g dialog) {
        this.activity = activity;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        // The button text must be a plain integer. Empty or non-numeric text makes parseInt throw
        // NumberFormatException.
        activity.setEraserSize(Integer.parseInt("" + button.getText()));
        dialog.dismiss();
    }
}
