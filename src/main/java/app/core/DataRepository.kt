package app.core

import java.util.concurrent.Executors
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The stored app list. Changes run as tasks, one at a time and in the order given, each in one
 * database transaction; [load] reads the list again after a change made elsewhere.
 */
class DataRepository(val dependencies: AppDependencies) {

    private val writer = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val appsState = MutableStateFlow<List<AppRecord>>(emptyList())
    val apps: StateFlow<List<AppRecord>> = appsState

    fun execute(task: (Transaction) -> Unit): Job = dependencies.launch(writer) {
        dependencies.database.runInTransaction { task(Transaction(this@DataRepository)) }
    }

    fun load(): Job = dependencies.launch(writer) {
        appsState.value = dependencies.database.appDao().all()
    }

    /** The handle a task gets while its transaction is open. */
    class Transaction(val repository: DataRepository)
}
