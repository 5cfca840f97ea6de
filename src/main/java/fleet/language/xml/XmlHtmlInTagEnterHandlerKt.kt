/*
 * Helpers for Enter handling inside XML tags. They find enclosing tags, compare the line of a node
 * with the line of the caret, rewrite line indentation and insert line breaks at anchors. Each
 * edit is built against the current character count.
 */
@file:JvmName("XmlHtmlInTagEnterHandlerKt")

package fleet.language.xml

import andel.editor.AnchorId
import andel.editor.MutableEditor
import andel.editor.TransientDocument
import andel.editor.TransientEditor
import andel.editor.setCaretAtOffset
import andel.indentOfLine
import andel.leadingWhitespace
import andel.operation.Operation
import andel.text.Text
import boringFormatter.lastRightSibling
import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.next
import fleet.frontend.lang.Indent

// Walks up the parents and returns the end tag start of the nearest tag declaration that has one
internal fun getClosingTagStart(leaf: SyntaxNode, aspectProvider: NodeAspectProvider): SyntaxNode? {
  var curr = leaf
  while (true) {
    // The walk starts from the parent, so the leaf itself is never tested; it returns null once it
    // passes the root without finding an end tag.
    curr = curr.parent() ?: return null
    if (isTagDeclaration(aspectProvider, curr)) {
      // This looks among the tag's children, starting from the first, for an end tag start; a tag
      // without one is skipped and the walk continues to outer tags.
      val endTag = curr.firstChild().lastRightSibling(XmlElementType.XML_END_TAG_START)
      if (endTag != null) {
        return endTag
      }
    }
  }
}

internal fun TransientEditor.setCaretToFirstSymbolOfLineAtOffset(newCaretPosition: Long) {
  val linePos = document.text.lineAtCharOffset(newCaretPosition)
  (this as MutableEditor).setCaretAtOffset(linePos.fromChar + linePos.indentOfLine())
}

internal fun TransientEditor.onNextLineAfterOpenTag(leaf: SyntaxNode): Boolean {
  val prevNonWs = leaf.leftLeafExcept(XmlElementType.XML_WHITE_SPACE,
                                      XmlElementType.XML_REAL_WHITE_SPACE)
  // True only when the previous non-whitespace leaf is a tag end whose end offset lies on the line
  // just above the caret.
  return prevNonWs?.type == XmlElementType.XML_TAG_END && lineNumber(prevNonWs,
    document) == lineNumber(document.text,
    currentCaret.offset) - 1
}

internal fun lineNumber(node: SyntaxNode, document: TransientDocument): Long {
  return lineNumber(document.text, node.endOffset)
}

// Offset of the last character of the leaf at the offset, or the end offset of the last node when there is no such leaf
internal fun SyntaxNode.getNoMoreThanLastOffset(offset: Long): Long {
  // For example, a leaf spanning 10 to 14 gives 13. An offset equal to this node's end gives the
  // offset itself; otherwise the result is the end of the last node reached through next().
  return (leafByOffset(offset)?.let { it.endOffset -1 }) ?: if (this.endOffset == offset) offset else generateSequence(this){it.next()}.last().endOffset
}

internal fun TransientDocument.applyIndentations(fromLine: Long, indents: List<Indent>) {
  var currLine = fromLine
  for (indent in indents) {
    val offset = text.lines().lineStartOffset(currLine)
    val oldIndent = text.line(currLine).leadingWhitespace()
    // The start offset and old indent are read again for each line, because every delete and
    // insert shifts later positions.
    edit(Operation.deleteAt(offset, oldIndent, text.charsCount()))
    edit(Operation.insertAt(offset, indent.indent, text.charsCount()))
    currLine++
  }
}

internal fun linebreakBefore(document: TransientDocument, anchor: AnchorId) {
  document.edit(Operation.insertAt(document.resolveAnchor(anchor)!!, "\n", document.text.charsCount()))
}

private fun TransientDocument.linebreakAfter(anchor: AnchorId) {
  edit(Operation.insertAt(resolveAnchor(anchor)!!+1, "\n", text.charsCount()))
}

internal fun lineNumber(text: Text, offset: Long): Long {
  return text.lines(true).offsetToLineNumber(offset)
}

internal fun SyntaxNode.lastNode() : SyntaxNode {
  var lastLeaf = this
  while (true){
    lastLeaf = lastLeaf.lastChild() ?: break
  }
  return lastLeaf
}
