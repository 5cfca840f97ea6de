/*
 * Checks what Enter does in an XML document through runActions. Each expected string is the text
 * after the action, with '|' marking the caret. The body of a tag gets a four-space indent, and a
 * close tag that shares the caret's line moves to a line of its own.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XmlEnterHandlerTest {
  @Test
  fun `enter between tags puts the close tag on its own line`() {
    assertEquals("<div>\n    |\n</div>", runActions("<div></div>", "caret=5", "enter"))
  }

  @Test
  fun `enter inside one-line text breaks the text out of its tags`() {
    // Offset 9 in "<p>hello world</p>" falls just before "world", so the space after "hello" stays
    // at the end of the upper line.
    assertEquals("<p>\n    hello \n    |world\n</p>", runActions("<p>hello world</p>", "caret=9", "enter"))
  }

  @Test
  fun `enter after one-line text breaks the text out of its tags`() {
    assertEquals("<p>\n    hello\n    |\n</p>", runActions("<p>hello</p>", "caret=8", "enter"))
  }

  @Test
  fun `enter elsewhere only adds the line break and its indent`() {
    // Offset 12 is the line break after "<b/>", so the new line takes that line's indent and
    // "</a>" stays where it was.
    assertEquals("<a>\n    <b/>\n    |\n</a>", runActions("<a>\n    <b/>\n</a>", "caret=12", "enter"))
  }
}
