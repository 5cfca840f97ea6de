// Stand-in for the editor host: one document class and one editor class serve every document and
// editor type the module names, so the casts between them hold.
package andel.editor

import andel.operation.Edit
import andel.operation.moved
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.language.LanguageSupport

typealias TransientDocument = Document
typealias MutableDocument = Document
typealias TransientEditor = Editor
typealias MutableEditor = Editor

data class CaretId(val id: Int)
data class AnchorId(val id: Int)
data class RangeMarkerId(val id: Int)
data class Caret(val caretId: CaretId, val offset: Long)

enum class AnchorLifetime { MUTATION }
enum class EditorCommandType { EDIT }

interface DocumentComponent {
  val order: Int
  fun onCommit()
}

class Document(text: String, val path: String, val language: LanguageSupport?) {
  var text: Text = Text(text)
    private set
  val editorConfigs = EditorConfigs()
  val components = mutableListOf<DocumentComponent>()
  private var lastId = 0
  private val anchors = mutableMapOf<AnchorId, Long>()
  private val rangeMarkers = mutableMapOf<RangeMarkerId, TextRange>()
  // The text at the last commit and the edits since, from which the adjusted tree is made.
  var committedText: String? = null
    private set
  val editsSinceCommit = mutableListOf<Edit>()

  fun edit(operation: Operation) {
    for (edit in operation.edits) {
      val end = edit.offset + edit.deleted.length
      text = Text(text.toString().replaceRange(edit.offset.toInt(), end.toInt(), edit.inserted))
      editsSinceCommit += edit
      anchors.replaceAll { _, offset -> offset.moved(edit, grows = false) }
      rangeMarkers.replaceAll { _, range -> TextRange(range.start.moved(edit, grows = false), range.end.moved(edit, grows = true)) }
    }
  }

  fun createAnchor(offset: Long, @Suppress("UNUSED_PARAMETER") lifetime: AnchorLifetime): AnchorId =
    AnchorId(++lastId).also { anchors[it] = offset }

  fun resolveAnchor(anchor: AnchorId): Long? = anchors[anchor]

  fun moveAnchor(anchor: AnchorId, offset: Long) {
    anchors[anchor] = offset
  }

  fun createRangeMarker(range: TextRange): RangeMarkerId = RangeMarkerId(++lastId).also { rangeMarkers[it] = range }

  fun resolveRangeMarker(marker: RangeMarkerId): TextRange? = rangeMarkers[marker]

  fun removeRangeMarker(marker: RangeMarkerId) {
    rangeMarkers.remove(marker)
  }

  // Each commit calls every registered component, in order.
  fun commit() {
    components.sortedBy { it.order }.forEach { it.onCommit() }
    committedText = text.toString()
    editsSinceCommit.clear()
  }
}

class Editor(val document: Document) {
  private val caretAnchor = document.createAnchor(0, AnchorLifetime.MUTATION)

  val currentCaret: Caret get() = Caret(CaretId(0), document.resolveAnchor(caretAnchor)!!)

  fun setCaret(offset: Long) = document.moveAnchor(caretAnchor, offset)

  fun command(@Suppress("UNUSED_PARAMETER") type: EditorCommandType, @Suppress("UNUSED_PARAMETER") groupKey: Any?, body: () -> Unit) {
    body()
    document.commit()
  }
}

fun MutableEditor.setCaretAtOffset(offset: Long) = setCaret(offset)

// The texts go in at the carets, which stay before them.
fun MutableEditor.insertAfterCarets(texts: Map<CaretId, String>) {
  texts[currentCaret.caretId]?.let { document.edit(Operation.insertAt(currentCaret.offset, it, document.text.charsCount())) }
}
