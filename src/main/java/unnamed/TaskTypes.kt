package unnamed

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias TaskScope = CoroutineScope

data class TaskContext(val name: String)

class TaskHost(val runner: TaskRunner, val listener: TaskListener)

/** Runs task blocks on [dispatcher]. */
class TaskRunner(private val dispatcher: CoroutineDispatcher) {
    /**
     * The caller suspends until the block ends on the dispatcher; its exceptions propagate.
     */
    suspend fun run(context: TaskContext, block: suspend (TaskContext) -> Unit) = withContext(dispatcher) { block(context) }
}

fun interface TaskListener {
    fun onFinished(context: TaskContext)
}

/** Calls the action with the host and the task's context. */
class HostActionBlock(private val host: TaskHost, private val action: Function2<Any?, Any?, Any?>) :
    suspend (TaskContext) -> Unit {
    override suspend fun invoke(context: TaskContext) {
        // The action's result is discarded.
        action(host, context)
    }
}

/** Runs [block] through [runner], then tells [listener] the task finished. */
class RunnerBlock(
    private val context: TaskContext,
    private val runner: TaskRunner,
    private val block: suspend (TaskContext) -> Unit,
    private val listener: TaskListener,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runner.run(context, block)
        // Called only when the block returns normally; a block that throws skips it.
        listener.onFinished(context)
    }
}

data class StoredItem(val name: String)

class ItemStore {
    private val items = MutableStateFlow(emptyList<StoredItem>())

    /** The stored items, or those named [name] when it is given. */
    fun observe(name: String?): Flow<List<StoredItem>> = items.map { all -> all.filter { name == null || it.name == name } }

    /**
     * update retries when the list changes meanwhile. Duplicates are kept and added at the end.
     */
    fun insert(item: StoredItem) = items.update { it + item }
}

fun interface ItemTransformer {
    fun transform(seed: String): StoredItem
}

/** Seeds [store] with items made from [seeds]. */
class ItemSeeder(val store: ItemStore, private val seeds: List<String>) {
    companion object {
        /**
         * Returns the items without inserting them into the store.
         */
        fun loadItems(seeder: ItemSeeder, transformer: ItemTransformer) = seeder.seeds.map(transformer::transform)
    }
}

class ConnectionRepository(val starters: List<suspend () -> Unit>)

/** Starts every connection of the repository at once in the caller's scope. */
class ConnectionStartBlock(private val repository: ConnectionRepository) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns without waiting for the starters; the scope's job decides how one failure
        // affects the others.
        for (start in repository.starters) scope.launch { start() }
    }
}

fun interface MainTask {
    suspend fun run(): Any?
}

enum class DispatchKind(val dispatcher: CoroutineDispatcher) {
    /** The program's one main thread. */
    Main(Executors.newSingleThreadExecutor { Thread(it, "main-dispatch").apply { isDaemon = true } }.asCoroutineDispatcher()),
}

suspend fun runOn(task: MainTask, kind: DispatchKind): Any? = withContext(kind.dispatcher) { task.run() }
