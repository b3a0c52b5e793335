package app.filters

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Maps primitive classes to their boxed counterparts; other classes are returned as they are.
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.javaObjectType(): Class<T> =
    (this as ClassBasedDeclarationContainer).jClass.let { if (!it.isPrimitive) it as Class<T> else {
        // Matches Java primitive names, e.g. "int" gives Integer; an unlisted name returns the
        // primitive class.
        when(it.name){
            "int" -> java.lang.Integer::class.java
            "double" -> java.lang.Double::class.java
            "long" -> java.lang.Long::class.java
            "float" -> java.lang.Float::class.java
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "void" -> java.lang.Void::class.java
            else -> it
        }
    }as Class<T>}
