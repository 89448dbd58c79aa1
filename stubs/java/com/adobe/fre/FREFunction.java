/* Stand-in for Adobe AIR's FREFunction (com.adobe.fre): a native function that ActionScript calls. */
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
