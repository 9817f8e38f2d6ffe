package com.torletro.cesar.mediamanager;

import java.io.IOException;

/***
* The Interface MediaSlot is the template of media slots.
*/
public interface MediaSlot {

    /***
     * <p>Stop the media slot to generate sample data.</p>
     */
    public void stop();

    /***
     * <p>Release associated resources to reduce memory consumption.</p>
     */
    public void release();

    /**
     * <p>Go to next sample: the slot would generate next sample to its sink(s)</p>
     *
     * @return returns true going to next sample is succeed, or false while reaching end of stream.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public boolean nextSample() throws IOException;

}
