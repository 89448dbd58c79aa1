/*
 * One saved search text with a generated id and a date. Equality depends on the text alone, so
 * repeated searches for the same words compare equal.
 */
package com.dorsarel.sharecircle.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * SearchHistory class
 * 
 * 
 */

public class SearchHistory {
    private static final long serialVersionUID = -5788712376936256599L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String text;

    @DatabaseField
    public long date;

    public boolean equals(Object obj) {
        if (obj instanceof SearchHistory) {
            return ((SearchHistory)obj).text.equals(text);
        } else {
            return false;
        }
    }
}
