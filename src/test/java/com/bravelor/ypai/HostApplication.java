package com.bravelor.ypai;

import com.bravelor.ypai.application.MyApplication;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.db.BillingRecordDao;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as a device runs it. Each test starts the application anew, as a device starts a new
 * process: the statics that the app keeps for its process (session, database, event bus) start
 * empty. A device also gives the package its native library folder, which Robolectric leaves
 * unset and Fresco's SoLoader reads.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        for (Class<?> cls : new Class<?>[]{UserSession.class, BillingRecordDao.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir + "/lib";
        super.onCreate();
    }
}
