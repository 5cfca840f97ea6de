// Stand-in for the editor host: an entity keeps its attribute values in a map.
package com.jetbrains.rhizomedb.impl

import kotlin.reflect.KClass

open class BaseEntity(val eid: Int, val entityType: KClass<*>, val initialized: Boolean) {
  internal val values = mutableMapOf<Any, Any?>()

  open fun onDelete() {}
}

fun RTget(entity: BaseEntity, attribute: Any): Any? = entity.values[attribute]

fun RTset(entity: BaseEntity, attribute: Any, value: Any?) {
  entity.values[attribute] = value
}
