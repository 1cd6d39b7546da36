package com.jaldevan.balthazar.android.core.datasources;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the results of a datasource on its event bus. Several datasources may share one bus, so a
 * subscriber already registered is not registered again.
 */
public abstract class BaseDatasource implements IBusDatasource {

    protected abstract EventBus getEventBus();

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }

    @Override
    public void register(Object subscriber) {
        // EventBus throws when a subscriber registers twice, as happens when datasources sharing
        // one bus register the same screen.
        if (!getEventBus().isRegistered(subscriber)) {
            getEventBus().register(subscriber);
        }
    }

    @Override
    public void unregister(Object subscriber) {
        getEventBus().unregister(subscriber);
    }
}
