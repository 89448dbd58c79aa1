/*
 * Feedback sender taking a verb, a POST flag and untyped parameters.
 */
package com.briralix.fleetadsdk.feedback;

public interface IFeedback {

	public abstract boolean feedback(final int verb, final boolean usePostMethod, final Object httpParams);

}
