// Stand-in for the editor host: a language's id.
package fleet.api.workspace.document

data class LanguageId(val id: String)
