// Stand-in for the editor host: the text as the formatter engine reads it.
package fleet.frontend.lang.formatter

import andel.text.Text

class FleetTextContent(val text: Text)
