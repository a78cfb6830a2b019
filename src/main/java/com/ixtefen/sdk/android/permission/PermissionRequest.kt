package com.ixtefen.sdk.android.permission

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

/**
 * Permissions asked together, with the rationale shown first when [rationaleRes] is not 0.
 */
@Parcelize
class PermissionRequest(
  val names: Array<String>,
  @StringRes val rationaleRes: Int = 0
) : Parcelable
