// Stand-in for the editor host: the document's indenter, and the host's indenter over a module's
// indenting rules.
package fleet.frontend.lang.indent

import andel.editor.TransientDocument
import andel.text.Text
import boringFormatter.indenter.IndenterRulesSet
import boringFormatter.indenter.IndentingSession
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.Indent
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.RangeIndenter

val TransientDocument.indenter: Indenter? get() = language?.indenter

class RulesIndenter(private val rulesSet: IndenterRulesSet) : RangeIndenter {
  override fun indentRange(lines: LongRange, rootNode: SyntaxNode, text: Text, fileAddress: String, typingSettings: EditorConfigs): List<Pair<Long, Indent>> {
    val offsets = text.line(lines.first).startOffset..text.line(lines.last).endOffset
    return IndentingSession(rulesSet, rootNode, text, offsets, typingSettings.values, null).calculate()
      .mapIndexed { index, indent -> lines.first + index to Indent(indent) }
  }

  override fun indent(offset: Long, root: SyntaxNode, text: Text, fileAddress: String, typingSettings: EditorConfigs, mode: IndentingMode): Indent? {
    val line = text.lines().offsetToLineNumber(offset)
    return indentRange(line..line, root, text, fileAddress, typingSettings).single().second
  }
}
