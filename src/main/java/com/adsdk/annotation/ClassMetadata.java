/*
 * Build metadata that the SDK's classes carry; nothing reads it at run time.
 */
package com.adsdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ClassMetadata {
    int[] data();
}
