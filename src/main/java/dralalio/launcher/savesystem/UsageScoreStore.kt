package dralalio.launcher.savesystem

import app.core.UsageCount
import app.core.id

/**
 * Writes the usage scores computed by UsageCount: one row per item, keyed by its id.
 */
class UsageScoreStore(private val dao: UsageScoreDao) {

    /** Saves the scores of the apps; empty slots are skipped. */
    fun save(usages: Array<UsageCount.AppUsage?>) = dao.insertAll(usages.filterNotNull().map(::toRow))

    /** Saves the scores of the other items. */
    fun update(usages: List<UsageCount.AppUsage>) = dao.insertAll(usages.map(::toRow))

    private fun toRow(usage: UsageCount.AppUsage) = UsageScore().apply {
        itemType = usage.entry.id.itemType
        itemIndex = usage.entry.id.itemIndex
        value = usage.value
        count = usage.count
        lastTime = usage.lastTime
    }
}
