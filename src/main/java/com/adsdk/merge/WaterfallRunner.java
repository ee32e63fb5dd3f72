/*
 * Splits one server response carrying many creatives across a list of waiting attempts and records
 * one summary of the outcome. dispatch reads the session's order mode and hands off to
 * dispatchMerged. That method copies creative ids to every callback and fails everyone on a bad
 * response. Otherwise it filters the creatives, optionally reverses them, and gives each attempt a
 * consecutive slice sized by its slot's ad count. Each slice is rebuilt into response JSON, parsed
 * into an AdResult and delivered through the attempt's complete method. Every dispatch with at
 * least one attempt sends exactly one report.
 */
package com.adsdk.merge;

import android.text.TextUtils;

import com.adsdk.ad.AdResult;
import com.adsdk.annotation.ClassMetadata;
import com.adsdk.error.ErrorMessages;
import com.adsdk.response.parser.AdResultParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMetadata(data = {0, 1, 190, 17})
public final class WaterfallRunner {

    public final AdReporter reporter;

    public WaterfallRunner(AdReporter reporter) {
        // A null reporter is replaced with a default one, so report never has to check for null.
        this.reporter = reporter == null ? new AdReporter() : reporter;
    }

    public void dispatch(List<AdAttempt> attempts, AdCreativeList response, WaterfallCallback callback, AdSession answerSession, long createdAt, long startedAt) {
        int type = answerSession == null ? 0 : answerSession.getOrderMode();
        dispatchMerged(attempts, response, callback, answerSession, type, createdAt, startedAt);
    }

    // Used when the response is missing or unsuccessful. Every unclaimed attempt is failed with
    // the response code and message, or with -1 and its message when there is no response. Those
    // failures are then reported as physical_response_error, with zero resource, filtered and
    // success counts.
    private void reportResponseError(List<AdAttempt> attempts, AdCreativeList response, AdSession answerSession, long createdAt, long startedAt) {
        long start = startedAt > 0 ? startedAt : System.currentTimeMillis();
        int responseCode = response == null ? -1 : response.getCode();
        String errorMessage = response == null ? ErrorMessages.messageOf(-1) : response.getMessage();
        int fail = countFailures(attempts, responseCode, errorMessage);
        report(answerSession, attempts == null ? 0 : attempts.size(), totalWeight(attempts), 0, 0, 0, fail, responseCode, "physical_response_error", createdAt, start);
    }

    private void dispatchMerged(List<AdAttempt> attempts, AdCreativeList response, WaterfallCallback callback, AdSession answerSession, int answerType, long createdAt, long startedAt) {
        if (attempts == null || attempts.isEmpty()) {
            return;
        }
        // Ids are copied before the success check, so callbacks receive them even when the
        // response failed.
        propagateCreativeIds(attempts, response);
        if (response == null || !response.isSuccess()) {
            reportResponseError(attempts, response, answerSession, createdAt, startedAt);
            return;
        }

        long startedForReport = startedAt > 0 ? startedAt : System.currentTimeMillis();
        String error = "";
        int errorCode = 0;
        // received counts every entry, including nulls and attempts already claimed. Those entries
        // are skipped without being counted as success or failure.
        int received = attempts.size();
        int requestedSum = totalWeight(attempts);
        // This is the raw creative count before filtering, and it is reported in the record's
        // skipped field.
        int resource = response.getCreatives() == null ? 0 : response.getCreatives().size();
        int filtered = 0;
        int success = 0;
        int fail = 0;
        try {
            // toEnabledFlag maps order mode 1 to 1 and every other mode to 0. So only mode 1 hands
            // out creatives starting from the end of the list.
            List<AdCreativeList.AdCreative> valid = maybeReverse(filterValid(response.getCreatives()), AdSlotConfig.toEnabledFlag(answerType));
            filtered = valid == null ? 0 : valid.size();
            // The response JSON is copied once with its creatives removed, and each slice later
            // gets its own copy of this base.
            JSONObject baseResponse = copyWithoutCreatives(response.getJson());
            int creativeCursor = 0;
            for (int i = 0; i < attempts.size(); i++) {
                AdAttempt attempt = attempts.get(i);
                if (attempt == null || attempt.getClaimed()) {
                    continue;
                }
                try {
                    List<AdCreativeList.AdCreative> slice = new ArrayList<>();
                    int need = weightOf(attempt);
                    // A slice is all or nothing, and a failing attempt leaves the cursor in place,
                    // so a later attempt that needs fewer creatives may still fit. Example: with 4
                    // valid creatives and ad counts 2, 1, 3, the first attempt takes creatives 0
                    // and 1 and the second takes 2. The third needs 3 + 3 = 6, which is more than
                    // 4, so it fails with 20001.
                    if (creativeCursor + need > valid.size()) {
                        if (attempt.fail(20001, ErrorMessages.messageOf(20001))) {
                            fail++;
                        }
                        // Only the first error is kept for the report, but later failures still
                        // raise the fail count.
                        if (TextUtils.isEmpty(error)) {
                            error = "material_insufficient";
                            errorCode = 20001;
                        }
                        continue;
                    }
                    int next = creativeCursor;
                    while (slice.size() < need) {
                        slice.add(valid.get(next++));
                    }
                    // The group label is 1-based by position in the list, so skipped attempts
                    // leave gaps in the numbering.
                    AdResult mergedResult = buildMergedResult(attempt, baseResponse, slice, "merge_group_" + (i + 1));
                    if (mergedResult == null) {
                        if (attempt.fail(-1, ErrorMessages.messageOf(-1))) {
                            fail++;
                        }
                        if (TextUtils.isEmpty(error)) {
                            error = "parse_fail";
                            errorCode = -1;
                        }
                        continue;
                    }
                    // onFilledWithSource is invoked before complete is tried, while onFilled below
                    // follows only a complete that won the claim.
                    notifyWinnerWithSource(callback, attempt, mergedResult, response);
                    if (attempt.complete(mergedResult)) {
                        success++;
                        notifyWinner(callback, attempt, mergedResult);
                        // Creatives are consumed only by an attempt that was completed with them.
                        creativeCursor = next;
                    }
                } catch (Throwable e) {
                    // An exception while serving one attempt fails only that attempt, and the loop
                    // continues with the next one.
                    if (attempt.fail(-1, ErrorMessages.messageOf(-1))) {
                        fail++;
                    }
                    if (TextUtils.isEmpty(error)) {
                        error = "route_child_exception";
                        errorCode = -1;
                    }
                }
            }
        } catch (Throwable e) {
            // Reached when setup or the loop itself throws. Every attempt still open is failed.
            // Attempts already completed or failed return false from fail, so they are not counted
            // twice. This label replaces any earlier error.
            fail += countFailures(attempts, -1, ErrorMessages.messageOf(-1));
            error = "split_exception";
            errorCode = -1;
        } finally {
            // Runs on every path after a successful response. If some attempts ended neither as a
            // success nor as a counted failure, and no error was set, the gap is labelled
            // callback_incomplete.
            if (success + fail < received && TextUtils.isEmpty(error)) {
                error = "callback_incomplete";
            }
            report(answerSession, received, requestedSum, resource, filtered, success, fail, errorCode, error, createdAt, startedForReport);
        }
    }

    // Returns a reversed copy rather than reordering the caller's list.
    private List<AdCreativeList.AdCreative> maybeReverse(List<AdCreativeList.AdCreative> creatives, int reverse) {
        if (creatives == null || creatives.size() <= 1 || reverse == 0) {
            return creatives;
        }
        List<AdCreativeList.AdCreative> out = new ArrayList<>(creatives);
        Collections.reverse(out);
        return out;
    }

    // Returns null when the JSON cannot be built or when parsing yields no ads. The caller treats
    // null as parse_fail.
    private AdResult buildMergedResult(AdAttempt attempt, JSONObject baseResponse, List<AdCreativeList.AdCreative> creatives, String mergeGroup) {
        JSONObject itemJson = withCreatives(baseResponse, creatives, mergeGroup);
        if (itemJson == null) {
            return null;
        }
        AdResultParser parsed = AdResultParser.parse(itemJson, attempt.getSlot(), attempt.getSource());
        if (parsed == null || parsed.result == null || parsed.result.getAds() == null || parsed.result.getAds().isEmpty()) {
            return null;
        }
        parsed.result.setRawJson(itemJson);
        return parsed.result;
    }

    private JSONObject copyWithoutCreatives(JSONObject src) {
        if (src == null) {
            return null;
        }
        try {
            // The string round trip makes a deep copy, so removing creatives leaves the response's
            // own JSON unchanged. Any exception yields null, and every attempt then fails to build
            // a result.
            JSONObject out = new JSONObject(src.toString());
            out.remove("creatives");
            return out;
        } catch (Throwable e) {
            return null;
        }
    }

    private JSONObject withCreatives(JSONObject baseResponse, List<AdCreativeList.AdCreative> creatives, String mergeGroup) {
        if (baseResponse == null) {
            return null;
        }
        try {
            // Copies the base and each creative's JSON before adding merge_group, so neither the
            // shared base nor the source creatives are changed. Creatives whose JSON is null are
            // left out.
            JSONObject out = new JSONObject(baseResponse.toString());
            JSONArray arr = new JSONArray();
            for (int i = 0; creatives != null && i < creatives.size(); i++) {
                AdCreativeList.AdCreative creative = creatives.get(i);
                if (creative == null || creative.getJson() == null) {
                    continue;
                }
                JSONObject item = new JSONObject(creative.getJson().toString());
                item.put("merge_group", mergeGroup);
                arr.put(item);
            }
            out.put("creatives", arr);
            return out;
        } catch (Throwable e) {
            return null;
        }
    }

    // A slot with an ad count of 0 or less, or a missing slot, still takes one creative.
    private int weightOf(AdAttempt attempt) {
        if (attempt == null || attempt.getSlot() == null) {
            return 1;
        }
        return Math.max(attempt.getSlot().getAdCount(), 1);
    }

    private int totalWeight(List<AdAttempt> attempts) {
        int total = 0;
        for (int i = 0; attempts != null && i < attempts.size(); i++) {
            total += weightOf(attempts.get(i));
        }
        return total;
    }

    private List<AdCreativeList.AdCreative> filterValid(List<AdCreativeList.AdCreative> source) {
        List<AdCreativeList.AdCreative> out = new ArrayList<>();
        for (int i = 0; source != null && i < source.size(); i++) {
            AdCreativeList.AdCreative creative = source.get(i);
            // A creative is handed out only if it has a non-null id and JSON. The returned list is
            // never null, even for a null source.
            if (creative != null && creative.getId() != null && creative.getJson() != null) {
                out.add(creative);
            }
        }
        return out;
    }

    // Relies on fail's claim check, so only attempts that were still open are failed and counted.
    private int countFailures(List<AdAttempt> attempts, int code, String reason) {
        if (attempts == null) {
            return 0;
        }
        int fail = 0;
        for (int i = 0; i < attempts.size(); i++) {
            AdAttempt attempt = attempts.get(i);
            if (attempt != null && attempt.fail(code, reason)) {
                fail++;
            }
        }
        return fail;
    }

    private void propagateCreativeIds(List<AdAttempt> attempts, AdCreativeList response) {
        List<Integer> ids = response == null ? null : response.getCreativeIds();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (int i = 0; i < attempts.size(); i++) {
            AdAttempt attempt = attempts.get(i);
            if (attempt != null && attempt.getCallback() != null) {
                // Each callback gets its own copy of the list, so a change made by one callback
                // does not reach the others or the response.
                attempt.getCallback().setCreativeIds(new ArrayList<>(ids));
            }
        }
    }

    private void report(AdSession answerSession, int received, int requestedSum, int resource, int filtered, int success, int fail, int errorCode, String error, long createdAt, long startedAt) {
        AdReporter.ReportRecord record = new AdReporter.ReportRecord();
        record.total = received;
        record.weight = requestedSum;
        record.skipped = resource;
        record.filled = filtered;
        record.merged = success;
        record.failed = fail;
        record.status = AdReporter.statusOf(received, success, fail);
        // A non-success status with no error code recorded is reported as -15. A success always
        // reports code 0 and an empty error.
        record.code = "success".equals(record.status) ? 0 : errorCode == 0 ? -15 : errorCode;
        record.error = "success".equals(record.status) ? "" : error;
        record.createdAt = createdAt;
        // Clamped at zero in case the wall clock moves backwards between start and report.
        record.elapsed = Math.max(System.currentTimeMillis() - startedAt, 0L);
        reporter.reportMerge(answerSession, record);
    }

    // Listener exceptions are swallowed, here and in notifyWinnerWithSource, so one callback
    // cannot stop the remaining attempts from being served.
    private void notifyWinner(WaterfallCallback callback, AdAttempt attempt, AdResult result) {
        if (callback == null) {
            return;
        }
        try {
            callback.onFilled(attempt, result);
        } catch (Throwable ignored) {
        }
    }

    private void notifyWinnerWithSource(WaterfallCallback callback, AdAttempt attempt, AdResult result, AdCreativeList response) {
        if (callback == null) {
            return;
        }
        try {
            callback.onFilledWithSource(attempt, result, response);
        } catch (Throwable ignored) {
        }
    }

    public interface WaterfallCallback {
        void onFilled(AdAttempt attempt, AdResult result);

        void onFilledWithSource(AdAttempt attempt, AdResult result, AdCreativeList response);
    }
}
