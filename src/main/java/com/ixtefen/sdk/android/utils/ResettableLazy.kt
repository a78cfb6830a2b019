package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Lazy class that can be reset back to uninitialized state.
 *
 * @param initializer Initializer function that builds T
 */
@JacocoExcludeGenerated
class ResettableLazy<T>(private val initializer: () -> T) : Lazy<T> {

  /**
   * Volatile so a reset on one thread is seen by readers on other threads.
   */
  @Volatile private var lazyHolder = buildLazy()

  private fun buildLazy() = lazy { initializer() }

  override fun isInitialized() = lazyHolder.isInitialized()

  override val value: T
    get() = lazyHolder.value

  /** Reset to uninitialized state and next getter will execute the initializer */
  fun reset() {
    // A new delegate runs the initializer again on next access. Values already read stay with
    // their holders.
    lazyHolder = buildLazy()
  }
}
