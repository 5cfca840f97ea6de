/*
 * Typing handler for '>' in documents of its configured language. It asks getXmlGtCloseTagInsert
 * for a closing tag to insert at the caret, using the current syntax tree and the caret offset. It
 * then passes the keystroke on to the wrapped original handler.
 */
package fleet.language.xml

import andel.editor.Caret
import andel.editor.MutableEditor
import andel.editor.TransientEditor
import andel.editor.insertAfterCarets
import fleet.api.workspace.document.LanguageId
import fleet.ast.getActualAST
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.aspects.getNodeAspectProvider
import fleet.frontend.language.getLanguageId

class XmlGtHandler(
  val language: LanguageId,
  override val priority: Double = 100.0,
  private val handleTagFragments: Boolean = false
) : TypingHandler() {
  override fun isApplicableFor(
    editor: MutableEditor, typedChar: Char
  ): Boolean = typedChar == '>' && editor.document.getLanguageId() == language

  override suspend fun TransientEditor.handleTyping(
    caret: Caret, typedChar: Char
  ) {
    // When no syntax tree is available the insertion is null, so nothing is inserted.
    val insertion = getActualAST()?.root()?.let { root ->
      getXmlGtCloseTagInsert(root,
                             caret.offset,
                             handleTagFragments,
                             document.getNodeAspectProvider())
    }
    if (insertion != null) {
      (this as MutableEditor).insertAfterCarets(mapOf(caret.caretId to insertion))
    }

    // Delegating after the insertion means the typed character is still handled by the original
    // handler.
    originalHandler?.run {
      this@handleTyping.handleTyping(caret, typedChar)
    }
  }
}
