package app.ui.dialog;


import app.iap.DeviceCapabilityManager;

public class ContentTypeFragment extends BaseOptionsDialog {

    /**
     * Content types, numbered in order. CONTENT follows PIP only when PIP is available, else it follows AD.
     */
    public enum ContentType {
        FHD_UHD(0),
        WATERMARK(FHD_UHD.getValue() + 1),
        AD(WATERMARK.getValue() + 1),
        PIP(AD.getValue() + 1),
        /**
         * Without PIP, CONTENT gets 3, the same value as PIP. The check runs once, when the enum
         * is initialized.
         */
        CONTENT(DeviceCapabilityManager.isPipAvailable() ? PIP.getValue() + 1 : AD.getValue() + 1);

        public final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unknown values give FHD_UHD; when PIP and CONTENT share a value, CONTENT is returned.
     */
    public static ContentType fromValue(int value) {
        for (ContentType contentType : ContentType.values()) {
            if (contentType == ContentType.PIP && ContentType.PIP.getValue() == ContentType.CONTENT.getValue()) {
                continue;
            }
            if (value == contentType.getValue()) {
                return contentType;
            }
        }
        return ContentType.FHD_UHD;
    }
}
