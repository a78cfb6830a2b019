/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.mediatek.magt.sdkbridge;

public abstract class SdkBridgeBase {
}
