/*
 * Closes the Ken Burns editor and notifies its panel listener. It releases the controller first.
 * If a listener is set, it reports the parameters through onApplied, but only when doUpdateParams
 * returns true. It then calls onDismiss. Finally it clears the listener, so a second run sends no
 * callbacks.
 */
package app.editor.preview;

public class DismissTask
        implements Runnable
{
    public final KenBurnsController editor;

    public DismissTask( final KenBurnsController controller )
    {
        editor = controller;
    }

    @Override
    public void run()
    {
        KenBurnsController.doRelease( editor );
        if ( KenBurnsController.getListener( editor ) != null )
        {
            // onApplied is skipped when doUpdateParams returns false, but onDismiss below is still
            // called.
            if ( KenBurnsController.doUpdateParams( editor ) )
                KenBurnsController.getListener( editor ).onApplied( KenBurnsController.getParams( editor ) );
            KenBurnsController.getListener( editor ).onDismiss();
            KenBurnsController.setListener( editor , (KenBurnsController.PanelListener) null );
        }
    }
}
