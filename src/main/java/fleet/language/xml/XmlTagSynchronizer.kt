/*
 * Keeps the name of an XML start tag and its paired end tag in step while the user types. The
 * synchronizer entity stores, per caret, a pair of range markers: a leader that is being edited
 * and a follower that gets rewritten. It also stores a state flag. On each commit in the Tracking
 * state, the component checks or rebuilds the caret links and collects rename edits for followers.
 * It applies those edits as one command while the state is Applying, then deletes range markers
 * that are no longer used.
 */
package fleet.language.xml

import andel.editor.CaretId
import andel.editor.DocumentComponent
import andel.editor.EditorCommandType
import andel.editor.RangeMarkerId
import andel.operation.Operation
import andel.operation.composeAll
import andel.text.intersectsNonStrict
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.common.document.LocalRangeMarker
import fleet.common.document.resolveRangeMarker
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.mutateNoCommand
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.getAspect

interface XmlTagSynchronizer : EditorComponentEntity<DocumentComponent> {
  var caretLinks: Map<CaretId, XmlTagNameRanges>
  var state: SyncState

  override fun asComponent(changeScope: ChangeScope): DocumentComponent {
    val synchronizer = this@XmlTagSynchronizer

    return object : DocumentComponent {
      override val order: Int
        get() = 1

      override fun onCommit() {
        // Returning while Applying means the commit caused by this component's own follower edit
        // does not start another pass.
        if (synchronizer.state !== SyncState.Tracking) return

        // The cheap adjusted AST is checked first, so the blocking actual AST is requested only
        // when a caret's leaf has an XML tag declaration as its parent.
        val ast = editor.xmlSyntax()?.astAdjusted ?: return
        val isInXmlTag = editor.multiCaret.carets.any { caret ->
          ast.root().leafByOffset(caret.offset)?.parent()?.getAspect(PresentableNodeAspect) == XmlTagDeclaration
        }
        if (!isInXmlTag) return

        val actualAst = editor.xmlSyntax()?.actualAstBlocking ?: return
        val root = actualAst.root() ?: return
        val links = mutableMapOf<CaretId, XmlTagNameRanges>()
        val links2remove = mutableListOf<RangeMarkerId>()
        val edits = mutableListOf<Operation>()

        for (caret in editor.multiCaret.carets) {
          val link = synchronizer.caretLinks[caret.caretId]
          if (link != null) {
            val (leader, follower) = link
            val leaderRange = resolveRangeMarker(editor.document, leader)
            val followerRange = resolveRangeMarker(editor.document, follower)
            if (leaderRange != null && followerRange != null) {
              // A link is kept only while the caret lies in the leader range (both ends inclusive)
              // and the two ranges neither touch nor overlap. Otherwise it falls through to be
              // rebuilt.
              if (
                caret.offset in leaderRange.start..leaderRange.end &&
                !followerRange.intersectsNonStrict(leaderRange)) {
                // The name stops at the first whitespace or '<', so leader text "div class" gives
                // "div".
                val leaderName = editor.document.text.substring(leaderRange.start, leaderRange.end).takeWhile { !it.isWhitespace() && it != '<' }
                val followerName = editor.document.text.substring(followerRange.start, followerRange.end)
                links[caret.caretId] = link
                // Rewrite the paired tag name so it follows the one being edited
                if(leaderName != followerName && leaderName.all { it.isLetterOrDigit() || it == ':' } && followerName.all { it.isLetterOrDigit() || it == ':' }) {
                  val effectiveLeaderName = if (leaderName.startsWith('/')) {
                    leaderName.substring(startIndex = 1)
                  } else if (followerName.startsWith('/') && !leaderName.startsWith('/')) {
                    "/$leaderName"
                  } else {
                    leaderName
                  }
                  // The whole follower range is replaced, so with leader "span" and follower "div"
                  // the follower becomes "span".
                  edits += editor.document.text.replaceOperation(
                    startOffset = followerRange.start,
                    endOffsetExclusive = followerRange.end,
                    replacement = effectiveLeaderName,
                  )
                }
                continue
              }
            }
            // A stale link is replaced by fresh ranges if any are found, and both old markers are
            // queued for deletion.
            changeScope.getTagNameRanges(editor.document, caret, root)?.let {
              links[caret.caretId] = it
            }
            links2remove += leader
            links2remove += follower
            continue
          }
          changeScope.getTagNameRanges(editor.document, caret, root)?.let {
            links[caret.caretId] = it
          }
        }
        // Carets that no longer exist drop out, because only links for the current carets are
        // written back. Their markers are deleted below.
        (synchronizer.caretLinks - editor.multiCaret.carets.map { it.caretId }.toSet()).values.forEach { (leader, follower) ->
          links2remove += leader
          links2remove += follower
        }
        synchronizer.caretLinks = links
        if (edits.isNotEmpty()) {
          try {
            // The state is set to Applying before the mutation and reset to Tracking in finally.
            // This keeps the guard at the top in force during the edit and restores tracking even
            // if the edit throws.
            synchronizer.state = SyncState.Applying
            editor.mutateNoCommand(changeScope) {
              // All follower renames are composed into one operation, so they form a single EDIT
              // command under LinkedEditGroupKey.
              command(EditorCommandType.EDIT, LinkedEditGroupKey) {
                this@mutateNoCommand.document.edit(composeAll(edits))
              }
            }
          }
          finally {
            synchronizer.state = SyncState.Tracking
          }
        }
        // Each marker is looked up by id and deleted only if it still exists, so ids that are
        // already gone are skipped.
        links2remove.forEach { rangeMarkerId ->
          with(changeScope) {
            val marker = lookupOne(LocalRangeMarker::rangeMarkerId, rangeMarkerId)
            if (marker != null) {
              delete(marker)
            }
          }
        }
      }
    }
  }
}
