/*
 * A plain stand-in for the ad service's reporting: it sends nothing and keeps, in order, each
 * event and merge record it is given, where the caller can read them.
 */
package com.adsdk.merge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdReporter {
    // "event" or "event:message"
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<ReportRecord> records = new CopyOnWriteArrayList<>();

    public void reportEvent(AdAttempt attempt, AdSlotConfig config, String event, String message, int code) {
        events.add(message.isEmpty() ? event : event + ":" + message);
    }

    public void reportMatched(AdAttempt attempt, AdSlotConfig config, String event, int code, int errorCode) {
        events.add(event);
    }

    public void reportMerge(AdSession session, ReportRecord record) {
        records.add(record);
    }

    // success when every received attempt succeeded, fail when none did, else partial
    public static String statusOf(int received, int success, int fail) {
        if (success >= received) {
            return "success";
        }
        return success == 0 ? "fail" : "partial";
    }

    public static final class ReportRecord {
        public int total;
        public int weight;
        public int skipped;
        public int filled;
        public int merged;
        public int failed;
        public String status;
        public int code;
        public String error;
        public long createdAt;
        public long elapsed;

        @Override
        public String toString() {
            return "ReportRecord(total=" + total + ", weight=" + weight + ", skipped=" + skipped + ", filled=" + filled + ", merged=" + merged
                    + ", failed=" + failed + ", status=" + status + ", code=" + code + ", error=" + error + ")";
        }
    }
}
