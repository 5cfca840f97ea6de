// Stand-in for the editor host: tree and line helpers of the formatter engine.
package boringFormatter

import andel.leadingWhitespace
import andel.text.Text
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object FormatterUtils {
  fun originIndents(text: Text, lines: LongRange): MutableList<String> = lines.map { text.line(it).leadingWhitespace() }.toMutableList()

  // The lines that a region over the node can govern; strict leaves out the node's own first line.
  fun firstApplyingLineOfRegion(strict: Boolean, text: Text, node: SyntaxNode): Long =
    text.lines().offsetToLineNumber(node.startOffset) + if (strict) 1 else 0

  fun lastApplyingLineOfRegion(strict: Boolean, text: Text, node: SyntaxNode): Long =
    text.lines().offsetToLineNumber(if (strict) node.endOffset - 1 else node.endOffset)
}

// This node and the siblings after it.
private fun SyntaxNode.rightSiblings() = generateSequence(this) { it.nextSibling() }

fun SyntaxNode.firstRightSibling(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = rightSiblings().firstOrNull(predicate)

fun SyntaxNode?.lastRightSibling(type: IElementType): SyntaxNode? = this?.rightSiblings()?.lastOrNull { it.type == type }
