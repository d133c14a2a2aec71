package app.core

/**
 * A notification as the batching sees it: the key it is batched under and what decides whether
 * it goes into the batch or stays on its own.
 */
interface BatchCandidate {
    val packageName: String
    val category: String?
    val isGroupSummary: Boolean
    val isDismissable: Boolean
    val isConversation: Boolean
    val importance: Int
    val channelName: CharSequence?
    val rank: Int?

    fun getBatchKey(config: BatchConfig): BatchKey

    fun hasTitle(): Boolean

    fun isSilent(): Boolean

    fun getChannelId(): String?
}
