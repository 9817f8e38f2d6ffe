package app.gdpr;

import com.torletro.powerdirector.DRA140414_02.R;

/** Colour ids of the consent screen, beside IdResources and StringResources. */
public final class ColorResources {
    public static final int main_black = R.color.main_black;
}
