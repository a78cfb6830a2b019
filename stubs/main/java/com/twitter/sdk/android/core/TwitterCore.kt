// Stand-in for the Twitter kit's core (not served). The share code only asks for its instance;
// it holds no session and does no work.
package com.twitter.sdk.android.core

class TwitterCore private constructor() {
    companion object {
        private val instance = TwitterCore()

        @JvmStatic
        fun getInstance(): TwitterCore = instance
    }
}
