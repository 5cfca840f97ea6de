/*
 * Hands DataCharsPair to on of a spacer rule builder.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder

internal fun SpacerRulesBuilder.RuleBuilder.addXmlDataCharactersRule() {
  on(DataCharsPair)
}
