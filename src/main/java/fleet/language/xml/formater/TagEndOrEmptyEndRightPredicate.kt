/*
 * Pair predicate that ignores the left node and is true when the right node is either XML_TAG_END
 * or XML_EMPTY_ELEMENT_END.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object TagEndOrEmptyEndRightPredicate : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return (r typeIs XmlElementType.XML_TAG_END) ||
    (r typeIs XmlElementType.XML_EMPTY_ELEMENT_END)
  }
}
