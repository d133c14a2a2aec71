package app.core

import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs changes of the placed widgets one at a time, each in one database transaction, and keeps
 * the widget items in memory in step with them.
 */
class ItemExecutor(private val dependencies: AppDependencies) {

    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /** The widget items of the model. */
    val items: MutableList<ItemModel> = CopyOnWriteArrayList()

    suspend fun <T> execute(block: (Transaction) -> T): T = withContext(dispatcher) {
        dependencies.database.runInTransaction(Callable { block(Transaction()) })
    }

    /** The changes a block may make while its transaction is open. */
    inner class Transaction {
        fun add(item: ItemModel) {
            items.add(item)
        }

        /** Drops the item of the row; the caller deletes the row itself. */
        fun delete(entity: WidgetEntity, immediate: Boolean) {
            items.removeAll { it.entity.id == entity.id }
        }

        /**
         * Stores a new size: the row keeps the width (span) and the height (in dp); the place
         * on the screen (x, y, partX) is the layout's and is not stored with the row.
         */
        fun update(item: ItemModel, x: Int?, y: Int?, width: Int?, height: Int?, partX: Int?) {
            width?.let { item.entity.spanX = it }
            height?.let { item.entity.density = it }
            dependencies.database.getWidgetDao().insert(item.entity)
        }
    }
}
