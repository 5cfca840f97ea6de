/*
 * Checks the line breaks and spaces that format sets between XML nodes. Neighbouring tags are put
 * on separate lines and runs of spaces are reduced to one. A self-closed tag that follows text
 * stays on its line, and a blank line that is already there is kept.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XmlLineBreakerAndSpacerTest {
  @Test
  fun `line breaks go between tags and spaces are normalized`() {
    assertEquals("<note lang=\"en\">\n    <to>Tove</to>\n    <from>Jani Smith</from>\n    <empty></empty>\n    <br/>\n</note>",
                 format("<note  lang = \"en\" ><to>Tove</to><from>Jani   Smith</from><empty></empty><br/></note>"))
  }

  @Test
  fun `a self-closed tag after text stays on its line and line breaks already there stay`() {
    // The spaces on either side of "<br/>" stay as they are, and no line break is added around it.
    assertEquals("<p>Hello <br/> world</p>", format("<p>Hello <br/> world</p>"))
    assertEquals("<a>\n\n    <b/>\n</a>", format("<a>\n\n<b/>\n</a>"))
  }

  @Test
  fun `nothing changes in a preserved element but in a nested default-space element`() {
    assertEquals("<a>\n    <pre xml:space=\"preserve\">x   y<b/></pre>\n</a>", format("<a><pre xml:space=\"preserve\">x   y<b/></pre></a>"))
    // Inside the preserve tag, "x   y" and the tag "b" stay on their line. Within the
    // default-space tag "b", the extra spaces go and "<c/>" moves to its own indented line.
    assertEquals("<pre xml:space=\"preserve\">x   y<b xml:space=\"default\">\n    <c/>\n</b></pre>",
                 format("<pre xml:space=\"preserve\">x   y<b  xml:space=\"default\"><c  /></b></pre>"))
  }
}
