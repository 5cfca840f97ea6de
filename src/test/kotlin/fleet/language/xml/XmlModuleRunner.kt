package fleet.language.xml

import fleet.frontend.Host

// Opens the text in the stand-in host with the module installed through its start, runs the actions
// as the example does, and returns what they printed and the text with '|' at the caret.
fun runActions(text: String, vararg actions: String, path: String = "test.xml"): String {
  val host = Host().also { XmlLanguage.install(it) }
  val editor = host.open(path, text)
  // Actions run in order on one editor, so a caret set by one applies to the actions after it.
  val printed = actions.joinToString("") { host.run(editor, it) }
  val result = editor.document.text.toString()
  val caret = editor.currentCaret.offset.toInt()
  // Printed output, such as an outline, comes first, then the text with '|' at the caret.
  return printed + result.substring(0, caret) + "|" + result.substring(caret)
}

// The text after the settings and a format, without the caret.
fun format(text: String, vararg settings: String): String =
  runActions(text, *settings.map { "set=$it" }.toTypedArray(), "format").removePrefix("|")
