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
   * setValue must run on the main thread, or LiveData throws. An observer registered later still
   * receives the last value set.
   */
  fun send(content: ShareDialogContent) = send.setValue(content)
  fun observeSend(lifecycleOwner: LifecycleOwner, observer: Observer<ShareDialogContent>) {
    send.observe(lifecycleOwner, observer)
  }
  
  fun setSendResult(result: Result<String>) = sendResult.setValue(result)
  fun observeSendResult(lifecycleOwner: LifecycleOwner, observer: Observer<Result<String>>) {
    sendResult.observe(lifecycleOwner, observer)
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
    result.observe(lifecycleOwner, observer)
  }
}
