/*
 * Checks that an attempt settles only once: the first of complete or fail wins, later calls return
 * false, and the handler sees just that first outcome. The attempt helper is shared with
 * AdDispatcherTest, which builds its attempts with it and reads their outcomes from the logged
 * strings.
 */
package com.adsdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adsdk.ad.AdCallback;
import com.adsdk.ad.AdResult;
import com.adsdk.response.handler.AdHandler;
import com.adsdk.slot.AdSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AdAttemptTest {
    // an attempt whose handler writes each outcome into outcomes
    static AdAttempt attempt(int adCount, List<String> outcomes) {
        AdHandler handler = new AdHandler() {
            @Override
            public void onSuccess(AdResult result, AdCallback callback) {
                outcomes.add("success:" + result.getAds().size());
            }

            @Override
            public void onFailure(int code, String message, AdCallback callback) {
                outcomes.add("failure:" + code);
            }
        };
        // adCount is the size that AdSession counts toward MAX_AD_COUNT, so the dispatcher tests
        // pick it to fill or overflow a session.
        return new AdAttempt(new AdSlot(adCount), null, new AdCallback(), handler, "unit", 0, null, null);
    }

    @Test
    public void firstOutcomeWinsAndHandlerRunsOnce() {
        List<String> outcomes = new ArrayList<>();
        AdAttempt attempt = attempt(1, outcomes);
        // fail returns true only for the call that settles the attempt, and its code (500) goes
        // into the callback's errorCode.
        assertTrue(attempt.fail(500, "server"));
        assertFalse(attempt.complete(new AdResult(Collections.emptyList())));
        assertFalse(attempt.fail(501, "again"));
        // The handler ran once, so the list holds only "failure:500"; the later complete and fail
        // left no trace.
        assertEquals(Collections.singletonList("failure:500"), outcomes);
        assertEquals(500, attempt.getCallback().getErrorCode());
        // A claimed attempt no longer keeps its AdSession active.
        assertTrue(attempt.getClaimed());
    }
}
