// Stand-in for the editor host: entities whose component the host registers on an editor's document.
package fleet.frontend.editor

import andel.editor.Caret
import andel.editor.MutableEditor
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity

interface EditorComponentEntity<T> {
  var document: DocumentEntity
  var editor: EditorEntity

  fun asComponent(changeScope: ChangeScope): T
}

class MultiCaret(val carets: List<Caret>)

val EditorEntity.multiCaret: MultiCaret get() = MultiCaret(listOf(currentCaret))

// Changes the editor outside of an undoable command.
fun EditorEntity.mutateNoCommand(@Suppress("UNUSED_PARAMETER") changeScope: ChangeScope, body: MutableEditor.() -> Unit) = body()
