/*
 * Same test as EqOnLeftPredicate: true only when the left node is XML_EQ, whatever the right node.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object EqOnLeftSpacerPredicate : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return l typeIs XmlTokenType.XML_EQ
  }
}
