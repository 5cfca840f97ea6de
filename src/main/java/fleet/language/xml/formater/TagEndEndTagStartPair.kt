/*
 * Pair predicate true only when the left node is XML_TAG_END and the right node is
 * XML_END_TAG_START; the line-break rule in TagEndBeforeEndTagRule uses it.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object TagEndEndTagStartPair : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return l typeIs XmlElementType.XML_TAG_END && r typeIs XmlElementType.XML_END_TAG_START
  }
}
