/*
 * Builds the XML formatting edits for a document by running one ReplacerSession over the whole
 * text, using the XML line-break, spacing and custom inserter rule sets, each created from an
 * empty list. The session walks the syntax tree from its root, and calculate() returns the
 * resulting replace operations.
 */
package fleet.language.xml.formater

import andel.text.Text
import andel.text.TextRange

import boringFormatter.breaker.ReplaceOp
import boringFormatter.breaker.ReplacerLogger
import boringFormatter.breaker.ReplacerSession

import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.editor.editorconfig.EditorConfigs
import fleet.frontend.lang.LineBreakerAndSpacer
import fleet.frontend.lang.formatter.FleetTextContent

object XmlLineBreakerAndSpacer : LineBreakerAndSpacer {
  override fun createLineBreakingAndSpacingOps(editorConfigs: EditorConfigs, text: Text, root: SyntaxNode, range: TextRange): List<ReplaceOp> {
    // No node aspects are supplied and logging is off, so the edits depend only on the tree, the
    // text and the three rule sets.
    return ReplacerSession(
      lineBreakRules = XmlLineBreakRuleSet.createFor(emptyList()),
      spaceRules = XmlSpacerRuleSet.createFor(emptyList()),
      customRules = XmlCustomInserterRulesSet.createFor(emptyList()),
      root = root,
      text = FleetTextContent(text),
      sourceRange = 0L..text.charsCount(),
      aspectProvider = NodeAspectProvider.empty,
      logger = ReplacerLogger.noLog,
      isSpace = { it.isNotXmlWhiteSpace() }
    ).calculate()
  }
}
