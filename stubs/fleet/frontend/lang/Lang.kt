// Stand-in for the editor host: node aspects, indenters and the line breaker a language installs.
package fleet.frontend.lang

import andel.text.Text
import andel.text.TextRange
import boringFormatter.breaker.ReplaceOp
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import noria.model.ThemeKey

interface PresentableNodeAspect {
  fun id(node: SyntaxNode): Any?
  fun presentation(node: SyntaxNode): String
  fun canContainsPresentableChildren(node: SyntaxNode): Boolean
  fun icon(node: SyntaxNode): ThemeKey<String>

  companion object
}

fun SyntaxNode.getAspect(@Suppress("UNUSED_PARAMETER") key: PresentableNodeAspect.Companion): PresentableNodeAspect? =
  root().aspectProvider.aspects(this).filterIsInstance<PresentableNodeAspect>().firstOrNull()

data class Indent(val indent: String)

enum class IndentingMode { ADJUST_EXISTING_LINE }

interface Indenter {
  fun indent(offset: Long, root: SyntaxNode, text: Text, fileAddress: String, typingSettings: EditorConfigs, mode: IndentingMode): Indent?
}

interface RangeIndenter : Indenter {
  fun indentRange(lines: LongRange, rootNode: SyntaxNode, text: Text, fileAddress: String, typingSettings: EditorConfigs): List<Pair<Long, Indent>>
}

interface LineBreakerAndSpacer {
  fun createLineBreakingAndSpacingOps(editorConfigs: EditorConfigs, text: Text, root: SyntaxNode, range: TextRange): List<ReplaceOp>
}
