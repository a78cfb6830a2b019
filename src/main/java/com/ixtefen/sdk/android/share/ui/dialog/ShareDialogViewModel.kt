package com.ixtefen.sdk.android.share.ui.dialog

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal class ShareDialogViewModel : ViewModel() {
  private val send = MutableLiveData<ShareDialogContent>()
  private val sendResult = MutableLiveData<Result<String>>()
  private val textChanged = MutableLiveData<Pair<String, Int>>()
  private val remainingCharCount = MutableLiveData<Int>()
  private val result = MutableLiveData<Result<String>>()
  
  /**
   * Observes only the values set after this call. LiveData hands a new observer the last value
   * set, which for these one-off events belongs to an earlier dialog or screen, so that value is
   * skipped rather than sent or reported again.
   */
  private fun <T> MutableLiveData<T>.observeNext(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    var replayed = value != null
    observe(lifecycleOwner) { if (replayed) replayed = false else observer.onChanged(it) }
  }
  
  /**
   * setValue must run on the main thread, or LiveData throws.
   */
  fun send(content: ShareDialogContent) = send.setValue(content)
  fun observeSend(lifecycleOwner: LifecycleOwner, observer: Observer<ShareDialogContent>) {
    send.observeNext(lifecycleOwner, observer)
  }
  
  fun setSendResult(result: Result<String>) = sendResult.setValue(result)
  fun observeSendResult(lifecycleOwner: LifecycleOwner, observer: Observer<Result<String>>) {
    sendResult.observeNext(lifecycleOwner, observer)
  }
  
  fun afterTextChanged(text: String, remainingCharCount: Int) {
    // Text and remaining count go out as one Pair, so observers never see one without the other.
    textChanged.setValue(text to remainingCharCount)
  }
  
  fun observeTextChanged(
    lifecycleOwner: LifecycleOwner,
    observer: Observer<Pair<String, Int>>
  ) {
    textChanged.observe(lifecycleOwner, observer)
  }
  
  fun setRemainingCharCount(charCount: Int) = remainingCharCount.setValue(charCount)
  fun observeRemainingCharCount(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
    remainingCharCount.observe(lifecycleOwner, observer)
  }
  
  fun setResult(result: Result<String>) = this.result.setValue(result)
  fun observeResult(lifecycleOwner: LifecycleOwner, observer: Observer<Result<String>>) {
    result.observeNext(lifecycleOwner, observer)
  }
}
