// Stand-in for the editor host: the indent of a line.
package andel

import andel.text.Line

fun Line.leadingWhitespace(): String = text.substring(startOffset, endOffset).takeWhile { it == ' ' || it == '\t' }

fun Line.indentOfLine(): Int = leadingWhitespace().length
