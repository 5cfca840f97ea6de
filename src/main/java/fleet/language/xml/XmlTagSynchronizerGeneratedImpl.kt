/*
 * Implements the XmlTagSynchronizer entity by storing each property as a database attribute. Reads
 * go through RTget and writes through RTset, against the attribute objects held by entitySchema.
 */
package fleet.language.xml

import andel.editor.CaretId
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity

/**
 * Each getter casts the stored attribute value to its declared type.
 */
class XmlTagSynchronizerGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: XmlTagSynchronizerGeneratedSchema) : BaseEntity(eid, XmlTagSynchronizer::class, initialized), XmlTagSynchronizer {

  override var document: DocumentEntity
    get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
    set(entity) = RTset(this, entitySchema.documentAttr, entity)

  override var editor: EditorEntity
    get() = RTget(this, entitySchema.editorAttr) as EditorEntity
    set(entity) = RTset(this, entitySchema.editorAttr, entity)

  /**
   * The cast is unchecked: reading checks only that the value is a Map, not the types of its keys
   * or values.
   */
  @Suppress("UNCHECKED_CAST")
  override var caretLinks: Map<CaretId, XmlTagNameRanges>
    get() = RTget(this, entitySchema.caretLinksAttr) as Map<CaretId, XmlTagNameRanges>
    set(map) = RTset(this, entitySchema.caretLinksAttr, map)

  override var state: SyncState
    get() = RTget(this, entitySchema.stateAttr) as SyncState
    set(`enum`) = RTset(this, entitySchema.stateAttr, `enum`)
}
