/*
 * Writes a user's avatar URL, display name and name to a Parcel as three strings, and reads them
 * back in the same order.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareDialogUserInfo(
  val avatarUrl: String,
  val displayName: String,
  val name: String,
) : Parcelable {
  override fun describeContents() = 0
  
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(avatarUrl)
    dest.writeString(displayName)
    dest.writeString(name)
  }
  
  companion object {
    @JvmField
    val CREATOR = object : Creator<ShareDialogUserInfo> {
      // Each readString is asserted non-null with !!, so a parcel holding a null string in any of
      // the three slots throws NullPointerException.
      override fun createFromParcel(parcel: Parcel) = ShareDialogUserInfo(
        avatarUrl = parcel.readString()!!,
        displayName = parcel.readString()!!,
        name = parcel.readString()!!
      )
      
      override fun newArray(size: Int) = arrayOfNulls<ShareDialogUserInfo>(size)
    }
  }
}
