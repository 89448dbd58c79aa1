package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

/**
 * Stand-in for the Tencent search SDK's address-to-point result (not served):
 * {@code {"status":0,"message":"...","result":{"location":{"lat":..,"lng":..}}}}.
 */
public class Address2GeoResultObject extends BaseObject {
    public Address2GeoResult result;

    public static class Address2GeoResult {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
