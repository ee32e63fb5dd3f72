/*
 * The caller's rules for merging; the SDK's caller hands it in.
 */
package com.adsdk.merge;

import java.util.List;

public interface AdStrategy {
    // whether the session may go on with these attempts merged
    boolean merge(AdSession session, List<AdAttempt> attempts);

    // 1: registered as the session's leader, 2: handled without the queue, else failed
    int register(AdAttempt attempt);
}
