/*
 * Immutable result of a decision, built only through the two factories: either success with a
 * creative payload, or failure with an error text and no creative.
 */
package com.adsdk.merge;

import com.adsdk.annotation.ClassMetadata;

@ClassMetadata(data = {0, 1, 190, 45})
public final class AdDecision {

    public final boolean success;
    public final String error;
    public final AdPayload creative;

    private AdDecision(boolean success, String error, AdPayload creative) {
        this.success = success;
        // A null error is stored as empty, so getError never returns null, and a success always
        // carries an empty error.
        this.error = error == null ? "" : error;
        this.creative = creative;
    }

    public static AdDecision createSuccess(AdPayload creative) {
        return new AdDecision(true, "", creative);
    }

    public static AdDecision createFailure(String error) {
        return new AdDecision(false, error, null);
    }

    public boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public AdPayload getCreative() {
        return creative;
    }

}
