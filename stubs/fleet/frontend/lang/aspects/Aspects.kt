// Stand-in for the editor host: the node aspects of a document's language.
package fleet.frontend.lang.aspects

import andel.editor.TransientDocument
import fleet.ast.NodeAspectProvider

val TransientDocument.nodeAspectProvider: NodeAspectProvider get() = language?.nodeAspectProvider ?: NodeAspectProvider.empty

@JvmName("nodeAspectProviderOf")
fun TransientDocument.getNodeAspectProvider(): NodeAspectProvider = nodeAspectProvider
