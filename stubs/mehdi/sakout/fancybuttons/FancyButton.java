/*
 * Stand-in for the FancyButtons library, which no registry here serves: a plain button that
 * layouts can name, with its text from android:text.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This is a plain Button, whereas the library's FancyButton is a LinearLayout.
 */
public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
