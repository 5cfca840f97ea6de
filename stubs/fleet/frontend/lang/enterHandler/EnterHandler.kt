// Stand-in for the editor host: a language's handler around the host's Enter.
package fleet.frontend.lang.enterHandler

import andel.editor.TransientEditor

interface EnterHandler {
  suspend fun preprocessEnter(editor: TransientEditor)
  suspend fun postProcessEnter(editor: TransientEditor)
}
