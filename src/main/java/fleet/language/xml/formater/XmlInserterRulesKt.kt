/*
 * Builds the lazily created rule sets the formatter uses for XML and HTML: line break rules,
 * spacing rules and custom replacer rules. Rules fire on predicates over a left and a right syntax
 * node. The shared xmlRules overloads fill the builders, and the line break overload takes the tag
 * element type as a parameter. HTML adds replacer rules for script and style bodies, found by the
 * lowercased name of the enclosing tag, whose calculator returns no replace operations.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.CalculatorArgs
import boringFormatter.breaker.CustomReplacerRulesBuilder
import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.LineBreakRulesBuilder
import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.ReplaceOp
import boringFormatter.breaker.SpacerRulesBuilder
import boringFormatter.breaker.SpacerRulesSet
import boringFormatter.breaker.StartArgs
import boringFormatter.breaker.customReplacerRules
import boringFormatter.breaker.lineBreakRules
import boringFormatter.breaker.spacerRules
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.language.xml.isSelfClosedTag
import fleet.language.xml.typeIs
import fleet.language.xml.xmlTagName

/**
 * The xml:space preserve rule is added first, then the script rule, then the style rule; both
 * injection rules share the same end predicate and calculator.
 */
internal val HtmlCustomInserterRulesSet: CustomReplacerRulesSet by lazy {
  customReplacerRules {
    xmlSpacePreserveReplacerRule(this)
    rule("html:js-injection", htmlJsInjectionRule)

    rule("html:css-injection") {
      startsAfter(htmlCssStartsAfter)
      endsAfter(htmlCssEndsAfter)
      calculator { switchToEmbeddedFormatter(it) }
    }
  }
}

internal val XmlCustomInserterRulesSet: CustomReplacerRulesSet by lazy {
  customReplacerRules {
    xmlSpacePreserveReplacerRule(this)
  }
}

/**
 * Passes XML_TAG as the tag type for every rule that takes one.
 */
internal val XmlLineBreakRuleSet: LineBreakRulesSet by lazy {
  lineBreakRules {
    xmlRules(this, XmlElementType.XML_TAG)
  }
}

internal val XmlSpacerRuleSet: SpacerRulesSet by lazy {
  spacerRules {
    xmlRules(this)
  }
}

// Text ending in whitespace that holds a line break, followed by a tag
internal fun textWithNewlineRule(xmlTagType: IElementType): (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  if (L.typeIs(XmlElementType.XML_TEXT) && R.typeIs(xmlTagType)) {
    // The whitespace must both be the last child and contain '\n': for text "abc\n  " before a tag
    // this gives true, for "abc  " false.
    L.lastChild().typeIs(XmlElementType.XML_REAL_WHITE_SPACE) && L.lastChild()?.text?.contains('\n') == true
  }
  else {
    false
  }
}

/**
 * Only the right node is checked, so any node followed by '=' matches.
 */
internal val xmlEqRule: (SyntaxNode, SyntaxNode) -> Boolean = { _, R ->
  R.typeIs(XmlTokenType.XML_EQ)
}

internal fun xmlSpacePreserveReplacerRule(customReplacerRulesBuilder: CustomReplacerRulesBuilder) {
  customReplacerRulesBuilder.rule("xmlSpacePreserveReplacer", XmlPreserveReplacerRule)
}

// A tag without a parent or nested in a tag, not preceded by an error element,
// and not a self-closed tag right after text
internal fun afterTagRule(xmlTagType: IElementType): (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  (R.parent()?.typeIs(xmlTagType) ?: true) &&
  R.typeIs(xmlTagType) &&
  !L.typeIs(TokenType.ERROR_ELEMENT) &&
  !(L.typeIs(XmlElementType.XML_TEXT) && R.isSelfClosedTag())
}

/**
 * Always checks XML_TAG rather than a parameter; for <a></a><b></b> it is true, but if either tag
 * is self-closed, as in <a/><b></b>, it is false.
 */
internal val tagPairRule: (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  L.typeIs(XmlElementType.XML_TAG) && !L.isSelfClosedTag() && R.typeIs(XmlElementType.XML_TAG) && !R.isSelfClosedTag()
}

/**
 * Matches a tag directly followed by the "</" of its parent's closing tag.
 */
internal fun endTagStartRule(xmlTagType: IElementType): (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  L.typeIs(xmlTagType) && R.typeIs(XmlElementType.XML_END_TAG_START)
}

/**
 * The four predicate rules get the value 1, while the tag-end-before-end-tag rule gets 0.
 */
internal fun xmlRules(builder: LineBreakRulesBuilder, xmlTagType: IElementType) {
  builder.rule(1) { on(textWithNewlineRule(xmlTagType)) }
  builder.rule(1) { on(afterTagRule(xmlTagType)) }
  builder.rule(1) { on(tagPairRule) }
  builder.rule(1) { on(endTagStartRule(xmlTagType)) }
  // An empty element stays on one line.
  builder.rule(0) { addXmlTagEndBeforeEndTagRule() }
}

/**
 * Attribute and data-character rules get 1; the equals sign, tag end and text-before-end-tag rules
 * get 0.
 */
internal fun xmlRules(builder: SpacerRulesBuilder) {
  builder.rule(1) { addXmlAttributeRightRule() }
  builder.rule(0) { addXmlEqInTagRule() }
  builder.rule(0) { addXmlEqOnLeftRule() }
  builder.rule(0) { addXmlTagEndSpacerRule() }
  builder.rule(0) { addXmlTagEndTextRule() }
  // Given as a ready rule object rather than configured in a builder block.
  builder.rule(0, TextEndTagStartSpacerRule)
  builder.rule(1) { addXmlDataCharactersRule() }
}

// The body of a <script> or <style> element belongs to an embedded formatter.
private fun embeddedBodyStartsAfter(tagName: String): (StartArgs) -> Boolean = { args ->
  args.enterNode.isBeforeStartOfXmlTagBody() && args.enterNode.parent()?.xmlTagName()?.lowercase() == tagName
}

/**
 * The name is compared in lowercase, so <STYLE> and <style> both match.
 */
internal val htmlCssStartsAfter: (StartArgs) -> Boolean = embeddedBodyStartsAfter("style")

/**
 * The range ends at the last "</" child of the node's parent.
 */
internal val htmlCssEndsAfter: (SyntaxNode) -> SyntaxNode? = { node -> node.parent()?.findLastChild(XmlElementType.XML_END_TAG_START) }

/**
 * Kept as a builder block value and passed to rule() by name.
 */
internal val htmlJsInjectionRule: CustomReplacerRulesBuilder.RuleBuilder.() -> Unit = {
  startsAfter(embeddedBodyStartsAfter("script"))
  endsAfter(htmlCssEndsAfter)
  calculator { switchToEmbeddedFormatter(it) }
}

// The script and style formatters belong to other modules, so the body stays as it is written.
internal fun switchToEmbeddedFormatter(@Suppress("UNUSED_PARAMETER") args: CalculatorArgs): List<ReplaceOp> = emptyList()
