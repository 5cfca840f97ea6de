package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder
import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.ReplaceOp
import boringFormatter.breaker.SpacerRulesSet
import boringFormatter.breaker.customReplacerRules
import boringFormatter.breaker.lineBreakRules
import boringFormatter.breaker.spacerRules
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.isSelfClosedTag
import fleet.language.xml.typeIs

/**
 * Built lazily, so the rule set is assembled once on first access.
 */
internal val HtmlCustomInserterRulesSet: CustomReplacerRulesSet by lazy {
  customReplacerRules {
    // The space-preserve rule is registered first here, ahead of the injection rules, and is
    // shared with the XML set.
    xmlSpacePreserveReplacerRule(this)
    rule("html:js-injection", htmlJsInjectionRule)

    rule("html:css-injection") {
      startsAfter(htmlCssStartsAfter)
      endsAfter(htmlCssEndsAfter)
      calculator { switchToEmbeddedFormatter(this) }
    }
  }
}

internal val XmlCustomInserterRulesSet: CustomReplacerRulesSet by lazy {
  customReplacerRules {
    xmlSpacePreserveReplacerRule(this)
  }
}

internal val XmlLineBreakRuleSet: LineBreakRulesSet by lazy {
  lineBreakRules {
    val type = XmlElementType.XML_TAG
    xmlRules(this, type)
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
    // Both checks are needed: the last child must be real whitespace and its text must hold '\n'.
    // A missing last child gives null text, which fails the == true test.
    L.lastChild().typeIs(XmlElementType.XML_REAL_WHITE_SPACE) && L.lastChild()?.text?.contains('\n') == true
  }
  else {
    false
  }
}

internal val xmlEqRule: (SyntaxNode, SyntaxNode) -> Boolean = { _, R ->
  val type = XmlTokenType.XML_EQ
  R.typeIs(type)
}

internal fun xmlSpacePreserveReplacerRule(customReplacerRulesBuilder: CustomReplacerRulesBuilder) {
  customReplacerRulesBuilder.rule("xmlSpacePreserveReplacer") {
    val type = XmlElementType.XML_FILE
    rule = type
    val type1 = XmlElementType.XML_TAG
    replacer(type1) {
      // Tags inside the file are skipped by this replacer instead of being rewritten.
      val type2 = ReplaceOp.Skip
      replaceOp = type2
    }
    action(xml2jsAction)
  }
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
 * Only a pair of open-and-close tags matches; if either side is self-closed, the rule never fires.
 */
internal val tagPairRule: (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  val type = XmlElementType.XML_TAG
  L.typeIs(type) && !L.isSelfClosedTag() && R.typeIs(XmlElementType.XML_TAG) && !R.isSelfClosedTag()
}

internal fun endTagStartRule(xmlTagType: IElementType): (SyntaxNode, SyntaxNode) -> Boolean = { L, R ->
  L.typeIs(xmlTagType) && R.typeIs(XmlElementType.XML_END_TAG_START)
}
