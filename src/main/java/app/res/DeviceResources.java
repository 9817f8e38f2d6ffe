/*
 * Exposes one compile-time int constant, devices_list, for use elsewhere.
 */
package app.res;

public final class DeviceResources {

    public static final int devices_list = 2131689474;
}
