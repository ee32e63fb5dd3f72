/*
 * One merged request: the attempts that wait for its response, under the creative's placement and
 * group key. It holds at most MAX_AD_COUNT ads across its attempts, counting a slot's ad count, at
 * least one, per attempt. It is active while one of its attempts still waits for its outcome.
 */
package com.adsdk.merge;

import com.adsdk.lookup.AdLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class AdSession {
    public static final int MAX_AD_COUNT = 10;
    private static final AtomicLong nextId = new AtomicLong();

    public final String id = "merge_session_" + nextId.incrementAndGet();
    public final AdPayload creative;
    public final AdSlotConfig config;
    public final List<AdAttempt> attempts = new CopyOnWriteArrayList<>();
    public final ReentrantLock lock = new ReentrantLock();
    public volatile boolean merged;
    public volatile int code;
    public volatile String match;

    public AdSession(AdPayload creative, AdSlotConfig config) {
        this.creative = creative;
        this.config = config;
    }

    public String getId() {
        return id;
    }

    public AdPayload getCreative() {
        return creative;
    }

    public boolean isActive() {
        for (AdAttempt attempt : attempts) {
            if (!attempt.getClaimed()) {
                return true;
            }
        }
        return false;
    }

    // an active session takes an attempt that it does not hold yet while its ads still fit
    public boolean accepts(AdAttempt attempt) {
        return isActive() && !attempts.contains(attempt) && fits(attempt);
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public void unlock() {
        lock.unlock();
    }

    // refuses an attempt that would take the session past MAX_AD_COUNT ads
    public synchronized boolean tryAdd(AdAttempt attempt) {
        if (!fits(attempt)) {
            return false;
        }
        attempts.add(attempt);
        AdLookup.enter(this);
        return true;
    }

    private boolean fits(AdAttempt attempt) {
        int total = adCountOf(attempt);
        for (AdAttempt held : attempts) {
            total += adCountOf(held);
        }
        return total <= MAX_AD_COUNT;
    }

    private static int adCountOf(AdAttempt attempt) {
        return attempt.getSlot() == null ? 1 : Math.max(attempt.getSlot().getAdCount(), 1);
    }

    public List<AdAttempt> getAttempts() {
        return new ArrayList<>(attempts);
    }

    public void remove(AdAttempt attempt) {
        attempts.remove(attempt);
    }

    public void markMerged() {
        merged = true;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    // the config's flag: 1 hands the response's creatives out from the end
    public int getOrderMode() {
        return config.getEnabledFlag();
    }
}
