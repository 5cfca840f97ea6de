package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder

/**
 * Spacer rule set that hands every rule to XmlRuleOnHandler.
 */
internal object XmlRulesBuilderAction : (SpacerRulesBuilder.RuleBuilder) -> Unit {
  override fun invoke(rule: SpacerRulesBuilder.RuleBuilder) {
    rule.on(XmlRuleOnHandler)
  }
}
