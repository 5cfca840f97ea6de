// Stand-in for the editor host: the indenting engine that runs a module's indenting rules.
package boringFormatter.indenter

import andel.leadingWhitespace
import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxNode

enum class IndentType { STANDARD, SKIP, ALIGNMENT, LEAVE_AS_IS, CUSTOM }

class IndenterRulesSet(val rules: List<IndentingRulesBuilder.RuleBuilder>)

fun indentingRules(block: IndentingRulesBuilder.() -> Unit): IndenterRulesSet = IndenterRulesSet(IndentingRulesBuilder().apply(block).rules)

class IndentingRulesBuilder {
  internal val rules = mutableListOf<RuleBuilder>()

  fun rule(name: String, block: RuleBuilder.() -> Unit) {
    rules += RuleBuilder(name).apply(block)
  }

  class RuleBuilder(val name: String) {
    val standard = IndentType.STANDARD
    val skip = IndentType.SKIP
    val alignment = IndentType.ALIGNMENT
    val leaveAsIs = IndentType.LEAVE_AS_IS
    internal var conditions = listOf<Pair<String, String>>()
    internal var startsAt: (SyntaxNode) -> Boolean = { false }
    internal var end: (SyntaxNode) -> SyntaxNode? = { null }
    internal var endsAfter = false
    internal var collapsable = false
    internal var indentType = IndentType.STANDARD
    internal var calculator: (CustomIndenterArguments) -> List<String> = { emptyList() }

    fun equals(key: String, value: String) = key to value
    fun condition(vararg conditions: Pair<String, String>) {
      this.conditions = conditions.toList()
    }
    fun startsAt(predicate: SyntaxNode.() -> Boolean) {
      startsAt = predicate
    }
    fun startsBeforeToken(predicate: SyntaxNode.() -> Boolean) {
      startsAt = { it.children.isEmpty() && predicate(it) }
    }
    fun endsBefore(node: SyntaxNode.() -> SyntaxNode?) {
      end = node
    }
    fun endsAfter(node: SyntaxNode.() -> SyntaxNode?) {
      end = node
      endsAfter = true
    }
    fun setCollapsable(collapsable: Boolean) {
      this.collapsable = collapsable
    }
    fun setIndentType(type: IndentType) {
      indentType = type
    }
    fun custom(calculator: CustomIndenterArguments.() -> List<String>) {
      indentType = IndentType.CUSTOM
      this.calculator = calculator
    }
  }
}

// Tells the session the node it starts from: only regions inside it count, on the indent of its line.
interface IndentParserSpecific {
  val baseNode: SyntaxNode
}

class CustomIndenterArguments(
  val text: Text,
  val ruleLineRange: LongRange,
  val outerFromNode: SyntaxNode,
  val outerToNode: SyntaxNode,
  val rulesSet: IndenterRulesSet,
  val settings: Map<String, String>,
)

// Gives the indent of each line in rangeOnlyLines (a range of offsets).
class IndentingSession(
  val rulesSet: IndenterRulesSet,
  val root: SyntaxNode,
  val text: Text,
  val rangeOnlyLines: LongRange,
  val settings: Map<String, String>,
  val parserSpecific: IndentParserSpecific?,
) {
  private class Region(val rule: IndentingRulesBuilder.RuleBuilder, val from: SyntaxNode, val to: SyntaxNode) {
    val start = from.startOffset
    val end = if (rule.endsAfter) to.endOffset else to.startOffset
    var customIndents: List<String>? = null
  }

  private val lines = text.lines()
  private val regions = mutableListOf<Region>()
  private val newIndents = mutableMapOf<Long, String>()

  fun calculate(): List<String> {
    val rules = rulesSet.rules.filter { rule -> rule.conditions.all { (key, value) -> settings[key] == value } }
    val base = parserSpecific?.baseNode ?: root
    // For one start node the first rule that matches and finds its end makes the region.
    fun collect(node: SyntaxNode) {
      rules.firstNotNullOfOrNull { rule -> if (rule.startsAt(node)) rule.end(node)?.let { Region(rule, node, it) } else null }
        ?.let { regions += it }
      node.children.forEach(::collect)
    }
    collect(base)
    val baseIndent = if (parserSpecific == null) "" else text.lineAtCharOffset(base.startOffset).leadingWhitespace()
    return (lines.offsetToLineNumber(rangeOnlyLines.first)..lines.offsetToLineNumber(rangeOnlyLines.last)).map { line ->
      indentOf(line, baseIndent).also { newIndents[line] = it }
    }
  }

  private fun indentOf(line: Long, baseIndent: String): String {
    val textLine = text.line(line)
    val current = textLine.leadingWhitespace()
    val firstChar = textLine.startOffset + current.length
    val governing = regions.filter { it.start < firstChar && firstChar < it.end }.sortedWith(compareBy({ it.start }, { -it.end }))
    var indent = baseIndent
    var previous: Region? = null
    for (region in governing) {
      when (region.rule.indentType) {
        IndentType.STANDARD -> {
          val collapsed = region.rule.collapsable && previous != null && lineOf(previous.start) == lineOf(region.start)
          if (!collapsed) indent += "    "
        }
        IndentType.SKIP -> {}
        IndentType.ALIGNMENT -> indent = " ".repeat(columnOf(region.start))
        IndentType.LEAVE_AS_IS -> return current
        IndentType.CUSTOM -> {
          val ruleLines = lineOf(region.start)..lineOf(region.end)
          val indents = region.customIndents ?: region.rule.calculator(
            CustomIndenterArguments(text, ruleLines, region.from, region.to, rulesSet, settings)).also { region.customIndents = it }
          return indents[(line - ruleLines.first).toInt()]
        }
      }
      previous = region
    }
    return indent
  }

  private fun lineOf(offset: Long) = lines.offsetToLineNumber(offset)

  // The column of the region's first character, on its line as already indented.
  private fun columnOf(offset: Long): Int {
    val line = lineOf(offset)
    val textLine = text.line(line)
    val lineText = text.substring(textLine.startOffset, textLine.endOffset)
    val oldIndent = textLine.leadingWhitespace().length
    var column = (offset - textLine.startOffset).toInt()
    while (column < lineText.length && lineText[column].isWhitespace()) column++
    return ((newIndents[line]?.length ?: oldIndent) + column - oldIndent).coerceAtLeast(0)
  }
}
