package app.ui;

import android.view.View;

import com.welberel.magic.slate.MainActivity;

public final class Size15Listener implements View.OnClickListener {

    public final MainActivity activity;
    public final b.b.c.g dialog;

    public Size15Listener(MainActivity activity, b.b.c.g dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Preset button: sets the brush size to 15 and then closes the dialog.
        activity.setBrushSize(15.0F);

        dialog.dismiss();
    }
}
