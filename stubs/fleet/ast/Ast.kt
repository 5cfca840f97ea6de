// Stand-in for the editor host: a document's syntax, parsed again from the current text whenever a
// tree is asked for, and the node aspects its language installed.
package fleet.ast

import andel.editor.Document
import andel.editor.TransientEditor
import andel.operation.moved
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.parseXml

fun interface NodeAspectProvider {
  fun aspects(node: SyntaxNode): List<Any>

  companion object {
    val empty = NodeAspectProvider { emptyList() }
  }
}

class AST(private val root: SyntaxNode) {
  fun root(): SyntaxNode = root
}

class DocumentSyntax(private val document: Document) {
  val actualAstBlocking: AST get() = withAspects(parseXml(document.text.toString()))

  // The tree of the last commit with its offsets moved by the edits since; text inserted at a
  // leaf's end joins that leaf.
  val astAdjusted: AST
    get() = document.committedText?.let { committed ->
      withAspects(parseXml(committed).adjusted(document.text.toString()) { offset ->
        document.editsSinceCommit.fold(offset) { moved, edit -> moved.moved(edit, grows = true) }
      })
    } ?: actualAstBlocking

  private fun withAspects(root: SyntaxNode) =
    AST(root.also { it.aspectProvider = document.language?.nodeAspectProvider ?: NodeAspectProvider.empty })
}

val Document.syntax: DocumentSyntax get() = DocumentSyntax(this)

fun TransientEditor.getActualAST(): AST = document.syntax.actualAstBlocking
