package game;

import unnamed.BaseScreen;
import unnamed.Callback;
import unnamed.Handler;
import unnamed.Listener;
import unnamed.Widget;

public final class GameScreen extends BaseScreen implements Handler, Callback, Listener {
    String[] currentPages;
    int pageIndex;
    private String[] labelSceneNames;
    private String[] formSceneNames;
    private int[][] labelIds;
    private int[][] formLabelIds;
    private String[] textboxSceneNames;
    private int[][] textboxIds;
    private String[] regionSceneNames;
    private int[][] regionIds;
    private String[] offsetSceneNames;
    private int[][] offsetRules;
    Widget[] forms;

        // Returns {type, id, index} for the element under (x, y) on the current page: 0 button, 1 label, 2 textbox, 3 full-screen region.
        private int[] findTouchedElement(int x, int y) {
            // pageIndex is 1-based, so forms[pageIndex - 1] is the current page. Returns null when
            // there is no form for that page or pageIndex is 0.
            if (forms == null || pageIndex <= 0 || forms[pageIndex - 1] == null) {
                return null;
            }
            int hr = -1;
            // The presence of button0 decides where buttons live: directly on the page form, or
            // inside one of the nested forms form0 and form1.
            if (forms[pageIndex - 1].getChild("button0") != null) {
                for (int i = 0; i < forms[pageIndex - 1].groupCount; ++i) {
                    if (forms[pageIndex - 1].getChild("button" + i) != null) {
                        // hitTest is given a {x, y, width, height} rectangle and returns -1 on a
                        // miss. The first button hit wins, so lower numbers take priority where
                        // buttons overlap.
                        hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("button" + i).x, forms[pageIndex - 1].getChild("button" + i).y, forms[pageIndex - 1].getChild("button" + i).width, forms[pageIndex - 1].getChild("button" + i).height });
                        if (hr != -1) {
                            // A third element of -1 marks a button directly on the page. In the
                            // nested branches it is 0 or 1, naming the sub-form.
                            return new int[] { 0, i, -1 };
                        }
                    }
                }
            }
            else {
                // Only the sub-form whose index equals selectedIndex is tested. With any other
                // selectedIndex, no button can be hit.
                if (forms[pageIndex - 1].getChild("form0") != null && forms[pageIndex - 1].selectedIndex == 0) {
                    if (forms[pageIndex - 1].getChild("form0").getChild("button0") != null) {
                        for (int j = 0; j < forms[pageIndex - 1].getChild("form0").groupCount; ++j) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form0").getChild("button" + j).x, forms[pageIndex - 1].getChild("form0").getChild("button" + j).y, forms[pageIndex - 1].getChild("form0").getChild("button" + j).width, forms[pageIndex - 1].getChild("form0").getChild("button" + j).height });
                            if (hr != -1) {
                                return new int[] { 0, j, 0 };
                            }
                        }
                    }
                }
                else if (forms[pageIndex - 1].getChild("form1") != null && forms[pageIndex - 1].selectedIndex == 1) {
                    if (forms[pageIndex - 1].getChild("form1").getChild("button0") != null) {
                        for (int k = 0; k < forms[pageIndex - 1].getChild("form1").groupCount; ++k) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form1").getChild("button" + k).x, forms[pageIndex - 1].getChild("form1").getChild("button" + k).y, forms[pageIndex - 1].getChild("form1").getChild("button" + k).width, forms[pageIndex - 1].getChild("form1").getChild("button" + k).height });
                            if (hr != -1) {
                                return new int[] { 0, k, 1 };
                            }
                        }
                    }
                }
            }
            int m;
            int k2;
            // Label lookup runs only if buttons missed. It is entered when either label0 or
            // label10 exists on the page form.
            if (forms[pageIndex - 1].getChild("label0") != null || forms[pageIndex - 1].getChild("label10") != null) {
                for (m = 0; m < this.labelSceneNames.length; ++m) {
                    if (this.currentPages[pageIndex - 1].equals(this.labelSceneNames[m])) {
                        // labelIds rows hold pairs {child number, reported id}. A hit returns {1,
                        // reported id, child number}.
                        for (k2 = 0; k2 < this.labelIds[m].length; k2 += 2) {
                            // With no matching offset rule, the label's own rectangle is used
                            // unchanged.
                            int xx = 0;
                            int yy = 0;
                            int w = 0;
                            int h = 0;
                            for (int ii = 0; ii < this.offsetSceneNames.length; ++ii) {
                                if (this.currentPages[pageIndex - 1].equals(this.offsetSceneNames[ii])) {
                                    // An offsetRules row starts with a flag at [0], which must be
                                    // 1. It is followed by rules read at jj+1 to jj+5 as {label
                                    // number, dx, dy, dw, dh}. A later matching rule overwrites an
                                    // earlier one.
                                    for (int jj = 0; jj < this.offsetRules[ii].length - 1; jj += 6) {
                                        if (this.offsetRules[ii][0] == 1) {
                                            if (this.offsetRules[ii][jj + 1] == this.labelIds[m][k2]) {
                                                xx = this.offsetRules[ii][jj + 2];
                                                yy = this.offsetRules[ii][jj + 3];
                                                w = this.offsetRules[ii][jj + 4];
                                                h = this.offsetRules[ii][jj + 5];
                                            }
                                        }
                                    }
                                }
                            }
                            // Offsets add to the label's bounds. For example, x=100 and width=50
                            // with dx=-10 and dw=20 gives a rectangle from 90 with width 70.
                            hr = hitTest(x, y, new int[] { xx + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).x, yy + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).y, w + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).width, h + forms[pageIndex - 1].getChild("label" + this.labelIds[m][k2]).height });
                            if (hr != -1) {
                                return new int[] { 1, this.labelIds[m][k2 + 1], this.labelIds[m][k2] };
                            }
                        }
                    }
                }
            }
            else if (forms[pageIndex - 1].getChild("form0") != null && forms[pageIndex - 1].selectedIndex == 0) {
                if (forms[pageIndex - 1].getChild("form0").getChild("label0") != null) {
                    for (m = 0; m < this.formSceneNames.length; ++m) {
                        if (this.currentPages[pageIndex - 1].equals(this.formSceneNames[m])) {
                            for (k2 = 0; k2 < this.formLabelIds[m].length; k2 += 2) {
                                // formLabelIds uses the same {child number, reported id} pairs as
                                // labelIds.
                                hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).x, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).y, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).width, forms[pageIndex - 1].getChild("form0").getChild("label" + this.formLabelIds[m][k2]).height });
                                if (hr != -1) {
                                    return new int[] { 1, this.formLabelIds[m][k2 + 1], this.formLabelIds[m][k2] };
                                }
                            }
                        }
                    }
                }
            }
            else if (forms[pageIndex - 1].getChild("form1") != null && forms[pageIndex - 1].selectedIndex == 1) {
                if (forms[pageIndex - 1].getChild("form1").getChild("label0") != null) {
                    for (m = 0; m < this.formSceneNames.length; ++m) {
                        if (this.currentPages[pageIndex - 1].equals(this.formSceneNames[m])) {
                            for (k2 = 0; k2 < this.formLabelIds[m].length; k2 += 2) {
                                hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).x, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).y, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).width, forms[pageIndex - 1].getChild("form1").getChild("label" + this.formLabelIds[m + 1][k2]).height });
                                if (hr != -1) {
                                    return new int[] { 1, this.formLabelIds[m + 1][k2 + 1], this.formLabelIds[m + 1][k2] };
                                }
                            }
                        }
                    }
                }
            }
            // Textboxes are tested after buttons and labels, so an overlapping button or label
            // takes the touch.
            if (forms[pageIndex - 1].getChild("textbox0") != null) {
                for (m = 0; m < this.textboxSceneNames.length; ++m) {
                    if (this.currentPages[pageIndex - 1].equals(this.textboxSceneNames[m])) {
                        for (k2 = 0; k2 < this.textboxIds[m].length; k2 += 2) {
                            hr = hitTest(x, y, new int[] { forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).x, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).y, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).width, forms[pageIndex - 1].getChild("textbox" + this.textboxIds[m][k2]).height });
                        }
                        if (hr != -1) {
                            return new int[] { 2, this.textboxIds[m][1] };
                        }
                    }
                }
            }
            for (m = 0; m < this.regionSceneNames.length; ++m) {
                if (this.currentPages[pageIndex - 1].equals(this.regionSceneNames[m])) {
                    for (k2 = 0; k2 < this.regionIds[m].length; ++k2) {
                        // The fixed 640x360 rectangle covers the whole screen, so on a listed
                        // scene this acts as a catch-all for touches that hit nothing else.
                        hr = hitTest(x, y, new int[] { 0, 0, 640, 360 });
                    }
                    if (hr != -1) {
                        return new int[] { 3, this.regionIds[m][1] };
                    }
                }
            }
            // Null means nothing was hit, or the scene is in none of the tables.
            return null;
        }
    }
