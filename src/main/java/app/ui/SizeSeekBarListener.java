/*
 * Seek bar listener that shows the current size on a button while the user drags and applies it as
 * the brush size when the drag ends.
 */
package app.ui;

import android.widget.Button;
import android.widget.SeekBar;

import com.welberel.magic.slate.MainActivity;

public class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;
    public final Button button;

    public SizeSeekBarListener(MainActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values of 0 or below are shown as 1, so the label never reads 0.
        button.setText(activity.formatInt(progress <= 0 ? 1 : progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The size is applied only on release, using the same clamp; for example, a progress of 0
        // sets size 1.
        activity.setBrushSize(progress <= 0 ? 1 : progress);
    }
}
