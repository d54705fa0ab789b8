/*
 * Stand-in for LiveEventBus's LiveEvent (com.jeremyliao:live-event-bus, not served): an event
 * channel whose observers are tied to a lifecycle owner. post delivers on the main thread to the
 * observers whose owner is at least observerActiveLevel(); an observer goes with its owner's
 * destruction. Observers added after a post do not receive it.
 */
package com.jeremyliao.liveeventbus.liveevent;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveEvent<T> {

    private final Map<Observer<T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(value);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(value);
                }
            });
        }
    }

    private void dispatch(T value) {
        for (Map.Entry<Observer<T>, LifecycleOwner> entry : new LinkedHashMap<>(observers).entrySet()) {
            if (entry.getValue().getLifecycle().getCurrentState().isAtLeast(observerActiveLevel())) {
                entry.getKey().onChanged(value);
            }
        }
    }

    public void observe(final LifecycleOwner owner, final Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Re-adding an observer rebinds it to the new owner, where the real LiveEvent throws; then
        // either owner's destruction removes it.
        observers.put(observer, owner);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    observers.remove(observer);
                    source.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    /** The lowest state of an owner whose observers receive events. */
    protected Lifecycle.State observerActiveLevel() {
        return Lifecycle.State.CREATED;
    }
}
