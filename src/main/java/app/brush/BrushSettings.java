/*
 * Brush parameters that implementations expose. Because it extends Parcelable, a settings object
 * can be passed through a Bundle or Intent. Only size and color can be set through this interface.
 */
package app.brush;

import android.os.Parcelable;

public interface BrushSettings extends Parcelable {

    float getScale();
    float getPressure();

    int getOrder();
    int getSize();
    int getAngle();
    int getJitter();
    int getSpacing();
    int getColor();
    int getOpacity();
    int getFlow();
    int getStep();

    int getCount();
    int getLimit();
    int getMode();
    float getHardness();
    boolean isSmooth();

    void setSize(int size);
    void setColor(int color);
}
