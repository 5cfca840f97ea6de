// Stand-in for the editor host: language-independent node types.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

object TokenType {
  val ERROR_ELEMENT = IElementType("ERROR_ELEMENT")
}
