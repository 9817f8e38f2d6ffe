package app.gdpr;

import com.torletro.powerdirector.DRA140414_02.R;

/** Layout ids of the consent screen, beside IdResources and StringResources. */
public final class LayoutResources {
    public static final int activity_gdprconfirm = R.layout.activity_gdprconfirm;
}
