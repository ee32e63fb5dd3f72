/*
 * Where an ad request came from; the merge part only hands it on to the parser.
 */
package com.adsdk.ad;

public final class AdSource {
}
