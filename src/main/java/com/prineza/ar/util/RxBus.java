/*
 * An app-wide event bus built on one serialized PublishSubject. post pushes an event into the
 * subject. register filters the stream down to one type and returns the Disposable. Callers can
 * file those Disposables under a key with addSubscription and drop them together with unSubscribe.
 */
package com.prineza.ar.util;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An app-wide event bus. Events may be posted from any thread; every registered consumer gets
 * them on the main thread. Subscriptions are kept per key (a class or an object) until
 * unSubscribe(key).
 */
public class RxBus {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile RxBus mInstance;
    /**
     * toSerialized allows onNext calls from several threads at once. A PublishSubject gives each
     * subscriber only the events posted after it subscribed.
     */
    private final Subject<Object> mSubject = PublishSubject.create().toSerialized();
    /**
     * Guarded by the synchronized methods below. Keys are matched by equals and hashCode.
     */
    private final Map<Object, CompositeDisposable> mSubscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (mInstance == null) {
            synchronized (RxBus.class) {
                if (mInstance == null) {
                    mInstance = new RxBus();
                }
            }
        }
        return mInstance;
    }

    public void post(Object event) {
        mSubject.onNext(event);
    }

    /* 接收 eventType 类型的事件, 在主线程回调 */
    public <T> Disposable register(Class<T> eventType, Consumer<T> consumer) {
        return mSubject.ofType(eventType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, Throwable::printStackTrace);
    }

    public synchronized void addSubscription(Object key, Disposable disposable) {
        CompositeDisposable disposables = mSubscriptions.get(key);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            mSubscriptions.put(key, disposables);
        }
        disposables.add(disposable);
    }

    public synchronized void unSubscribe(Object key) {
        // Removing the key first means a later addSubscription with the same key gets a fresh
        // CompositeDisposable. An unknown key does nothing.
        CompositeDisposable disposables = mSubscriptions.remove(key);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
