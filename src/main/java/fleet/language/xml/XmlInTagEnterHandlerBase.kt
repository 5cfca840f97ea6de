/*
 * Reformats XML after Enter is pressed between an opening and a closing tag, so that the caret
 * line, any text and the closing tag each sit on their own indented line. postProcessEnter finds
 * the syntax leaf at the caret and tries three handlers in turn, stopping at the first one that
 * applies. Each handler that applies inserts line breaks through anchors, re-reads the AST to
 * re-indent the changed lines, then moves the caret to the first symbol of its line.
 * preprocessEnter does nothing, so all the work happens after the newline exists.
 */
package fleet.language.xml

import andel.editor.AnchorLifetime
import andel.editor.MutableDocument
import andel.editor.TransientEditor
import fleet.ast.getActualAST
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.editor.editorconfig.fileAddress
import fleet.frontend.editor.editorconfig.typingSettings
import fleet.frontend.lang.Indent
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.RangeIndenter
import fleet.frontend.lang.aspects.nodeAspectProvider
import fleet.frontend.lang.enterHandler.EnterHandler
import fleet.frontend.lang.indent.indenter

abstract class XmlInTagEnterHandlerBase : EnterHandler {
  override suspend fun preprocessEnter(editor: TransientEditor) {
    // do nothing
  }

  override suspend fun postProcessEnter(editor: TransientEditor) {
    val ast = editor.getActualAST()
    val root = ast.root()
    // Falls back to the character before the caret, then to the last node, so that a caret at the
    // end of the text still yields a leaf.
    val leaf = root.leafByOffset(editor.currentCaret.offset) ?: root.leafByOffset(editor.currentCaret.offset - 1) ?: root.lastNode()
    if (handleInTag(editor, leaf)) return
    if (handleInSingleLineData(editor, leaf)) return
    handleAfterSingleLineData(editor, leaf)
  }

  private suspend fun handleAfterSingleLineData(editor: TransientEditor, leaf: SyntaxNode): Boolean {
    if (leaf.type != XmlElementType.XML_END_TAG_START) return false
    val text = leaf.prevSibling() ?: return false
    if (text.type != XmlElementType.XML_TEXT) return false

    val closingTagLine = lineNumber(leaf, editor.document)
    val startLine = lineNumber(editor.document.text, text.startOffset)
    if (startLine != closingTagLine - 1L) return false

    breakTheData(editor, leaf, text)
    return true
  }

  private suspend fun breakTheData(editor: TransientEditor, closingTag: SyntaxNode, data: SyntaxNode) {
    // Anchors follow the edits, so the second break still lands before the data after the first
    // insertion has shifted offsets.
    val beforClosingTagAnchor = editor.document.createAnchor(closingTag.startOffset, AnchorLifetime.MUTATION)
    val afterOpenTagAnchor = editor.document.createAnchor(data.startOffset, AnchorLifetime.MUTATION)
    linebreakBefore(editor.document, beforClosingTagAnchor)
    linebreakBefore(editor.document, afterOpenTagAnchor)

    val startOffset = data.startOffset
    // The end offset comes from the pre-edit node, padded by 3 so that the range reaches past the
    // shifted closing tag.
    val toOffset = closingTag.endOffset + 3
    indentNowBetweenOffsets(editor, startOffset, toOffset)
    editor.setCaretToFirstSymbolOfLineAtOffset(editor.currentCaret.offset)
  }

  /**
   * Re-reads the AST because the caller has just inserted line breaks, then writes one indent per
   * line starting at fromLine.
   */
  private suspend fun indentNowBetweenOffsets(editor: TransientEditor, fromOffset: Long, toOffset: Long) {
    val ast = editor.getActualAST()
    val root = ast.root()
    val actualToOffset = root.getNoMoreThanLastOffset(toOffset)
    val fromLine = lineNumber(editor.document.text, fromOffset)
    val toLine = lineNumber(editor.document.text, actualToOffset)

    // A RangeIndenter computes every line in one call; any other indenter is asked line by line
    // and gets an empty Indent when it returns null; with no indenter nothing changes.
    when (val indenter = editor.document.indenter) {
      is RangeIndenter -> {
        val indentations = indenter.indentRange(
          lines = fromLine..toLine,
          rootNode = root,
          text = editor.document.text,
          fileAddress = editor.document.fileAddress,
          typingSettings = editor.document.typingSettings).map { it.second }
        val line = lineNumber(editor.document.text, fromOffset)
        editor.document.applyIndentations(line, indentations)
      }
      null -> {}
      else -> {
        val indentations = (fromLine..toLine).map { line ->
          indenter.indent(editor.document.text.line(line).fromChar,
                          root,
                          editor.document.text,
                          editor.document.fileAddress,
                          editor.document.typingSettings,
                          IndentingMode.ADJUST_EXISTING_LINE) ?: Indent("")
        }

        val line = lineNumber(editor.document.text, fromOffset)
        editor.document.applyIndentations(line, indentations)
      }
    }
  }

  /**
   * Applies when the caret splits character data whose text began on the line above and whose
   * closing tag is now on the caret line.
   */
  private suspend fun handleInSingleLineData(editor: TransientEditor, leaf: SyntaxNode): Boolean {
    if (leaf.type != XmlElementType.XML_DATA_CHARACTERS) return false
    val text = leaf.parent() ?: return false
    if (text.type != XmlElementType.XML_TEXT) return false
    // A caret at the very start of the text leaves no data before it to move.
    if (text.startOffset == editor.currentCaret.offset) return false

    val closingTag = getClosingTagStart(leaf, editor.document.nodeAspectProvider) ?: return false

    val closingTagLine = lineNumber(closingTag, editor.document)
    if (closingTagLine != lineNumber(editor.document.text, editor.currentCaret.offset)) return false

    val startLine = lineNumber(editor.document.text, text.startOffset)
    if (startLine != closingTagLine - 1L) return false

    breakTheData(editor, closingTag, text)

    return true
  }

  /**
   * Applies to a caret on the line after an opening tag when the closing tag shares that line,
   * e.g. "<a>" then "|</a>".
   */
  private suspend fun handleInTag(editor: TransientEditor, leaf: SyntaxNode): Boolean {
    if (!editor.onNextLineAfterOpenTag(leaf)) {
      return false
    }

    val closingTag = getClosingTagStart(leaf, editor.document.nodeAspectProvider) ?: return false

    if (lineNumber(closingTag, editor.document) != lineNumber(editor.document.text, editor.currentCaret.offset)) return false

    val caretAnchor = editor.document.createAnchor(editor.currentCaret.offset, AnchorLifetime.MUTATION)
    val beforClosingTagAnchor = editor.document.createAnchor(closingTag.startOffset, AnchorLifetime.MUTATION)
    linebreakBefore(editor.document, beforClosingTagAnchor)
    // The caret anchor gives the caret offset after the break inserted before it.
    val newCaretPosition = editor.document.resolveAnchor(caretAnchor)!!
    val toOffset = closingTag.endOffset + 2
    indentNowBetweenOffsets(editor, newCaretPosition, toOffset)
    editor.setCaretToFirstSymbolOfLineAtOffset(newCaretPosition)
    return true
  }
}
