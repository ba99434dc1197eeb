package com.yalantis.ucrop.util;

/**
 * Declares no members, retention or target, so class retention applies.
 */
public @interface GestureTypes {
}
