package app.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in an R, G or B field moves the sliders and the preview to the typed colour. Changes
 * that the dialog itself writes into the fields are skipped.
 */
public class RgbTextWatcher implements TextWatcher {
    public final ColorBoardDialog owner;

    public RgbTextWatcher(ColorBoardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (ColorBoardDialog.isTextUpdatingOf(owner)) {
            return;
        }
        ColorBoardDialog.updateSlidersOf(owner, ColorBoardDialog.getRgbColorOf(owner));
    }
}
