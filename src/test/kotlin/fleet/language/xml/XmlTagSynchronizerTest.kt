/*
 * Checks that changing a start or end tag name renames the other name of that pair, one edit at a
 * time. Edits after the name or in the body rename nothing.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XmlTagSynchronizerTest {
  @Test
  fun `editing a start tag name renames its end tag`() {
    // Offset 9 comes right after "to" in the start tag, so typing "o" makes both names "too".
    assertEquals("<note><too|>Tove</too></note>", runActions("<note><to>Tove</to></note>", "caret=9", "type=o"))
  }

  @Test
  fun `a name emptied and typed again renames its pair at each step`() {
    // The two backspaces empty the name and "from" is typed back in; after each step the end tag
    // matches.
    assertEquals("<note><from|>Tove</from></note>",
                 runActions("<note><to>Tove</to></note>", "caret=9", "backspace", "backspace", "type=from"))
  }

  @Test
  fun `editing an end tag name renames its start tag`() {
    // Offset 7 in "<a>x</a>" comes right after the end tag's "a", so the start tag follows to
    // "ab".
    assertEquals("<ab>x</ab|>", runActions("<a>x</a>", "caret=7", "type=b"))
  }

  @Test
  fun `an attribute typed after the name or text typed in the body renames nothing`() {
    assertEquals("<a id|>x</a>", runActions("<a>x</a>", "caret=2", "type= id"))
    assertEquals("<a>xy|</a>", runActions("<a>x</a>", "caret=4", "type=y"))
  }

  @Test
  fun `a caret moved to another tag drops the old link and links that tag`() {
    // After the first edit the text is "<aa>x</aa><b>y</b>". Offset 11 lies before "b" in the
    // second start tag, so typing "c" renames only the pair "b" to "cb".
    assertEquals("<aa>x</aa><c|b>y</cb>", runActions("<a>x</a><b>y</b>", "caret=2", "type=a", "caret=11", "type=c"))
  }
}
