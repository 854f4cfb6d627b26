package com.a.a.d;

import android.view.ViewGroup;

import java.util.Collection;
import java.util.Iterator;

import org.briviro.core.AppContext;

/**
 * 附带命令的Screen
 */
public abstract class CommandScreen extends Screen {
    @Override
    public final void showCommands() {
        super.showCommands();
        // Adding the views is posted to the app handler, so it runs later on that handler's
        // thread. The commands are read when the runnable runs, not when showCommands is called.
        AppContext.getHandler().post(new Runnable() {
            public final void run() {
                final Collection<Command> comms = getCommands();
                for (Iterator<Command> itor = comms.iterator(); itor.hasNext();) {
                    Command comm = itor.next();
                    String message = "Add command "
                        + comm.getLabel();
                    ((ViewGroup) getView()).addView(comm.getView());
                }
            }
        });
    }
    
    @Override
    public final void hideCommands() {
        super.hideCommands();
        // Removal is posted the same way, so a hide queued after a show runs after it.
        AppContext.getHandler().post(new Runnable() {
            public final void run() {
                final Collection<Command> comms = getCommands();
                for (Iterator<Command> itor = comms.iterator(); itor.hasNext();) {
                    Command comm = itor.next();
                    String message = "Remove command "
                        + comm.getLabel();
                    ((ViewGroup) getView()).removeView(comm.getView());
                }
            }
        });
    }
    
    @Override
    public final boolean onBack() {
        // Back opens the options menu and reports the key as handled.
        AppContext.getActivity().openOptionsMenu();
        return true;
    }
}
