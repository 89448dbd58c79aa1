/* Stand-in for Adobe AIR's FREExtension (com.adobe.fre): the entry point that the AIR host loads. */
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
