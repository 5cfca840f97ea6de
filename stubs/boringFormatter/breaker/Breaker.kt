// Stand-in for the editor host: the line-break and spacing engine that runs a module's rules.
package boringFormatter.breaker

import andel.text.TextRange
import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.formatter.FleetTextContent

// The new text of a range.
data class ReplaceOp(val range: TextRange, val text: String)

fun interface ReplacerLogger {
  fun log(message: String)

  companion object {
    val noLog = ReplacerLogger {}
  }
}

// A rule on a pair of neighbour nodes, with its number of line breaks or spaces.
class PairRule(val predicate: (SyntaxNode, SyntaxNode) -> Boolean, val count: Int)

class PairRulesSet(val rules: List<PairRule>) {
  fun createFor(extraRules: List<PairRule>) = PairRulesSet(rules + extraRules)
}

typealias LineBreakRulesSet = PairRulesSet
typealias SpacerRulesSet = PairRulesSet

open class PairRuleBuilder {
  internal var predicate: (SyntaxNode, SyntaxNode) -> Boolean = { _, _ -> false }

  fun on(predicate: (SyntaxNode, SyntaxNode) -> Boolean) {
    this.predicate = predicate
  }
}

abstract class PairRulesBuilder<B : PairRuleBuilder>(private val newRule: () -> B) {
  internal val rules = mutableListOf<PairRule>()

  fun rule(count: Int, block: B.() -> Unit) {
    rules += PairRule(newRule().apply(block).predicate, count)
  }
}

class LineBreakRulesBuilder : PairRulesBuilder<LineBreakRulesBuilder.RuleBuilder>({ RuleBuilder() }) {
  class RuleBuilder : PairRuleBuilder()
}

class SpacerRulesBuilder : PairRulesBuilder<SpacerRulesBuilder.RuleBuilder>({ RuleBuilder() }) {
  class RuleBuilder : PairRuleBuilder()
}

fun lineBreakRules(block: LineBreakRulesBuilder.() -> Unit): LineBreakRulesSet = PairRulesSet(LineBreakRulesBuilder().apply(block).rules)

fun spacerRules(block: SpacerRulesBuilder.() -> Unit): SpacerRulesSet = PairRulesSet(SpacerRulesBuilder().apply(block).rules)

class StartArgs(val enterNode: SyntaxNode)

class CalculatorArgs(
  val openNode: SyntaxNode,
  val exitNode: SyntaxNode,
  val lineBreakRules: LineBreakRulesSet,
  val spaceRules: SpacerRulesSet,
  val customRules: CustomReplacerRulesSet,
  val text: FleetTextContent,
  val aspects: NodeAspectProvider,
)

class CustomReplacerRulesBuilder {
  internal val rules = mutableListOf<RuleBuilder>()

  fun rule(name: String, block: RuleBuilder.() -> Unit) {
    rules += RuleBuilder(name).apply(block)
  }

  class RuleBuilder(val name: String) {
    internal var start: (StartArgs) -> Boolean = { false }
    internal var end: (SyntaxNode) -> SyntaxNode? = { null }
    internal var calculate: (CalculatorArgs) -> List<ReplaceOp> = { emptyList() }

    fun startsAfter(predicate: (StartArgs) -> Boolean) {
      start = predicate
    }
    fun endsAfter(node: (SyntaxNode) -> SyntaxNode?) {
      end = node
    }
    fun calculator(calculator: (CalculatorArgs) -> List<ReplaceOp>) {
      calculate = calculator
    }
  }
}

class CustomReplacerRulesSet(val rules: List<CustomReplacerRulesBuilder.RuleBuilder>) {
  fun createFor(extraRules: List<CustomReplacerRulesBuilder.RuleBuilder>) = CustomReplacerRulesSet(rules + extraRules)
}

fun customReplacerRules(block: CustomReplacerRulesBuilder.() -> Unit) = CustomReplacerRulesSet(CustomReplacerRulesBuilder().apply(block).rules)

// Pairs the children that isSpace accepts in each node and sets the gap between them by the first
// matching line-break rule, else the first matching spacer rule. A custom rule owns the gaps from
// after its start node to the end of its end node. Only gaps strictly inside sourceRange change.
class ReplacerSession(
  val lineBreakRules: LineBreakRulesSet,
  val spaceRules: SpacerRulesSet,
  val customRules: CustomReplacerRulesSet,
  val root: SyntaxNode,
  val text: FleetTextContent,
  val sourceRange: LongRange,
  val aspectProvider: NodeAspectProvider,
  val logger: ReplacerLogger,
  val isSpace: (SyntaxNode) -> Boolean,
) {
  private val ops = mutableListOf<ReplaceOp>()
  private val owned = mutableListOf<LongRange>()

  fun calculate(): List<ReplaceOp> {
    val nodes = generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
    for (node in nodes.filter { it.startOffset in sourceRange }) {
      for (rule in customRules.rules) {
        if (!rule.start(StartArgs(node))) continue
        val exit = rule.end(node) ?: continue
        owned += node.endOffset..exit.endOffset
        ops += rule.calculate(CalculatorArgs(node, exit, lineBreakRules, spaceRules, customRules, text, aspectProvider))
        break
      }
    }
    nodes.forEach { node -> node.children.filter(isSpace).zipWithNext().forEach { (left, right) -> gap(left, right) } }
    return ops
  }

  private fun SyntaxNode.leaves(): List<SyntaxNode> = if (children.isEmpty()) listOf(this) else children.flatMap { it.leaves() }

  private fun gap(left: SyntaxNode, right: SyntaxNode) {
    val start = (left.leaves().lastOrNull(isSpace) ?: left).endOffset
    val end = (right.leaves().firstOrNull(isSpace) ?: right).startOffset
    if (start <= sourceRange.first || end >= sourceRange.last || owned.any { start >= it.first && end <= it.last }) return
    val old = text.text.substring(start, end)
    val new = lineBreakRules.rules.firstOrNull { it.predicate(left, right) }?.let { if (it.count == 0) "" else if ('\n' in old) old else "\n".repeat(it.count) }
      ?: spaceRules.rules.firstOrNull { it.predicate(left, right) }?.let { if ('\n' in old) old else " ".repeat(it.count) }
      ?: old
    if (new != old) {
      logger.log("${left.type} ${right.type}: '$old' -> '$new'")
      ops += ReplaceOp(TextRange(start, end), new)
    }
  }
}
