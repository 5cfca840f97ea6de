/*
 * Pair predicate true only when the left node is XML_TEXT and the right node is XML_END_TAG_START;
 * any other pairing fails.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object TextEndTagStartPair : (SyntaxNode, SyntaxNode) -> Boolean {
  override fun invoke(l: SyntaxNode, r: SyntaxNode): Boolean {
    return l typeIs XmlElementType.XML_TEXT && r typeIs XmlElementType.XML_END_TAG_START
  }
}
