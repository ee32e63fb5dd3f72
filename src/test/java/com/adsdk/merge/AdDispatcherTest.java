/*
 * Drives dispatch through each merge path and checks four things: the boolean it returns, the
 * event strings the AdReporter keeps, the sessions the dispatcher holds and the outcomes the
 * handlers log. AdLookup's session list is static and outlives each test, so every test merges
 * under its own placement id and finds its session by that id.
 */
package com.adsdk.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adsdk.lookup.AdLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdDispatcherTest {
    /**
     * JUnit builds a new instance for each test, so these start empty every time.
     */
    private final AdReporter reporter = new AdReporter();
    private final AdDispatcher dispatcher = new AdDispatcher(reporter);
    private final List<String> outcomes = new ArrayList<>();

    // a strategy that merges when mergeOk and answers register with registerResult
    static AdStrategy strategy(boolean mergeOk, int registerResult) {
        return new AdStrategy() {
            @Override
            public boolean merge(AdSession session, List<AdAttempt> attempts) {
                return mergeOk;
            }

            @Override
            public int register(AdAttempt attempt) {
                return registerResult;
            }
        };
    }

    private static AdDecision decision(String placementId) {
        return AdDecision.createSuccess(new AdPayload(placementId, "feed", 7));
    }

    private static String sessionOf(String placementId) {
        // Throws NullPointerException when no live session matches, so call it while the session
        // still has an unclaimed attempt.
        return AdLookup.find(placementId, "feed", null).sessionId;
    }

    @Test
    public void loneAttemptRegistersAndLaterOneJoins() {
        AdSlotConfig config = new AdSlotConfig(1);
        AdAttempt leader = AdAttemptTest.attempt(1, outcomes);
        AdAttempt follower = AdAttemptTest.attempt(2, outcomes);
        // A lone attempt whose register answers 1 leads a new session and is reported as
        // "leader_registered".
        assertTrue(dispatcher.dispatch(leader, decision("join"), strategy(true, 1), config));
        String sessionId = sessionOf("join");
        assertTrue(dispatcher.isActive(sessionId));

        // The follower's 2 ads plus the leader's 1 make 3, within MAX_AD_COUNT, so it joins the
        // same session.
        assertTrue(dispatcher.dispatch(follower, decision("join"), strategy(true, 1), config));
        assertEquals(Arrays.asList(leader, follower), dispatcher.sessions.get(sessionId).getAttempts());
        assertEquals(Arrays.asList("leader_registered", "merged"), reporter.events);

        dispatcher.release(sessionId);
        assertFalse(dispatcher.isActive(sessionId));
    }

    @Test
    public void busyRetryGoesBackToTheBusySessionOnly() throws Exception {
        AdSlotConfig config = new AdSlotConfig(1);
        // The leader takes 9 of the 10 ads, so the next attempt with 2 would make 11 and gets a
        // second session.
        assertTrue(dispatcher.dispatch(AdAttemptTest.attempt(9, outcomes), decision("busy"), strategy(true, 1), config));
        AdSession busy = dispatcher.sessions.get(sessionOf("busy"));
        assertTrue(dispatcher.dispatch(AdAttemptTest.attempt(2, outcomes), decision("busy"), strategy(true, 1), config));
        assertEquals(2, dispatcher.sessions.size());

        // The thread ends while it still holds the lock, which a ReentrantLock does not release,
        // so the dispatcher's tryLock on busy now fails.
        Thread holder = new Thread(busy::tryLock);
        holder.start();
        holder.join();
        AdAttempt waiting = AdAttemptTest.attempt(1, outcomes);
        // The attempt of 1 fits busy (9 + 1 = 10), the oldest matching session, but that session
        // cannot be locked, so dispatch reports claim_failed and the attempt joins neither
        // session.
        assertFalse(dispatcher.dispatch(waiting, decision("busy"), strategy(true, 1), config));
        for (AdSession session : dispatcher.sessions.values()) {
            assertFalse(session.getAttempts().contains(waiting));
        }
        assertEquals(Arrays.asList("leader_registered", "leader_registered", "fallback:claim_failed"), reporter.events);
    }

    @Test
    public void typeThreeFailsTheLaterAttemptWithTheSessionId() {
        // With this config a later attempt is not merged but failed with -20.
        AdSlotConfig config = new AdSlotConfig(3);
        AdAttempt later = AdAttemptTest.attempt(1, outcomes);
        assertTrue(dispatcher.dispatch(AdAttemptTest.attempt(1, outcomes), decision("drop"), strategy(true, 1), config));
        assertTrue(dispatcher.dispatch(later, decision("drop"), strategy(true, 1), config));
        // Only the later attempt has an outcome; the first still waits on its session.
        assertEquals(Arrays.asList("failure:-20"), outcomes);
        // The failed attempt carries the session's id as its request id.
        assertEquals(sessionOf("drop"), later.getRequestId());
        assertEquals(Arrays.asList("drop_candidate_registered", "matched_queued_candidate"), reporter.events);
    }

    @Test
    public void refusedMergeAndFailedRegistrationFallBack() {
        AdSlotConfig config = new AdSlotConfig(2);
        AdAttempt refused = AdAttemptTest.attempt(1, outcomes);
        assertTrue(dispatcher.dispatch(AdAttemptTest.attempt(1, outcomes), decision("refuse"), strategy(false, 1), config));
        // The first dispatch succeeded even though merge answers false; the second is refused and
        // its attempt is left out of the session.
        assertFalse(dispatcher.dispatch(refused, decision("refuse"), strategy(false, 1), config));
        assertEquals(1, dispatcher.sessions.get(sessionOf("refuse")).getAttempts().size());

        // register answering 2 still returns true but leaves no session behind.
        assertTrue(dispatcher.dispatch(AdAttemptTest.attempt(1, outcomes), decision("queueless"), strategy(true, 2), config));
        assertFalse(dispatcher.dispatch(AdAttemptTest.attempt(1, outcomes), decision("unregistered"), strategy(true, 0), config));
        // 11 ads exceed MAX_AD_COUNT even for an attempt alone.
        assertFalse(dispatcher.dispatch(AdAttemptTest.attempt(AdSession.MAX_AD_COUNT + 1, outcomes), decision("big"), strategy(true, 1), config));
        assertEquals(Arrays.asList("leader_registered", "fallback:merge_failed", "fallback:leader_handled_without_queue",
                "fallback:leader_register_failed", "fallback:max_ad_count_exceeded"), reporter.events);
        // Of the sessions made here, only the one under "refuse" remains.
        assertEquals(1, dispatcher.sessions.size());
        // No fallback path called any handler.
        assertTrue(outcomes.isEmpty());
    }
}
