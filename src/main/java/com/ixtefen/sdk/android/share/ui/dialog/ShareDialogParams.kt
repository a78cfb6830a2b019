/*
 * Flattens the share dialog's settings into a Parcel and rebuilds them from one. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because the parcel holds
 * no field names. Each nullable field other than the Uris is preceded by an int flag.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareTextContent

@JacocoExcludeGenerated
data class ShareDialogParams(
  val userInfo: ShareDialogUserInfo? = null,
  val text: ShareTextContent? = null,
  val logoRes: Int,
  val sendButtonColorRes: Int,
  val sendButtonStringRes: Int,
  val enableEditText: Boolean? = true,
  val maxCharCount: Int? = null,
  val imageUri: Uri? = null,
  val videoUri: Uri? = null,
) : Parcelable {
  override fun describeContents() = 0
  
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // A 0 flag alone stands for null. A 1 flag is followed by the nested object's own fields,
    // written inline with no class name, so the reader must know the type.
    if (userInfo == null) {
      dest.writeInt(0) // false
    } else {
      dest.writeInt(1) // true
      userInfo.writeToParcel(dest, flags)
    }
    if (text == null) {
      dest.writeInt(0) // false
    } else {
      dest.writeInt(1) // true
      text.writeToParcel(dest, flags)
    }
    dest.writeInt(logoRes)
    dest.writeInt(sendButtonColorRes)
    dest.writeInt(sendButtonStringRes)
    if (enableEditText == null) {
      dest.writeInt(0) // false
    } else {
      dest.writeInt(1) // true
      // A non-null value takes two ints: false is written as 1, 0 and true as 1, 1, while null is
      // just 0.
      dest.writeInt(if (enableEditText) 1 else 0)
    }
    if (maxCharCount == null) {
      dest.writeInt(0) // false
    } else {
      dest.writeInt(1) // true
      dest.writeInt(maxCharCount)
    }
    // writeParcelable records its own null marker for each Uri, so no flag is written here.
    dest.writeParcelable(imageUri, flags)
    dest.writeParcelable(videoUri, flags)
  }
  
  companion object {
    @JvmField
    val CREATOR = object : Creator<ShareDialogParams> {
      // Kotlin evaluates these named arguments in the order written, so the reads mirror
      // writeToParcel field by field.
      override fun createFromParcel(parcel: Parcel) = ShareDialogParams(
        userInfo = if (parcel.readInt() == 0) null else ShareDialogUserInfo.CREATOR.createFromParcel(parcel),
        text = if (parcel.readInt() == 0) null else ShareTextContent.CREATOR.createFromParcel(parcel),
        logoRes = parcel.readInt(),
        sendButtonColorRes = parcel.readInt(),
        sendButtonStringRes = parcel.readInt(),
        enableEditText = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        maxCharCount = if (parcel.readInt() == 0) null else parcel.readInt(),
        imageUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader),
        videoUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader)
      )
      
      override fun newArray(size: Int) = arrayOfNulls<ShareDialogParams>(size)
    }
  }
}
