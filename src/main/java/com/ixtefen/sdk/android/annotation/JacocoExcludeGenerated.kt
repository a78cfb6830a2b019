package com.ixtefen.sdk.android.annotation

/**
 * Marks code that coverage reports leave out; JaCoCo skips annotations whose name holds
 * "Generated".
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FIELD,
    AnnotationTarget.CONSTRUCTOR,
)
annotation class JacocoExcludeGenerated
