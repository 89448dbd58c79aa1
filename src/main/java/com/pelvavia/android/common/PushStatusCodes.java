package com.pelvavia.android.common;

public class PushStatusCodes {

    /**
     * The operation was successful.
     */
    public static final int SUCCESS = 0;

    /**
     * Operation resulted in error.
     */

    public static final int ERROR = 1;

    /**
     * Codes are grouped by range: 0 and 1 are general, 100 is location, geofence codes start at
     * 1000.
     */
    public static final int LOCATION_SERVICE_IS_NOT_AVAILABLE = 100;

    // =========GEO =========
    /**
     * Cannot perform this operation - geofences are not accessible.
     */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    /**
     * A geofence cannot be added because the geofence limit would be exceeded.
     */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = GEOFENCE_NOT_AVAILABLE + 1;

    /**
     * The operation cannot be completed because the number of registered
     * pending intents exceeds the limit.
     */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = GEOFENCE_TOO_MANY_GEOFENCES + 1;

    /**
     * This skips one value, so it is 1004, not 1003; 1003 is unassigned here.
     */
    public static final int GEOFENCE_NOT_EXIST = GEOFENCE_TOO_MANY_PENDING_INTENTS + 2;

}
