/*
 * Holds handles for the app's XML resources, one static final int each, all under type byte 0x11:
 * 2131820544 is 0x7F110000, and the eight entries run from 0 to 7.
 */
package renvirel.watertightluminaire.queue;

public final class R$xml {
    public static final int network_security_config = 2131820544;
    public static final int sensorGridConfig = 2131820545;
    public static final int standalone_badge = 2131820546;
    public static final int standalone_badge_gravity_bottom_end = 2131820547;
    public static final int standalone_badge_gravity_bottom_start = 2131820548;
    public static final int standalone_badge_gravity_top_start = 2131820549;
    public static final int standalone_badge_offset = 2131820550;
    public static final int deviceConfig = 2131820551;

    private R$xml() {
    }
}
