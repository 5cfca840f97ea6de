/*
 * Pair predicate that ignores the left node and is true only when the right node is XML_EQ.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object EqOnRightPredicate : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return r typeIs XmlTokenType.XML_EQ
  }
}
