package com.ixtefen.sdk.android.log

/**
 * Data that a module hands to loggers through [LogMetadataFactory].
 */
abstract class LogMetadata
