// Stand-in for the editor host: a small forgiving XML parser giving the tree the module reads.
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE
import fleet.com.intellij.psi.xml.XmlElementType.XML_CDATA
import fleet.com.intellij.psi.xml.XmlElementType.XML_CDATA_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_CDATA_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_DATA_CHARACTERS
import fleet.com.intellij.psi.xml.XmlElementType.XML_EMPTY_ELEMENT_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_END_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_EQ
import fleet.com.intellij.psi.xml.XmlElementType.XML_FILE
import fleet.com.intellij.psi.xml.XmlElementType.XML_NAME
import fleet.com.intellij.psi.xml.XmlElementType.XML_REAL_WHITE_SPACE
import fleet.com.intellij.psi.xml.XmlElementType.XML_START_TAG_START
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG
import fleet.com.intellij.psi.xml.XmlElementType.XML_TAG_END
import fleet.com.intellij.psi.xml.XmlElementType.XML_TEXT
import fleet.com.intellij.psi.xml.XmlElementType.XML_WHITE_SPACE

fun parseXml(source: String): SyntaxNode = XmlParser(source).parse()

private class XmlParser(private val source: String) {
  private val file = SyntaxNode(XML_FILE, source)
  private val open = ArrayDeque<SyntaxNode>()
  private var i = 0

  private fun container() = open.lastOrNull() ?: file
  private fun isNameChar(c: Char) = !c.isWhitespace() && c !in "<>/=\"'"
  private fun runEnd(from: Int, limit: Int = source.length, predicate: (Char) -> Boolean): Int {
    var j = from
    while (j < limit && predicate(source[j])) j++
    return j
  }
  private fun leaf(parent: SyntaxNode, type: IElementType, end: Int) {
    parent.add(SyntaxNode(type, source, i.toLong(), end.toLong()))
    i = end
  }
  private fun whitespace(parent: SyntaxNode) {
    if (i < source.length && source[i].isWhitespace()) leaf(parent, XML_WHITE_SPACE, runEnd(i) { it.isWhitespace() })
  }
  private fun composite(type: IElementType, parent: SyntaxNode) = SyntaxNode(type, source).also { parent.add(it) }
  private fun tagName(tag: SyntaxNode) = tag.children.firstOrNull { it.type == XML_NAME }?.text ?: ""

  fun parse(): SyntaxNode {
    while (i < source.length) {
      when {
        source.startsWith("<![CDATA[", i) -> cdata()
        source.startsWith("</", i) -> endTag()
        source[i] == '<' -> startTag()
        else -> text()
      }
    }
    return file
  }

  private fun cdata() {
    val cdata = composite(XML_CDATA, container())
    leaf(cdata, XML_CDATA_START, i + 9)
    val close = source.indexOf("]]>", i).let { if (it < 0) source.length else it }
    if (close > i) leaf(cdata, XML_DATA_CHARACTERS, close)
    if (close < source.length) leaf(cdata, XML_CDATA_END, close + 3)
  }

  // An end tag closes the nearest open tag of its name; else its tokens stay as an error element.
  private fun endTag() {
    val tokens = SyntaxNode(TokenType.ERROR_ELEMENT, source)
    leaf(tokens, XML_END_TAG_START, i + 2)
    whitespace(tokens)
    if (i < source.length && isNameChar(source[i])) leaf(tokens, XML_NAME, runEnd(i, predicate = ::isNameChar))
    whitespace(tokens)
    if (i < source.length && source[i] == '>') leaf(tokens, XML_TAG_END, i + 1)
    val name = tokens.children.firstOrNull { it.type == XML_NAME }?.text ?: ""
    val match = open.indexOfLast { tagName(it) == name }
    if (match < 0) {
      container().add(tokens)
      return
    }
    while (open.size > match + 1) open.removeLast()
    val tag = open.removeLast()
    tokens.children.toList().forEach { tag.add(it) }
  }

  // A start tag without '>' ends before the next '<' and its tag stays open.
  private fun startTag() {
    val tag = composite(XML_TAG, container())
    open.addLast(tag)
    leaf(tag, XML_START_TAG_START, i + 1)
    while (i < source.length && source[i] != '<') {
      val c = source[i]
      when {
        c.isWhitespace() -> whitespace(tag)
        c == '>' -> {
          leaf(tag, XML_TAG_END, i + 1)
          // A tag whose name starts with '?' or '!' closes at its first '>', so an XML
          // declaration, processing instruction or comment such as <!-- a --> becomes an XML_TAG
          // in this stub, and one holding '>' or '<' is cut there. The XML standard gives
          // comments, processing instructions and doctype declarations their own syntax.
          if (tagName(tag).startsWith('?') || tagName(tag).startsWith('!')) open.removeLast()
          return
        }
        source.startsWith("/>", i) -> {
          leaf(tag, XML_EMPTY_ELEMENT_END, i + 2)
          open.removeLast()
          return
        }
        isNameChar(c) && tag.children.none { it.type == XML_NAME } -> leaf(tag, XML_NAME, runEnd(i, predicate = ::isNameChar))
        isNameChar(c) || c == '=' -> attribute(tag)
        c == '"' || c == '\'' -> value(tag)
        else -> leaf(tag, TokenType.ERROR_ELEMENT, i + 1)
      }
    }
  }

  private fun attribute(tag: SyntaxNode) {
    val attribute = composite(XML_ATTRIBUTE, tag)
    if (isNameChar(source[i])) leaf(attribute, XML_NAME, runEnd(i, predicate = ::isNameChar))
    val eq = runEnd(i) { it.isWhitespace() }
    if (eq == source.length || source[eq] != '=') return
    whitespace(attribute)
    leaf(attribute, XML_EQ, eq + 1)
    val quote = runEnd(i) { it.isWhitespace() }
    if (quote == source.length || source[quote] !in "\"'") return
    whitespace(attribute)
    value(attribute)
  }

  private fun value(parent: SyntaxNode) {
    val close = source.indexOf(source[i], i + 1)
    leaf(parent, XML_ATTRIBUTE_VALUE, if (close < 0) source.length else close + 1)
  }

  // Whitespace alone is a leaf of the container; text with a word is XML_TEXT of words and spaces.
  private fun text() {
    val end = source.indexOf('<', i).let { if (it < 0) source.length else it }
    if (source.substring(i, end).isBlank()) return leaf(container(), XML_REAL_WHITE_SPACE, end)
    val text = composite(XML_TEXT, container())
    while (i < end) {
      if (source[i].isWhitespace()) leaf(text, XML_REAL_WHITE_SPACE, runEnd(i, end) { it.isWhitespace() })
      else leaf(text, XML_DATA_CHARACTERS, runEnd(i, end) { !it.isWhitespace() })
    }
  }
}
