// Stand-in for the editor host: what a language module hands to the host when it is installed.
package fleet.frontend.language

import andel.editor.DocumentComponent
import andel.editor.TransientDocument
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.workspace.document.LanguageId
import fleet.ast.NodeAspectProvider
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.typing.TypingHandler
import fleet.frontend.lang.Indenter
import fleet.frontend.lang.LineBreakerAndSpacer
import fleet.frontend.lang.enterHandler.EnterHandler

class LanguageSupport(
  val id: LanguageId,
  val fileExtension: String,
  val typingHandlers: List<TypingHandler>,
  val enterHandler: EnterHandler,
  val indenter: Indenter,
  val lineBreakerAndSpacer: LineBreakerAndSpacer,
  val nodeAspectProvider: NodeAspectProvider,
  // The entities whose components the host registers for each editor opened on this language.
  val editorComponents: (ChangeScope, EditorEntity) -> List<EditorComponentEntity<DocumentComponent>>,
)

fun TransientDocument.getLanguageId(): LanguageId? = language?.id
