/*
 * Checks the "outline" action. It prints the root, then each tag by name, each with its icon key
 * in brackets, before the caret-marked text.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XmlStructureTest {
  @Test
  fun `the outline shows the root and each tag by name`() {
    val text = "<note><to>Tove</to><from a=\"1\"/></note>"
    // Each level of nesting adds two spaces. Since the caret is at 0, '|' comes right before the
    // unchanged text.
    assertEquals("root [fileTypes.html]\n  note [structure.tag]\n    to [structure.tag]\n    from [structure.tag]\n|$text",
                 runActions(text, "outline"))
  }

  @Test
  fun `top-level elements are children of the root and text is not shown`() {
    val text = "<a><b/></a>text<c/>"
    assertEquals("root [fileTypes.html]\n  a [structure.tag]\n    b [structure.tag]\n  c [structure.tag]\n|$text", runActions(text, "outline"))
  }
}
