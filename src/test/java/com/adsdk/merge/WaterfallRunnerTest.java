/*
 * Checks how WaterfallRunner splits one creative response across attempts in list order. Each
 * attempt's outcome lands in outcomes through AdAttemptTest.attempt, the ids handed out reach
 * filled through the callback, and the reporter's first record is compared field by field. JUnit
 * builds a new instance per test, so the reporter and both lists start empty each time.
 */
package com.adsdk.merge;

import static org.junit.Assert.assertEquals;

import com.adsdk.ad.AdResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class WaterfallRunnerTest {
    private final AdReporter reporter = new AdReporter();
    private final WaterfallRunner runner = new WaterfallRunner(reporter);
    private final List<String> outcomes = new ArrayList<>();
    private final List<String> filled = new ArrayList<>();

    private final WaterfallRunner.WaterfallCallback callback = new WaterfallRunner.WaterfallCallback() {
        @Override
        public void onFilled(AdAttempt attempt, AdResult result) {
            // Each ad becomes its id followed by merge_group from the twelfth character on, giving
            // entries such as "100_1". An ad without a group gets an empty string from optString,
            // and substring(11) then throws.
            StringBuilder ids = new StringBuilder();
            for (JSONObject ad : result.getAds()) {
                ids.append(' ').append(ad.optInt("id")).append(ad.optString("merge_group").substring(11));
            }
            filled.add(ids.toString().trim());
        }

        @Override
        public void onFilledWithSource(AdAttempt attempt, AdResult result, AdCreativeList response) {
        }
    };

    /**
     * When creatives is 0 the loop never runs, so the JSON carries no "creatives" key at all. Each
     * creative's id starts at 100 and counts up.
     */
    static AdCreativeList response(int code, int creatives) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", "m" + code);
        for (int i = 0; i < creatives; i++) {
            json.append("creatives", new JSONObject().put("id", 100 + i));
        }
        return new AdCreativeList(json);
    }

    @Test
    public void eachAttemptGetsItsSliceUntilCreativesRunShort() throws Exception {
        // The attempts need 2, 1 and 3 ads, 6 in all, against 4 creatives. The first takes 100 and
        // 101, the second takes 102, and the third needs 3 with only 103 left, so it fails with
        // 20001.
        List<AdAttempt> attempts = Arrays.asList(AdAttemptTest.attempt(2, outcomes), AdAttemptTest.attempt(1, outcomes), AdAttemptTest.attempt(3, outcomes));
        runner.dispatch(attempts, response(0, 4), callback, null, 0L, 0L);
        assertEquals(Arrays.asList("success:2", "success:1", "failure:20001"), outcomes);
        assertEquals(Arrays.asList("100_1 101_1", "102_2"), filled);
        // The failed third attempt's callback still lists all four creative ids of the response.
        assertEquals(Arrays.asList(100, 101, 102, 103), attempts.get(2).getCallback().getCreativeIds());
        AdReporter.ReportRecord record = reporter.records.get(0);
        // The expected record is a partial result over 3 attempts with weight 6 (2+1+3), 4 filled,
        // 2 merged and 1 failed.
        assertEquals(Arrays.asList("partial", 20001, "material_insufficient", 3, 6, 4, 2, 1),
                Arrays.asList(record.status, record.code, record.error, record.total, record.weight, record.filled, record.merged, record.failed));
    }

    @Test
    public void orderModeOneHandsOutFromTheEnd() throws Exception {
        // With this session config, the single attempt needing 2 of 3 creatives gets 102 and then
        // 101, taken from the end of the list.
        AdSession session = new AdSession(new AdPayload("p", "g", 0), new AdSlotConfig(1, 0, 1, 1));
        runner.dispatch(Arrays.asList(AdAttemptTest.attempt(2, outcomes)), response(0, 3), callback, session, 0L, 0L);
        assertEquals(Arrays.asList("102_1 101_1"), filled);
        assertEquals("success", reporter.records.get(0).status);
    }

    @Test
    public void failedResponseFailsEveryAttempt() throws Exception {
        // A code of 500 fails both attempts with that code, and a null response then fails its one
        // attempt with -1. Each dispatch writes one record, so there are two.
        runner.dispatch(Arrays.asList(AdAttemptTest.attempt(1, outcomes), AdAttemptTest.attempt(1, outcomes)), response(500, 2), callback, null, 0L, 0L);
        runner.dispatch(Arrays.asList(AdAttemptTest.attempt(1, outcomes)), null, callback, null, 0L, 0L);
        assertEquals(Arrays.asList("failure:500", "failure:500", "failure:-1"), outcomes);
        assertEquals(2, reporter.records.size());
        assertEquals("physical_response_error", reporter.records.get(0).error);
        assertEquals(2, reporter.records.get(0).failed);
    }
}
