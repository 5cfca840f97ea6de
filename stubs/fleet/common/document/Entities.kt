// Stand-in for the editor host: documents and editors as entities, and range marker entities.
package fleet.common.document

import andel.editor.Document
import andel.editor.Editor
import andel.editor.RangeMarkerId
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.BaseEntity

typealias DocumentEntity = Document
typealias EditorEntity = Editor

class LocalRangeMarker(eid: Int, val rangeMarkerId: RangeMarkerId, val document: DocumentEntity) :
  BaseEntity(eid, LocalRangeMarker::class, true) {
  override fun onDelete() = document.removeRangeMarker(rangeMarkerId)
}

fun ChangeScope.createRangeMarker(document: DocumentEntity, range: TextRange): RangeMarkerId =
  new { LocalRangeMarker(it, document.createRangeMarker(range), document) }.rangeMarkerId

fun resolveRangeMarker(document: DocumentEntity, marker: RangeMarkerId): TextRange? = document.resolveRangeMarker(marker)
