// Stand-in for the editor host: document edits, applied in order.
package andel.operation

data class Edit(val offset: Long, val deleted: String, val inserted: String)

class Operation(val edits: List<Edit>) {
  companion object {
    fun insertAt(offset: Long, text: String, @Suppress("UNUSED_PARAMETER") length: Long) = Operation(listOf(Edit(offset, "", text)))

    fun deleteAt(offset: Long, text: String, @Suppress("UNUSED_PARAMETER") length: Long) = Operation(listOf(Edit(offset, text, "")))
  }
}

fun composeAll(operations: List<Operation>): Operation = Operation(operations.flatMap { it.edits })

// An offset after the edit. An insertion exactly at the offset leaves it before the inserted text
// unless the offset grows.
fun Long.moved(edit: Edit, grows: Boolean): Long {
  val deletedEnd = edit.offset + edit.deleted.length
  val kept = if (this >= deletedEnd) this - edit.deleted.length else minOf(this, edit.offset)
  return if (kept > edit.offset || (grows && kept == edit.offset)) kept + edit.inserted.length else kept
}
