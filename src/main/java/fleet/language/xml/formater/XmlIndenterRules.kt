/*
 * Builds the indentation rules for XML, plus a group shared with HTML, as one rules set. Each rule
 * marks a region by where it starts and ends and says how lines inside it are indented: tag
 * bodies, start-tag headers, end-tag footers, CDATA content, text alignment, and attributes whose
 * style depends on settings. Inside a tag that `isPreserveSpaceTag` accepts, a custom calculator
 * keeps each line's original indent. If a nested tag that `isDefaultSpaceTag` accepts is found
 * there, a separate indenting session runs over that tag's lines, and its results overwrite the
 * kept indents.
 */
package fleet.language.xml.formater

import boringFormatter.FormatterUtils
import boringFormatter.firstRightSibling
import boringFormatter.lastRightSibling
import boringFormatter.indenter.CustomIndenterArguments
import boringFormatter.indenter.IndenterRulesSet
import boringFormatter.indenter.IndentingRulesBuilder
import boringFormatter.indenter.IndentingSession
import boringFormatter.indenter.indentingRules

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.language.xml.isInTagEnd
import fleet.language.xml.isStartTagName
import fleet.language.xml.nextNonWhiteSpaceIsOnTheSameLine

/**
 * Built once, on first access, and then reused.
 */
val XmlIndentingRulesSet: IndenterRulesSet by lazy {
    indentingRules {
        xmlRules()
    }
}

fun IndentingRulesBuilder.xmlRules() {
    rule("inside-tag-body") {
        // The body opens at a tag-end token that is not inside an end tag and is not followed by
        // an error element. It closes before the last end-tag start among its right siblings.
        startsAt { isBeforeStartOfXmlTagBody() }
        endsBefore { lastRightSibling(XmlElementType.XML_END_TAG_START) }
        setCollapsable(true)
    }

    rule("ij_xml_align_text") {
        condition(
            equals("ij_xml_align_text", "true")
        )

        startsBeforeToken {
            // Only the first data-characters token of its parent starts a region, so each text run
            // gets one region, which reaches the end of that parent.
            type == XmlElementType.XML_DATA_CHARACTERS && parent()?.firstChild() == this
        }

        endsAfter {
            parent()
        }

        setIndentType(alignment)
    }

    rule("inside-cdata") {
        startsBeforeToken {
            // CDATA text is left with its indent unchanged.
            parent()?.type == XmlElementType.XML_CDATA &&
                    type == XmlElementType.XML_DATA_CHARACTERS
        }

        endsAfter {
            this
        }

        setIndentType(leaveAsIs)
    }

    generalRulesForXmlAndHtml()
}

fun IndentingRulesBuilder.generalRulesForXmlAndHtml() {
    rule("xml-space-preserve") {
        startsAt { type == XmlElementType.XML_START_TAG_START && isPreserveSpaceTag(parent()) }
        // If there is no parent, or no end-tag start child, this returns null.
        endsAfter { parent()?.findLastChild(XmlElementType.XML_END_TAG_START) }
        custom { preserveSpaceCalculator() }
    }

    ruleIndentAttribute()

    rule("inside-tag-header") {
        startsAt { type == XmlElementType.XML_START_TAG_START }
        endsBefore { firstRightSibling { it.type == XmlElementType.XML_TAG_END || it.type == XmlElementType.XML_EMPTY_ELEMENT_END } }
        setCollapsable(true)
    }

    rule("inside-tag-footer") {
        startsAt { type == XmlElementType.XML_END_TAG_START }
        endsBefore { firstRightSibling { it.type == XmlElementType.XML_TAG_END } }
        setCollapsable(true)
    }
}

private fun IndentingRulesBuilder.ruleIndentAttribute() {
    // True when the previous sibling is the start tag name and the next non-whitespace after it is
    // on the same line. This is the first attribute written on the tag-name line.
    fun SyntaxNode.isMultilineAttributeStart(): Boolean {
        return prevSibling()?.let {
            isStartTagName(it) && it.nextNonWhiteSpaceIsOnTheSameLine()
        } ?: false
    }

    fun SyntaxNode.attributeEnd() = prevSibling()
        ?.firstRightSibling { it.type == XmlElementType.XML_TAG_END || it.type == XmlElementType.XML_EMPTY_ELEMENT_END }

    // One rule is added for each key. It applies only when that setting has the paired value, so
    // any matching key turns on the skip indent type.
    listOf(
        "ij_xml_align_attributes" to "false",
        "xml_pi_attributes_indent" to "single_indent",
        "resharper_xml_pi_attributes_indent" to "single_indent",
        "pi_attributes_indent" to "single_indent",
        "resharper_pi_attributes_indent" to "single_indent",
    ).forEach { (k,v) ->
        rule("indent-attribute") {
            condition(
                equals(k,v)
            )

            startsAt { isMultilineAttributeStart() }
            endsBefore { attributeEnd() }

            setIndentType(skip)
        }
    }

    listOf(
        "xml_pi_attributes_indent" to "double_indent",
        "resharper_xml_pi_attributes_indent" to "double_indent",
        "pi_attributes_indent" to "double_indent",
        "resharper_pi_attributes_indent" to "double_indent",
    ).forEach { (k,v) ->
        rule("double-indent-attribute") {
            condition(
                equals(k,v)
            )

            startsAt { isMultilineAttributeStart() }
            endsBefore { attributeEnd() }

            setIndentType(standard)
        }
    }

    // This rule has no condition and covers the same span as the rules above.
    rule("align-attribute") {
        startsAt { isMultilineAttributeStart() }
        endsBefore { attributeEnd() }

        setIndentType(alignment)
    }
}

fun SyntaxNode.isBeforeStartOfXmlTagBody(): Boolean {
    return type == XmlElementType.XML_TAG_END &&
            !isInTagEnd(this) &&
            nextSibling()?.type != TokenType.ERROR_ELEMENT
}

// Keeps the original indents of a space-preserving region, re-indenting only a nested default-space tag.
private fun CustomIndenterArguments.preserveSpaceCalculator(): List<String> {
    // Holds one indent per line of `ruleLineRange`, indexed from `ruleLineRange.first`.
    val originIndents = FormatterUtils.originIndents(text, ruleLineRange)
    findNode(outerFromNode, outerToNode, fun (it: SyntaxNode): Boolean {
        return it.type == XmlElementType.XML_TAG && isDefaultSpaceTag(it)
    })?.also { interuptorNode ->
        val firstLine = FormatterUtils.firstApplyingLineOfRegion(true, text, interuptorNode)
        val lastLine = FormatterUtils.lastApplyingLineOfRegion(true, text, interuptorNode)
        // A tag with no line to indent is passed over, and the original indents are returned
        // unchanged.
        if (firstLine <= lastLine) {
            // Indents from the parent so the tag gets its place within it. If the parent is
            // missing or is itself a preserve-space tag, the tag itself is used.
            interuptorNode.parent().let { if(it == null) interuptorNode else if(isPreserveSpaceTag(it)) interuptorNode else it }.also {
                applyRegularIndenter(firstLine, lastLine, it, originIndents)
            }
        }
    }

    return originIndents
}

private fun CustomIndenterArguments.applyRegularIndenter(
    firstLine: Long,
    lastLine: Long,
    baseNode: SyntaxNode,
    originIndents: MutableList<String>
) {
    val startOffset = text.line(firstLine).startOffset
    val endOffset = text.line(lastLine).endOffset
    // The root is the whole tree so rules see the full context, while `rangeOnlyLines` limits the
    // output to the tag's own offsets.
    val session = IndentingSession(
        rulesSet = rulesSet,
        root = baseNode.root(),
        text = text,
        rangeOnlyLines = LongRange(startOffset, endOffset),
        settings = settings,
        parserSpecific = XmlIndentParserSpecific(baseNode)
    )
    val calculatedItems = session.calculate()
    // Maps document lines to list indexes. For example, with `ruleLineRange.first` = 10 and
    // `firstLine` = 13, writing begins at index 3, and each following result fills the next line.
    var line = (firstLine - ruleLineRange.first).toInt()
    for (item in calculatedItems) {
        originIndents[line] = item
        ++line
    }
}
