/*
 * Seek bar handler for the eraser dialog that keeps two outputs apart: the label button and the
 * activity's eraser size.
 */
package app.ui;

import android.widget.Button;
import android.widget.SeekBar;

import com.welberel.magic.slate.MainActivity;

/**
 * While dragging, the label tracks progress. On release, the value is passed to setEraserSize,
 * with a minimum of 1.
 */
public class EraserSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;
    public final Button button;

    public EraserSizeSeekBarListener(MainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a programmatic setProgress also relabels; e.g. progress 0 shows
        // 1 and progress 12 shows 12.
        button.setText(activity.formatInt(progress <= 0 ? 1 : progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Applied only on release, so dragging changes the label but not the eraser.
        activity.setEraserSize(progress <= 0 ? 1 : progress);
    }
}
