/*
 * Subtracts one to make a one-based state code zero-based; code 0 throws NullPointerException.
 */
package com.mediatek.magt;

public abstract class StateCodeUtil {
    public static int toZeroBased(int stateCode) {
        if (stateCode == 0) {
            throw null;
        }
        return stateCode - 1;
    }
}
