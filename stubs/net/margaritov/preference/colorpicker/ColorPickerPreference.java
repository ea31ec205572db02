// Stand-in under the name the code imports for a colour picker preference that no registry
// serves: com.jaredrummler:colorpicker's ColorPreference does the work, persisting the chosen
// ARGB int and handing it to the change listener.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import com.jaredrummler.android.colorpicker.ColorPreference;

public class ColorPickerPreference extends ColorPreference {

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
