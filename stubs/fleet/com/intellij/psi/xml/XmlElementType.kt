// Stand-in for the editor host: the XML node and token types.
package fleet.com.intellij.psi.xml

import fleet.com.intellij.psi.tree.IElementType

object XmlElementType {
  val XML_FILE = IElementType("XML_FILE")
  val XML_TAG = IElementType("XML_TAG")
  val XML_ATTRIBUTE = IElementType("XML_ATTRIBUTE")
  val XML_TEXT = IElementType("XML_TEXT")
  val XML_CDATA = IElementType("XML_CDATA")
  val XML_START_TAG_START = IElementType("XML_START_TAG_START")
  val XML_END_TAG_START = IElementType("XML_END_TAG_START")
  val XML_TAG_END = IElementType("XML_TAG_END")
  val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END")
  val XML_NAME = IElementType("XML_NAME")
  val XML_EQ = IElementType("XML_EQ")
  val XML_ATTRIBUTE_VALUE = IElementType("XML_ATTRIBUTE_VALUE")
  val XML_WHITE_SPACE = IElementType("XML_WHITE_SPACE")
  val XML_REAL_WHITE_SPACE = IElementType("XML_REAL_WHITE_SPACE")
  val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS")
  val XML_CDATA_START = IElementType("XML_CDATA_START")
  val XML_CDATA_END = IElementType("XML_CDATA_END")
}

/**
 * Holds only XML_EQ, the very object of XmlElementType.XML_EQ; the library's XmlTokenType also
 * declares the other XML tokens.
 */
object XmlTokenType {
  val XML_EQ = XmlElementType.XML_EQ
}
