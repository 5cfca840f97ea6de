/*
 * Presentation aspect for the XML document root node: it has no id, shows as "root", may hold
 * presentable children and uses the HTML file icon.
 */
package fleet.language.xml

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

internal object XmlDocument : PresentableNodeAspect {
  override fun id(node: SyntaxNode): Nothing? = null
  override fun presentation(node: SyntaxNode): String = "root"
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true
  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.FileTypes.html
}
