/*
 * Runs ColorBoardDialog.normalizeRgbField on an EditText each time its focus changes, both when it
 * gains focus and when it loses it.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.EditText;

public class EditTextFocusListener implements View.OnFocusChangeListener {
     public final ColorBoardDialog host;

        public EditTextFocusListener(ColorBoardDialog host) {
            this.host = host;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Views of other types are ignored, so the cast below cannot fail.
            if (v instanceof EditText) {
                ColorBoardDialog.normalizeRgbField((EditText) v);
            }
        }
    }
