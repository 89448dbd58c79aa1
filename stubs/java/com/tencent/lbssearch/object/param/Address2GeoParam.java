package com.tencent.lbssearch.object.param;

/**
 * Stand-in for the Tencent search SDK's Address2GeoParam (not served): the address to find and the
 * region (city) to find it in.
 */
public class Address2GeoParam {
    private String mAddress;
    private String mRegion;

    public Address2GeoParam address(String address) {
        mAddress = address;
        return this;
    }

    public Address2GeoParam region(String region) {
        mRegion = region;
        return this;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getRegion() {
        return mRegion;
    }
}
