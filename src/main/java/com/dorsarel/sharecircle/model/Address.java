/*
 * Holds one address: location and address ids, address text, coordinates, a note, a zipcode and
 * isPrimary and inUse flags. BaseModel.fromJson sets each field from a JSON key spelled exactly
 * like the field.
 */
package com.dorsarel.sharecircle.model;

import java.io.Serializable;

/**
 * Address class
 * 
 * 
 */
public class Address extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5918714982209217508L;
    public int locationId;
    public String address;
    public int addressId;
    public String fullAddress;
    public double lat;
    public double lng;
    public String note;
    public boolean isPrimary;
    public boolean inUse;

    public String zipcode;

    /**
     * Prints every field for logs; a newly added field shows up here only if it is added to this
     * string by hand.
     */
    @Override
    public String toString() {
        return "Address [locationId=" + locationId + ", address=" + address
                + ", addressId=" + addressId + ", fullAddress=" + fullAddress
                + ", lat=" + lat + ", lng=" + lng + ", note=" + note
                + ", isPrimary=" + isPrimary + ", inUse=" + inUse
                + ", zipcode=" + zipcode + "]";
    }

}
