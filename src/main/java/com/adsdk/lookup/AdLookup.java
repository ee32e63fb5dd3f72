/*
 * Finds the live merge session of a placement and group key. A session enters when it takes an
 * attempt and is dropped once none of its attempts is still open.
 */
package com.adsdk.lookup;

import com.adsdk.merge.AdPayload;
import com.adsdk.merge.AdSession;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdLookup {
    // in the order they entered, so the oldest live session is found first
    private static final List<AdSession> sessions = new CopyOnWriteArrayList<>();

    public static void enter(AdSession session) {
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    // the first live session of that placement and group key whose id is not in skipIds, else null
    public static AdLookupResult find(String placementId, String groupKey, List<String> skipIds) {
        for (AdSession session : sessions) {
            if (!session.isActive()) {
                sessions.remove(session);
                continue;
            }
            AdPayload creative = session.getCreative();
            if (Objects.equals(creative.getPlacementId(), placementId) && Objects.equals(creative.getGroupKey(), groupKey)
                    && (skipIds == null || !skipIds.contains(session.getId()))) {
                return new AdLookupResult(session.getId(), placementId + ":" + groupKey);
            }
        }
        return null;
    }

    // match is the placement and group key that the session was found under
    public static final class AdLookupResult {
        public final String sessionId;
        public final String match;

        public AdLookupResult(String sessionId, String match) {
            this.sessionId = sessionId;
            this.match = match;
        }
    }
}
