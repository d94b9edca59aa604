// Stand-in for the obfuscated name under which the app calls EventBus: a() is
// EventBus.getDefault() and c(event) posts, handing on to the real EventBus.
package org.greenrobot.eventbus;

public class c {

    private static final c INSTANCE = new c();

    public static c a() {
        return INSTANCE;
    }

    public void c(Object event) {
        EventBus.getDefault().post(event);
    }
}
