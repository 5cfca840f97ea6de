package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder

/**
 * Applies to the gap between text and the start of an end tag.
 */
internal object TextEndTagStartSpacerRule : (SpacerRulesBuilder.RuleBuilder) -> Unit {
  /**
   * This sets only which pair the rule applies to; its space count is given where the rule is
   * built.
   */
  override fun invoke(rule: SpacerRulesBuilder.RuleBuilder) {
    rule.on(TextEndTagStartPair)
  }
}
