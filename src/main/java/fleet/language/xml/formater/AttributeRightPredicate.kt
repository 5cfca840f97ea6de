/*
 * Pair predicate that ignores the left node and is true only when the right node's type is
 * XML_ATTRIBUTE.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object AttributeRightPredicate : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return r typeIs XmlElementType.XML_ATTRIBUTE
  }
}
