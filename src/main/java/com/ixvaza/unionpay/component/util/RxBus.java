/*
 * Each observe call registers a new serialized PublishSubject under its tag, together with the
 * event type it accepts. post walks the subjects of one tag and emits the event to those whose
 * type matches. A subject stays registered until unregister is called with the same tag and the
 * Observable that observe returned.
 */
package com.ixvaza.unionpay.component.util;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 按 tag 分发事件的总线：observe 登记一个 Subject，post 发给该 tag 下类型相符的 Subject
 */
public final class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    // tag -> (subject -> accepted event type)
    private final ConcurrentHashMap<String, Map<Subject<?>, Class<?>>> subjects = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public <T> Observable<T> observe(String tag, Class<T> type) {
        // toSerialized keeps onNext calls ordered when post runs on several threads at once.
        Subject<T> subject = PublishSubject.<T>create().toSerialized();
        Map<Subject<?>, Class<?>> map = subjects.get(tag);
        if (map == null) {
            // putIfAbsent followed by a second get means two threads registering the same new tag
            // share one map, and neither replaces the other's map.
            subjects.putIfAbsent(tag, new ConcurrentHashMap<Subject<?>, Class<?>>());
            map = subjects.get(tag);
        }
        // Kotlin's Boolean::class.java is the primitive class; match its wrapper
        map.put(subject, type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type);
        return subject;
    }

    public void unregister(String tag, Observable<?> observable) {
        Map<Subject<?>, Class<?>> map = subjects.get(tag);
        if (map != null) {
            // Removal works because observe returned the Subject itself, which is the map key.
            map.remove(observable);
        }
    }

    /**
     * 事件不是登记类型的实例（含 null）时不发给该 Subject
     */
    @SuppressWarnings("unchecked")
    public void post(String tag, Object event) {
        Map<Subject<?>, Class<?>> map = subjects.get(tag);
        if (map == null) {
            return;
        }
        for (Map.Entry<Subject<?>, Class<?>> entry : map.entrySet()) {
            // Delivery happens synchronously on the thread that called post.
            if (entry.getValue().isInstance(event)) {
                ((Subject<Object>) entry.getKey()).onNext(event);
            }
        }
    }
}
