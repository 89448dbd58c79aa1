/*
 * One message about an item, holding summaries of the sender, the commented user and the item.
 * compareTo sorts messages newest first, and equals matches messages by sender.
 */
package com.dorsarel.sharecircle.model;

import com.briralix.fleetadsdk.lib.utils.StrUtils;

import java.io.Serializable;

/**
 * Messages class
 * 
 * 
 */

public class Messages extends BaseModel implements Serializable, Comparable<Messages> {
    private static final long serialVersionUID = 279068776843587103L;

    public int itemId;

    public boolean isRead;

    public String created;
    public int senderId;

    public String type;

    public String content;
    
    public SimpleUser commentedUser;

    public SimpleSender sender;

    public SimpleItem item;

    /**
     * Equal when the sender ids match, whatever the item or content. sender must be set on both
     * messages.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Messages) {
            return ((Messages)obj).sender.id == sender.id;
        } else {
            return false;
        }
    }
    
    /**
     * Sorts newest first by the parsed created time. Equal times return 0.
     */
    public int compareTo(Messages another) {
        // The gap is kept as a long and only its sign is returned, so large millisecond gaps
        // cannot overflow. For example, a message one second newer gives a diff of 1000 and
        // returns -1.
        long diff = StrUtils.UTCDateStringFormat(this.created)
                .getTime() - StrUtils.UTCDateStringFormat(another.created)
                .getTime();
        if (diff > 0) {
            return -1;
        } else if (diff < 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
