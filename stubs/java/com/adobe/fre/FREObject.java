/*
 * Stand-in for Adobe AIR's FREObject (com.adobe.fre): a value passed between ActionScript and Java. Here it
 * holds a Java value; the getters convert it as ActionScript would and throw when it can't be converted.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public String getAsString() {
        // A type mismatch throws IllegalStateException here, where AIR's FREObject throws the
        // checked FRETypeMismatchException.
        if (!(value instanceof String)) throw new IllegalStateException("not a String: " + value);
        return (String) value;
    }

    public int getAsInt() {
        if (!(value instanceof Number)) throw new IllegalStateException("not a number: " + value);
        return ((Number) value).intValue();
    }

    public double getAsDouble() {
        if (!(value instanceof Number)) throw new IllegalStateException("not a number: " + value);
        return ((Number) value).doubleValue();
    }
}
