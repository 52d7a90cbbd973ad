// Stub of JetpackMvvm, which no registry serves: the class of the first type argument.
package me.hgj.jetpackmvvm.ext

import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM {
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
}
