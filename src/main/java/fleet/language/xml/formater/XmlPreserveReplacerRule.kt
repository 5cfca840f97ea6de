/*
 * Defines a custom replacer rule for space-preserving XML tags. The region opens after the
 * start-tag token of a tag that isPreserveSpaceTag accepts and closes after that tag's last
 * end-tag token, and the calculator then supplies the edits for the region.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder
import boringFormatter.breaker.ReplacerLogger
import boringFormatter.breaker.ReplacerSession

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findLastChild

internal object XmlPreserveReplacerRule : (CustomReplacerRulesBuilder.RuleBuilder) -> Unit {
  override fun invoke(rule: CustomReplacerRulesBuilder.RuleBuilder) {
    rule.startsAfter { args ->
      args.enterNode.type == XmlElementType.XML_START_TAG_START && isPreserveSpaceTag(args.enterNode.parent())
    }
    // The region ends at the parent's last XML_END_TAG_START child, or the result is null when the
    // node has no parent or no such child.
    rule.endsAfter { node ->
      node.parent()?.findLastChild(XmlElementType.XML_END_TAG_START)
    }
    // Inside a space-preserving tag, only a nested default-space tag gets formatted again.
    rule.calculator { args ->
      val xmlTag = findNode(args.openNode, args.exitNode) { it.type == XmlElementType.XML_TAG && isDefaultSpaceTag(it) }
      // When no default-space tag is found, the region gives no edits, so its whitespace stays as
      // written.
      if (xmlTag == null) {
        emptyList()
      }
      else {
        // The nested session reuses the enclosing rule sets and aspects and starts from the tree
        // root, but its source range is limited to the found tag's start and end offsets.
        ReplacerSession(
          lineBreakRules = args.lineBreakRules,
          spaceRules = args.spaceRules,
          customRules = args.customRules,
          root = args.openNode.root(),
          text = args.text,
          sourceRange = xmlTag.startOffset..xmlTag.endOffset,
          aspectProvider = args.aspects,
          logger = ReplacerLogger.noLog,
          isSpace = { it.isNotXmlWhiteSpace() }
        ).calculate()
      }
    }
  }
}
