/*
 * Pair predicate that ignores the right node and is true only when the left node is XML_EQ.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object EqOnLeftPredicate : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return l typeIs XmlTokenType.XML_EQ
  }
}
