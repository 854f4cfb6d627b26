/*
 * Runs the game's frame loop and draws every frame from the shared GameScreen state that it
 * creates and holds in state. run() steps the state, asks for a repaint, waits for paint to finish
 * and sleeps out the rest of a 100 ms frame. paint() has GameScreen draw into a 640x360 off-screen
 * image, copies that image to the screen, then draws on top the forms, HUD, shop panels, loading
 * screen, fades and event cutscenes chosen by gameState, subState and eventId. render() draws the
 * world layers, actors, markers and HUD for the play substates, and it also changes game values
 * such as energy, the bonus flag and the hint ticker. Many helpers advance counters such as
 * fadeStep, animTick, typeCounters and npcTimers[1] on each call, so their animations move one
 * step per painted frame.
 */
package game;

import com.device.display.ui.Canvas;
import unnamed.GameUtil;

/**
 * Canvas that forwards input callbacks to GameScreen and draws what GameScreen holds. The fields
 * below carry animation counters and layout numbers from one frame to the next, so the order of
 * helper calls inside paint decides both the layering on screen and how fast each counter moves.
 */
public final class GameView extends Canvas implements Runnable {
    
    /**
     * Checked once per loop pass in run(). Once it is true the loop exits after the current frame
     * and run() calls midlet.quit().
     */
    public boolean stopped;
    /**
     * Font taken from GameUtil.screen at construction and set on the off-screen graphics at the
     * start of every paint, before GameScreen draws into it.
     */
    private com.a.a.d.Font fillStyle;
    /**
     * texts[0] holds the hint string shown by the ticker in render(). It starts as an empty
     * string, so the first ticker length test uses a length of 0 until a hint is picked.
     */
    String[] texts;
    /**
     * Pixel spacing between text lines. It is used by the wrapped and scrolling text helpers, the
     * loading screen, the ticker band and the placement of the purchase prompt.
     */
    private int lineHeight;
    /**
     * Per-character pixel width. It sets the wrapped-text box width (charWidth * 10 or * 12), the
     * x of the loading dots and how far left the ticker text must move before it wraps.
     */
    private int charWidth;
    private com.a.a.d.Image screenImage;
    private com.a.a.d.Graphics screenGraphics;
    /**
     * Index into GameScreen.messages[0] for the loading and fade screens. It is re-rolled only on
     * the frame where timers[0] equals 1 in the loading state.
     */
    private int messageIndex;
    
    /**
     * Distance of the shop prompt above the bottom edge: the text is centred at y = 360 - 21 =
     * 339.
     */
    private int shopTextOffset;
    
    
    /**
     * Counter shared by drawShopPrompt, the cooldown blink in paint and drawMarkers. Each of them
     * increments it and sets it back to 0 when it reaches 20, so it runs 0..19 and its remainders
     * by 2, 4 and 10 drive the blinking.
     */
    int animTick;
    
    
    /**
     * Top y of the energy bar. The bar starts at x 87 and is energyBarWidth (164) pixels wide when
     * full.
     */
    private int energyBarY;
    private int energyBarWidth;
    /**
     * y of the coin icon and gold count in the battle HUD. coinIconX gives their x, and the number
     * starts 13 px right of the icon.
     */
    private int labelPosY;
    
    /**
     * Score positions for drawScore: slot i uses x = lineOffsets[i] and y = lineOffsets[i + 3].
     * Slot 0 is at (6, 40), slot 1 at (6, 90) and slot 2 at (6, 139).
     */
    private int lineOffsets[];
    private int coinIconX;
    
    /**
     * Distance of the continue prompt above the bottom edge: every cutscene draws it centred at y
     * = 360 - 25 = 335.
     */
    int promptOffset;
    /**
     * Frame counter for fades and cutscenes. This class only increments it: cutscenes cap it at 50
     * (event 6 at 10), text appears after it passes 5, 10 or 20, and the continue prompt after it
     * reaches 50 (event 8 at 30). drawFade counts it up to 7.
     */
    public int fadeStep;
    /**
     * Typewriter timing for typeText. typeStep counts the five-call pause before a line starts.
     * typeTick alternates 0 and 1, so a character is added on every second call.
     */
    private int typeTick;
    private int typeStep;
    /**
     * Typewriter progress: [0] is the number of characters shown in the current line, [1] is the
     * current line index, and [2] becomes non-zero once every line has been typed.
     */
    private int typeCounters[];
    QCSMIDlet midlet;
    /**
     * Target frame length in milliseconds for run(). A frame that finishes sooner sleeps for the
     * difference.
     */
    private int frameDelay;
    /**
     * The single game-state object. Every drawing and input method reads or writes its fields.
     */
    GameScreen state;
    
    /**
     * Sets the layout constants, allocates the off-screen buffer and then builds the GameScreen
     * bound to this view.
     */
    public GameView(QCSMIDlet midlet) {
        stopped = false;
        fillStyle = GameUtil.screen;
        lineHeight = GameUtil.screenHeight;
        charWidth = GameUtil.sampleWidth;
        texts = new String[1];
        texts[0] = "";
        // The 640x360 buffer size matches the full-screen fills and clip resets used throughout,
        // so every drawing assumes this resolution.
        screenImage = com.a.a.d.Image.createImage(640, 360);
        screenGraphics = screenImage.getGraphics();
        int[] zeros = {0};
        messageIndex = 0;
        
        byte[][] columnLayouts = {
            {0, 18, 20, 22}, { 0, 12, 13, 19}, { 0, 4, 18, 20}
        };
        
        // Starting point of the subState 4 wipe in render(), which sets the same values again when
        // timers[0] is 1 or less.
        wipeX = 640;
        wipeY = 180;
        shopTextOffset = 21;
        
        
        // Enemy health bar, 200x10 px and centred: (640 - 200) / 2 = 220 is its left edge, with a
        // 1 px frame around it.
        barWidth = 200;
        barHeight = 10;
        energyBarY = 295;
        energyBarWidth = 164;
        coinIconX = 410;
        labelPosY = 300;
        // Three x values followed by three y values; see the field comment on lineOffsets.
        lineOffsets = new int[] { 6, 6, 6, 40, 90, 139 };
        progressBarHeight = 10;
        // Cooldown bar size under the selected label. The fill clip uses progressBarWidth + 8, so
        // a full bar is 60 px wide, and it is progressBarHeight - 2 = 8 px tall.
        progressBarWidth = 52;
        
        
        promptOffset = 25;
        
        typeCounters = new int[3];
        this.midlet = midlet;
        frameDelay = 100;
        // Created last, so every field above already holds its value when GameScreen receives this
        // view.
        state = new GameScreen(this);
    }
    
    
    /**
     * Draws value as two digits, the separator image digitImgs[10], then pos as three digits, with
     * images 13 px apart and the last three moved 4 px left. For value 7 and pos 45 it draws 0, 7,
     * separator, 0, 4, 5 at x, x+13, x+26, x+35, x+48 and x+61. value must be 0..99 and pos 0..999
     * so that each digit index stays within 0..9.
     */
    private static void drawScore(int value, int pos, com.a.a.d.Graphics gfx, int x, int y, com.a.a.d.Image[] digitImgs) {
        int digits2[] = {
            0, 0
        };
        int digits3[] = {
            0, 0, 0
        };
        digits2[0] = value / 10;
        digits2[1] = value % 10;
        digits3[0] = pos / 100;
        digits3[1] = pos % 100 / 10;
        digits3[2] = pos % 10;
        // Slots 0-1 are the value digits, slot 2 is the separator and slots 3-5 are the pos
        // digits, taken from digits3 at dx - 3.
        for(int dx = 0; dx <= 5; dx++) {
            switch(dx) {
                case 0: 
                case 1: 
                    gfx.drawImage(digitImgs[digits2[dx]], dx * 13 + x, y, 20);
                    break;
                
                case 2: 
                    gfx.drawImage(digitImgs[10], dx * 13 + x, y, 20);
                    break;
                
                case 3: 
                case 4: 
                case 5: 
                    gfx.drawImage(digitImgs[digits3[dx - 3]], dx * 13 + x - 4, y, 20);
                    break;
                
                default:
                    break;
            }
        }
        
    }
    
    /**
     * Fills the whole 640x360 area. The colour stays set on gfx, so later draws that set no colour
     * of their own use it.
     */
    public static void fillScreen(int color, com.a.a.d.Graphics gfx) {
        gfx.setColor(color);
        gfx.fillRect(0, 0, 640, 360);
    }

    /**
     * Collects decimal digits least significant first, stopping once the quotient reaches 0, then
     * draws them in reverse. For 305 it stores [5, 0, 3] with lastIdx 2 and draws 3, 0, 5 at x,
     * x+w and x+2w, where w is the width of numImgs[0]. 0 draws a single "0". A negative value
     * gives a negative digit index, so value must be non-negative.
     */
    private static void drawNumber(int value, com.a.a.d.Graphics gfx, int x, int y, com.a.a.d.Image[] numImgs) {
        int val = value;
        int digits[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        int lastIdx = 0;
        // Ten slots are enough for any non-negative int, and the break on the last digit ends the
        // loop before the bound is reached.
        for(int i = 0; i <=  10; i++) {
            if(val / 10 <= 0) {
                digits[i] = val % 10;
                lastIdx = i;
                break;
            }
            digits[i] = val % 10;
            val /= 10;
            lastIdx = i;
        }
        
        int pos = 0;
        for(int i = lastIdx; i >= 0; i--) {
            gfx.drawImage(numImgs[digits[i]], numImgs[0].getWidth() * pos + x, y, 20);
            pos++;
        }
        
    }
    
    /**
     * Column fade followed by a text screen. While fadeStep is 0..6, ten 64 px columns are filled
     * to width 64 - xOff * 64 / 6. With dir 0 (xOff = 6 - fadeStep) they grow from 0 to 64 px;
     * with dir 1 they shrink from 64 to 0. At fadeStep 3 both give 32 px. The call that moves
     * fadeStep from 6 to 7 also draws the text screen.
     */
    private void drawFade(com.a.a.d.Graphics gfx, int dir) {
        if(fadeStep <=  6) {
            
            gfx.setColor(0);
            int xOff = 0;
            switch(dir) {
                case 0: 
                    xOff = 6 - fadeStep;
                    break;
                
                case 1: 
                    xOff = fadeStep;
                    break;
                
                default:
                    xOff = 0;
                    break;
            }
            for(int col = 0; col < 10; col++) {
                gfx.fillRect(col * 64, 0, 64 - xOff * 64 / 6, 360);
            }
            
            fadeStep++;
        }
        // After the fade, the screen is cleared and message messageIndex is wrapped at 11
        // characters in a box lineHeight * 10 tall. It goes through drawWrappedText, which draws
        // on the stored graphics field and not on gfx, so callers pass this.graphics.
        if(fadeStep > 6) {
            
            gfx.setColor(0);
            gfx.fillRect(0, 0, 640, 360);
            gfx.setColor(16777215);
            int lineLen = charWidth * 12;
            drawWrappedText(GameScreen.messages[0][messageIndex], 25, 30, lineLen, lineHeight * 10, 11, state.npcTimers);
        }
    }
    
    // Draws vertical strips every 2 pixels from startX to endX, blending color1 into color2.
    private static void drawGradient(com.a.a.d.Graphics gfx, int color1, int color2, int startX, int y, int endX, int stripWidth, int stripHeight) {
        // Each channel is interpolated linearly over the span, and xSpan must not be 0. Example:
        // low bytes 0 and 200 over startX 0..100 give 0 + 50 * 200 / 100 = 100 at x 50. Strips
        // advance 2 px whatever stripWidth is, so wider strips overlap the next one.
        int xSpan = endX - startX;
        int r1 = color1 & 0xff;
        int g1 = color1 >> 8 & 0xff;
        int b1 = color1 >> 16 & 0xff;
        int dr = (color2 & 0xff) - r1;
        int dg = (color2 >> 8 & 0xff) - g1;
        int db = (color2 >> 16 & 0xff) - b1;
        for(int x1 = startX; x1 < endX; x1 += 2) {
            int xOff = x1 - startX;
            int r = r1 + xOff * dr / xSpan;
            int g = g1 + xOff * dg / xSpan;
            int b = b1 + xOff * db / xSpan;
            gfx.setColor(b << 16 | g << 8 | r);
            gfx.fillRect(x1, y, stripWidth, stripHeight);
        }
        
    }
    
    /**
     * Clears the whole screen to colour 0 before drawing, so anything drawn earlier in the same
     * frame is wiped. Cutscenes therefore call it first and draw their text after it.
     */
    private static void drawPortrait(com.a.a.d.Graphics gfx, com.a.a.d.Image image, int x, int y) {
        fillScreen(0, gfx);
        gfx.drawImage(image, x, y, 17);
    }
    
    /**
     * The eight copies offset by one pixel in colour1 make a 1 px outline. The centre copy in
     * colour2 has to come last so it sits on top of them.
     */
    private static void drawOutlinedText(com.a.a.d.Graphics graphics, String s, int x, int y, int color1, int color2) {
        
        graphics.setColor(color1);
        graphics.drawString(s, x - 1, y - 1, 17);
        graphics.drawString(s, x - 1, y, 17);
        graphics.drawString(s, x - 1, y + 1, 17);
        graphics.drawString(s, x, y - 1, 17);
        graphics.drawString(s, x, y + 1, 17);
        graphics.drawString(s, x + 1, y - 1, 17);
        graphics.drawString(s, x + 1, y, 17);
        graphics.drawString(s, x + 1, y + 1, 17);
        graphics.setColor(color2);
        graphics.drawString(s, x, y, 17);
    }
    
    /**
     * The font image is a strip of 11 equal cells, and a character's cell is its code minus 47:
     * '/' maps to cell 0 and '0'..'9' to cells 1..10. "/12" draws cells 0, 2 and 3, each charW
     * apart starting at x + 2. Other characters fall outside the strip.
     */
    private static void drawSpriteText(com.a.a.d.Graphics graphics, String s, int x, int y, com.a.a.d.Image imgFont) {
        int len = s.length();
        int charW = imgFont.getWidth() / 11;
        int charH = imgFont.getHeight();
        for(int i = 0; i < len; i++) {
            GameUtil.drawFrame(graphics, i * charW + x + 2, y, imgFont, (s.charAt(i) - 47) * charW, 0, charW, charH, 0, 0);
        }
        
    }
    
    /**
     * Cuts text into chunks of maxChars characters and draws them inside the clip box (x, y, w, h)
     * on the stored graphics field, so paint must have stored it first. A block shorter than h is
     * centred vertically and offsets[1] is set to 0. A taller block scrolls: its first line starts
     * at y + h - offsets[1], and offsets[1] grows by 2 on every call without limit.
     */
    private void drawWrappedText(String text, int x, int y, int w, int h, int maxChars, int offsets[]) {
        int numLines = 0;
        // Ceiling division: 25 characters with maxChars 10 give 3 lines of 10, 10 and 5. An empty
        // text gives no lines.
        numLines = text.length() % maxChars != 0 ? text.length() / maxChars + 1 : text.length() / maxChars;
        String lines[] = new String[numLines];
        int start = 0;
        for(int i = 0; i < lines.length; i++) {
            if(maxChars > text.length() - start) {
                lines[i] = text.substring(start, text.length());
            } else {
                lines[i] = text.substring(start, start + maxChars);
            }
            start += maxChars;
        }
        
        int totalBlockHeight = lines.length * lineHeight;
        graphics.setClip(x, y, w, h);
        for(int i = 0; i < lines.length; i++) {
            // Centring example: 3 lines with lineHeight 20 and h 100 make a 60 px block, so line i
            // is drawn at y + 20 + 20 * i.
            if(totalBlockHeight < h) {
                graphics.drawString(lines[i], x, y + (h - lines.length * lineHeight) / 2 + lineHeight * i, 0);
            } else {
                graphics.drawString(lines[i], x, (y + h) - offsets[1] + lineHeight * i, 0);
            }
        }
        
        // The clip is restored to the full screen so the draws that follow in paint are not cut to
        // the text box.
        graphics.setClip(0, 0, 640, 360);
        if(totalBlockHeight < h) {
            offsets[1] = 0;
        } else {
            offsets[1] += 2;
        }
    }
    
    /**
     * Splits text into lines of 10 characters, centred at x 320, and scrolls them up from the
     * bottom of the band that starts at top and is height px tall. offsets[1] grows by 2 until it
     * reaches height, so the first line comes to rest at top. A band of 80 px settles after 40
     * calls.
     */
    private void drawScrollText(String text, int top, int height, int offsets[]) {
        int charsPerLine = 10;
        int numLines = 0;
        numLines = text.length() % charsPerLine != 0 ? text.length() / charsPerLine + 1 : text.length() / charsPerLine;
        String lines[] = new String[numLines];
        int start = 0;
        for(int i = 0; i < lines.length; i++) {
            if(charsPerLine > text.length() - start) {
                lines[i] = text.substring(start, text.length());
            } else {
                lines[i] = text.substring(start, start + charsPerLine);
            }
            start += charsPerLine;
        }

        graphics.setClip(0, top, 640, height);
        for(int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 320, (top + height) - offsets[1] + lineHeight * i, 17);
        }
        
        graphics.setClip(0, 0, 640, 360);
        if(offsets[1] < height) {
            offsets[1] += 2;
        }
    }

    /**
     * Typewriter that redraws the screen on each call. A line waits 5 calls (typeStep counting up
     * to 5), then gains one character every second call, and at its end typeStep goes back to 0 so
     * the next line waits again. A 4-character line takes 5 + 8 = 13 calls. It returns true once,
     * on the call after the last line completes, and the caller must then clear the counters.
     */
    private boolean typeText(com.a.a.d.Graphics gfx, String lines[]) {
        boolean done = false;
        fillScreen(0, gfx);
        gfx.setColor(16777215);
        int lenLines[] = new int[lines.length];
        for(int i = 0; i < lenLines.length; i++) {
            lenLines[i] = lines[i].length();
        }
        
        if(typeStep ==  5) {
            if(typeTick == 1) {
                typeCounters[0]++;
                if(typeCounters[0] >= lenLines[typeCounters[1]]) {
                    typeStep = 0;
                    typeCounters[0] = 0;
                    typeCounters[1]++;
                    if(typeCounters[1] >= lines.length) {
                        typeCounters[1] = 0;
                        typeCounters[2]++;
                    }
                }
                typeTick = 0;
            } else {
                typeTick++;
            }
        } else {
            typeStep++;
        }
        // Lines before the current one are drawn in full and the current one up to typeCounters[0]
        // characters. On the completing call the line index has already wrapped to 0, which is why
        // the block below redraws every line in full.
        for(int i = 0; i <=  typeCounters[1]; i++) {
            if(i < typeCounters[1]) {
                gfx.drawString(lines[i], 25, i * 23 + 60, 0);
                continue;
            }
            gfx.drawSubstring(lines[i], 0, typeCounters[0], 25, i * 23 + 60, 0);
        }
        
        if(typeCounters[2] != 0) {
            for(int i = 0; i < lines.length; i++) {
                gfx.drawString(lines[i], 25, i * 23 + 60, 0);
            }
            
            typeCounters[2] = 0;
            done = true;
        }
        return done;
    }

    /**
     * Draws backLayer entries whose cameraX field equals type and that are flagged dirty and lie
     * on screen relative to actors2[0].screenX. An entry is visible when worldX - screenX is
     * between -offsetX and 640: with screenX 1000, worldX 950 and offsetX 64 it gives -50 and is
     * drawn.
     */
    private void drawEffectsByType(int type, com.a.a.d.Graphics gfx) {
        for(int i = 0; i < state.backLayer.length; i++) {
            if(state.backLayer[i].cameraX ==  type && state.backLayer[i].dirty && state.backLayer[i].worldX - state.actors2[0].screenX > -state.backLayer[i].offsetX
             && state.backLayer[i].worldX - state.actors2[0].screenX < 640) {
                state.backLayer[i].draw(state.spriteFrames[2], GameScreen.frameCounts[2], gfx);
            }
        }
        
    }

    /**
     * Fills from x -80 with width 720, reaching past both screen edges. The question is drawn at
     * the centre and the two option labels are anchored at the bottom-left (5, 355) and
     * bottom-right (635, 355) corners.
     */
    public static void drawSoundPrompt(com.a.a.d.Graphics gfx) {
        String[][] labels = {
            {
                "开启音乐？", "开", "关"
            }
        };
        gfx.setColor(0);
        gfx.fillRect(-80, 0, 720, 360);
        gfx.setColor(15972160);
        gfx.drawString(labels[0][0], 320, 180, 33);
        String s1 = labels[0][1];
        String s2 = labels[0][2];
        gfx.setColor(15972160);
        gfx.drawString(s1, 5, 355, 36);
        gfx.drawString(s2, 635, 355, 40);
    }

    private static void drawImage(com.a.a.d.Graphics gfx, com.a.a.d.Image image, int x, int y) {
        gfx.drawImage(image, x, y, 20);
    }

    /**
     * Shows a complete page of lines with the same layout as typeText (x 25, y 60 + 23 * i) and
     * adds the continue prompt at (320, 320). It is used after the typewriter has finished a
     * briefing.
     */
    private static void drawDialogText(com.a.a.d.Graphics gfx, String[] lines) {
        fillScreen(0, gfx);
        gfx.setColor(0xffffff);
        int lenLines[] = new int[lines.length];
        for(int i = 0; i < lenLines.length; i++) {
            lenLines[i] = lines[i].length();
        }
        
        for(int i = 0; i < lines.length; i++) {
            gfx.drawString(lines[i], 25, i * 23 + 60, 0);
        }
        
        gfx.drawString("点此继续", 320, 320, 17);
    }

    /**
     * Same visibility test as drawEffectsByType, but for frontLayer entries with spriteFrames[12].
     * paint calls it after the back-layer calls, so front entries are drawn over them.
     */
    private void drawEffectsAlt(int type, com.a.a.d.Graphics gfx) {
        for(int i = 0; i < state.frontLayer.length; i++) {
            if(state.frontLayer[i].cameraX ==  type && state.frontLayer[i].dirty && state.frontLayer[i].worldX - state.actors2[0].screenX > -state.frontLayer[i].offsetX
             && state.frontLayer[i].worldX - state.actors2[0].screenX < 640) {
                state.frontLayer[i].draw(state.spriteFrames[12], GameScreen.frameCounts[12], gfx);
            }
        }
        
    }

    /**
     * Each labelPositions row is [x, y, width, height], filled in colour 65280. Row 0 is skipped.
     */
    private void drawGreenBars(com.a.a.d.Graphics gfx) {
        gfx.setColor(65280);
        for(int i = 0; i < state.labelPositions.length; i++) {
            if(i !=  0) {
                gfx.fillRect(state.labelPositions[i][0], state.labelPositions[i][1], state.labelPositions[i][2], state.labelPositions[i][3]);
            }
        }
        
    }

    /**
     * Slot i is drawn at labelBounds[2i], labelBounds[2i + 1]; null slots and slots 11 and 21 are
     * skipped. The picked item is drawn last, at (offsetY, currentY), so it stays above the slots
     * and sprite 0.
     */
    private void drawItems(com.a.a.d.Graphics gfx) {
        for(int i = 0; i < state.slotImages.length; i++) {
            if(state.slotImages[i] !=  null && i !=  11 && i !=  21) {
                gfx.drawImage(state.slotImages[i], state.labelBounds[i << 1], state.labelBounds[(i << 1) + 1], 20);
            }
        }
        
        if(state.sprites[0].dirty) {
            state.sprites[0].draw(state.spriteFrames[12], GameScreen.frameCounts[12], gfx);
        }
        if(state.pickedItem != null) {
            gfx.drawImage(state.pickedItem, state.offsetY, state.currentY, 20);
        }
    }

    /**
     * Only on the first page. animTick cycles 0..19, and animTick % 4 > 2 holds only for 3, 7, 11,
     * 15 and 19, so one frame in four uses the second text colour.
     */
    private void drawShopPrompt(com.a.a.d.Graphics gfx) {
        if(state.pageIndex ==  1) {
            for(int i = 0; i < state.sprites.length; i++) {
                if(state.sprites[i].dirty) {
                    state.sprites[i].draw(state.spriteFrames[13], GameScreen.frameCounts[13], gfx);
                }
            }
            
            animTick++;
            if(animTick ==  20) {
                animTick = 0;
            }
            if(animTick % 4 > 2) {
                drawOutlinedText(gfx, "点此商店", 320, 360 - shopTextOffset, 2633781, 15264459);
            } else {
                drawOutlinedText(gfx, "点此商店", 320, 360 - shopTextOffset, 2633781, 11120567);
            }
        }
    }

    /**
     * Shop panel. Tab dialogFlags[4] 0 lists supplies; tab 1 lists upgrades, scrolled by
     * dialogFlags[3]. Rows give icon, label, optional second label (-1 for none) and an index into
     * GameScreen.priceTable whose value is drawn as a number.
     */
    private void drawBuyPanel(com.a.a.d.Graphics gfx) {
        int[][] supplyItems = {
            {
                0, 18, 21, 0
            }, {
                1, 17, 21, 1
            }, {
                2, 20, -1, 2
            }, {
                3, 7, -1, 3
            }
        };
        int[][] upgradeItems = {
            {
                14, 25, -1, 6, 0
            }, {
                8, 23, 25, 0, -1
            }, {
                9, 24, 25, 1, -1
            }, {
                12, 23, 25, 4, 0
            }, {
                13, 24, 25, 5, 0
            }, {
                10, 23, 25, 2, 0
            }, {
                11, 24, 25, 3, 0
            }, {
                15, 25, -1, 7, 0
            }, {
                16, 25, -1, 8, 0
            }, {
                26, 25, -1, 9, 0
            }
        };
        // Supply tab. Row r = dialogFlags[2] + i puts its icon at labelCoords[2r] + 150, its label
        // after the width of shopImages[0] plus a gap, and its price from priceTable[0] at x 367.
        // In (d + i << 1), + binds tighter than <<, so it reads the same index as ((d + i) << 1).
        // The loop bound is the width of a row (4) and only four rows exist, so only
        // dialogFlags[2] = 0 keeps every row index in range.
        if(state.dialogFlags[4] ==  0) {
            for(int i = 0; i < supplyItems[state.dialogFlags[2]].length; i++) {
                gfx.drawImage(state.shopImages[supplyItems[state.dialogFlags[2] + i][0]], state.labelCoords[(state.dialogFlags[2] + i << 1)] + 150, state.labelCoords[((state.dialogFlags[2] + i) << 1) + 1] + 7, 20);
                gfx.drawImage(state.shopImages[supplyItems[state.dialogFlags[2] + i][1]], state.labelCoords[(state.dialogFlags[2] + i << 1)] + 155 + state.shopImages[0].getWidth() + 7, state.labelCoords[((state.dialogFlags[2] + i) << 1) + 1] + 7, 20);
                if(supplyItems[state.dialogFlags[2] + i][2] >= 0) {
                    gfx.drawImage(state.shopImages[supplyItems[state.dialogFlags[2] + i][2]], state.labelCoords[(state.dialogFlags[2] + i << 1)] + 155 + state.shopImages[0].getWidth() + 7 + state.shopImages[supplyItems[state.dialogFlags[2] + i][1]].getWidth(), state.labelCoords[((state.dialogFlags[2] + i) << 1) + 1] + 7, 20);
                }
                drawNumber(GameScreen.priceTable[0][supplyItems[state.dialogFlags[2] + i][3]], gfx, 367, state.labelCoords[((state.dialogFlags[2] + i) << 1) + 1] + 12, state.numImages);
            }
            
        } else if(state.dialogFlags[4] ==  1) {
            // Upgrade tab: four visible rows starting at row dialogFlags[3], so it must stay
            // within 0..6 for the ten-row table. The label is placed after the row's own icon
            // width. A negative priceTable[1] entry shows shopImages[27] in place of a number.
            for(int i = 0; i < 4; i++) {
                gfx.drawImage(state.shopImages[upgradeItems[state.dialogFlags[3] + i][0]], state.labelCoords[(state.dialogFlags[3] + i << 1)] + 150, state.labelCoords[((state.dialogFlags[3] + i) << 1) + 1] + 7, 20);
                gfx.drawImage(state.shopImages[upgradeItems[state.dialogFlags[3] + i][1]], state.labelCoords[(state.dialogFlags[3] + i << 1)] + 155 + state.shopImages[upgradeItems[state.dialogFlags[3] + i][0]].getWidth() + 7, state.labelCoords[(state.dialogFlags[3] + i << 1) + 1] + 7, 20);
                if(upgradeItems[state.dialogFlags[3] + i][2] >= 0) {
                    gfx.drawImage(state.shopImages[upgradeItems[state.dialogFlags[3] + i][2]], state.labelCoords[(state.dialogFlags[3] + i << 1)] + 155 + state.shopImages[upgradeItems[state.dialogFlags[3] + i][0]].getWidth() + 7 + state.shopImages[upgradeItems[state.dialogFlags[3] + i][1]].getWidth(), state.labelCoords[(state.dialogFlags[3] + i << 1) + 1] + 7, 20);
                }
                if(GameScreen.priceTable[1][upgradeItems[state.dialogFlags[3] + i][3]] >=  0) {
                    drawNumber(GameScreen.priceTable[1][upgradeItems[state.dialogFlags[3] + i][3]], gfx, 367, state.labelCoords[((state.dialogFlags[3] + i) << 1) + 1] + 14, state.numImages);
                } else {
                    gfx.drawImage(state.shopImages[27], 360, state.labelCoords[(state.dialogFlags[3] + i << 1) + 1] + 8, 20);
                }
            }
            
            // Preview of the selected upgrade's level. Level images are itemImages[level+15] or
            // [level+14], capped at 19. Higher levels move to (524, 96). For example,
            // upgradeLevels[1] = 3 gives itemImages[17] at (528, 94). Cases 2, 4 and 6 only draw the
            // overlay.
            switch(state.dialogFlags[1]) {
                case 0: 
                    if(state.upgradeLevels[8] > 0) {
                        gfx.drawImage(state.itemImages[state.upgradeLevels[8] + 15], state.upgradeLevels[8] ==  4 ? 524 : 528, state.upgradeLevels[8] ==  4 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[31], 528, 94, 20);
                    }
                    break;
                
                case 1: 
                    if(state.upgradeLevels[1] > 0) {
                        gfx.drawImage(state.upgradeLevels[1] < 6 ? state.itemImages[state.upgradeLevels[1] + 14] : state.itemImages[19], state.upgradeLevels[1] >=  5 ? 524 : 528, state.upgradeLevels[1] >=  5 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[20], 529, 92, 20);
                    }
                    break;
                
                case 2: 
                    if(state.upgradeLevels[1] > 0) {
                        gfx.drawImage(state.itemImages[20], 521, 90, 20);
                    }
                    break;
                
                case 3: 
                    if(state.upgradeLevels[11] > 0) {
                        gfx.drawImage(state.upgradeLevels[11] < 6 ? state.itemImages[state.upgradeLevels[11] + 14] : state.itemImages[19], state.upgradeLevels[11] >=  5 ? 524 : 528, state.upgradeLevels[11] >=  5 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[22], 530, 98, 20);
                    }
                    break;
                
                case 4: 
                    if(state.upgradeLevels[11] > 0) {
                        gfx.drawImage(state.itemImages[22], 530, 98, 20);
                    }
                    break;
                
                case 5: 
                    if(state.upgradeLevels[6] > 0) {
                        gfx.drawImage(state.upgradeLevels[6] < 6 ? state.itemImages[state.upgradeLevels[6] + 14] : state.itemImages[19], state.upgradeLevels[6] >=  5 ? 524 : 528, state.upgradeLevels[6] >=  5 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[21], 520, 96, 20);
                    }
                    break;
                
                case 6: 
                    if(state.upgradeLevels[6] > 0) {
                        gfx.drawImage(state.itemImages[21], 530, 96, 20);
                    }
                    break;
                
                case 7: 
                    if(state.upgradeLevels[3] > 0) {
                        gfx.drawImage(state.itemImages[state.upgradeLevels[3] + 15], state.upgradeLevels[3] >=  4 ? 524 : 528, state.upgradeLevels[3] >=  4 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[23], 529, 96, 20);
                    }
                    break;
                
                case 8: 
                    if(state.upgradeLevels[9] > 0) {
                        gfx.drawImage(state.itemImages[state.upgradeLevels[9] + 15], state.upgradeLevels[9] >=  4 ? 524 : 528, state.upgradeLevels[9] >=  4 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[32], 528, 96, 20);
                    }
                    break;
                
                case 9: 
                    if(state.upgradeLevels[13] > 0) {
                        gfx.drawImage(state.itemImages[state.upgradeLevels[13] + 15], state.upgradeLevels[13] >=  4 ? 524 : 528, state.upgradeLevels[13] >=  4 ? 96 : 94, 20);
                        gfx.drawImage(state.itemImages[33], 528, 96, 20);
                    }
                    break;
                
                default:
                    break;
            }
        }
        // The player's gold is drawn on both tabs at (246, 311) with the small digit images.
        drawNumber(state.gold, gfx, 246, 311, state.numImages);
        // The purchase prompt sits lineHeight + 4 px above the bottom edge and appears only while
        // slotUnlocks[0] is positive.
        if(state.slotUnlocks[0] > 0) {
            drawOutlinedText(gfx, "点此购买金钱", 320, 360 - (lineHeight + 4), 3548957, 16771413);
        }
    }

    /**
     * Platform callback routed to GameScreen.pauseGame.
     */
    @Override
    public final void update() {
        state.pauseGame();
    }

    /**
     * Platform callback routed to GameScreen.applyPendingState.
     */
    @Override
    public final void resume() {
        state.applyPendingState();
    }

    /**
     * Synchronized, so a frame is drawn as a whole. Inside this method graphics names the
     * parameter and this.graphics the stored field; they are the same object only when the
     * platform passes the same Graphics each frame. The helpers that draw text read the field.
     */
    @Override
    public final synchronized void paint(com.a.a.d.Graphics graphics) {
        
        // Stored only on the first call. Later Graphics objects reach the code below only through
        // the parameter.
        if(this.graphics ==  null) {
            this.graphics = graphics;
        }
        screenGraphics.setFont(fillStyle);
        state.paint(screenGraphics);
        // In these states the buffer is copied 80 px to the right through a clip that starts at x
        // 84; setClip receives 483 as the width and 320 as the height. All other frames, and any
        // frame where GameScreen.active is true, copy the buffer at the origin.
        if(((state.gameState ==  20 && !state.animated) || (state.gameState ==  66 && state.subState ==  2)
         || state.gameState ==  19 || state.gameState ==  72 || state.gameState ==  71 || state.gameState ==  69
         || state.gameState ==  52 || state.gameState ==  46) && GameScreen.active !=  true) {
            clipX = 84;
            clipY = 0;
            clipHeight = 483;
            clipWidth = 320;
            graphics.setClip(clipX, clipY, clipHeight, clipWidth);
            graphics.drawImage(screenImage, 80, 0, 0);
            graphics.setClip(0, 0, 640, 360);
        } else {
            graphics.drawImage(screenImage, 0, 0, 0);
        }
        // Overlays are drawn only while GameScreen.active is false. Otherwise the frame is just
        // the copied buffer.
        if(GameScreen.active ==  false) {
            this.graphics.setClip(0, 0, 640, 360);
            if(state.gameState ==  20 && state.subState ==  4 && !state.animated) {
            } else {
                // Forms 0..pageIndex-1 are painted in order, so later pages cover earlier ones. In
                // battle subState 5 with three pages, form 1 is left out.
                for(int i = 0; i < state.pageIndex; i++) {
                    if(state.gameState ==  20 && state.subState ==  5 && state.pageIndex ==  3) {
                        if(i !=  1) {
                            state.forms[i].paint(this.graphics, 0, 0);
                        }
                        continue;
                    }
                    // In state 60 the item layer goes above the single form when only one page is
                    // open, and under each form when more are open.
                    if(state.gameState ==  60) {
                        if(state.pageIndex ==  1) {
                            state.forms[i].paint(this.graphics, 0, 0);
                            drawItems(this.graphics);
                        } else {
                            drawItems(this.graphics);
                            state.forms[i].paint(this.graphics, 0, 0);
                        }
                        continue;
                    }
                    if(state.forms !=  null) {
                        state.forms[i].paint(this.graphics, 0, 0);
                        // With more than one page in state 64, the buy panel is drawn right after
                        // form 0 so the later forms cover it. With a single page, case 64 below
                        // draws it on top.
                        if(state.gameState ==  64 && state.pageIndex > 1 && i ==  0) {
                            drawBuyPanel(this.graphics);
                        }
                    }
                }
                
            }
            // A highlighted frame shows only the full 0xffffff fill. The switch and the event
            // cutscenes below are skipped.
            if(state.highlighted) {
                fillScreen(16777215, graphics);
            } else {
                switch(state.gameState) {
                    case 18: 
                        drawShopPrompt(graphics);
                        break;
                    
                    // Loading screen. Sprite 75 animates while timers[0] is 1..24, and the length
                    // check keeps index 75 in range. The dots suffix follows timers[0] % 4, so a
                    // negative timer matches no case and leaves it empty.
                    case 19: 
                        fillScreen(0, graphics);
                        if(state.timers[0] < 25 && state.timers[0] > 0 && state.sprites.length >= 76) {
                            state.sprites[75].update();
                            state.sprites[75].draw(state.spriteFrames[18], GameScreen.frameCounts[18], graphics);
                        }
                        if(state.timers[0] ==  1) {
                            messageIndex = GameUtil.randomSeededPositive(10, state.timers[0]);
                        }
                        String dots = "";
                        switch(state.timers[0] % 4) {
                            case 0: 
                                dots = "加载中";
                                break;
                            
                            case 1: 
                                dots = "加载中 .";
                                break;
                            
                            case 2: 
                                dots = "加载中 . .";
                                break;
                            
                            case 3: 
                                dots = "加载中 . . .";
                                break;
                        }
                        graphics.setColor(16777215);
                        String message = GameScreen.messages[0][messageIndex];
                        // Lines of 10 characters by ceiling division, drawn from y 32 with
                        // lineHeight spacing at x 50.
                        String messageLines[] = new String[message.length() % 10 == 0 ? message.length() / 10 : message.length() / 10 + 1];
                        int ix = 0;
                        for(int l = 0; l < messageLines.length; l++) {
                            if(10 > message.length() - ix) {
                                messageLines[l] = message.substring(ix, message.length());
                            } else {
                                messageLines[l] = message.substring(ix, ix + 10);
                            }
                            ix += 10;
                        }
                        for(int l = 0; l < messageLines.length; l++) {
                            graphics.drawString(messageLines[l], 50, lineHeight * l + 2 + 30, 0);
                        }
                        // With charWidth 20 and lineHeight 20 the loading text sits at (360, 300).
                        graphics.drawString(dots, 640 - charWidth * 6 - 160, 360 - lineHeight - 40, 0);
                        if(state.timers[0] <= 0) {
                            GameUtil.randomInt(10);
                        }
                        break;
                    
                    case 20: 
                        switch(state.subState) {
                            case 5: 
                                // An animated subState 5 frame returns from paint here, so no HUD,
                                // ticker or cutscene layer is drawn this frame.
                                if(state.animated) {
                                    return;
                                }
                                break;
                            
                            case 6: 
                                drawMarkers(graphics);
                                break;
                            
                            default:
                                break;
                        }
                        // Battle HUD: the coin icon numImages[11] and the gold count, then the
                        // energy bar in every substate except 5 and 6.
                        if(state.subState !=  4 && !state.animated) {
                            graphics.drawImage(state.numImages[11], coinIconX, labelPosY, 20);
                            drawNumber(state.gold, graphics, coinIconX + 13, labelPosY, state.numImages);
                            if(state.gameState ==  20 && (state.subState !=  6 && state.subState !=  5)) {
                                // During the bonus, the warning colour pairs show only while
                                // stepCounter[0] is under 7 and energy is at most two thirds of
                                // the maximum; otherwise the first pair is used. The fill is
                                // energyBarWidth * energy / maxEnergy, so maxEnergy must be
                                // positive. With max 300 and energy 150 the fill is 82 px.
                                if(state.bonusActive) {
                                    int energyBgColor;
                                    int energyFillColor;
                                    if(state.stepCounter[0] < 7 && state.energy <= (state.maxEnergy << 1) / 3) {
                                        if(state.energy > state.maxEnergy / 3) {
                                            energyBgColor = 10710547;
                                            energyFillColor = 16640261;
                                        } else {
                                            energyBgColor = 6883104;
                                            energyFillColor = 16716049;
                                        }
                                    } else {
                                        energyBgColor = 1539604;
                                        energyFillColor = 65280;
                                    }
                                    graphics.setColor(energyBgColor);
                                    graphics.fillRect(87, energyBarY, energyBarWidth, 20);
                                    graphics.setColor(energyFillColor);
                                    graphics.fillRect(87, energyBarY, energyBarWidth * state.energy / state.maxEnergy, 20);
                                    // During bonus steps 7..15 a segment standing for 300 energy
                                    // units is drawn just past the fill (87 + fill width), in
                                    // colour 65280 on odd steps and 16777215 on even steps, so it
                                    // flashes.
                                    switch(state.stepCounter[0]) {
                                        case 7: 
                                        case 9: 
                                        case 11: 
                                        case 13: 
                                            graphics.setColor(65280);
                                            graphics.fillRect(energyBarWidth * state.energy / state.maxEnergy + 7 + 80,
                                                 energyBarY, energyBarWidth * 300 / state.maxEnergy, 20);
                                            break;
                                        
                                        case 8: 
                                        case 10: 
                                        case 12: 
                                        case 14: 
                                        case 15: 
                                            graphics.setColor(16777215);
                                            graphics.fillRect(energyBarWidth * state.energy / state.maxEnergy + 7 + 80,
                                                 energyBarY, energyBarWidth * 300 / state.maxEnergy, 20);
                                            break;
                                        
                                        default:
                                            break;
                                    }
                                } else {
                                    int energyBgColor;
                                    int energyFillColor;
                                    // Outside the bonus the colour follows thirds of maxEnergy:
                                    // with max 300, above 200 uses the first pair, 101..200 the
                                    // second and 100 or less the third.
                                    if(state.energy > (state.maxEnergy << 1) / 3) {
                                        energyBgColor = 1539604;
                                        energyFillColor = 65280;
                                    } else if(state.energy > state.maxEnergy / 3) {
                                        energyBgColor = 10710547;
                                        energyFillColor = 16640261;
                                    } else {
                                        energyBgColor = 6883104;
                                        energyFillColor = 16716049;
                                    }
                                    graphics.setColor(energyBgColor);
                                    graphics.fillRect(87, energyBarY, energyBarWidth, 20);
                                    graphics.setColor(energyFillColor);
                                    graphics.fillRect(87, energyBarY, energyBarWidth * state.energy / state.maxEnergy, 20);
                                }
                            }
                            // Sprites 43..72 are drawn when dirty. The first five are hidden on
                            // stage 21 or at difficulty 2, and the first six in substates 5 and 6.
                            for(int i = 0; i < 30; i++) {
                                if((i <= 4 && (state.stageId ==  21 || state.difficulty ==  2)) ||
                                     !state.sprites[i + 43].dirty || i <=  5 && state.gameState ==  20 && (state.subState ==  6 || state.subState ==  5)) {
                                    continue;
                                }
                                state.sprites[i + 43].draw(state.spriteFrames[12], GameScreen.frameCounts[12], graphics);
                            }
                            
                            if(state.gameState ==  20 && (state.subState !=  6 && state.subState !=  5)) {
                                if(state.sprites[7].dirty) {
                                    state.sprites[7].draw(state.spriteFrames[12], GameScreen.frameCounts[12], graphics);
                                }
                                // stats[4] is the stored charge count, drawn beside sprite 7 at
                                // +42, +8.
                                drawNumber(state.stats[4], graphics, state.sprites[7].screenX + 42, state.sprites[7].screenY + 8, state.numImages);
                            }
                            // Stage rows are buttonState[1] * 25 + buttonState[2], so 25 stages per
                            // group: group 2, stage 3 is row 53.
                            if((state.actors[1][0].mode ==  23 || state.actors[1][0].mode ==  28) &&
                                     (GameScreen.stageTable[state.buttonState[1] * 25 + state.buttonState[2]][2] !=  4)) {
                                // The enemy's maxSpeed serves as the bar maximum and volume as the
                                // current value. The clip width volume * 200 / maxSpeed cuts off
                                // the two gradients: at volume 50 of 200 only the first 50 px
                                // show. maxSpeed must be positive.
                                int maxEnemyHp = state.actors[1][0].maxSpeed;
                                int enemyHp = state.actors[1][0].volume;
                                graphics.setColor(5665660);
                                graphics.fillRect((640 - barWidth - 2) / 2, 9, barWidth + 2, barHeight + 2);
                                graphics.setColor(8104118);
                                graphics.fillRect((640 - barWidth) / 2, 10, barWidth, barHeight);
                                graphics.setClip((640 - barWidth) / 2, 10, enemyHp * barWidth / maxEnemyHp, barHeight);
                                drawGradient(graphics, 7741194, 15533831, (640 - barWidth) / 2, 10, (640 - barWidth) / 2 + 100, barHeight, barHeight);
                                drawGradient(graphics, 15533831, 16417798, (640 - barWidth) / 2 + 100, 10, (640 - barWidth) / 2 + 100 + 94, barHeight, barHeight);
                                graphics.setClip(0, 0, 640, 360);
                            }
                            // At difficulty 2 the second enemy's bar takes the same screen
                            // position, so when both conditions hold, this bar is drawn over the
                            // first.
                            if(state.difficulty ==  2) {
                                int maxEnemyHp = state.actors[1][1].maxSpeed;
                                int enemyHp = state.actors[1][1].volume;
                                graphics.setColor(5665660);
                                graphics.fillRect((640 - barWidth - 2) / 2, 9, barWidth + 2, barHeight + 2);
                                graphics.setColor(8104118);
                                graphics.fillRect((640 - barWidth) / 2, 10, barWidth, barHeight);
                                graphics.setClip((640 - barWidth) / 2, 10, enemyHp * barWidth / maxEnemyHp, 10);
                                drawGradient(graphics, 7741194, 15533831, (640 - barWidth) / 2, 10, (640 - barWidth) / 2 + 20 + 100, barHeight, barHeight);
                                drawGradient(graphics, 15533831, 16417798, (640 - barWidth) / 2 + 120, 10, (640 - barWidth) / 2 + 120 + 92, barHeight, barHeight);
                                graphics.setClip(0, 0, 640, 360);
                            }
                            if(state.sprites[87].dirty) {
                                state.sprites[87].draw(state.spriteFrames[16], GameScreen.frameCounts[16], graphics);
                            }
                            if(state.sprites[73].dirty) {
                                state.sprites[73].draw(state.spriteFrames[16], GameScreen.frameCounts[16], graphics);
                            }
                            // When sprite 74's conditions fail, its frame, speed, dirty flag and
                            // state.animTimer are cleared, so it restarts from frame 0 the next
                            // time it appears.
                            if(state.sprites[74].dirty && state.pageIndex ==  1 && state.player.stateId !=  5 && state.subState ==  1) {
                                state.sprites[74].draw(state.spriteFrames[19], GameScreen.frameCounts[19], graphics);
                            } else {
                                state.sprites[74].frameIndex = 0;
                                state.sprites[74].speedScale = 0;
                                state.sprites[74].dirty = false;
                                state.animTimer = 0;
                            }
                            if(state.subState ==  1) {
                                animTick++;
                                if(animTick ==  20) {
                                    animTick = 0;
                                }
                                if(state.ammo[3] >= 0 && state.pageIndex ==  1 && state.difficulty ==  0 &&
                                     (GameScreen.stageTable[state.buttonState[1] * 25 + state.buttonState[2]][2] !=  4)) {
                                    int labelIndex = 0;
                                    // Takes the last choice slot in state 3 and adds 4 to name its
                                    // label: choiceStates {1, 3, -1} gives "label5". With no slot
                                    // in state 3 it looks up "label0".
                                    for(int i = 0; i < state.choiceStates.length; i++) {
                                        if(state.choiceStates[i] ==  3) {
                                            labelIndex = i + 4;
                                        }
                                    }
                                    
                                    String labelId = "label" + labelIndex;
                                    int labelX = state.forms[state.pageIndex - 1].getChild(labelId).x + 10;
                                    int labelY = state.forms[state.pageIndex - 1].getChild(labelId).y + 34;
                                    // A full cooldown flashes 0xffffff on even animTick values. On
                                    // odd values, or while charging, the fill clip is cur * 60 /
                                    // max + 1 px wide: cur 30 of 60 gives 31 px. A full bar
                                    // therefore alternates between the two colours, and
                                    // cooldowns[1] must be positive.
                                    if(animTick % 2 ==  0 && state.cooldowns[0] >= state.cooldowns[1]) {
                                        if(state.cooldowns[0] >= state.cooldowns[1]) {
                                            graphics.setClip(labelX - 2, labelY + 2, (progressBarWidth + 8) + 1, progressBarHeight - 2);
                                            drawGradient(graphics, 16777215, 16777215, labelX - 2, labelY + 1, progressBarWidth + labelX + 1, 10, progressBarHeight);
                                            graphics.setClip(0, 0, 640, 360);
                                        }
                                    } else {
                                        // Holds progressBarHeight (10). The clip is 2 px shorter
                                        // and starts 2 px below labelY.
                                        int filledWidth = progressBarHeight;
                                        int curVal = state.cooldowns[0];
                                        int maxVal = state.cooldowns[1];
                                        graphics.setClip(labelX - 2, labelY + 2, curVal * (progressBarWidth + 8) / maxVal + 1, filledWidth - 2);
                                        drawGradient(graphics, 14512434, 16708270, labelX - 2, labelY + 1, progressBarWidth + labelX + 7 + 1, 10, filledWidth);
                                        graphics.setClip(0, 0, 640, 360);
                                    }
                                }
                            }
                            if(state.gameState ==  20 && (state.subState !=  6 && state.subState !=  5)) {
                                // Each active choice slot except the last shows its statBuffer
                                // pair (2c, 2c + 1) through drawScore. Slot 1 with choice 2 reads
                                // statBuffer[4] and [5] at (6, 90). lineOffsets has three pairs,
                                // so at most three slots can be drawn.
                                for(int i = 0; i < state.choiceStates.length - 1; i++) {
                                    if(state.choiceStates[i] ==  -1 || state.choiceStates[i] ==  3 ||
                                         state.stageId ==  21 || state.difficulty ==  2) {
                                        continue;
                                    }
                                    drawScore(state.statBuffer[state.choiceStates[i] << 1], state.statBuffer[(state.choiceStates[i] << 1) + 1], graphics,
                                             lineOffsets[i], lineOffsets[i + 3], state.bigNumImages);
                                }
                            }
                            // Effects are layered by call order: back types 3 and 1, then front
                            // types 0, 2, 3 and 1, each drawn over the earlier ones.
                            if(state.pageIndex <=  1) {
                                drawEffectsByType(3, graphics);
                                drawEffectsByType(1, graphics);
                                drawEffectsAlt(0, graphics);
                                drawEffectsAlt(2, graphics);
                                drawEffectsAlt(3, graphics);
                                drawEffectsAlt(1, graphics);
                            }
                        }
                        break;
                    
                    case 46: 
                        drawGreenBars(graphics);
                        break;
                    
                    // Closing columns while timers[0] is under 10, opening columns after that.
                    // Both directions share fadeStep, so the columns move only while it is 0..6
                    // when drawFade is called.
                    case 59: 
                        if(state.timers[0] < 10) {
                            drawFade(this.graphics, 0);
                        } else {
                            drawFade(this.graphics, 1);
                        }
                        break;
                    
                    case 64: 
                        if(state.pageIndex ==  1) {
                            drawBuyPanel(graphics);
                        }
                        break;
                    
                    default:
                        break;
                }
                // Briefing: stage 2 types briefs[0] and stage 1 types briefs[1]. When typing ends,
                // the stage goes up by 4, so stage 6 or 5 shows the same brief statically through
                // briefs[6 - stage]. The typewriter counters are cleared here for the next brief.
                if(state.gameState ==  65 && state.dialogStage > 0) {
                    if(state.dialogStage <=  2) {
                        if(typeText(graphics, GameScreen.briefs[2 - state.dialogStage])) {
                            state.dialogStage += 4;
                            typeTick = 0;
                            typeTick = 0;
                            typeCounters[0] = 0;
                            typeCounters[1] = 0;
                            typeCounters[2] = 0;
                        }
                    } else {
                        drawDialogText(graphics, GameScreen.briefs[6 - state.dialogStage]);
                    }
                } else if((state.gameState ==  65 || state.animated) && state.mode !=  -1) {
label0:
                    {
                        // Cases that leave through label0 skip the shared portrait step after the switch.
                        int offsetX = 0;
                        int offsetY = 0;
                        switch(state.eventId) {
                            case 1: 
                                // Shake: while timers[6] has not reached timers[16], the portrait
                                // moves by a random amount whose sign follows the parity of
                                // timers[6], and timers[6] counts up each frame. After that it
                                // stays at x 320.
                                if(state.mode ==  1) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        if(state.timers[6] % 2 ==  0) {
                                            offsetX = GameUtil.randomInt(6);
                                        } else {
                                            offsetX = -GameUtil.randomInt(6);
                                        }
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], offsetX + 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawScrollText(GameScreen.bigTexts[0], 180, lineHeight << 2, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 2: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 10) {
                                        drawWrappedText(GameScreen.bigTexts[1], (640 - (charWidth * 10)) / 2, 210, (charWidth) * 10, lineHeight * 3, 10, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                } else {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                }
                                break label0;
                            
                            case 51: 
                                if(state.mode > 0) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        // Slide-in: with timers[16] = 20 and timers[6] = 5 the
                                        // offsets are 480 and 270, putting the portrait at (-153,
                                        // 270). Once the counters are equal the offsets stay 0 and
                                        // it rests at (327, 0).
                                        offsetX = 640 - state.timers[6] * 640 / state.timers[16];
                                        offsetY = 360 - state.timers[6] * 360 / state.timers[16];
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], 327 - offsetX, offsetY + 0);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawWrappedText(GameScreen.bigTexts[11], (640 - (lineHeight) * 10) / 2, 245, charWidth * 10, lineHeight * 3 - 1, 10, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 3: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 10) {
                                        drawScrollText(GameScreen.bigTexts[2], 180, lineHeight << 2, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 4: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                // This case leaves the switch with a plain break, so the shared
                                // step after the switch draws the portrait again and increments
                                // fadeStep a second time. Event 4 therefore reaches its prompt in
                                // about half the frames.
                                break;
                            
                            case 5: 
                                // Event 5 gets only the shared portrait step after the switch.
                                break;
                            
                            case 6: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    // This event caps fadeStep at 10 and draws no text or prompt.
                                    if(fadeStep < 10) {
                                        fadeStep++;
                                    }
                                }
                                break label0;
                            
                            case 8: 
                                if(state.mode ==  1) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        if(state.timers[6] % 2 ==  0) {
                                            offsetX = GameUtil.randomInt(6);
                                        } else {
                                            offsetX = -GameUtil.randomInt(6);
                                        }
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], offsetX + 320, 40);
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    // Event 8 shows its prompt from fadeStep 30, earlier than the
                                    // other events' 50, and sets the text colour only when it
                                    // draws the prompt.
                                    if(fadeStep >= 30) {
                                        graphics.setColor(0xffffff);
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 45: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 10) {
                                        drawScrollText(GameScreen.bigTexts[3], 180, (lineHeight << 2) - 5, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 17: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawScrollText(GameScreen.bigTexts[4], 180, (lineHeight << 2) - 5, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 24: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawScrollText(GameScreen.bigTexts[5], 180, (lineHeight << 2) - 5, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 26: 
                                if(state.mode > 0) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        if(state.timers[6] % 2 ==  0) {
                                            offsetX = GameUtil.randomInt(6);
                                        } else {
                                            offsetX = -GameUtil.randomInt(6);
                                        }
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], offsetX + 320, 5);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawScrollText(GameScreen.bigTexts[6], 180, lineHeight << 2, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 28: 
                                if(state.mode > 0) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        if(state.timers[6] % 2 ==  0) {
                                            offsetX = GameUtil.randomInt(6);
                                        } else {
                                            offsetX = -GameUtil.randomInt(6);
                                        }
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], offsetX + 320, 5);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 10) {
                                        drawScrollText(GameScreen.bigTexts[7], 120, lineHeight * 3, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 29: 
                                if(state.mode > 0) {
                                    if(state.timers[6] !=  state.timers[16]) {
                                        if(state.timers[6] % 2 ==  0) {
                                            offsetX = GameUtil.randomInt(6);
                                        } else {
                                            offsetX = -GameUtil.randomInt(6);
                                        }
                                        state.timers[6]++;
                                    }
                                    drawPortrait(graphics, state.extraPortraits[0], offsetX + 320, 5);
                                    graphics.setColor(0xffffff);
                                    // Mode 1 waits 20 frames before its text and modes 2 and 3
                                    // wait 5. Each mode scrolls a different bigTexts entry in the
                                    // same band at y 215.
                                    if(fadeStep > 20 && state.mode ==  1) {
                                        drawScrollText(GameScreen.bigTexts[8], 215, lineHeight * 3, state.npcTimers);
                                    } else if(fadeStep > 5 && state.mode ==  2) {
                                        drawScrollText(GameScreen.bigTexts[9], 215, lineHeight * 3, state.npcTimers);
                                    } else if(fadeStep > 5 && state.mode ==  3) {
                                        drawScrollText(GameScreen.bigTexts[10], 215, lineHeight * 3, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                    if(fadeStep >= 50) {
                                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                                    }
                                }
                                break label0;
                            
                            case 43: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep > 20) {
                                        drawScrollText("恭喜通关", 180, (lineHeight << 2) - 5, state.npcTimers);
                                    }
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                }
                                break label0;
                            
                            case 7: 
                            case 27: 
                            case 10: 
                            case 11: 
                            case 12: 
                            case 13: 
                            case 14: 
                            case 15: 
                            case 18: 
                            case 19: 
                            case 20: 
                            case 21: 
                            case 22: 
                            case 23: 
                            case 25: 
                            case 30: 
                            case 31: 
                            case 32: 
                            case 33: 
                            case 46: 
                            case 47: 
                            case 48: 
                            case 49: 
                            case 50: 
                                if(state.mode > 0) {
                                    // Only this group checks extraPortraits[0] for null. It draws
                                    // no text or prompt.
                                    if(state.extraPortraits[0] != null) {
                                        drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    }
                                    graphics.setColor(0xffffff);
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                }
                                break label0;
                            
                            case 9: 
                                if(state.mode > 0) {
                                    drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                                    graphics.setColor(0xffffff);
                                    if(fadeStep < 50) {
                                        fadeStep++;
                                    }
                                }
                                break label0;
                            
                            default:
                                break label0;
                        }
                        // Reached only by event 4 and event 5; the other cases leave through
                        // label0.
                        if(state.mode > 0) {
                            drawPortrait(graphics, state.extraPortraits[0], 320, 40);
                            graphics.setColor(0xffffff);
                            if(fadeStep < 50) {
                                fadeStep++;
                            }
                        }
                    }
                    // The continue prompt for these four events is drawn every frame with no
                    // fadeStep wait. For 4, 45 and 8 it overlaps the prompt drawn inside their
                    // cases.
                    if((state.gameState ==  65 || state.animated) && (state.eventId ==  4 || state.eventId ==  45
                             || state.eventId ==  8 || state.eventId ==  9)) {
                        graphics.drawString("点此继续", 320, 360 - promptOffset, 17);
                    }
                }
            }
        }
    }

    /**
     * Touch, key and drag callbacks all forward to GameScreen; a drag goes to onPointerPressed2.
     */
    @Override
    protected final void onPointerPressed(int x, int y) {
        state.onPointerPressed(x, y);
    }

    @Override
    protected final void onKeyReleased(int key) {
        state.onKeyReleased(key);
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        state.onKey(keyCode);
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        state.onPointerPressed2(x, y);
    }

    /**
     * subState 0 clears the screen, 3 and unlisted values draw nothing, 4 runs the wipe, and 1, 2
     * and 5..9 draw the world. The world layers stack in this order: layer 0, actors[2], layer 1,
     * dots, actors[1], layer 2, actors[0], sprites, effects and the HUD.
     */
    public final void render(com.a.a.d.Graphics gfx) {
        switch(state.subState) {
            case 0: 
                fillScreen(0, gfx);
                break;
            
            case 3: 
            default:
                break;
            
            case 1: 
            case 2: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
                // Marker size and marker image are chosen together: size 20 goes with iconImages[9]
                // and size 16 with iconImages[2]. Both depend on player.isAirborne or hardMode.
                int markerSize;
                if(state.player.isAirborne ||
                     state.hardMode) {
                    markerSize = 20;
                } else {
                    markerSize = 16;
                }
                // The background colour comes from bgColors[bgIndex]. A highlighted frame replaces
                // the whole world with a 0xffffff fill.
                fillScreen(state.bgColors[state.bgIndex], gfx);
                if(state.highlighted) {
                    fillScreen(16777215, gfx);
                    break;
                }
                state.actors2[0].drawLayer(0, state.layerIds[state.themeIndex], state.themePaths[state.themeIndex], gfx, state.themeIndex);
                // Substates 5 and 6 draw only the first two map layers, with no actors or HUD.
                if(state.subState ==  5 || state.subState ==  6) {
                    state.actors2[0].drawLayer(1, state.layerIds[state.themeIndex], state.themePaths[state.themeIndex], gfx, state.themeIndex);
                    break;
                }
                for(int i = 0; i < state.actors[2].length; i++) {
                    state.actors[2][i].draw(state.frameData[state.npcData[2][i][0]], GameScreen.frameDataCounts[state.npcData[2][i][0]], gfx);
                }
                
                state.actors2[0].drawLayer(1, state.layerIds[state.themeIndex], state.themePaths[state.themeIndex], gfx, state.themeIndex);
                gfx.setColor(0);
                // flagGrid rows hold world x and y; subtracting the camera position gives the
                // screen position. A negative x marks an empty row.
                for(int i = 0; i < state.flagGrid[1].length; i++) {
                    if(state.flagGrid[1][i][0] >= 0) {
                        gfx.fillRect(state.flagGrid[1][i][0] - state.actors2[0].screenX, state.flagGrid[1][i][1] - state.actors2[0].screenY, 2, 2);
                    }
                }
                
                // actors[1] are the ones with health and hit effects. Reversed actors are skipped
                // for drawing, and their status kind is cleared at the end of the loop.
                for(int i = 0; i < state.actors[1].length; i++) {
                    if(!state.actors[1][i].reversed && state.actors[1][i] != null) {
                        if(state.layoutMode ==  6 && i == 0) {
                            state.actors[1][i].draw(state.frameData[25], GameScreen.frameDataCounts[25], gfx);
                            if(state.actors[1][i].showBar) {
                                gfx.setColor(255);
                                gfx.drawRect((state.actors[1][i].screenX + (state.actors[1][i].offsetX >> 1)) - 26, (state.actors[1][i].screenY - 20) - 3, 52, 6);
                                gfx.setColor(65535);
                                // Bar fill is (26 - frameBuffer[0]) * 2 px: 52 px at 0, 26 px at 13,
                                // empty at 26.
                                gfx.fillRect((state.actors[1][i].screenX + (state.actors[1][i].offsetX >> 1)) - 26, (state.actors[1][i].screenY - 20) - 2, (26 - state.actors[1][i].frameBuffer[0]) << 1, 4);
                            }
                        } else if(state.actors[1][i].rotationZ ==  1 || state.actors[1][i].rotationZ ==  2 ||
                            state.actors[1][i].rotationZ ==  3) {
                            state.actors[1][i].draw(state.frameData[state.npcData[1][i][0]], GameScreen.frameDataCounts[state.npcData[1][i][0]], gfx);
                        } else if(state.actors[1][i].rotationZ ==  6 ||
                            state.actors[1][i].rotationZ ==  7) {
                            state.actors[1][i].draw(state.frameData[state.npcData[1][i][0]], GameScreen.frameDataCounts[state.npcData[1][i][0]], gfx);
                        } else {
                            state.actors[1][i].draw(state.frameData[state.npcData[1][i][0]], GameScreen.frameDataCounts[state.npcData[1][i][0]], gfx);
                        }
                        // Hit effect, shown only for amplitudes other than 8, 9, 25..29 and
                        // 32..37. shotPhase is -1 after a frame without a hit, so it starts at 0
                        // and counts to 13, then wraps to 0 while hits continue. Phases 0-2 use
                        // action 0, 3 action 1, 4 action 2, and 5..13 cycle actions 9, 10 and 11
                        // three times.
                        if(state.actors[1][i].hitThisFrame) {
                            if(state.actors[1][i].shotPhase <= 13 && state.actors[1][i].amplitude !=  9
                                && (state.actors[1][i].amplitude < 32 || state.actors[1][i].amplitude > 37)
                                && state.actors[1][i].amplitude !=  8
                                && (state.actors[1][i].amplitude > 29 || state.actors[1][i].amplitude < 25)) {
                                if(state.actors[1][i].volume >= 0) {
                                    if(state.actors[1][i].shotPhase >= 13) {
                                        state.actors[1][i].shotPhase = 0;
                                    } else if(state.actors[1][i].shotPhase < 13) {
                                        state.actors[1][i].shotPhase++;
                                    }
                                    switch(state.actors[1][i].shotPhase) {
                                        case 0: 
                                        case 1: 
                                        case 2: 
                                            state.sprites[11].setAction(0, 0);
                                            break;
                                        
                                        case 3: 
                                            state.sprites[11].setAction(1, 0);
                                            break;
                                        
                                        case 4: 
                                            state.sprites[11].setAction(2, 0);
                                            break;
                                        
                                        case 5: 
                                        case 8: 
                                        case 11: 
                                            state.sprites[11].setAction(9, 0);
                                            break;
                                        
                                        case 6: 
                                        case 9: 
                                        case 12: 
                                            state.sprites[11].setAction(10, 0);
                                            break;
                                        
                                        case 7: 
                                        case 10: 
                                        case 13: 
                                            state.sprites[11].setAction(11, 0);
                                            break;
                                        
                                        default:
                                            break;
                                    }
                                    // The effect is centred on the actor: screenX + baseX +
                                    // offsetX / 2 across and 17 px below screenY + baseY.
                                    state.sprites[11].setScreenPosition(state.actors[1][i].screenX + state.actors[1][i].baseX + (state.actors[1][i].offsetX / 2),
                                         state.actors[1][i].screenY + (state.actors[1][i].baseY) + 17);
                                    if(state.actors[1][i].shotPhase <= 13 && state.actors[1][i].mode !=  19
                                        && state.actors[1][i].mode !=  20 && state.actors[1][i].mode !=  21
                                        && state.actors[1][i].mode !=  22 && state.actors[1][i].mode !=  23
                                        && state.actors[1][i].mode !=  24 && state.actors[1][i].mode !=  27
                                        && state.actors[1][i].mode !=  28 && state.actors[1][i].mode !=  30
                                        && (state.actors[1][i].rotationZ !=  3 && state.actors[1][i].rotationZ !=  9
                                             || state.actors[1][i].amplitude !=  30) && (state.player.stateId ==  0
                                             || state.player.stateId ==  3)) {
                                        state.sprites[11].draw(state.spriteFrames[11], GameScreen.frameCounts[11], gfx);
                                    }
                                }
                                // Health ring, drawn only on frames the actor is hit. In (offsetX
                                // - markerSize >> 1) the subtraction happens before the shift,
                                // which centres the marker over the actor. The black sector covers
                                // the lost share: volume 75 of 100 gives 360 - 270 = 90 degrees,
                                // and full health gives 0.
                                if(state.actors[1][i].mode !=  19 && state.actors[1][i].mode !=  21 && state.actors[1][i].mode !=  20 && state.actors[1][i].mode !=  22 && state.actors[1][i].mode !=  23 && state.actors[1][i].mode !=  24 && state.actors[1][i].mode !=  28 && (state.actors[1][i].mode !=  30 || i >  1) && (state.actors[1][i].rotationZ !=  3 && state.actors[1][i].rotationZ !=  9 || state.actors[1][i].amplitude !=  30)) {
                                    gfx.drawImage(!state.player.isAirborne && !state.hardMode ? state.iconImages[2] : state.iconImages[9], state.actors[1][i].screenX + (state.actors[1][i].offsetX - markerSize >> 1),
                                         state.actors[1][i].screenY - 15, 20);
                                    gfx.setColor(0);
                                    int markerX = state.actors[1][i].screenX;
                                    gfx.fillArc(markerX + (state.actors[1][i].offsetX - markerSize >> 1), state.actors[1][i].screenY - 15, markerSize, markerSize, 0,
                                         state.actors[1][i].volume !=  state.actors[1][i].maxSpeed ? 360 - (state.actors[1][i].volume * 360) / state.actors[1][i].maxSpeed : 0);
                                }
                            }
                        } else {
                            // Resetting to -1 makes the next hit start at phase 0.
                            state.actors[1][i].shotPhase = -1;
                        }
                    }
                    // The status icon sits at the actor's right edge. It blinks because it is only
                    // drawn on even frameBuffer[0]. The continue skips the dead-reset below.
                    if(state.kinds[i] !=  0 && !state.actors[1][i].reversed) {
                        if(state.actors[1][i].stunned || state.actors[1][i].poisoned) {
                            state.sprites[11].setAction(8, 0);
                        } else {
                            state.sprites[11].setAction(7, 0);
                        }
                        state.sprites[11].setScreenPosition(state.actors[1][i].screenX + state.actors[1][i].baseX + state.actors[1][i].offsetX,
                             state.actors[1][i].screenY + 10);
                        if(!state.actors[1][i].reversed && state.actors[1][i].frameBuffer[0] % 2 ==  0) {
                            state.sprites[11].draw(state.spriteFrames[11], GameScreen.frameCounts[11], gfx);
                        }
                      continue;
                    }
                    if(state.actors[1][i].reversed) {
                        state.kinds[i] = 0;
                    }
                }
                
                // Layer 2 goes over the enemies, and the actors[0] group over layer 2.
                state.actors2[0].drawLayer(2, state.layerIds[state.themeIndex], state.themePaths[state.themeIndex], gfx, state.themeIndex);
                for(int i = 0; i < state.actors[0].length; i++) {
                    state.actors[0][i].draw(state.frameData[state.npcData[0][i][0]], GameScreen.frameDataCounts[state.npcData[0][i][0]], gfx);
                }
                
                gfx.setColor(0);
                // Sprites 76..84 pair with actors[1][0..8] and use frames 25 when that actor's
                // mode is 27, otherwise frames 17. actors[1] must therefore hold at least nine
                // actors.
                for(int i = 0; i < 9; i++) {
                    if(state.sprites[i + 76].dirty) {
                        if(state.actors[1][i].mode ==  27) {
                            state.sprites[i + 76].draw(state.spriteFrames[25], GameScreen.frameCounts[25], gfx);
                        } else {
                            state.sprites[i + 76].draw(state.spriteFrames[17], GameScreen.frameCounts[17], gfx);
                        }
                    }
                }
                
                for(int i = 0; i < 9; i++) {
                    if(state.sprites[i + 90].dirty) {
                        state.sprites[i + 90].draw(state.spriteFrames[27], GameScreen.frameCounts[27], gfx);
                    }
                }
                
                for(int i = 0; i < state.flagGrid[0].length; i++) {
                    if(state.flagGrid[0][i][0] >= 0) {
                        gfx.fillRect(state.flagGrid[0][i][0] - state.actors2[0].screenX, state.flagGrid[0][i][1] - state.actors2[0].screenY, 2, 2);
                    }
                }
                
                // At difficulty 2 sprite 86 uses frames 24. Otherwise column 6 of the stage row,
                // when at least 1, selects spriteFrames[v + 21]: a value of 2 gives frames 23.
                if(state.difficulty ==  2) {
                    if(state.sprites[86].dirty) {
                        state.sprites[86].draw(state.spriteFrames[24], GameScreen.frameCounts[24], gfx);
                    }
                } else if(GameScreen.stageTable[state.buttonState[1] * 25 + state.buttonState[2]][6] - 1 >= 0) {
                    if(state.sprites[86].dirty) {
                        state.sprites[86].draw(state.spriteFrames[(GameScreen.stageTable[state.buttonState[1] * 25 + state.buttonState[2]][6] + 22) - 1], GameScreen.frameCounts[(GameScreen.stageTable[state.buttonState[1] * 25 + state.buttonState[2]][6] + 22) - 1],
                             gfx);
                    }
                }
                for(int i = 0; i < state.effects.length; i++) {
                    if(state.effects[i].dirty) {
                        state.effects[i].draw(state.spriteFrames[4], GameScreen.frameCounts[4], gfx);
                    }
                }
                
                if(state.sprites[4].dirty) {
                    state.sprites[4].draw(state.spriteFrames[4], GameScreen.frameCounts[4], gfx);
                }
                // The countdown stage (phaseType 0) shows its warning icon at sprite 0.
                switch(state.phaseType) {
                    case 0: 
                        if(state.sprites[0].dirty) {
                            gfx.drawImage(state.iconImages[8], state.sprites[0].screenX, state.sprites[0].screenY, 0);
                        }
                        break;
                    
                    case 1: 
                    default:
                        break;
                }
                // Rows with a non-negative [0] are drawn as "/" plus [6] at ([1], [2]) through the
                // glyph strip iconImages[3].
                int[][] hudValues = state.cellMarks;
                com.a.a.d.Image labelImage = state.iconImages[3];
                for(int i = 0; i < hudValues.length; i++) {
                    if(hudValues[i][0] >= 0) {
                        drawSpriteText(gfx, new StringBuffer("/").append(hudValues[i][6]).toString(), hudValues[i][1], hudValues[i][2], labelImage);
                    }
                }
                
                if(state.subState !=  7 && state.subState !=  8 && state.subState !=  9) {
                    state.player.render(state.itemSlotImages, state.hudIndexes[0], gfx);
                }
                // While inputLock[0] is 1, sprite 87 animates and inputLock[1] counts frames down,
                // draining energy each frame unless the bonus is on. itemCounts[6] levels 0..3
                // drain 5, 3, 1 and 0 (at difficulty 2: 5, 5, 5, 2). Level 1 with 10 frames costs
                // 30. When the count reaches 0, the next frame clears the lock.
                if(state.inputLock[0] ==  1) {
                    state.sprites[87].dirty = true;
                    state.sprites[87].update();
                    if(state.inputLock[1] > 0) {
                        state.inputLock[1]--;
                        if(!state.bonusActive) {
                            switch(state.itemCounts[6]) {
                                case 0: 
                                    state.energy -= 5;
                                    break;
                                
                                case 1: 
                                    if(state.difficulty !=  2) {
                                        state.energy -= 3;
                                    } else {
                                        state.energy -= 5;
                                    }
                                    break;
                                
                                case 2: 
                                    if(state.difficulty !=  2) {
                                        state.energy--;
                                    } else {
                                        state.energy -= 5;
                                    }
                                    break;
                                
                                case 3: 
                                    if(state.difficulty !=  2) {
                                        state.energy = state.energy;
                                    } else {
                                        state.energy -= 2;
                                    }
                                    break;
                                
                                default:
                                    break;
                            }
                            // Below 150 energy, one stored charge from stats[4] is spent to
                            // start the bonus, and stepCounter[0] restarts at 0 for the bonus
                            // colour sequence. With no charges left, energy keeps falling.
                            if(state.energy < 150 && state.stats[4] > 0) {
                                state.bonusActive = true;
                                state.stepCounter[0] = 0;
                                state.stats[4]--;
                            }
                        }
                        // Energy is clamped at 0, or at 1 while the bonus is active.
                        if(state.energy < 0) {
                            state.energy = 0;
                            if(state.bonusActive) {
                                state.energy++;
                            }
                        }
                    } else {
                        state.inputLock[0] = 0;
                    }
                } else {
                    state.sprites[87].dirty = false;
                }
                // Sprite 73 plays while battleOver holds, for timers[13] frames counted in
                // timers[3], and then battleOver is cleared. When the condition fails, the flag
                // and the counter are both reset.
                if(state.battleOver && (state.player.stateId !=  5 || state.fireHeld)) {
                    state.sprites[73].dirty = true;
                    state.sprites[73].update();
                    if(state.timers[3] ==  state.timers[13]) {
                        state.battleOver = false;
                    } else {
                        state.timers[3]++;
                    }
                } else {
                    state.sprites[73].dirty = false;
                    state.battleOver = false;
                    state.timers[3] = 0;
                }
                // Ammo warning when the current weapon's limit is low: heightLimit 60 or less in
                // stateId 0, widthLimit 16 or less in stateId 1.
                if((state.player.stateId ==  0 && state.heightLimit <= 60) || (state.player.stateId ==  1 && state.widthLimit <= 16)) {
                    drawOutlinedText(gfx, "点触补充弹药图标购买子弹！", 240, 80, 16774004, 197378);
                }
                if(state.sprites[9].dirty) {
                    state.sprites[9].draw(state.spriteFrames[9], GameScreen.frameCounts[9], gfx);
                    // The save notice appears over sprite 9 after its frame 5, except in hardMode.
                    if(state.sprites[9].frameIndex > 5 && !state.hardMode) {
                        drawOutlinedText(gfx, "游戏已保存", 320, 260, 0, 16777215);
                    }
                }
                // Ticker: minScroll counts frames. While minScroll is under ((length+1)*charWidth + 640)
                // / defaultSpeed * 3 - 10 the text is shown. For 20 characters, charWidth 20 and
                // defaultSpeed 6, that is 518 frames. Then a new hint is picked and the ticker stops
                // until sceneReady is set again.
                if(state.sceneReady) {
                    state.minScroll++;
                    if(state.minScroll < ((texts[0].length() + 1) * (charWidth) + 640) / state.defaultSpeed * 3 - 10) {
                        gfx.setColor(65280);
                        String[] texts = this.texts;
                        int textY = lineHeight + 90;
                        int[] counters = state.statCounters;
                        boolean[] flags = state.flags;
                        // flags[1] restarts the text at the right edge. It also restarts once
                        // counters[1] is further left than the text's width. counters[1] does not
                        // move in this method.
                        if(flags[1]) {
                            counters[1] = 640;
                            flags[1] = false;
                        } else if(counters[1] < 0 - texts[0].length() * charWidth) {
                            counters[1] = 640;
                        }
                        // The clip is a band one line tall, starting lineHeight / 2 below textY:
                        // with lineHeight 20 it covers y 120..141.
                        gfx.setClip(0, textY + 0 + (lineHeight >> 1), 640, lineHeight + 2);
                        gfx.setColor(65280);
                        gfx.drawString(texts[0], counters[1], textY + (lineHeight >> 1), 20);
                        gfx.setClip(0, 0, 640, 360);
                    } else {
                        // In event mode the hint follows counters2[0]. Values without a case keep
                        // the previous text.
                        if(state.hardMode) {
                            switch(state.counters2[0]) {
                                case 1: 
                                    texts[0] = GameScreen.hintTexts[0];
                                    break;
                                
                                case 2: 
                                case 3: 
                                case 4: 
                                    texts[0] = GameScreen.hintTexts[1];
                                    break;
                                
                                case 6: 
                                    texts[0] = GameScreen.hintTexts[2];
                                    break;
                            }
                        } else {
                            // Case 0 prefers hint 2 when itemCounts[8] is positive, and case 2
                            // prefers hint 1 when at least two of itemCounts 0, 2 and 4 are
                            // positive; each falls back to hint 4.
                            switch(GameUtil.randomSeededPositive(3, state.timers[0])) {
                                case 1: 
                                    texts[0] = GameScreen.hintTexts[4];
                                    break;
                                
                                case 0: 
                                    if(state.itemCounts[8] > 0) {
                                        texts[0] = GameScreen.hintTexts[2];
                                    } else {
                                        texts[0] = GameScreen.hintTexts[4];
                                    }
                                    break;
                                
                                case 2: 
                                    int ammoCount = 0;
                                    if(state.itemCounts[0] > 0) {
                                        ammoCount++;
                                    }
                                    if(state.itemCounts[2] > 0) {
                                        ammoCount++;
                                    }
                                    if(state.itemCounts[4] > 0) {
                                        ammoCount++;
                                    }
                                    if(ammoCount >= 2) {
                                        texts[0] = GameScreen.hintTexts[1];
                                    } else {
                                        texts[0] = GameScreen.hintTexts[4];
                                    }
                                    break;
                            }
                            
                            // Low ammo overrides the random pick, with limits of 50 and 20, looser
                            // than the on-screen warning above.
                            if((state.player.stateId ==  0 && state.heightLimit <= 50) || (state.player.stateId ==  1 && state.widthLimit <= 20)) {
                                texts[0] = GameScreen.hintTexts[3];
                            }
                        }
                        // Clearing sceneReady stops the ticker until it is set again, and the
                        // counters restart so the new hint enters from x 640.
                        state.sceneReady = false;
                        state.minScroll = 0;
                        state.statCounters[1] = 640;
                    }
                }
                break;
            
            // Wipe: at timers[0] 1 or less, resources are released and the wipe resets. At 2..10 a
            // 3 px line grows leftward, 72 px per frame, to x -8. At 11..18 a band around y 180
            // grows 36 px taller per frame: at wipeY 162 it spans 82..277. At 19 the whole screen
            // is filled.
            case 4: 
                gfx.setColor(0);
                if(state.timers[0] <=  1) {
                    state.releaseResources2();
                    wipeX = 640;
                    wipeY = 180;
                } else if(state.timers[0] <=  10) {
                    wipeX -= 72;
                    gfx.drawLine(wipeX + 1, 179, 720, 179);
                    gfx.drawLine(wipeX, 180, 720, 180);
                    gfx.drawLine(wipeX + 1, 181, 720, 181);
                } else if(state.timers[0] < 19) {
                    wipeY -= 18;
                    gfx.fillRect(0, wipeY - 80, 720, 160 + ((180 - wipeY) << 1));
                } else if(state.timers[0] ==  19) {
                    gfx.fillRect(-80, 0, 720, 360);
                }
                break;
        }
    }

    /**
     * Key events from this callback go to handleKey, separate from onKeyPressed, which calls
     * GameScreen.onKey.
     */
    @Override
    public final void onKey(int keyCode) {
        state.handleKey(keyCode);
    }

    /**
     * Map screen: each node's image is chosen by its [4] and [2] fields, with an overlay picked by
     * [3]. The current-stage marker at node buttonState[2] shows on 5 of every 10 ticks, and the
     * cursor frame at node cursor on even ticks. Sprites 50..53 follow the current node, offset by
     * -2 and -3.
     */
    public final void drawMarkers(com.a.a.d.Graphics graphics) {
        for(int i = 0; i < state.pageIndex; i++) {
            state.forms[i].paint(graphics, 0, 0);
        }
        
        for(int i = 0; i < state.mapNodes.length; i++) {
            if(state.mapNodes[i][4] ==  0) {
                graphics.drawImage(state.minimaps[23], state.mapNodes[i][0], state.mapNodes[i][1], 20);
            } else {
                graphics.drawImage(state.minimaps[state.mapNodes[i][2]], state.mapNodes[i][0], state.mapNodes[i][1], 20);
            }
            switch(state.mapNodes[i][3]) {
                case 2: 
                    graphics.drawImage(state.minimaps[16], state.mapNodes[i][0], state.mapNodes[i][1], 20);
                    break;
                
                case 3: 
                    graphics.drawImage(state.minimaps[17], state.mapNodes[i][0], state.mapNodes[i][1], 20);
                    break;
                
                case 4: 
                    break;
                
                case 5: 
                    graphics.drawImage(state.minimaps[19], state.mapNodes[i][0], state.mapNodes[i][1], 20);
                    break;
                
                case 6: 
                    graphics.drawImage(state.minimaps[18], state.mapNodes[i][0], state.mapNodes[i][1], 20);
                    break;
            }
            if(animTick % 10 < 5) {
                graphics.drawImage(state.minimaps[20], state.mapNodes[state.buttonState[2]][0], state.mapNodes[state.buttonState[2]][1], 20);
            }
            if(animTick % 2 ==  0) {
                graphics.drawImage(state.minimaps[21], state.mapNodes[state.cursor][0] - 2, state.mapNodes[state.cursor][1] - 2, 20);
            }
        }
        
        animTick++;
        for(int i = 0; i < 4; i++) {
            state.sprites[i + 43 + 7].setScreenPosition(state.mapNodes[state.buttonState[2]][0] - 2, state.mapNodes[state.buttonState[2]][1] - 3);
            if(state.sprites[i + 43 + 7].dirty) {
                state.sprites[i + 43 + 7].draw(state.spriteFrames[12], GameScreen.frameCounts[12], graphics);
            }
        }
        
        if(animTick ==  20) {
            animTick = 0;
        }
    }

    /**
     * Draws the event backdrop for each eventId. The offset tables are indexed by eventType, so
     * eventType must be 0..5. Cases whose page is "/uidata/querentanchu2.uid" leave out the NPC
     * image.
     */
    public final void drawDialog(com.a.a.d.Graphics gfx) {
        
        int offsetXTable[] = {
            0, 0, 546, 492, 493, 547
        };
        int offsetYTable[] = {
            0, 169, 216, 212, 142, 223
        };
        switch(state.eventId) {
            default:
                break;
            
            case 1: 
                fillScreen(0, gfx);
                break;
            
            case 0: 
                fillScreen(0, gfx);
                // Intro reveal: the NPC image is aligned to the bottom edge, and ten black strips
                // over it shrink as fadeStep goes 0..10. A 400 px image gives 40 px strips, each
                // 20 px wide at fadeStep 5.
                if(state.mode ==  0) {
                    com.a.a.d.Image eventImage = state.npcImages[state.eventType];
                    int imageY = 360 - state.npcImages[state.eventType].getHeight();
                    gfx.drawImage(eventImage, 0, imageY, 20);
                    gfx.setColor(0);
                    int segW = eventImage.getWidth() / 10;
                    int segH = eventImage.getHeight();
                    for(int col = 0; col < 10; col++) {
                        gfx.fillRect(col * segW + 0, imageY, segW - segW * fadeStep / 10, segH);
                    }
                    
                    if(fadeStep < 10) {
                        fadeStep++;
                    }
                }
                break;
            
            case 26: 
            case 28: 
                if(state.mode <=  0) {
                    drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                } else {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 5);
                }
                break;
            
            case 2: 
            case 3: 
            case 4: 
            case 5: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 40);
                }
                break;
            
            case 49: 
            case 50: 
                // After the screen is cleared, these two events continue into the shared NPC-image
                // case below.
                fillScreen(0, gfx);
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 19: 
            case 20: 
            case 21: 
            case 22: 
            case 23: 
            case 31: 
            case 32: 
            case 33: 
            case 34: 
            case 35: 
            case 36: 
            case 37: 
            case 38: 
            case 39: 
            case 40: 
            case 41: 
            case 42: 
            case 43: 
            case 47: 
            case 48: 
                if(state.mode <=  0 && !state.currentPages[state.pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                }
                break;
            
            case 46: 
                if(state.mode <=  0 && !state.currentPages[state.pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                    drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                }
                break;
            
            case 8: 
            case 17: 
            case 18: 
            case 24: 
            case 25: 
            case 45: 
            case 51: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 40);
                    drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                }
                break;
            
            case 7: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 40);
                    if(!state.currentPages[state.pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                        drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                    }
                }
                break;
            
            case 6: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 40);
                    if(!state.currentPages[state.pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                        drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                    }
                }
                break;
            
            case 9: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 40);
                    if(!state.currentPages[state.pageIndex - 1].equals("/uidata/querentanchu2.uid")) {
                        drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                    }
                }
                break;
            
            case 27: 
            case 29: 
            case 30: 
                if(state.mode <=  0) {
                    drawPortrait(gfx, state.extraPortraits[0], 320, 5);
                    drawImage(gfx, state.npcImages[state.eventType], offsetXTable[state.eventType], offsetYTable[state.eventType]);
                }
                break;
        }
    }

    /**
     * Frame loop: step the state, repaint, and wait in serviceRepaints until paint is done, so the
     * timing covers both. The sleep fills the rest of frameDelay: a 30 ms frame sleeps 70 ms. Any
     * exception ends the loop, and midlet.quit() runs in either case.
     */
    @Override
    public final void run() {
        try {
            while(!stopped) {
                frameStart = System.currentTimeMillis();
                state.stepState();
                repaint();
                serviceRepaints();
                frameEnd = System.currentTimeMillis();
                if(frameEnd - frameStart < frameDelay) {
                    Thread.sleep((frameDelay - frameEnd) +
                         frameStart);
                }
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        midlet.quit();
    }
    
    /**
     * Clip rectangle used when paint copies the buffer 80 px to the right.
     */
    private int clipHeight;
    private int clipWidth;
    private int clipY;
    private long frameEnd;
    private long frameStart;
    private int barWidth;
    private int barHeight;
    
    
    private int progressBarHeight;
    
    
    
    private int progressBarWidth;
    
    
    
    private int clipX;
    /**
     * Graphics stored on the first paint and used by the text helpers and by the paint code that
     * writes this.graphics.
     */
    com.a.a.d.Graphics graphics;
    /**
     * Wipe positions for render subState 4, reset when timers[0] is 1 or less.
     */
    private int wipeX;
    private int wipeY;
}
