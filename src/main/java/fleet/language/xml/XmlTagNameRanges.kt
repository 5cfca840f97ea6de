package fleet.language.xml

import andel.editor.Caret
import andel.editor.RangeMarkerId
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ast.DocumentSyntax
import fleet.ast.syntax
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createRangeMarker
import fleet.frontend.language.getLanguageId

/**
 * The range markers of the tag name being edited (leader) and of its paired name (follower).
 */
data class XmlTagNameRanges(val leader: RangeMarkerId, val follower: RangeMarkerId)

enum class SyncState { Tracking, Applying }

// Groups the synchronizer's edits into one linked edit.
object LinkedEditGroupKey

/**
 * The entity attributes that XmlTagSynchronizerGeneratedImpl reads and writes.
 */
object XmlTagSynchronizerGeneratedSchema {
  val documentAttr = "XmlTagSynchronizer/document"
  val editorAttr = "XmlTagSynchronizer/editor"
  val caretLinksAttr = "XmlTagSynchronizer/caretLinks"
  val stateAttr = "XmlTagSynchronizer/state"
}

/**
 * The syntax of the editor's document, or null when the document is not XML.
 */
fun EditorEntity.xmlSyntax(): DocumentSyntax? = document.syntax.takeIf { document.getLanguageId() == XmlLanguage.id }

/**
 * Marks the tag name under the caret and the name of its pair (start or end tag), names only.
 */
fun ChangeScope.getTagNameRanges(document: DocumentEntity, caret: Caret, root: SyntaxNode): XmlTagNameRanges? {
  // The leaf at the caret is tried first, then the one before it. This way a caret just after a
  // name, as in `<to|>`, still finds it.
  val name = listOfNotNull(root.leafByOffset(caret.offset), root.leafByOffset(caret.offset - 1)).firstOrNull { it.isTagName() } ?: return null
  // The pair is the one other name under the same tag. A tag with '/>', with no end tag, or with
  // several other names gives null.
  val pair = name.parent()?.children?.singleOrNull { it.isTagName() && it !== name } ?: return null
  // The markers cover the names only, not '<', '</' or attributes.
  return XmlTagNameRanges(createRangeMarker(document, TextRange(name.startOffset, name.endOffset)),
                          createRangeMarker(document, TextRange(pair.startOffset, pair.endOffset)))
}
