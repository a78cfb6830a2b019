/*
 * Declares an empty abstract class with no members, so only subclasses can be instantiated.
 */
package com.ixtefen.sdk.android.image;

public abstract class ImageFetcher {}
