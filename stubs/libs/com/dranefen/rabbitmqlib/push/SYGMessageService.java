// Stands in for the maker's RabbitMQ message library's SYGMessageService (com.dranefen.rabbitmqlib): there is no message
// broker here, so the service is started and stopped by Intent and does nothing else.
package com.dranefen.rabbitmqlib.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SYGMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
