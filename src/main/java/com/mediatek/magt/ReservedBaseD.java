/*
 * Empty abstract type with no fields or methods, meant for subclassing.
 */
package com.mediatek.magt;

public abstract class ReservedBaseD {
}
