package com.tencent.lbssearch.httpresponse;

/**
 * Stand-in for the Tencent search SDK's BaseObject (not served): the base of every search result, with
 * the service's status and message.
 */
public class BaseObject {
    public int status;
    public String message;
}
