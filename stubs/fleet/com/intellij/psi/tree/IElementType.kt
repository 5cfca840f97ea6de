// Stand-in for the editor host: a syntax node type.
package fleet.com.intellij.psi.tree

class IElementType(private val debugName: String) {
  override fun toString(): String = debugName
}
