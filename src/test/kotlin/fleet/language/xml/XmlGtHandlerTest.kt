/*
 * Checks what typing '>' does through runActions. After a start tag name, the matching close tag
 * goes in after the caret. No close tag is added for an HTML void element, for a tag that already
 * has its end tag, for a tag that a stray end tag further on balances, inside text or an attribute
 * value, or for a document that is not XML.
 */
package fleet.language.xml

import fleet.com.jetbrains.lang.syntax.parseXml
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class XmlGtHandlerTest {
  @Test
  fun `typing gt after a tag name adds its close tag after the caret`() {
    // Offset 9 in "<note><to</note>" sits right after the name "to", so "</to>" goes in before
    // "</note>".
    assertEquals("<note><to>|</to></note>", runActions("<note><to</note>", "caret=9", "type=>"))
    assertEquals("<a x=\"1\">|</a>", runActions("<a x=\"1\"", "caret=8", "type=>"))
  }

  @Test
  fun `no close tag for a void element, a closed tag or one a stray end tag balances`() {
    assertEquals("<note><br>|</note>", runActions("<note><br</note>", "caret=9", "type=>"))
    assertEquals("<a>|</a>", runActions("<a</a>", "caret=2", "type=>"))
    // The "</a>" after the caret matches no open tag and balances the one unclosed "a", so no
    // second close tag is added.
    assertEquals("<b><a>|</b></a>", runActions("<b><a</b></a>", "caret=5", "type=>"))
  }

  @Test
  fun `gt in text or in an attribute value is only a character`() {
    assertEquals("<a>1 >|", runActions("<a>1 ", "caret=5", "type=>"))
    // Offset 7 lies before the closing quote of the attribute value, so the '>' becomes part of
    // the value.
    assertEquals("<a x=\"1>|\"", runActions("<a x=\"1\"", "caret=7", "type=>"))
  }

  @Test
  fun `only the part of the name before the caret is closed`() {
    // With the caret at 3 in "<abc", only "ab" lies before it, so the close tag is "</ab>" and "c"
    // is pushed after it.
    assertEquals("<ab>|</ab>c", runActions("<abc", "caret=3", "type=>"))
  }

  @Test
  fun `a fragment tag is closed only when fragments are handled`() {
    assertEquals("<>|", runActions("<", "caret=1", "type=>"))
    // The same parse of "<" gives the fragment close "</>" when the third argument is true, and
    // null when it is false.
    assertEquals("</>", getXmlGtCloseTagInsert(parseXml("<"), 1, true, XmlNodeAspectProvider))
    assertNull(getXmlGtCloseTagInsert(parseXml("<"), 1, false, XmlNodeAspectProvider))
  }

  @Test
  fun `the handler does not apply to another language`() {
    assertEquals("<a>|", runActions("<a", "caret=2", "type=>", path = "test.txt"))
  }
}
