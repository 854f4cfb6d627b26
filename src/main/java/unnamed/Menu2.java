/*
 * A container widget with two states: in state 2 it navigates itself, in state 1 it forwards keys
 * and focus to the child that indexOfGroup picks for selectedIndex. Painting draws every child and
 * then the selected one again so it lies on top. Keys 32 and 64 go to the handler in any state, so
 * setHandler must come before key input. Selecting a child puts this menu and its parent in state
 * 1 and attaches the child to this menu.
 */
package unnamed;

public final class Menu2 extends Widget implements ActionHandler {

    public Menu2(final String s, final int i, final int j, final int k, final int l) {
        name = s;
        text = s;
        x = i;
        y = j;
        width = k;
        height = l;
        // Capacity is fixed at maxChildren; childCount says how many slots are in use.
        children = new Widget[maxChildren];
        focusable = true;
        state = '\002';
    }

    @Override
    public final void paint(final com.a.a.d.Graphics g,
            final int i, final int j) {
        // Children are drawn offset by this widget's x and y added to the given origin, between
        // the background and the border.
        super.paintBackground(g, i, j);
        for (int k = 0; k < childCount; k++) {
            children[k].paint(g, x + i, y + j);

        }

        final int l = indexOfGroup(selectedIndex);
        if (l != -1) {
            children[l].paint(g, x + i, y + j);

        }
        super.paintBorder(g, i, j);
    }

    /**
     * Being attached resets this menu to state 2, so it starts by navigating itself.
     */
    @Override
    protected final void setParent(final ActionHandler panelbase) {
        parent = panelbase;
        state = '\002';
    }

    /**
     * Whatever state is set here, the parent is put in state 2.
     */
    @Override
    public final void setState(final int i) {
        state = (char) i;
        if (parent != null) {
            parent.setState(2);
        }
    }

    public final void setHandler(final Listener vec) {
        handler = vec;
    }

    @Override
    protected final void onSelect() {
        // With no groups the parent just goes to state 2; otherwise, if a child is selected,
        // parent and this menu go to state 1 and the child is attached to this menu.
        if (groupCount <= 0) {
            if (parent != null) {
                parent.setState(2);
            }
        } else {
            final int i = indexOfGroup(selectedIndex);
            if (i != -1) {
                if (parent != null) {
                    parent.setState(1);
                }
                state = '\001';
                children[i].setParent(this);
            }
        }
    }

    @Override
    public final void onBack() {
        // With exactly one group the menu is forced into state 1 and that child is attached by
        // direct field writes in state 2, skipping setParent; focus is then refreshed on the child
        // in state 1 or on this menu in state 2.
        final int i = indexOfGroup(selectedIndex);
        if (groupCount == 1) {
            state = '\001';
            if (i >= 0) {
                children[i].parent = this;
                children[i].state = '\002';
            }
        }
        switch (state) {
            case 1: // '\001'
                if (i >= 0) {
                    children[i].updateFocus();
                }
                break;

            case 2: // '\002'
                updateFocus();
                break;
        }
    }

    @Override
    public final void onKey(final int i) {

        // Keys 32 and 64 send command plus "LSOFT" or "RSOFT" in any state. setHandler must
        // be called first, or this throws NullPointerException.
        if (i == 32) {
            handler.handleCommand(new StringBuffer().append(command).append(
					"LSOFT").toString());

        } else if (i == 64) {
            handler.handleCommand(new StringBuffer().append(command).append(
					"RSOFT").toString());

        } else {
            // In any state other than 1 or 2 the key is ignored.
            switch (state) {
                case 1: // '\001'
                    final int j = indexOfGroup(selectedIndex);
                    if (j >= 0) {
                        children[j].navigate(i);

                    }
                    break;

                case 2: // '\002'
                    navigate(i);
                    break;
            }
        }
    }
    private Listener handler;
}
