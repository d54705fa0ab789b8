// Stand-in for LiveEventBus's LiveEvent (not served): holds the last value and hands each new one to the
// observers whose lifecycle owner is at least at observerActiveLevel(); an observer goes when its owner is
// destroyed.
package com.jeremyliao.liveeventbus.liveevent;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiveEvent<T> {
    private final Map<Observer<T>, LifecycleOwner> observers = new LinkedHashMap<>();

    public void setValue(T value) {
        for (Map.Entry<Observer<T>, LifecycleOwner> entry : new ArrayList<>(observers.entrySet())) {
            Lifecycle.State state = entry.getValue().getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                observers.remove(entry.getKey());
            } else if (state.isAtLeast(observerActiveLevel())) {
                entry.getKey().onChanged(value);
            }
        }
    }

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            observers.put(observer, owner);
        }
    }

    protected Lifecycle.State observerActiveLevel() {
        return Lifecycle.State.STARTED;
    }
}
