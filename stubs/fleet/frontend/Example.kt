// Stand-in for the editor host: opens a file with the XML module installed, runs the actions named on
// the command line in order, then prints the text and the caret offset.
package fleet.frontend

import fleet.language.xml.XmlLanguage
import java.io.File

fun main(args: Array<String>) {
  val host = Host()
  XmlLanguage.install(host)
  val editor = host.open(args[0], File(args[0]).readText())
  args.drop(1).forEach { print(host.run(editor, it)) }
  println(editor.document.text)
  println("caret ${editor.currentCaret.offset}")
}
