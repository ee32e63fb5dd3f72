/*
 * Decides whether a new attempt joins an existing ad session or starts its own. dispatch validates
 * its inputs, then findMatch walks the sessions that AdLookup returns for the creative's placement
 * and group key. dispatch acts on the outcome code: 1 means joined, 2 means the session lock was
 * busy and triggers one retry via tryJoin, 3 is a conflict, and 0 or 4 starts a new session. The
 * shared sessions map is keyed by session id. registerNew fills it, and release or a failed
 * registration empties it.
 */
package com.adsdk.merge;

import android.text.TextUtils;

import com.adsdk.annotation.ClassMetadata;
import com.adsdk.error.ErrorMessages;
import com.adsdk.lookup.AdLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@ClassMetadata(data = {0, 1, 190, 60})
public final class AdDispatcher {

    public final ConcurrentHashMap<String, AdSession> sessions = new ConcurrentHashMap<>();
    public final AdReporter reporter;

    public AdDispatcher(AdReporter reporter) {
        this.reporter = reporter == null ? new AdReporter() : reporter;
    }

    public boolean dispatch(
            AdAttempt attempt,
            AdDecision decision,
            AdStrategy strategy,
            AdSlotConfig slotConfig
    ) {
        // A config whose type normalized to 0 disables dispatching, and nothing is reported.
        if (slotConfig == null || !slotConfig.hasType() || attempt == null || strategy == null) {
            return false;
        }
        try {
            if (!isUsable(decision)) {
                return false;
            }
            DispatchOutcome outcome = findMatch(attempt, decision, strategy, slotConfig);
            if (outcome.code == 1) {
                return true;
            }
            if (outcome.code == 2) {
                boolean joined = tryJoin(attempt, decision, outcome.sessionKey, strategy, slotConfig);
                if (!joined) {
                    report(attempt, slotConfig, "fallback", "claim_failed", decision);
                }
                return joined;
            }
            if (outcome.code == 3) {
                report(attempt, slotConfig, "fallback", "merge_failed", decision);
                return false;
            }
            // Outcome 0 (no session found) and outcome 4 (sessions found, but none accepted the
            // attempt) both start a new session.
            return registerNew(attempt, decision, strategy, slotConfig);
        } catch (Throwable e) {
            // Any exception ends in false, including one rethrown by resolveExisting after it has
            // removed the attempt.
            return false;
        }
    }

    public boolean isActive(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        AdSession session = sessions.get(requestId);
        return session != null && session.isActive();
    }

    public void release(String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            sessions.remove(requestId);
        }
    }

    // The retry goes back to the busy session under its stored key. Anything other than joined
    // counts as a failed claim.
    private boolean tryJoin(AdAttempt attempt, AdDecision decision, String sessionKey, AdStrategy strategy, AdSlotConfig config) {
        AdSession session = findSession(decision, sessionKey);
        if (session == null || !session.accepts(attempt)) {
            return false;
        }
        DispatchOutcome outcome = resolveExisting(attempt, session, decision, strategy, config);
        return outcome.code == 1;
    }

    private DispatchOutcome findMatch(
            AdAttempt attempt,
            AdDecision decision,
            AdStrategy strategy,
            AdSlotConfig config
    ) {
        List<String> tried = null;
        boolean hasCandidate = false;
        // Each round passes the ids of sessions that refused the attempt. The loop stops when
        // lookupSession returns null, and the first session that accepts the attempt decides the
        // outcome.
        while (true) {
            AdSession session = lookupSession(decision, tried);
            if (session == null) {
                break;
            }
            if (session.accepts(attempt)) {
                return resolveExisting(attempt, session, decision, strategy, config);
            }
            if (tried == null) {
                tried = new ArrayList<>();
            }
            tried.add(session.getId());
            hasCandidate = true;
        }
        return hasCandidate ? DispatchOutcome.exhausted() : DispatchOutcome.none();
    }

    private DispatchOutcome resolveExisting(AdAttempt attempt, AdSession session, AdDecision decision, AdStrategy strategy, AdSlotConfig config) {
        // For type 3 the attempt is never added to the session. Instead it is failed with -20,
        // tagged with the session id and reported as joined. If the attempt was already claimed,
        // the result is a conflict.
        if (config.isTypeThree()) {
            if (attempt.fail(-20, ErrorMessages.messageOf(-20))) {
                attempt.setRequestId(session.getId());
                reporter.reportMatched(attempt, config, "matched_queued_candidate", codeOf(decision), -20);
                return DispatchOutcome.joined(session.getId());
            }
            return DispatchOutcome.conflict(session.getId());
        }
        // A busy lock yields pending instead of blocking.
        if (!session.tryLock()) {
            return DispatchOutcome.pending(session.getId());
        }
        boolean admitted = false;
        boolean merged = false;
        try {
            if (!session.tryAdd(attempt)) {
                return DispatchOutcome.conflict(session.getId());
            }
            admitted = true;
            // If the strategy rejects the merged group, the attempt is taken back out before
            // unlocking, so the session keeps only merged members.
            if (!strategy.merge(session, session.getAttempts())) {
                DispatchOutcome outcome = DispatchOutcome.conflict(session.getId());
                admitted = false;
                session.remove(attempt);
                return outcome;
            }
            merged = true;
            session.markMerged();
            session.setCode(codeOf(decision));
            report(attempt, config, "merged", "", decision);
            return DispatchOutcome.joined(session.getId());
        } catch (Throwable e) {
            // An attempt added to the session but not merged is taken out again.
            if (admitted && !merged) {
                session.remove(attempt);
            }
            throw e;
        } finally {
            session.unlock();
        }
    }

    private boolean registerNew(AdAttempt attempt, AdDecision decision, AdStrategy strategy, AdSlotConfig config) {
        AdSession session = new AdSession(decision.getCreative(), config);
        if (!session.tryAdd(attempt)) {
            report(attempt, config, "fallback", "max_ad_count_exceeded", decision);
            return false;
        }
        // The session is in the map while strategy.register runs, and it is removed again unless
        // register returns 1.
        sessions.put(session.getId(), session);
        int ret = strategy.register(attempt);
        if (ret == 1) {
            report(attempt, config, config.isTypeThree() ? "drop_candidate_registered" : "leader_registered", "", decision);
            return true;
        }
        // Return value 2 makes dispatch return true even though the session is dropped. Any other
        // value returns false.
        boolean handledWithoutQueue = ret == 2;
        report(attempt, config, "fallback", handledWithoutQueue ? "leader_handled_without_queue" : "leader_register_failed", decision);
        sessions.remove(session.getId());
        session.remove(attempt);
        return handledWithoutQueue;
    }

    private AdSession lookupSession(AdDecision decision, List<String> skipRequestIds) {
        AdPayload creative = decision.getCreative();
        AdLookup.AdLookupResult result = AdLookup.find(creative.getPlacementId(), creative.getGroupKey(), skipRequestIds);
        if (result == null || TextUtils.isEmpty(result.sessionId)) {
            return null;
        }
        AdSession session = sessions.get(result.sessionId);
        if (session != null) {
            // The lookup's latest match value is stored on the session. An id with no map entry
            // gives null, which ends findMatch's search.
            session.setMatch(result.match);
        }
        return session;
    }

    private AdSession findSession(AdDecision decision, String requestId) {
        return TextUtils.isEmpty(requestId) ? lookupSession(decision, null) : sessions.get(requestId);
    }

    private boolean isUsable(AdDecision decision) {
        // Lookups read the placement and group key from the creative, so a decision without one is
        // never dispatched.
        return decision != null && decision.getSuccess() && decision.getCreative() != null;
    }

    private int codeOf(AdDecision decision) {
        return decision != null && decision.getCreative() != null ? decision.getCreative().getCode() : 0;
    }

    private void report(AdAttempt attempt, AdSlotConfig config, String event, String message, AdDecision decision) {
        reporter.reportEvent(attempt, config, event, message, codeOf(decision));
    }

    // sessionKey is set only for joined, pending and conflict outcomes.
    @ClassMetadata(data = {0, 1, 190, 86})
    public static final class DispatchOutcome {
        public final int code;
        public final String sessionKey;

        private DispatchOutcome(int code, String sessionKey) {
            this.code = code;
            this.sessionKey = sessionKey;
        }

        public static DispatchOutcome none() {
            return new DispatchOutcome(0, null);
        }

        public static DispatchOutcome joined(String sessionKey) {
            return new DispatchOutcome(1, sessionKey);
        }

        public static DispatchOutcome pending(String sessionKey) {
            return new DispatchOutcome(2, sessionKey);
        }

        public static DispatchOutcome conflict(String sessionKey) {
            return new DispatchOutcome(3, sessionKey);
        }

        public static DispatchOutcome exhausted() {
            return new DispatchOutcome(4, null);
        }
    }
}
