package dralalio.launcher.backend.model.common

import app.core.UuidSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * One usage report: who sends it (a random id), the report format, when it was made and the
 * span it covers, the app version, what the user allowed (bit 2: notifications, bit 1:
 * settings), and the usage records of the span.
 */
@Serializable
data class UsageReport(
    @Serializable(with = UuidSerializer::class) val reportId: UUID,
    val formatVersion: Int,
    val createdAt: Long,
    val startTime: Long,
    val endTime: Long,
    val appVersion: String?,
    val allowedBy: Int,
    val feed: List<FeedEntry>,
    val launches: List<Launch>,
    val notifications: List<Notification>,
    val activity: List<Activity>,
    val surveyResults: List<SurveyResult>,
) {
    /** Time spent on an item of the feed. */
    @Serializable
    data class FeedEntry(
        val category: Int,
        val name: String?,
        val identifier: String?,
        val id: Long,
        val timestamp: Long,
        val duration: Long,
    )

    /** One launch of an item, and from where. */
    @Serializable
    data class Launch(
        val category: Int,
        val name: String?,
        val identifier: String?,
        val id: Long,
        val timestamp: Long,
        val source: Int,
        val duration: Long,
    )

    /** One notification: when it came and went and how the user dealt with it. */
    @Serializable
    data class Notification(
        val packageName: String,
        val postTime: Long,
        val removeTime: Long,
        val category: String?,
        val priority: Int,
        val ongoing: Boolean,
        val clearable: Boolean,
        val interacted: Boolean,
        val channel: String?,
    )

    /** One physical activity session. */
    @Serializable
    data class Activity(
        val id: Long,
        val type: Int,
        val timestamp: Long,
        val duration: Long,
        val extra: String?,
    )

    /** One survey answer. */
    @Serializable
    data class SurveyResult(
        val id: Long,
        val surveyId: String?,
        val question: String?,
        val answer: Int,
        val timestamp: Long,
        val duration: Long,
    )
}
