package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.firstLeaf
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.next

/**
 * Both whitespace token types count as whitespace in the neighbour searches below.
 */
private val xmlWhiteSpaces = arrayOf(XmlElementType.XML_WHITE_SPACE, XmlElementType.XML_REAL_WHITE_SPACE)

// Parts of a start tag, before its '>' or '/>'.
private val startTagParts = setOf(XmlElementType.XML_START_TAG_START, XmlElementType.XML_NAME, XmlElementType.XML_WHITE_SPACE,
                                  XmlElementType.XML_ATTRIBUTE, XmlElementType.XML_ATTRIBUTE_VALUE, TokenType.ERROR_ELEMENT)

// HTML void elements, which never get a close tag.
private val htmlVoidElements = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source",
                                     "track", "wbr")

/**
 * A null node never matches, so callers can pass a missing parent or child.
 */
infix fun SyntaxNode?.typeIs(type: IElementType): Boolean = this?.type == type

/**
 * The leaf under the caret; at the end of the text, the leaf just before it.
 */
fun getLeafUnderTheCaret(root: SyntaxNode, offset: Long): SyntaxNode? = root.leafByOffset(offset) ?: root.leafByOffset(offset - 1)

/**
 * False when the caret is inside an attribute value or in text, where '>' is only a character.
 */
fun canEndTagBeInsertedIntoLeaf(leaf: SyntaxNode, offset: Long): Boolean = when {
  // At the very start of a leaf the '>' goes before it, so the leaf's kind does not matter.
  offset == leaf.startOffset -> true
  // Inside an attribute value only its end counts: in `<a x="1"` offset 7 is before the closing
  // quote, so false; offset 8 gives true.
  leaf.type == XmlElementType.XML_ATTRIBUTE_VALUE -> offset >= leaf.endOffset
  else -> leaf.parent()?.type != XmlElementType.XML_TEXT && leaf.parent()?.type != XmlElementType.XML_CDATA
}

/**
 * The nearest leaf before this one whose type is none of the given types.
 */
fun SyntaxNode.leftLeafExcept(vararg types: IElementType): SyntaxNode? {
  var leaf = this
  while (true) {
    // Climbs until an ancestor has a previous sibling, then takes that sibling's lastNode.
    // Reaching the root without one gives null.
    leaf = generateSequence(leaf) { it.parent() }.firstNotNullOfOrNull { it.prevSibling() }?.lastNode() ?: return null
    if (leaf.type !in types) return leaf
  }
}

private fun SyntaxNode.leavesAfter(): Sequence<SyntaxNode> = generateSequence(next()?.firstLeaf()) { it.next()?.firstLeaf() }

fun prevNonXmlWsToken(leaf: SyntaxNode): SyntaxNode? = leaf.leftLeafExcept(*xmlWhiteSpaces)

fun nextNonXmlWsToken(leaf: SyntaxNode): SyntaxNode? = leaf.leavesAfter().firstOrNull { it.type !in xmlWhiteSpaces }

/**
 * True when no whitespace leaf between here and the next other leaf holds a line break. It is also
 * true at the end of the text.
 */
fun SyntaxNode.nextNonWhiteSpaceIsOnTheSameLine(): Boolean = leavesAfter().takeWhile { it.type in xmlWhiteSpaces }.none { '\n' in it.text }

/**
 * The tag whose start tag holds the leaf, while the offset is still inside that start tag.
 */
fun getTag(leaf: SyntaxNode, @Suppress("UNUSED_PARAMETER") root: SyntaxNode, offset: Long): SyntaxNode? {
  // An attribute's tokens sit under the attribute, not the tag, so the attribute stands in for
  // them.
  val part = leaf.parent()?.takeIf { it.type == XmlElementType.XML_ATTRIBUTE } ?: leaf
  val tag = part.parent()?.takeIf { it.type == XmlElementType.XML_TAG } ?: return null
  // The start tag is the leading run of start-tag parts, which ends at its '>' or '/>'.
  val startTag = tag.children.takeWhile { it.type in startTagParts }
  // `any` runs first, so `startTag` is never empty when `last()` is reached. A part in the body or
  // end tag, or an offset past the start tag, gives null.
  return tag.takeIf { startTag.any { it === part } && offset <= startTag.last().endOffset }
}

fun SyntaxNode.isTagName(): Boolean = type == XmlElementType.XML_NAME && parent()?.type == XmlElementType.XML_TAG

fun SyntaxNode.xmlTagName(): String? = children.firstOrNull { it.isTagName() }?.text

/**
 * Start and end tag names are both XML_NAME children of the tag. Only a preceding '</' marks the
 * end tag's name.
 */
private fun SyntaxNode.isAfterEndTagStart(): Boolean =
  generateSequence(prevSibling()) { it.prevSibling() }.any { it.type == XmlElementType.XML_END_TAG_START }

fun isStartTagName(node: SyntaxNode): Boolean = node.isTagName() && !node.isAfterEndTagStart()

// The '>' of an end tag.
fun isInTagEnd(node: SyntaxNode): Boolean = node.type == XmlElementType.XML_TAG_END && node.isAfterEndTagStart()

/**
 * Either an end tag or '/>' makes a tag closed.
 */
fun isClosedTag(tag: SyntaxNode): Boolean =
  tag.children.any { it.type == XmlElementType.XML_END_TAG_START || it.type == XmlElementType.XML_EMPTY_ELEMENT_END }

fun SyntaxNode.isSelfClosedTag(): Boolean = type == XmlElementType.XML_TAG && children.any { it.type == XmlElementType.XML_EMPTY_ELEMENT_END }

/**
 * The name is compared lowercased; a tag with no name gives null, which is not in the set.
 */
fun isSingletoneHtmlTag(tag: SyntaxNode): Boolean = tag.xmlTagName()?.lowercase() in htmlVoidElements

object UndoneXmlBraceMatcher {
  private fun SyntaxNode.descendants(): Sequence<SyntaxNode> = sequenceOf(this) + children.asSequence().flatMap { it.descendants() }

  /**
   * True when the end tags after the offset that match no open tag are as many as the unclosed tags
   * of this tag's name, so one more close tag would be extra.
   */
  fun isUndoneXmlTagBalanced(tag: SyntaxNode, offset: Long, aspectProvider: NodeAspectProvider): Boolean {
    // A tag with no name is compared as the empty name, so nameless tags count against each other.
    val name = tag.xmlTagName() ?: ""
    // The sequence is lazy, so each count below walks the whole tree again.
    val nodes = tag.root().descendants()
    val unclosed = nodes.count { isTagDeclaration(aspectProvider, it) && !isClosedTag(it) && (it.xmlTagName() ?: "") == name }
    // Stray end tags are error elements at or after the offset that begin with '</' and carry this
    // name. One unclosed `a` and one stray `</a>` give true.
    val strayEndTags = nodes.count { node ->
      node.type == TokenType.ERROR_ELEMENT && node.startOffset >= offset && node.firstChild() typeIs XmlElementType.XML_END_TAG_START &&
      (node.children.firstOrNull { it.type == XmlElementType.XML_NAME }?.text ?: "") == name
    }
    return strayEndTags >= unclosed
  }
}
