/*
 * Pair predicate that is true only when both nodes, left and right, have type XML_DATA_CHARACTERS;
 * any other pairing gives false.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object DataCharsPair : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return l typeIs XmlElementType.XML_DATA_CHARACTERS && r typeIs XmlElementType.XML_DATA_CHARACTERS
  }
}
