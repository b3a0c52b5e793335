/*
 * Resolves a KClass to its Java Class, reaching jClass by casting the receiver to
 * ClassBasedDeclarationContainer, so it depends on that runtime implementation of KClass.
 */
package app.filters

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Maps primitive classes to their boxed counterparts; other classes are returned as they are.
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.javaObjectType(): Class<T> =
    (this as ClassBasedDeclarationContainer).jClass.let { if (!it.isPrimitive) it as Class<T> else {
        // Only primitive classes reach this match; for example int yields java.lang.Integer, void
        // yields Void, and any unmatched name falls back to the primitive class itself.
        when(it.name){
            "int" -> Int::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "void" -> Void::class.java
            else -> it
        }
    }as Class<T>}
