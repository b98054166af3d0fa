// Stand-in for Distant Horizons: an event's parameter, through which a handler cancels what follows.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiCancelableEventParam<T> {
    private boolean canceled;

    public void cancelEvent() {
        canceled = true;
    }

    public boolean isEventCanceled() {
        return canceled;
    }
}
