/*
 * Draws one on-screen entry: a tile lozenge (kind 0), a screen-wide multi-line text bar (kind 1),
 * or a bar with an icon and accent colour (kind 2). The entry appears and disappears through an
 * animation stepped by update. setState picks a row of stateTiles, and the current tile value then
 * chooses the bar height, text colour, label colour and cursor frame. Changes set dirty, and draw
 * paints only when dirty, clearing the flag afterwards. The constructor reads lozengeTiles and
 * cursorTiles, so loadAssets must have run and cursorTiles must be non-null first.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuEntry {
    public int stage;
    public byte kind;
    /**
     * Indexed by state, then by tiles.frame. Each value (0..5) indexes levelSteps, textColors,
     * labelColors and labelFrames. State 0 is appearing, 1 is steady, 6 is disappearing and 7 is
     * gone, while states 2 and 3 give kind-1 bars their own fill colours.
     */
    public static final byte[][] stateTiles = {{0, 1, 2}, {2}, {5}, {4}, {3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2}, {3}, {0, 1, 2}, {0}};
    public static final int[] textColors = {16777215, 16777215, 16777215, 0, 0, 16777215};
    public static final int[] labelColors = {15907854, 15907854, 15907854, 16777215, 16777215, 15907854};
    public static final byte[] labelFrames = {1, 1, 1, 0, 0, 0};
    public byte state;
    public int x;
    public int y;
    public String title;
    public String labelText;
    public String[] lines;
    public static Tiles lozengeTiles;
    public static Tiles cursorTiles;
    public static Picture linePicture;
    public int width;
    public int height;
    public Tiles tiles;
    public Picture icon;
    public int lineGap;
    public int visibleCount;
    public int align;
    public int textX;
    public int accent;
    public int scrollIndex;
    public int textOffset;
    public boolean dirty = true;

    public MenuEntry(String title, String label, int x, int y, int align, byte kind, int height, Scene owner) {
        this.align = align;
        this.kind = kind;
        // Each entry gets its own Tiles copy built from the shared lozenge set, so positions and
        // frames are per entry.
        tiles = new Tiles(lozengeTiles);
        if (kind == 1) {
            this.width = GameScreen.lastWidth;
            this.height = height;
        } else {
            visibleCount = 1;
            this.width = tiles.width();
            this.height = tiles.height();
        }
        setLabel(title, label, 0);
        setPosition(x, y);
        // The label starts 4 pixels right of the cursor, which is drawn at x+12; for example, a
        // cursor 10 pixels wide gives 26.
        textX = 12 + cursorTiles.width() + 4;
    }

    public static final void loadAssets() throws Exception {
        if (lozengeTiles == null) {
            lozengeTiles = new Tiles("lozenge");
            linePicture = new Picture("line.png");
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        tiles.setPosition(x, y);
    }

    public final void setLabel(String title, String label, int offset) {
        this.title = title;
        labelText = title;
        if (labelText != null) {
            labelText = new StringBuffer().append(labelText).append(":").toString();
        }
        if (label == null) {
            lines = null;
        } else if (kind == 1) { // многострочный текст: подбираем число видимых строк и интервал
            // For example, with height 100, offset 0 and a font height of 12, this gives 96/16 = 6
            // visible lines and a gap of (100-72)/7 = 4. With only 3 wrapped lines, textOffset
            // becomes (100-48+4)/2 = 28, which centres the 44-pixel block.
            int remaining = height - offset;
            lineGap = 4;
            visibleCount = (remaining - lineGap) / (GameScreen.bigFontHeight + lineGap);
            lineGap = (remaining - visibleCount * GameScreen.bigFontHeight) / (visibleCount + 1);
            lines = TextWrapper.wrap(label, width - 8, GameScreen.bigFont);
            if (lines.length < visibleCount) {
                visibleCount = lines.length;
            }
            textOffset = (remaining - visibleCount * (GameScreen.bigFontHeight + lineGap) + lineGap) / 2;
        } else {
            lines = new String[1];
            lines[0] = label;
        }
        dirty = true;
    }

    /**
     * Each state change restarts at frame 0. States 0 and 7 hide the tiles and reset stage. State
     * 6 starts at stage 9 on its last frame, so update can count down and play the appearance in
     * reverse.
     */
    public final void setState(byte state) {
        int index = 0;
        this.state = state;
        tiles.setTiles(stateTiles[this.state]);
        tiles.setFrame(0);
        if (this.state == 0 || this.state == 7) {
            stage = 0;
            tiles.visible = false;
        } else if (this.state == 6) {
            stage = 6 + stateTiles[6].length;
            tiles.setFrame(stateTiles[6].length - 1);
        }
        dirty = true;
    }

    /**
     * For state 0, stages 1..5 only widen the line in draw. Stage 6 shows frame 0, stage 7 shows
     * frame 1, and stage 8 switches to state 1. State 6 runs the same steps downward: at stage 5
     * the tiles hide, and below 0 the entry becomes state 7.
     */
    public final void update() {
        short oldFrame = tiles.frame;
        tiles.advance();
        if (oldFrame != tiles.frame) {
            dirty = true;
        }
        switch (state) {
            case 0: // появление
                stage++;
                int t;
                if ((t = stage - 6) == 0) {
                    tiles.visible = true;
                }
                if (t >= stateTiles[0].length - 1) {
                    setState((byte)1);
                    break;
                }
                if (t >= 0) {
                    tiles.setFrame(t);
                    break;
                }
                break;
            case 6: // исчезновение
                stage--;
                if ((t = stage - 6) == -1) {
                    tiles.visible = false;
                } else if (t >= 0) {
                    tiles.setFrame(t);
                }
                if (stage < 0) {
                    setState((byte)7);
                    break;
                }
                break;
        }
    }

    public final void draw(Graphics graphics) {
        if (!dirty) {
            return;
        } 
        graphics.setFont(GameScreen.bigFont);
        int baseY = (height >> 1) + y;
        // The bar height for the current tile value, in levelSteps units.
        int levelStep = GameScreen.levelSteps[stateTiles[state][tiles.frame]];
        if ((state == 0 || state == 6) && stage > 0 && stage <= 6) { // линия, раскрывающаяся от центра
            // For example, a width of 120 at stage 3 reveals a centred strip 60 pixels wide and 1
            // pixel tall at the vertical middle.
            int clipWidth = width * stage / 6;
            graphics.setClip(x + (width - clipWidth) / 2, baseY, clipWidth, 1);
            linePicture.draw(graphics, x, baseY);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        GameScreen.setColor(graphics, 16777215);
        if (tiles.visible) {
            if (kind == 0) {
                tiles.draw(graphics, 0, 0);
            } else {
                // Scales against levelSteps[2] (17); for example, a height of 40 with tile value 0
                // gives 5*40/17 = 11 pixels, and value 2 fills the full 40.
                levelStep = levelStep * height / GameScreen.levelSteps[2];
                int top = y + (height - levelStep) / 2;
                if (kind == 2) {
                    GameScreen.setColor(graphics, accent);
                } else if (state == 2) {
                    GameScreen.setColor(graphics, 2654392);
                } else if (state == 3) {
                    GameScreen.setColor(graphics, 15705088);
                } else {
                    GameScreen.setColor(graphics, 0);
                }
                graphics.fillRect(x, top, width, levelStep);
                linePicture.draw(graphics, x, top);
                linePicture.draw(graphics, x, top + levelStep);
            }
            // Clipping to the centred bar hides text outside it, so the text is revealed as the
            // bar grows.
            graphics.setClip(x, y + (height - levelStep) / 2, width, levelStep);
            int textY;
            if (kind == 1) {
                textY = y + textOffset;
            } else {
                textY = baseY - GameScreen.bigFontHeight / 2;
            }
            int anchorX;
            int anchor;
            if (align == 0) {
                anchorX = x + width / 2;
                anchor = Graphics.HCENTER | Graphics.TOP;
            } else {
                anchorX = x + textX;
                anchor = Graphics.LEFT | Graphics.TOP;
            }
            if (kind == 2) {
                icon.draw(graphics, anchorX, baseY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (labelText != null) {
                byte frame = stateTiles[state][tiles.frame];
                cursorTiles.draw(graphics, labelFrames[frame], x + 12, y + (height - cursorTiles.height()) / 2);
                GameScreen.setColor(graphics, labelColors[frame]);
                GameScreen.drawText(graphics, labelText, x + textX, textY, Graphics.LEFT | Graphics.TOP);
                // With left alignment, the value text moves past the label and a 4-pixel gap.
                if (align == 1) {
                    anchorX += GameScreen.bigFont.stringWidth(labelText) + 4;
                }
            }
            if (lines != null) {
                GameScreen.setColor(graphics, textColors[stateTiles[state][tiles.frame]]);
                // Shows at most visibleCount lines starting at scrollIndex, stopping early at the
                // end of lines.
                int line = scrollIndex;
                int end = scrollIndex + visibleCount;
                for (; line < end && line < lines.length; line++) {
                    GameScreen.drawText(graphics, lines[line], anchorX, textY, anchor);
                    textY += GameScreen.bigFontHeight + lineGap;
                }
            }
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        dirty = false;
    }
}
