/*
 * Dispatches the producer's queued control messages on its handler thread, mapping each message
 * code to the matching CESARProducer on* method. Once release has cleared mCESAR, every message is
 * ignored.
 */
package com.torletro.cesar.editing;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ProducerHandler implements Handler.Callback {

    /**
     * Message codes shared with CESARProducer, which posts and removes messages by these values.
     */
    final static int START   = 0;
    final static int STOP    = 1;
    final static int PAUSE   = 2;
    final static int RESUME  = 3;
    final static int RELEASE = 4;

    final CESARProducer producer;

    ProducerHandler(CESARProducer producer) {
        this.producer = producer;
    }

    /**
     * Handles messages in a worker thread. Only one Message can be handled at the same time.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        // Avoid the pending messages arrive after release()
        if (producer.mCESAR == null) {
            return result;
        }

        // Codes outside 0 to 4 match no case and leave result false.
        switch (msg.what) {
        case START:
            Log.d("CESARProducer", "[ProducerHandler] onStartProduction");
            producer.onStartProduction((StartParam) msg.obj);
            result = true;
            break;

        case STOP:
            Log.d("CESARProducer", "[ProducerHandler] onStopProduction");
            producer.onStopProduction();
            result = true;
            break;

        case PAUSE:
            Log.d("CESARProducer", "[ProducerHandler] onPauseProduction");
            producer.onPauseProduction();
            result = true;
            break;

        case RESUME:
            Log.d("CESARProducer", "[ProducerHandler] onResumeProduction");
            producer.onResumeProduction();
            result = true;
            break;

        // Returns false, unlike the other cases. Under Handler's rules the Handler's own
        // handleMessage then also runs, and for this plain Handler it does nothing.
        case RELEASE:
            producer.onRelease();
            break;

        }

        return result;
    }

}
