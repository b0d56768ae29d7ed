package com.priviza.rheinwerk_reader.navigation.roomsync

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.processors.BehaviorProcessor
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import timber.log.Timber

/**
 * Pushes the rows of one table that still need syncing to the server, from start() until stop().
 * Every change of the rows (and every observeIteration()) starts an "iteration": the rows are read
 * afresh and handed to processList, which reports completedItem() once per row. Iterations never
 * overlap, so a row still on its way to the server is not sent twice.
 */
abstract class AbstractDatabaseConnector<T> {
    @Inject
    lateinit var databaseConnectorManager: DatabaseConnectorManager

    // the trigger values; each one re-queries the rows
    private val triggers = BehaviorProcessor.createDefault(0)
    private val lastTrigger = AtomicInteger(0)
    // the trigger values of the finished iterations
    private val finished = BehaviorSubject.create<Int>()
    private val outstanding = AtomicInteger(0)
    private var iterationEmitter: CompletableEmitter? = null
    private var iterationValue = 0
    private var iterationSize = 0
    private var disposable: Disposable? = null

    /** The rows to sync, tagged with the trigger value; re-emits after every change of the table. */
    protected abstract fun getDatabaseFlowable(triggeredValue: Int): Flowable<Pair<Int, List<T>>>

    /** Handles the rows off the main thread; completedItem() once per row. */
    protected abstract fun processList(newList: List<T>)

    @Synchronized
    fun start() {
        if (disposable?.isDisposed == false) return
        disposable = triggers
            .switchMap { getDatabaseFlowable(it) }
            .onBackpressureLatest()
            .concatMapCompletable({ (value, _) -> iteration(value) }, 1)
            .subscribe({}, { Timber.e(it, "database connector stopped") })
    }

    @Synchronized
    fun stop() {
        disposable?.dispose()
        disposable = null
        iterationEmitter = null
    }

    /** Emits once when everything pending at the time of subscription was processed. */
    fun observeIteration(): Observable<Unit> = Observable.defer {
        val value = lastTrigger.incrementAndGet()
        finished.filter { it >= value }.take(1).map { }.doOnSubscribe { triggers.onNext(value) }
    }

    /** Processes the rows again (e.g. after their parent rows changed in another table). */
    fun requery() {
        triggers.onNext(lastTrigger.incrementAndGet())
    }

    protected fun completedItem() {
        val emitter = synchronized(this) { iterationEmitter } ?: return
        if (outstanding.decrementAndGet() == 0) finishIteration(emitter)
    }

    // The rows are read again here rather than taken from the queued emission, which may predate
    // the writes of the previous iteration.
    private fun iteration(value: Int): Completable =
        getDatabaseFlowable(value).firstOrError().flatMapCompletable { (_, list) ->
            Completable.create { emitter ->
                synchronized(this) {
                    iterationEmitter = emitter
                    iterationValue = value
                    iterationSize = list.size
                    outstanding.set(list.size)
                }
                if (list.isEmpty()) {
                    finishIteration(emitter)
                } else {
                    try {
                        processList(list)
                    } catch (e: Exception) {
                        Timber.e(e, "processList failed")
                        finishIteration(emitter)
                    }
                }
            }.subscribeOn(Schedulers.io())
        }

    private fun finishIteration(emitter: CompletableEmitter) {
        val (processed, value) = synchronized(this) {
            if (iterationEmitter !== emitter) return
            iterationEmitter = null
            finished.onNext(iterationValue)
            Pair(iterationSize > 0, iterationValue)
        }
        emitter.onComplete()
        if (processed) databaseConnectorManager.onIterationFinished(this)
        Timber.d("database connector iteration %d finished", value)
    }
}
