package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/** Reflection Utilities */
@JacocoExcludeGenerated
object ReflectUtils {

  /**
   * Call given method on given object
   *
   * @param obj Subject object
   * @param clazz Class of the object for method name resolution
   * @param methodName Name of the method to invoke
   * @param params Method's parameters
   * @return returned value
   */
  fun <R> callMethod(
      obj: Any,
      clazz: Class<*> = obj::class.java,
      methodName: String,
      params: Map<Class<*>, Any> = emptyMap()
  ): R? {
    // Keys are parameter types and values are the arguments, paired in map iteration order. The
    // map must keep declaration order, and two parameters of the same type cannot be expressed
    // because keys are unique.
    return if (params.isNotEmpty()) {
      // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones. For
      // those, pass the declaring class.
      clazz.getDeclaredMethod(methodName, *params.keys.toTypedArray())
          .apply {
            // Needed to call private or otherwise inaccessible methods.
            isAccessible = true
          }
          .invoke(obj, *params.values.toTypedArray()) as R?
    } else {
      clazz.getDeclaredMethod(methodName)
          .apply {
            isAccessible = true
          }
          .invoke(obj) as R?
    }
  }

  /**
   * Call given static method
   *
   * @param clazz Class containing static method
   * @param methodName Static method to invoke
   * @param params Method's parameters
   * @return returned value
   */
  fun <R> callStaticMethod(
      clazz: Class<*>,
      methodName: String,
      params: Map<Class<*>, Any> = emptyMap()
  ): R? {
    // Static methods are invoked with a null receiver. Parameter pairing follows the same
    // map-order rule as callMethod.
    return if (params.isNotEmpty()) {
      clazz.getDeclaredMethod(methodName, *params.keys.toTypedArray())
          .apply { isAccessible = true }
          .invoke(null, *params.values.toTypedArray()) as R?
    } else {
      clazz.getDeclaredMethod(methodName).apply { isAccessible = true }.invoke(null) as R?
    }
  }

  /**
   * Load class object of [className]
   *
   * @param className Name of the class to load
   * @return Loaded class object [Class]
   */
  fun getClass(className: String): Class<*> {
    // Throws ClassNotFoundException if the application class loader cannot find the class.
    return MSDK.application.classLoader.loadClass(className)
  }

  /**
   * Get field of an Object
   *
   * @param obj Subject object
   * @param fieldName Name of the field
   * @return Field value
   */
  fun <R> getField(obj: Any, fieldName: String): R? {
    // Looks up the field only on the runtime class of obj. A field declared in a superclass throws
    // NoSuchFieldException.
    return obj::class.java.getDeclaredField(fieldName).run {
      isAccessible = true
      get(obj) as R?
    }
  }

  /**
   * Create a new instance of [clazz] with given [constructorParams]
   *
   * @param clazz The [Class] to create the instance
   * @param constructorParams Mapping between class of parameter and actual
   * @return Instance of [clazz]
   * @throws NoSuchMethodException
   * @throws InstantiationException
   * @throws InvocationTargetException
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   */
  fun <T> newInstance(
      clazz: Class<T>,
      constructorParams: Map<Class<*>, Any> = emptyMap()
  ): T {
    return clazz
        .getDeclaredConstructor(*constructorParams.keys.toTypedArray())
        .apply { isAccessible = true }
        .newInstance(*constructorParams.values.toTypedArray())
  }

  /**
   * Create a new instance of [clazz] with given [constructorParams]. If exception arise, `null` will
   * be returned.
   *
   * @param clazz The [Class] to create the instance
   * @param constructorParams Mapping between class of parameter and actual
   * @return Instance of [clazz] or `null` if exception happens
   */
  fun <T> newInstanceOrNull(
      clazz: Class<T>,
      constructorParams: Map<Class<*>, Any> = emptyMap()
  ): T? {
    return try {
      newInstance(clazz, constructorParams)
    } catch (e: Exception) {
      try {
        // Falls back to the no-argument constructor, so the caller may get an instance built
        // without the given parameters.
        newInstance(clazz) // try no params
      } catch (e: Exception) {
        null
      }
    }
  }

  /**
   * Replace the field of given [obj], with [newField]
   *
   * @param obj The object that own the field
   * @param fieldName The field name
   * @param newField The field instance to be used to replace the original
   */
  fun replaceField(obj: Any, fieldName: String, newField: Any) {
    // Same lookup rule as getField: only fields declared on obj's runtime class are found.
    obj.javaClass.getDeclaredField(fieldName).apply {
      isAccessible = true
      set(obj, newField)
    }
  }
}
