/*
 * Push message record with message, item, sender and receiver ids, content and an isListed flag;
 * commentId is a string.
 */
package com.dorsarel.sharecircle.model;

public class PushMessage extends BaseModel {
    private static final long serialVersionUID = -923098622631128697L;

    public int messageId;

    public int itemId;

    public String created;

    public int senderId;

    public int receivedId;

    public String content;

    public String commentId;

    public boolean isListed;

}
