package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

/**
 * Presents a tag as an outline node labelled with its name, shown with the tag icon.
 */
object XmlTagDeclaration : PresentableNodeAspect {
  override fun id(node: SyntaxNode): Nothing? = null
  /**
   * A tag with no name shows an empty label.
   */
  override fun presentation(node: SyntaxNode): String = node.xmlTagName() ?: ""
  /**
   * Always true, so nested tags show as children of their tag in the outline.
   */
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true
  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Structure.tag
}

/**
 * The aspects of XML nodes: the file root is the document and each tag a tag declaration.
 */
object XmlNodeAspectProvider : NodeAspectProvider {
  /**
   * Only the file and tags get aspects, so text never appears in the outline (see
   * XmlStructureTest).
   */
  override fun aspects(node: SyntaxNode): List<Any> = when (node.type) {
    XmlElementType.XML_FILE -> listOf(XmlDocument)
    XmlElementType.XML_TAG -> listOf(XmlTagDeclaration)
    else -> emptyList()
  }
}

/**
 * This asks the provider rather than the node type, so a different provider changes what counts as
 * a tag.
 */
fun isTagDeclaration(aspectProvider: NodeAspectProvider, node: SyntaxNode): Boolean = XmlTagDeclaration in aspectProvider.aspects(node)
