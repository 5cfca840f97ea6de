// Stand-in for the editor host: the syntax tree. A leaf keeps its own offsets; a composite spans its
// children.
package fleet.com.jetbrains.lang.syntax

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(val type: IElementType, private val source: String, private val leafStart: Long = -1, private val leafEnd: Long = -1) {
  private var parent: SyntaxNode? = null
  private val childList = mutableListOf<SyntaxNode>()
  val children: List<SyntaxNode> get() = childList

  // Set on the root: the aspects of the document's language.
  var aspectProvider: NodeAspectProvider = NodeAspectProvider.empty

  val startOffset: Long get() = if (leafStart >= 0) leafStart else childList.firstOrNull()?.startOffset ?: 0
  val endOffset: Long get() = if (leafStart >= 0) leafEnd else childList.lastOrNull()?.endOffset ?: startOffset
  val text: String get() = source.substring(startOffset.toInt(), endOffset.toInt())

  fun add(child: SyntaxNode) {
    child.parent = this
    childList += child
  }

  fun parent(): SyntaxNode? = parent
  fun firstChild(): SyntaxNode? = childList.firstOrNull()
  fun lastChild(): SyntaxNode? = childList.lastOrNull()
  fun prevSibling(): SyntaxNode? = parent?.childList?.let { it.getOrNull(it.indexOf(this) - 1) }
  fun nextSibling(): SyntaxNode? = parent?.childList?.let { it.getOrNull(it.indexOf(this) + 1) }
  fun root(): SyntaxNode = parent?.root() ?: this

  // A copy of the tree on the new text, with the offsets moved.
  fun adjusted(source: String, move: (Long) -> Long): SyntaxNode =
    if (leafStart >= 0) SyntaxNode(type, source, move(leafStart), move(leafEnd))
    else SyntaxNode(type, source).also { copy -> childList.forEach { copy.add(it.adjusted(source, move)) } }

  override fun toString(): String = "$type($startOffset..$endOffset)"
}

fun SyntaxNode.firstLeaf(): SyntaxNode = firstChild()?.firstLeaf() ?: this

// The leaf whose text holds the offset; none at the end of the text.
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset !in startOffset until endOffset) return null
  return if (children.isEmpty()) this else children.firstNotNullOfOrNull { it.leafByOffset(offset) }
}

// The next node after this one and its subtree, or null at the end of the tree.
fun SyntaxNode.next(): SyntaxNode? = nextSibling() ?: parent()?.next()

fun SyntaxNode.findLastChild(type: IElementType): SyntaxNode? = children.lastOrNull { it.type == type }
