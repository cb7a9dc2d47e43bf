/*
 * Base activity holding preference and UI helpers shared by its subclasses. The brush style and
 * toolbar state are read from default shared preferences, and the brush style is also written
 * there.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;

/**
 * Not registered as a screen itself; only subclasses are launched, which the lint suppression
 * allows for.
 */
@SuppressLint("Registered")
public class PrefsBaseActivity extends AppCompatActivity {

    public String getBrushStyle() {
        // A missing or empty stored value falls back to "glow_brush", so callers never get "".
        String tmp = PreferenceManager.getDefaultSharedPreferences(this).getString("brush_style", "");
        if (tmp.equals("")) {
            tmp = "glow_brush";
        }
        return tmp;
    }

    public void setBrushStyle(String style) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putString("brush_style", style);
        prefs.apply();
    }

    public boolean isToolbarsVisible() {
        // Returns false until a value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("toolbars_state", false);
    }

    public void showTooltip(View view) {
        // The tooltip reuses the view's content description, so both show the same text.
        TooltipCompat.setTooltipText(view, view.getContentDescription());
    }

    /**
     * Turns an int into its decimal text, for example 7 becomes "7".
     */
    public String formatInt(int input) {
        return input + "";
    }

    public String getResourceString(int id) {
        return getResources().getString(id);
    }
}
