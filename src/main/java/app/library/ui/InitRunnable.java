/*
 * Deferred task that makes the sound-clip library fragment sort and show its clips.
 */
package app.library.ui;

class InitRunnable implements Runnable
{
    private final SoundClipLibraryFragment owner;

    InitRunnable(SoundClipLibraryFragment owner)
    {
        this.owner = owner;
    }


    @Override public void run()
    {
        SoundClipLibraryFragment.accessSortAndShowClips(owner);
    }
}
