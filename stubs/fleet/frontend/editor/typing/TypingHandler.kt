// Stand-in for the editor host: a handler for typed characters. The host chains the applicable
// handlers by priority through originalHandler; the last one inserts the character.
package fleet.frontend.editor.typing

import andel.editor.Caret
import andel.editor.MutableEditor
import andel.editor.TransientEditor

abstract class TypingHandler {
  open val priority: Double = 0.0
  var originalHandler: TypingHandler? = null

  abstract fun isApplicableFor(editor: MutableEditor, typedChar: Char): Boolean

  abstract suspend fun TransientEditor.handleTyping(caret: Caret, typedChar: Char)
}
