// Stand-in for paging-rxjava2's toObservable (not served): builds a PagedList from the DataSource.Factory, and a new one each time its data source is invalidated.
package androidx.paging

import androidx.arch.core.executor.ArchTaskExecutor
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Pages are loaded on the IO executor and announced on the main thread. A rebuilt list starts at
 * the last key of the one before.
 */
fun <Key, Value> DataSource.Factory<Key, Value>.toObservable(pageSize: Int): Observable<PagedList<Value>> {
    val config = PagedList.Config.Builder().setPageSize(pageSize).build()
    val fetchExecutor = ArchTaskExecutor.getIOThreadExecutor()
    val notifyExecutor = ArchTaskExecutor.getMainThreadExecutor()
    return Observable.create<PagedList<Value>> { emitter ->
        var list: PagedList<Value>? = null
        var dataSource: DataSource<Key, Value>? = null
        lateinit var onInvalidated: DataSource.InvalidatedCallback
        lateinit var next: Runnable
        // One rebuild at a time, so that the list emitted last is the one built last.
        next = Runnable { synchronized(emitter) {
            if (emitter.isDisposed) return@Runnable
            dataSource?.removeInvalidatedCallback(onInvalidated)
            val source = create()
            source.addInvalidatedCallback(onInvalidated)
            // A change between create() and the callback is reported to nobody: build again.
            if (source.isInvalid) {
                fetchExecutor.execute(next)
                return@Runnable
            }
            dataSource = source
            @Suppress("UNCHECKED_CAST")
            val built = PagedList.Builder(source, config)
                    .setFetchExecutor(fetchExecutor)
                    .setNotifyExecutor(notifyExecutor)
                    .setInitialKey(list?.lastKey as Key?)
                    .build()
            list = built
            emitter.onNext(built)
        } }
        onInvalidated = DataSource.InvalidatedCallback { fetchExecutor.execute(next) }
        emitter.setCancellable { dataSource?.removeInvalidatedCallback(onInvalidated) }
        next.run()
    }.subscribeOn(Schedulers.from(fetchExecutor))
}
