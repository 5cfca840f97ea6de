// Stand-in for the editor host: the entity store that components read and change.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.BaseEntity
import kotlin.reflect.KProperty1

class ChangeScope {
  val entities = mutableListOf<BaseEntity>()

  fun <E : BaseEntity> new(create: (eid: Int) -> E): E = create(entities.size + 1).also { entities += it }

  fun delete(entity: BaseEntity) {
    entities.remove(entity)
    entity.onDelete()
  }
}

inline fun <reified E : BaseEntity, V> ChangeScope.lookupOne(property: KProperty1<E, V>, value: V): E? =
  entities.filterIsInstance<E>().firstOrNull { property.get(it) == value }
