@file:JvmName("XmlGtHandlerKt")

package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.firstLeaf

/**
 * Returns the close-tag text to insert for a '>' typed at the offset, or null when none should be
 * added.
 */
fun getXmlGtCloseTagInsert(
  root: SyntaxNode,
  offset: Long,
  handleTagFragments: Boolean,
  aspectProvider: NodeAspectProvider
): String? {
  val leaf = getLeafUnderTheCaret(root, offset) ?: return null
  if (!canEndTagBeInsertedIntoLeaf(leaf, offset)) {
    return null
  }
  // When the caret is at the start of the leaf, look at the previous non-whitespace token instead
  val leafUnderTheCaret = if (offset == leaf.startOffset) prevNonXmlWsToken(leaf) ?: return null else leaf

  val tag = getTag(leafUnderTheCaret, root, offset) ?: return null
  if (!isTagDeclaration(aspectProvider, tag)) {
    return null
  }

  // Caret just after '<' with a tag name following: the tag is not finished yet, so nothing is
  // inserted.
  if (leafUnderTheCaret.type == XmlElementType.XML_START_TAG_START && nextNonXmlWsToken(leafUnderTheCaret)?.isTagName() == true){
    return null
  }


  val fullTagName = tag.xmlTagName() ?: ""
  // Tag name part before caret.
  val tagNamePart = if (leafUnderTheCaret.isTagName() && (offset > leafUnderTheCaret.startOffset) && (offset < leafUnderTheCaret.endOffset)) {
    leafUnderTheCaret.text.subSequence(0, (offset - leafUnderTheCaret.startOffset).toInt())
  } else {
    fullTagName
  }
  // Don't insert closing tag when this tag is already closed or is a singleton tag
  if (tagNamePart.length == fullTagName.length) {
    if (isClosedTag(tag))
      return null
    if (isSingletoneHtmlTag(tag))
      return null
    }
  // An empty name gives "</>" only for an unbalanced fragment tag when handleTagFragments is on.
  if (tagNamePart.isEmpty()) {
    val firstToken = tag.firstLeaf() ?: return null
    if (handleTagFragments && firstToken.type == XmlElementType.XML_START_TAG_START && !UndoneXmlBraceMatcher.isUndoneXmlTagBalanced(
        tag, offset, aspectProvider)
    ) {
      return "</>" // Closing tag for fragment tags
    }
    return null // Don't insert closing tag when tag name is empty
  }
  // If the tag already balances, adding a close tag would leave an extra one.
  if (UndoneXmlBraceMatcher.isUndoneXmlTagBalanced(tag, offset, aspectProvider)) {
    return null
  }
  return "</$tagNamePart>"
}
