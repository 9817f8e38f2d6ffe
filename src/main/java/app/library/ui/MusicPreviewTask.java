/*
 * Starts a streaming preview of a sound clip. It shows a progress dialog, creates a MediaPlayer,
 * records it as pending, sets the fragment as completion, prepared and error listener, and starts
 * asynchronous preparation. On any failure it shows a toast and undoes the setup.
 */
package app.library.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import app.editor.items.SoundClipUnit;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class MusicPreviewTask implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final SoundClipUnit music;

    public MusicPreviewTask(SoundClipLibraryFragment owner, SoundClipUnit music) {
        this.owner = owner;
        this.music = music;
    }

    @Override
    public void run() {
        try {
            SoundClipLibraryFragment.accessShowProgressDialog(owner);

            SoundClipLibraryFragment.accessSetPreviewPlayer(owner,new MediaPlayer());
            // Adding the player to the pending set before preparing lets MusicCancelListener find
            // it if the dialog is cancelled during preparation.
            SoundClipLibraryFragment.accessPendingPlayers(owner).add(SoundClipLibraryFragment.accessPreviewPlayer(owner));
            SoundClipLibraryFragment.accessPreviewPlayer(owner).setAudioStreamType(AudioManager.STREAM_MUSIC);
            SoundClipLibraryFragment.accessPreviewPlayer(owner).setDataSource(music.getDisplayName());
            SoundClipLibraryFragment.accessPreviewPlayer(owner).setOnCompletionListener(owner);
            SoundClipLibraryFragment.accessPreviewPlayer(owner).setOnPreparedListener(owner);

            SoundClipLibraryFragment.accessPreviewPlayer(owner).setOnErrorListener(owner);
            // prepareAsync returns at once; the fragment learns the outcome through the listeners
            // set above.
            SoundClipLibraryFragment.accessPreviewPlayer(owner).prepareAsync();

            // The playing clip is recorded only after preparation starts without throwing.
            SoundClipLibraryFragment.accessSetPlayingClip(owner, music);
        } catch (Throwable ex) {
            Log.e(SoundClipLibraryFragment.accessTag(),"Cannot preview Streaming music", ex);
            App.showShortToast(R.string.network_connect_to_server_fail);
            // The player is taken out of the pending set before stopPreview runs, so the cancel
            // listener no longer treats it as pending.
            SoundClipLibraryFragment.accessPendingPlayers(owner).remove(SoundClipLibraryFragment.accessPreviewPlayer(owner));
            owner.stopPreview();
            SoundClipLibraryFragment.accessDismissProgressDialog(owner);
        }
    }
}
