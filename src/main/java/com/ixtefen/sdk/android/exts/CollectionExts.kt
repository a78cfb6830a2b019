/*
 * Each helper returns the receiver itself when it already has one of the listed mutable
 * implementation types, and a new copy otherwise. When the receiver is returned, changes made
 * through the result also change the caller's original collection.
 */
package com.ixtefen.sdk.android.exts

import androidx.collection.ArraySet

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Any HashMap subclass, such as LinkedHashMap, is returned as is through an unchecked cast.
 */
fun <K, V> Map<K, V>.asHashMap(): HashMap<K, V> = if (this is HashMap<*, *>) this as HashMap<K, V> else HashMap(this)

fun <T> List<T>.asMutableList(): MutableList<T> = when {
    this is ArrayList<T> -> this
    this is LinkedList<T> -> this
    this is CopyOnWriteArrayList<T> -> this
    else -> toMutableList()
}

fun <K, V> Map<K, V>.asMutableMap(): MutableMap<K, V> = when (this) {
    is HashMap<K, V> -> this
    is TreeMap<K, V> -> this
    is ConcurrentHashMap<K, V> -> this
    else -> toMutableMap()
}

fun <T> Set<T>.asMutableSet(): MutableSet<T> = when {
    this is HashSet<T> -> this
    this is TreeSet<T> -> this
    this is ArraySet<T> -> this
    this is CopyOnWriteArraySet<T> -> this
    else -> toMutableSet()
}
