/*
 * Hands TagEndOrEmptyEndRightPredicate to on of a spacer rule builder.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder

internal fun SpacerRulesBuilder.RuleBuilder.addXmlTagEndSpacerRule() {
  on(TagEndOrEmptyEndRightPredicate)
}
