package com.ixtefen.sdk.android.model

/**
 * A response code defined by the backend, see [LegacyResponseCode].
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
public annotation class ResponseCode
