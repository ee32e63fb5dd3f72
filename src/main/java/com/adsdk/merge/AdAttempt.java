/*
 * Holds one ad request's slot, source, callback and handler, plus a request id, payload and
 * creation time that can be set later, and lets exactly one outcome be delivered. complete and
 * fail race on the claimed flag. The first caller that still finds a handler and flips claimed
 * from false to true invokes that handler and then drops it. Every later call to either method
 * returns false. The volatile fields let other threads see values set after construction.
 */
package com.adsdk.merge;

import com.adsdk.ad.AdCallback;
import com.adsdk.ad.AdResult;
import com.adsdk.ad.AdSource;
import com.adsdk.annotation.ClassMetadata;
import com.adsdk.metrics.AdMetrics;
import com.adsdk.response.handler.AdHandler;
import com.adsdk.slot.AdSlot;

import java.util.concurrent.atomic.AtomicBoolean;

@ClassMetadata(data = {0, 1, 190, 32})
public final class AdAttempt {

    public final AdSlot slot;
    public final AdSource source;
    public final AdCallback callback;
    public final String adUnitId;
    public final int priority;
    public final AdMetrics metrics;
    public final String extra;
    // Set once by complete or fail and never reset, so getClaimed reports whether an outcome has
    // already been delivered.
    public final AtomicBoolean claimed = new AtomicBoolean(false);
    public volatile AdHandler handler;
    public volatile String requestId;
    public volatile AdPayload payload;
    public volatile long createdAt;

    public AdAttempt(AdSlot slot, AdSource source, AdCallback callback, AdHandler handler, String adUnitId, int priority, AdMetrics metrics, String extra) {
        this.slot = slot;
        this.source = source;
        this.callback = callback;
        this.handler = handler;
        this.adUnitId = adUnitId;
        this.priority = priority;
        this.metrics = metrics;
        // A null extra is stored as an empty string, so getExtra never returns null.
        this.extra = extra == null ? "" : extra;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String v) {
        requestId = v;
    }

    public int getPriority() {
        return priority;
    }

    public AdMetrics getMetrics() {
        return metrics;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long v) {
        createdAt = v;
    }

    public AdSlot getSlot() {
        return slot;
    }

    public AdPayload getPayload() {
        return payload;
    }

    public void setPayload(AdPayload p) {
        payload = p;
    }

    public AdSource getSource() {
        return source;
    }

    public AdCallback getCallback() {
        return callback;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdHandler getHandler() {
        return handler;
    }

    public String getExtra() {
        return extra;
    }

    public boolean getClaimed() {
        return claimed.get();
    }

    // Returns true only for the call that wins the claim. An exception from onSuccess is
    // swallowed, so the claim still counts and the handler is still cleared. If the handler was
    // null from the start, nothing is ever claimed.
    public boolean complete(AdResult result) {
        AdHandler h = handler;
        if (h != null && claimed.compareAndSet(false, true)) {
            try {
                h.onSuccess(result, callback);
            } catch (Throwable ignored) {
            }
            handler = null;
            return true;
        }
        return false;
    }

    public boolean fail(int error, String e) {
        AdHandler h = handler;
        if (h != null && claimed.compareAndSet(false, true)) {
            // The error code is written to the callback before onFailure runs, so the handler
            // already sees it set.
            if (callback != null) callback.setErrorCode(error);
            try {
                h.onFailure(error, e, callback);
            } catch (Throwable ignored) {
            }
            handler = null;
            return true;
        }
        return false;
    }

}
