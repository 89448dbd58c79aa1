/*
 * Feedback contract that is also Serializable and adds no methods.
 */
package com.briralix.fleetadsdk.feedback;

import java.io.Serializable;

public interface SerializableFeedback extends IFeedback, Serializable {
}
