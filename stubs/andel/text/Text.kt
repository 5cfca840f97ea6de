// Stand-in for the editor host: immutable text with Long offsets and 0-based lines.
package andel.text

import andel.operation.Edit
import andel.operation.Operation

class Text(private val chars: String) {
  fun charsCount(): Long = chars.length.toLong()

  fun substring(startOffset: Long, endOffset: Long): String = chars.substring(startOffset.toInt(), endOffset.toInt())

  // Lines with their start and end offsets; the end excludes the line break.
  private val lineStarts by lazy { Lines(this) }

  fun lines(@Suppress("UNUSED_PARAMETER") withEndOfText: Boolean = false): Lines = lineStarts

  fun line(line: Long): Line {
    val start = lines().lineStartOffset(line)
    val end = chars.indexOf('\n', start.toInt()).let { if (it < 0) chars.length else it }
    return Line(this, start, end.toLong())
  }

  fun lineAtCharOffset(offset: Long): Line = line(lines().offsetToLineNumber(offset))

  fun replaceOperation(startOffset: Long, endOffsetExclusive: Long, replacement: String): Operation =
    Operation(listOf(Edit(startOffset, substring(startOffset, endOffsetExclusive), replacement)))

  override fun toString(): String = chars
}

class Lines(text: Text) {
  private val starts: List<Long> = listOf(0L) + text.toString().withIndex().filter { it.value == '\n' }.map { it.index + 1L }

  val count: Long get() = starts.size.toLong()

  fun lineStartOffset(line: Long): Long = starts[line.toInt()]

  fun offsetToLineNumber(offset: Long): Long = starts.indexOfLast { it <= offset }.toLong()
}

class Line(val text: Text, val startOffset: Long, val endOffset: Long) {
  val fromChar: Long get() = startOffset
}

data class TextRange(val start: Long, val end: Long)

// True when the ranges overlap or touch.
fun TextRange.intersectsNonStrict(other: TextRange): Boolean = start <= other.end && other.start <= end
