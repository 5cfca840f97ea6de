/*
 * Checks the indents that format gives XML. Each setting is passed as "key=value" before the
 * format runs. Tag bodies get four spaces per level, and continuation attributes line up with the
 * first attribute unless a setting asks for a single or a double indent. CDATA lines and lines
 * inside an xml:space="preserve" tag keep their own indent.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class XmlIndentingRulesTest {
  private val attributes = "<a>\n<b x=\"1\"\ny=\"2\">\ntext\n</b>\n</a>"

  @Test
  fun `tag bodies are indented and attributes aligned`() {
    // "y" lines up with "x", at column 7, just past "    <b ".
    assertEquals("<a>\n    <b x=\"1\"\n       y=\"2\">\n        text\n    </b>\n</a>", format(attributes))
  }

  @Test
  fun `attribute settings give attributes a single or a double indent`() {
    val single = "<a>\n    <b x=\"1\"\n        y=\"2\">\n        text\n    </b>\n</a>"
    assertEquals(single, format(attributes, "ij_xml_align_attributes=false"))
    assertEquals(single, format(attributes, "resharper_pi_attributes_indent=single_indent"))
    // A single indent puts "y" at eight spaces, the tag's four plus four more; a double indent
    // puts it at twelve.
    assertEquals(single.replace("        y", "            y"), format(attributes, "xml_pi_attributes_indent=double_indent"))
  }

  @Test
  fun `text is aligned only with its setting`() {
    // With text alignment on, "world" goes to column 3, under "hello", which starts just after
    // "<a>".
    assertEquals("<a>hello\n   world</a>", format("<a>hello\nworld</a>", "ij_xml_align_text=true"))
    assertEquals("<a>hello\n    world</a>", format("<a>hello\nworld</a>"))
  }

  @Test
  fun `cdata and preserved lines keep their indent but a nested default-space tag is indented`() {
    assertEquals("<a>\n    <![CDATA[\n  one\n      two\n    ]]>\n</a>", format("<a>\n<![CDATA[\n  one\n      two\n]]>\n</a>"))
    // Inside the preserve tag, "keep" and "</p>" keep their indents. The default-space tag "b" at
    // two spaces indents "<c/>" to six, and its "</b>" moves back from six to two.
    assertEquals("<p xml:space=\"preserve\">\n      keep\n  <b xml:space=\"default\">\n      <c/>\n  </b>\n   </p>",
                 format("<p xml:space=\"preserve\">\n      keep\n  <b xml:space=\"default\">\n<c/>\n      </b>\n   </p>"))
  }
}
