/*
 * Hands TagEndEndTagStartPair to on of a line-break rule builder.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesBuilder

internal fun LineBreakRulesBuilder.RuleBuilder.addXmlTagEndBeforeEndTagRule() {
  on(TagEndEndTagStartPair)
}
