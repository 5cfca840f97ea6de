// Stand-in for the editor host: icon keys.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  object FileTypes {
    val html = ThemeKey<String>("fileTypes.html")
  }

  object Structure {
    val tag = ThemeKey<String>("structure.tag")
  }
}
