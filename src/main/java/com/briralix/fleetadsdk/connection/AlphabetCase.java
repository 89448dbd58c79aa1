package com.briralix.fleetadsdk.connection;

public enum AlphabetCase {
    /**
     * All upper case
     */
    ALLUPCASE, 
    /**
     * All lower case
     */
    ALLLOWCASE, 
    /**
     * First character is upper case, other is lower case;
     */
    FIRSTUPCASE, 
    /**
     *  Remained in its original case
     */
    IGNORE;
}
