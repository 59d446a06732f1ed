// Stand-in for the host IDE: services of the application and of a project, and persisted state.
package com.intellij.openapi.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

annotation class Service(vararg val value: Level) {
  enum class Level { PROJECT }
}

/**
 * Creates each service on first use through its constructor, which may take this component (a
 * project) and a coroutine scope of its own.
 */
open class ComponentManager {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services.getOrPut(serviceClass) {
      val constructor = serviceClass.constructors.single()
      constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope else this }.toTypedArray())
    })
  }
}

object Application : ComponentManager()

inline fun <reified T : Any> service(): T = Application.getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

abstract class BaseState {
  private class Value<T>(var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>) = value
    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }

  protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = Value(defaultValue)
  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = Value(defaultValue)
  protected fun <T : Enum<T>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = Value(defaultValue)
}
