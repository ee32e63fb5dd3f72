/*
 * Plays the ad-merge library's caller: two attempts for one placement and group key go through
 * AdDispatcher, the second joining the first's session; one response with three creatives is then
 * split between them by WaterfallRunner. Prints each attempt's outcome and the report.
 */
package com.adsdk.merge;

import com.adsdk.ad.AdCallback;
import com.adsdk.ad.AdResult;
import com.adsdk.ad.AdSource;
import com.adsdk.lookup.AdLookup;
import com.adsdk.metrics.AdMetrics;
import com.adsdk.response.handler.AdHandler;
import com.adsdk.slot.AdSlot;

import java.util.List;

import org.json.JSONObject;

public final class MergeExample {
    public static void main(String[] args) throws Exception {
        AdReporter reporter = new AdReporter();
        AdDispatcher dispatcher = new AdDispatcher(reporter);
        // Accepts every merge and returns 1 from register for every attempt, so both dispatches
        // below see the same answers and AdDispatcher alone decides how they are grouped.
        AdStrategy strategy = new AdStrategy() {
            @Override
            public boolean merge(AdSession session, List<AdAttempt> attempts) {
                return true;
            }

            @Override
            public int register(AdAttempt attempt) {
                return 1;
            }
        };
        AdSlotConfig config = new AdSlotConfig(1);
        // One success decision serves both dispatches; its "home_feed" and "native" pair is the
        // same key later passed to AdLookup.find to reach the shared session.
        AdDecision decision = AdDecision.createSuccess(new AdPayload("home_feed", "native", 1));
        // The first attempt asks for 2 ads and the second for 1, so together they need 3, which
        // matches the three creatives in the response below.
        System.out.println("first dispatched: " + dispatcher.dispatch(attempt("first", 2), decision, strategy, config));
        System.out.println("second dispatched: " + dispatcher.dispatch(attempt("second", 1), decision, strategy, config));

        // Reads the session map on the dispatcher directly, keyed by the session id the lookup
        // holds for this placement and group.
        AdSession session = dispatcher.sessions.get(AdLookup.find("home_feed", "native", null).sessionId);
        JSONObject response = new JSONObject("{\"code\":0,\"message\":\"ok\",\"creatives\":"
                + "[{\"id\":11,\"title\":\"A\"},{\"id\":12,\"title\":\"B\"},{\"id\":13,\"title\":\"C\"}]}");
        // No callback is given, and passing the session lets the runner use its config; the
        // handlers print each attempt's outcome as it is decided.
        new WaterfallRunner(reporter).dispatch(session.getAttempts(), new AdCreativeList(response), null, session, System.currentTimeMillis(), 0L);
        // Release comes only after the runner has handed out every creative, since the runner
        // reads the session's attempts.
        dispatcher.release(session.getId());
        System.out.println("events: " + reporter.events);
        // Only one response went through the runner, so its report is the first record.
        System.out.println("report: " + reporter.records.get(0));
    }

    /**
     * Builds an attempt whose slot asks for adCount ads and whose handler prints the outcome under
     * the given name.
     */
    private static AdAttempt attempt(String name, int adCount) {
        AdHandler handler = new AdHandler() {
            @Override
            public void onSuccess(AdResult result, AdCallback callback) {
                System.out.println(name + " filled with " + result.getAds());
            }

            @Override
            public void onFailure(int code, String message, AdCallback callback) {
                System.out.println(name + " failed: " + code + " " + message);
            }
        };
        return new AdAttempt(new AdSlot(adCount), new AdSource(), new AdCallback(), handler, name, 0, new AdMetrics(), null);
    }
}
