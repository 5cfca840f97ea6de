// Stand-in for the editor host: opens files in editors with the installed language modules and runs
// the editor actions through the handlers that the modules installed.
package fleet.frontend

import andel.editor.Caret
import andel.editor.Document
import andel.editor.Editor
import andel.editor.MutableEditor
import andel.editor.TransientEditor
import andel.leadingWhitespace
import andel.operation.Operation
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ast.getActualAST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.RangeIndenter
import fleet.frontend.lang.getAspect
import fleet.frontend.lang.indent.indenter
import fleet.frontend.language.LanguageSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class Host {
  private val languages = mutableListOf<LanguageSupport>()
  private val changeScope = ChangeScope()

  fun install(language: LanguageSupport) {
    languages += language
  }

  fun open(path: String, text: String): Editor {
    val editor = Editor(Document(text, path, languages.firstOrNull { path.endsWith("." + it.fileExtension) }))
    editor.document.language?.editorComponents?.invoke(changeScope, editor)?.forEach {
      editor.document.components += it.asComponent(changeScope)
    }
    return editor
  }

  // Runs one action and commits; returns what the action prints.
  fun run(editor: Editor, action: String): String {
    val document = editor.document
    val (name, value) = action.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
    var printed = ""
    when (name) {
      "caret" -> editor.setCaret(value.toLong())
      "type" -> value.forEach { type(editor, it) }
      "enter" -> enter(editor)
      "backspace" -> editor.currentCaret.offset.takeIf { it > 0 }?.let {
        document.edit(Operation.deleteAt(it - 1, document.text.substring(it - 1, it), document.text.charsCount()))
      }
      "format" -> format(editor)
      "outline" -> printed = outline(editor.getActualAST().root(), 0)
      "set" -> value.split('=', limit = 2).let { document.editorConfigs.values[it[0]] = it[1] }
      else -> error("unknown action: $action")
    }
    document.commit()
    return printed
  }

  // The applicable handlers run by priority, each calling the next as its original handler.
  private fun type(editor: Editor, char: Char) {
    val handlers = languages.flatMap { it.typingHandlers }.filter { it.isApplicableFor(editor, char) }.sortedByDescending { it.priority } + InsertChar
    handlers.zipWithNext { handler, next -> handler.originalHandler = next }
    runSuspend { with(handlers.first()) { editor.handleTyping(editor.currentCaret, char) } }
  }

  private object InsertChar : TypingHandler() {
    override fun isApplicableFor(editor: MutableEditor, typedChar: Char) = true

    override suspend fun TransientEditor.handleTyping(caret: Caret, typedChar: Char) {
      document.edit(Operation.insertAt(caret.offset, typedChar.toString(), document.text.charsCount()))
      setCaret(caret.offset + 1)
    }
  }

  // A line break, the indenter's indent for the new line, then the language's enter handler.
  private fun enter(editor: Editor) {
    val document = editor.document
    val handler = document.language?.enterHandler
    handler?.let { runSuspend { it.preprocessEnter(editor) } }
    val offset = editor.currentCaret.offset
    document.edit(Operation.insertAt(offset, "\n", document.text.charsCount()))
    val line = document.text.lineAtCharOffset(offset + 1)
    val indent = document.indenter?.indent(line.startOffset, editor.getActualAST().root(), document.text, document.fileAddress,
                                           document.typingSettings, IndentingMode.ADJUST_EXISTING_LINE)?.indent ?: ""
    document.edit(document.text.replaceOperation(line.startOffset, line.startOffset + line.leadingWhitespace().length, indent))
    editor.setCaret(line.startOffset + indent.length)
    handler?.let { runSuspend { it.postProcessEnter(editor) } }
  }

  // Line breaks and spaces, then indentation, over the whole text; blank lines stay empty.
  private fun format(editor: Editor) {
    val document = editor.document
    val language = document.language ?: return
    language.lineBreakerAndSpacer.createLineBreakingAndSpacingOps(document.editorConfigs, document.text, editor.getActualAST().root(),
                                                                  TextRange(0, document.text.charsCount()))
      .sortedByDescending { it.range.start }
      .forEach { document.edit(document.text.replaceOperation(it.range.start, it.range.end, it.text)) }
    val indenter = language.indenter as? RangeIndenter ?: return
    val text = document.text
    indenter.indentRange(0 until text.lines().count, editor.getActualAST().root(), text, document.fileAddress, document.typingSettings)
      .reversed()
      .forEach { (line, indent) ->
        val lineText = text.line(line)
        val blank = text.substring(lineText.startOffset, lineText.endOffset).isBlank()
        val old = lineText.leadingWhitespace()
        document.edit(text.replaceOperation(lineText.startOffset, lineText.startOffset + old.length, if (blank) "" else indent.indent))
      }
  }

  // Each node with a presentable aspect, two spaces a level, going into children where it may hold them.
  private fun outline(node: SyntaxNode, level: Int): String {
    val aspect = node.getAspect(PresentableNodeAspect)
      ?: return node.children.joinToString("") { outline(it, level) }
    val line = "  ".repeat(level) + aspect.presentation(node) + " [" + aspect.icon(node).key + "]\n"
    return if (!aspect.canContainsPresentableChildren(node)) line else line + node.children.joinToString("") { outline(it, level + 1) }
  }

  private fun runSuspend(block: suspend () -> Unit) = block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
}
