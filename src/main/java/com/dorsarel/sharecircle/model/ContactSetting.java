/*
 * Two Boolean flags, mobile and email, both starting as false rather than null.
 */
package com.dorsarel.sharecircle.model;

/**
 * ContactSetting class
 * 
 * 
 */
public class ContactSetting  {
    public Boolean mobile = false;
    public Boolean email = false;
}
