package fleet.language.xml

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.workspace.document.LanguageId
import fleet.common.document.EditorEntity
import fleet.frontend.Host
import fleet.frontend.lang.indent.RulesIndenter
import fleet.frontend.language.LanguageSupport
import fleet.language.xml.formater.XmlIndentingRulesSet
import fleet.language.xml.formater.XmlLineBreakerAndSpacer

/**
 * Installs the XML module: its typing and Enter handlers, indenter, line breaker, node aspects, and
 * a tag synchronizer for each editor opened on an XML document.
 */
object XmlLanguage {
  val id = LanguageId("xml")

  fun install(host: Host) {
    // The '>', Enter and format handlers apply only to xml files; XmlGtHandlerTest shows a .txt
    // file gets no close tag.
    host.install(LanguageSupport(
      id = id,
      fileExtension = "xml",
      typingHandlers = listOf(XmlGtHandler(id)),
      enterHandler = XmlHtmlInTagEnterHandler,
      indenter = RulesIndenter(XmlIndentingRulesSet),
      lineBreakerAndSpacer = XmlLineBreakerAndSpacer,
      nodeAspectProvider = XmlNodeAspectProvider,
      editorComponents = { changeScope, editor -> listOf(tagSynchronizer(changeScope, editor)) },
    ))
  }

  /**
   * Each editor gets its own synchronizer entity, bound to that editor and its document, with no
   * caret links and in the Tracking state.
   */
  private fun tagSynchronizer(changeScope: ChangeScope, editor: EditorEntity) = changeScope.new {
    XmlTagSynchronizerGeneratedImpl(it, true, XmlTagSynchronizerGeneratedSchema).apply {
      this.editor = editor
      document = editor.document
      caretLinks = emptyMap()
      state = SyncState.Tracking
    }
  }
}
