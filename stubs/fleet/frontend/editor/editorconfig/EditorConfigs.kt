// Stand-in for the editor host: a document's editorconfig settings.
package fleet.frontend.editor.editorconfig

import andel.editor.TransientDocument

class EditorConfigs {
  val values = mutableMapOf<String, String>()
}

val TransientDocument.fileAddress: String get() = path

val TransientDocument.typingSettings: EditorConfigs get() = editorConfigs
