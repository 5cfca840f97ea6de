package fleet.language.xml.formater

import boringFormatter.indenter.IndentParserSpecific
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findLastChild

// The value of the tag's xml:space attribute, without quotes.
private fun SyntaxNode.xmlSpace(): String? = children
  .firstOrNull { it.type == XmlElementType.XML_ATTRIBUTE && it.firstChild()?.text == "xml:space" }
  ?.findLastChild(XmlElementType.XML_ATTRIBUTE_VALUE)?.text?.trim('"', '\'')

/**
 * A null node gives false. Only quotes are stripped, so `'preserve'` matches but ` preserve` or
 * `Preserve` does not.
 */
fun isPreserveSpaceTag(node: SyntaxNode?): Boolean = node?.type == XmlElementType.XML_TAG && node.xmlSpace() == "preserve"

fun isDefaultSpaceTag(node: SyntaxNode): Boolean = node.type == XmlElementType.XML_TAG && node.xmlSpace() == "default"

/**
 * The first node after `from` and before `to`, in document order, that the predicate accepts.
 */
fun findNode(from: SyntaxNode, to: SyntaxNode, predicate: (SyntaxNode) -> Boolean): SyntaxNode? {
  // A pre-order walk that goes to the first child, else to the next sibling of the nearest
  // ancestor that has one.
  var node: SyntaxNode? = from
  while (node != null && node !== to) {
    // `from` itself is never tested, and `to` stops the walk untested. If `to` is never met, the
    // walk runs to the end of the tree.
    if (node !== from && predicate(node)) return node
    node = node.firstChild() ?: generateSequence(node) { it.parent() }.firstNotNullOfOrNull { it.nextSibling() }
  }
  return null
}

fun SyntaxNode.isNotXmlWhiteSpace(): Boolean =
  type != XmlElementType.XML_WHITE_SPACE && type != XmlElementType.XML_REAL_WHITE_SPACE

/**
 * Starts the indenting session from the base node, on the indent of its line.
 */
class XmlIndentParserSpecific(override val baseNode: SyntaxNode) : IndentParserSpecific
