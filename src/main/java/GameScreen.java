/*
 * Provides the game's full-screen canvas, its frame loop, and the shared static services the
 * scenes rely on. The constructor reads the interface strings and the resource archive into
 * memory, prepares the theme MIDI player, shows the canvas and starts a thread that runs the loop.
 * The loop ticks the current Scene about every 60 ms while the canvas is shown and not paused. Key
 * events become bit flags in heldKeys and pressedKeys, which scenes poll through consumeKey.
 * Hiding the canvas pauses play and saves the playing track, and the star key resumes it. Static
 * helpers cover record stores, archive lookup, MIDI playback and `%U` text substitution.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable, CommandListener {
    /**
     * Set to true in run when the MMAPI Player class can be loaded.
     */
    public static boolean midiSupported = false;
    /**
     * Indexed by the tile values in MenuEntry.stateTiles (0..5); MenuEntry scales each entry
     * against entry 2 (17) to get a bar height.
     */
    public static final byte[] levelSteps = {5, 11, 17, 17, 17, 17};
    public static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * The baseline position of the bold small font, which MenuEntry uses as its line height.
     */
    public static final int bigFontHeight = bigFont.getBaselinePosition();
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int smallFontBaseline = smallFont.getBaselinePosition();
    public static final int textY = smallFontBaseline + 3;
    /**
     * Copied from the canvas size in the constructor; MenuEntry uses lastWidth as the width of
     * multi-line entries.
     */
    public static int lastWidth;
    public static int lastHeight;
    public Display display;
    private boolean running = true;
    public Scene scene;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bits from getGameAction that are set while a key is down and cleared on release.
     */
    public int heldKeys;
    /**
     * Bits that stay set after release until consumeKey clears them, so a press shorter than one
     * tick is not lost.
     */
    public int pressedKeys;
    private static Random rng = new Random(System.currentTimeMillis());
    /**
     * Element 0 gates playSound: no track starts while it is false.
     */
    public static boolean[] soundEnabled = {true};
    public static String[] titles;
    public static MidletApp host;
    /**
     * Stays true until run installs the first scene; until then paint shows text 39 on black.
     */
    public boolean showSplash = true;
    public static GameScreen instance = null;
    public boolean inTransition = false;
    public boolean formShown;
    /**
     * Set by hideNotify and cleared only by the star key in keyPressed; while set, ticks, track
     * starts and scene drawing are skipped.
     */
    public static boolean paused;
    /**
     * paint draws the scene only when this is set, so a system-triggered repaint without
     * refreshScreen draws nothing new.
     */
    public boolean needsPaint;
    private Command exitCommand;
    /**
     * Key events are ignored until run sees the first TextWrapper's pending field become null;
     * after that it stays true.
     */
    private boolean gameActive = false;
    public static final String[] soundNames = {"theme", "bg_0", "bg_1", "start_game", "lets_play", "correct_answer", "incorrect_answer", "lifeline", "win"};
    /**
     * A nonzero entry stops playSound from starting that track and stops stopSound from halting
     * it.
     */
    public static final byte[] soundPlayed = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static Player player;
    public static VolumeControl volume;
    /**
     * -1 means no track is marked as playing.
     */
    public static int currentSound = -1;
    public static int loopCount;
    /**
     * The track and loop count to restart after a pause; -1 means nothing to restart.
     */
    public static int savedSound = -1;
    public static int savedLoop;
    /**
     * Set by the star key; run replays savedSound while savedSound is not -1, and a successful
     * playSound resets savedSound.
     */
    public static boolean resumeRequested = false;
    /**
     * pakData[i] holds the bytes of the entry named pakNames[i].
     */
    public static byte[][] pakData;
    public static String[] pakNames;
    public static String[] langTexts;

    public GameScreen(MidletApp midlet) {
        // Order matters. host must be set before loadStrings and loadPak, because both load
        // resources through its class. Strings must be loaded before getText(23). The archive must
        // be loaded before loadSound(0), because openStream looks names up in it. display must be
        // set before the loads, because their failure is shown through showError.
        try {
            // запоминаем ссылку на мидлет
            host = midlet;
            this.display = Display.getDisplay(midlet);
            // грузим строки интерфейса и ресурсы из архива /0.pak при старте
            loadStrings("/lang.dat");
            loadPak("/0.pak");
            // загружаем главную тему
            loadSound(0);
            // titles holds a single entry, text 23 of the language table.
            titles = new String[1];
            titles[0] = getText(23);
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            lastWidth   = screenWidth;
            lastHeight  = screenHeight;
            instance = this; // чтобы findPakEntry мог вызывать repaint/serviceRepaints
            this.display.setCurrent(this);
            // The new thread executes run, which builds the first scene and drives the loop.
            new Thread(this).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure during loading replaces the screen with the error form, whose Exit
            // command ends the app.
            this.showError(ex.toString());
        }
    }
    public static final void seedRandom(long seed)	{rng.setSeed(seed); } // задать зерно генератора случайных чисел
	/**
	 * bound must be nonzero, because a zero bound throws ArithmeticException from the remainder.
	 */
	public static final int  randomInt  (int bound)	{return Math.abs(rng.nextInt()) % bound; } // возвращает случайное число в интервале «0..bound-1»
	public static final int  nextRandom()			{return rng.nextInt(); } // возвращает случайное число
	public static final void setColor  (Graphics pGraphics, int pColor)	{pGraphics.setColor(pColor); } // устанавливает текущий цвет
    /**
     * Errors are swallowed, so deleting a store that does not exist does nothing.
     */
    public static final void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignored) {
        }
    }

    /**
     * The store is deleted first, so a freshly created store normally has no records and the data
     * becomes record 1; setRecord is reached only if the deletion failed and the old record
     * remains.
     */
    public static final void saveStore(String name, byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignored) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            if (store != null) store.closeRecordStore();
        }
    }
    /**
     * Reads record 1 and throws if the store does not exist, because it is opened without
     * creation.
     */
    public static final byte[] loadRecord(String name) throws Exception {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(1);
        } finally {
            if (store != null) store.closeRecordStore();
        }
    }

    /**
     * offset is zero-based, so offset 0 reads record ID 1.
     */
    public static final byte[] loadRecordAt(String name, int offset) throws Exception {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(offset + 1);
        } finally {
            if (store != null) store.closeRecordStore();
        }
    }
    /**
     * Pads with empty records so the data lands at record ID offset+1, assuming IDs run 1..n
     * without gaps. For example, with offset 3 and one existing record, two empty records take IDs
     * 2 and 3 and the data becomes ID 4.
     */
    public static final void saveRecordAt(String name, int offset, byte[] data) throws Exception {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            int records = store.getNumRecords();
            if (records <= offset) {
                for (; records < offset; ++records) {
                    store.addRecord(null, 0, 0);
                }
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(offset + 1, data, 0, data.length);
            }
        } finally {
            if (store != null) store.closeRecordStore();
        }
    }
    /**
     * Draws the text in black one pixel down and right, then in white at the given position, which
     * leaves the colour white.
     */
    public static final void drawShadowText(Graphics graphics, String text, int x, int y, int anchor) { // рисуем текст с тенью
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, anchor);
    }
    public static final void drawText(Graphics graphics, String text, int x, int y, int anchor) { // рисуем текст
        graphics.drawString(text, x, y, anchor);
    }
    /**
     * formShown becomes true when switching to a Form and false when leaving one, so a
     * Form-to-Form switch ends false. inTransition is set so the coming hideNotify can skip
     * pausing.
     */
    public final void show(Displayable pDisplayable) {
        if (pDisplayable instanceof Form) {
            formShown = true;
        }
        if (display.getCurrent() instanceof Form) {
            formShown = false;
        }
        inTransition = true;
        display.setCurrent(pDisplayable);
    }

    /**
     * Setting the same scene again does not call enter a second time.
     */
    public final void setScene(Scene pScene) {
        if (scene != pScene) {
            pScene.enter();
            scene = pScene;
        }
    }
    public final void lockInput() {
        inTransition = true;
        formShown = true;
    } // флаги смены экрана: hideNotify не ставит игру на паузу
    public final void unlockInput() {
        inTransition = false;
        formShown = false;
    } // сброс флагов смены экрана
    /**
     * Clearing heldKeys keeps keys held while hidden from staying stuck. The scene is re-entered
     * on every show, and if play is paused the saved track stays stopped.
     */
    public final void showNotify() {
        heldKeys = 0;
        if (scene != null) {
            if (paused) {
                if (currentSound != -1 && player != null && player.getState() == Player.STARTED) {
                    savedSound = currentSound;
                    savedLoop  = loopCount;
                }

                this.stopSound();
            }

            scene.enter();
        }
    }
    /**
     * Both flags must be set to avoid a pause. With inTransition alone, the first block is
     * skipped, but the second block still pauses and clears inTransition. With formShown alone,
     * the first block pauses when a scene exists. In every pausing path a playing track is saved
     * before it is stopped.
     */
    public final void hideNotify() {
        heldKeys = 0;
        if (scene != null && !inTransition) {
            if (!paused) {
                if (player != null && player.getState() == Player.STARTED) {
                    savedSound = currentSound;
                    savedLoop  = loopCount;
                }

               this.stopSound();
            }

            paused = true;
        }
        if (!formShown) {
            inTransition = false;
            if (!paused) {
                if (player != null && player.getState() == Player.STARTED) {
                    savedSound = currentSound;
                    savedLoop  = loopCount;
                }

                this.stopSound();
            }

            paused = true;
        }
    }
    /**
     * serviceRepaints blocks until paint has run, so the scene is drawn before this returns.
     */
    public final void refreshScreen() {
        needsPaint = true;
        this.repaint();
        this.serviceRepaints();
    } // принудительная перерисовка экрана
    public final void paint(Graphics pGraphics) {
        if (showSplash) {
            pGraphics.setFont(smallFont);
            pGraphics.setColor(0);
            pGraphics.fillRect(0, 0, screenWidth, screenHeight);
            pGraphics.setColor(16777215);
            // The shift binds after the subtraction, so the text top sits at (screenHeight -
            // baseline) / 2; for example, a height of 208 and a baseline of 12 give 98, which
            // centres the line vertically.
            pGraphics.drawString(getText(39), screenWidth >> 1, screenHeight - smallFontBaseline >> 1, Graphics.HCENTER | Graphics.TOP);
        } else if (paused) {
            pGraphics.setFont(smallFont);
            pGraphics.setColor(0);
            pGraphics.fillRect(0, 0, screenWidth, screenHeight);
            pGraphics.setColor(16777215);
            pGraphics.drawString(getText(42), screenWidth >> 1, screenHeight - smallFontBaseline >> 1, Graphics.HCENTER | Graphics.TOP);
        } else if (running && needsPaint) {
            needsPaint = false;
            scene.draw(pGraphics);
        }
    }
    /**
     * Returns bit masks rather than Canvas action constants. Keypad digits share bits with the
     * arrows: 2 and UP give 1, 8 and DOWN give 2, 4 and LEFT give 4, 6 and RIGHT give 8, and 5 and
     * FIRE give 16.
     */
    public final int getGameAction(int pKeyCode) {
        switch (pKeyCode) {
            case -7:				return 2048; // софт-клавиша
            case -6:				return 1024; // софт-клавиша
            case Canvas.KEY_STAR:	return 4096; // клавиша «звёздочка»
            case Canvas.KEY_NUM0:	return 32; 	// цифровая клавиша «0»
            case Canvas.KEY_NUM1:	return 64; 	// цифровая клавиша «1»
            case Canvas.KEY_NUM2:	return 1; 	// цифровая клавиша «2»
            case Canvas.KEY_NUM3:	return 128; 	// цифровая клавиша «3»
            case Canvas.KEY_NUM4:	return 4; 	// цифровая клавиша «4»
            case Canvas.KEY_NUM5:	return 16; 	// цифровая клавиша «5»
            case Canvas.KEY_NUM6:	return 8; 	// цифровая клавиша «6»
            case Canvas.KEY_NUM7:	return 256; 	// цифровая клавиша «7»
            case Canvas.KEY_NUM8:	return 2; 	// цифровая клавиша «8»
            case Canvas.KEY_NUM9:	return 512; 	// цифровая клавиша «9»

            default:
                switch (super.getGameAction(pKeyCode)) {
                    case Canvas.UP:		return 1; // клавиша «вверх»
                    case Canvas.LEFT:	return 4; // клавиша «влево»
                    case Canvas.RIGHT:	return 8; // клавиша «вправо»
                    case Canvas.DOWN:	return 2; // клавиша «вниз»
                    case Canvas.FIRE:	return 16; // центральная клавиша

                    default: return 8192; // прочие клавиши
                }
        }
    }
    /**
     * While paused, only the star key has an effect. Otherwise, once gameActive is set, the scene
     * receives both the raw key code and the mask.
     */
    public final void keyPressed(int pKeyCode) {
        if (paused) {
            if (pKeyCode == Canvas.KEY_STAR) {
                paused = false;
                resumeRequested = true;
            }

        } else if (gameActive) {
            int gameAction = this.getGameAction(pKeyCode);
            this.pressKey(gameAction);
            if (scene != null) {
                scene.onKeyPressed(pKeyCode, gameAction);
            }
        }
    }
    /**
     * Tests and clears the given bits in one synchronized step with pressKey, so a press from the
     * event thread cannot slip in between. For example, with mask 1|16 after a press of 16, it
     * returns true and both bits are cleared.
     */
    public final synchronized boolean consumeKey(int pMask) {
        boolean pressed = (pressedKeys & pMask) != 0;
        pressedKeys &= ~pMask;
        return pressed;
    }
    /**
     * Only heldKeys is cleared; any latched pressedKeys bit survives until consumed.
     */
    public final void keyReleased(int keyCode) {
        if (gameActive) {
            this.releaseKey(this.getGameAction(keyCode));
        }
    }
    public final synchronized void pressKey(int action) {
        heldKeys |= action;
        pressedKeys |= action;
    }
    public final void releaseKey(int action) {
        heldKeys &= ~action;
    }
    public final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
    }
    public final boolean anyKeyHeld() {
        return heldKeys != 0;
    }
    public final void stopRunning() {
        running = false;
    } // остановить игровой цикл
    /**
     * The Exit command is matched in commandAction, which ends the app.
     */
    public final void showError(String pError) { // показ окна с ошибкой
        Form form = new Form("Fatal error!");
        form.append(pError);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }
    public final void run() {
        try {
            try {
                // A missing class throws ClassNotFoundException, which is caught, so midiSupported
                // stays false.
                Class.forName("javax.microedition.media.Player");
                midiSupported = true; // на устройстве есть MMAPI
            } catch (Exception ignored) {
            }

            Scene.screen = this;
            TextWrapper wrapper;
            this.setScene(wrapper = new TextWrapper());
            showSplash = false;
            // If the canvas was hidden during start-up, this draws the pause screen at once.
            if (paused) {
                this.refreshScreen();
            }

            while (running) {
                long start = System.currentTimeMillis();
                if (this.isShown() && !paused) {
                    if (resumeRequested && savedSound != -1) {
                        playSound(savedSound, savedLoop);
                    }
                    // Ticks whichever scene is current, while gameActive is still decided by the
                    // first TextWrapper.
                    scene.tick();
                    if (wrapper.pending == null) {
                        gameActive = true;
                    }
                }

                int wait;
                // Aims for a 60 ms frame but always sleeps at least 10 ms; for example, a 20 ms
                // tick sleeps 40 ms, and a 55 ms tick sleeps 10 ms.
                if ((wait = 60 - (int) (System.currentTimeMillis() - start)) < 10) {
                    wait = 10;
                }

                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (Exception ignored) {
                    }
                }
            }

            // Reached after stopRunning ends the loop; it stops the music, then ends the app.
            this.stopSound();
            if (host != null) {
                host.notifyDestroyed();
                host.destroyApp(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            this.showError(ex.toString());
        }
    }
    public static final void playTrack(int id, int loops) { playSound(id, loops); } // проиграть мелодию
    public static final void stopSound() { // остановить воспроизведение MIDI
        try {
            // Exceptions are swallowed, so a failure part-way leaves player and currentSound set.
            if (player != null && currentSound != -1 && soundPlayed[currentSound] == 0) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                volume = null;
                currentSound = -1;
            }
        } catch (Exception ignored) {
        }
    }
    public static final void loadSound(int id) { // загрузить новый MIDI
        try {
            InputStream stream;
            // The MIDI data comes from the archive entry named after the track plus ".mid"; a
            // missing entry makes openStream throw.
            player = Manager.createPlayer(stream = openStream(new StringBuffer().append(soundNames[id]).append(".mid").toString()), "audio/midi");
            player.realize();
            // The player is realized and prefetched before the stream is closed. A failure is
            // swallowed, and player then holds whatever was assigned before the failing step.
            player.prefetch();
            stream.close();
            volume = (VolumeControl)player.getControl("VolumeControl");
            if (volume != null) volume.setLevel(50); // громкость 50%
        } catch (Exception ignored) {
        }
    }
    public static final void playSound(int id, int loops) { // проиграть MIDI
        // No track starts while paused, so the saved track waits for resume.
        if (paused) return;
        try {
            if (player != null) {
                // The previous player is stopped, deallocated and closed before it is dropped.
                if (player.getState() != Player.CLOSED) {
                    player.stop();
                    player.deallocate();
                    player.close();
                }
                currentSound = -1;
                player = null;
            }
            if (soundPlayed[id] == 0 && soundEnabled[0]) { // если звук включён — загружаем и запускаем мелодию
                loadSound(id);
                loopCount = loops;
                // MMAPI rejects a loop count of 0, so 0 is turned into -1, which loops until
                // stopped; a positive value plays that many times.
                if (loopCount == 0) {
                    loopCount = -1;
                }
                player.setLoopCount(loopCount);
                player.start();
                currentSound = id;
                // Clearing the saved track stops run from replaying it on later ticks.
                savedSound = -1;
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Runs only once, because later calls return as soon as pakNames is set. The layout is a short
     * base offset, a short entry count, then for each entry a UTF name, an int offset and a short
     * length. After that, the entry bytes are read back to back in table order.
     */
    public static final void loadPak(String pak) throws Exception { // загрузить pak-архив со всеми ресурсами
        if (pakNames == null) {
            DataInputStream dataStream;
            InputStream inputStream = host.getClass().getResourceAsStream("/0.pak");
            short dataOffset = (dataStream = new DataInputStream(inputStream)).readShort();
            String[] names = pakNames = new String[dataStream.readShort()];
            int i = names.length;
            int[] offsets = new int[i];
            int[] lengths = new int[i];
            for (i = 0; i < names.length; i++) { // читаем оглавление архива
                pakNames[i] = dataStream.readUTF();
                offsets[i] = dataStream.readInt() + dataOffset;
                lengths[i] = dataStream.readShort();
            }
            for (pakData = new byte[lengths.length][], i = 0; i < lengths.length; i++) { // читаем данные всех записей
                byte[] data;
                pakData[i] = (data = new byte[lengths[i]]);
                dataStream.readFully(data);
            }
            // закрываем поток
            dataStream.close();
        }
    }
    /**
     * Repaints the canvas before each lookup. The search is linear and returns the first exact
     * name match, or null when there is no match or no archive. Failures are rethrown as new
     * exceptions with short messages, without the original cause.
     */
    public static final byte[] findPakEntry(String name) throws Exception {
        try {
            if (instance != null) {
                instance.repaint();
                instance.serviceRepaints();
            }
        } catch (Exception ex) {
            throw new Exception("g1"); // ошибка перерисовки экрана
        }

        try {
            if (pakNames != null) {
                for (int i  = 0; i < pakNames.length; i++) {
                    if (pakNames[i].equals(name)) return pakData[i];
                }
            }
            return null; // ресурс не найден
        } catch (Exception ex) {
            throw new Exception("g2"); // ошибка поиска ресурса
        }
    }
    /**
     * A missing entry yields null, so the ByteArrayInputStream constructor throws
     * NullPointerException.
     */
    public static final InputStream openStream(String pName) throws Exception { return new ByteArrayInputStream(findPakEntry(pName)); } // вернуть поток с данными ресурса
    public final void commandAction(Command pCommand, Displayable pDisplayable) { // обработчик событий с командами
        if (pCommand == exitCommand) {
            host.notifyDestroyed(); // выйти из приложения
        }
    }
    /**
     * The file holds an int count followed by that many UTF strings. langTexts is cleared first,
     * so a failed load leaves it null rather than holding stale strings.
     */
    public static final int loadStrings(String pMessages) throws Exception { // загрузка строк интерфейса
        langTexts = null;
        DataInputStream stream = new DataInputStream(host.getClass().getResourceAsStream(pMessages));
        langTexts = new String[stream.readInt()]; // читаем все строки из файла
        for (int i = 0; i < langTexts.length; i++) {
            langTexts[i] = stream.readUTF();
        }
        stream.close(); // закрытие потока
        return langTexts.length;
    }
    /**
     * An index past the end returns a "No text: N" placeholder instead of throwing; a negative
     * index still throws.
     */
    public static final String getText(int index) { // получить одну из строк
        return index < langTexts.length ? langTexts[index] : new StringBuffer().append("No text: ").append(index).toString();
    }
    /**
     * Each parameter replaces the next remaining `%U` in order; for example, "%U of %U" with
     * {"3","15"} gives "3 of 15". Surplus parameters are ignored, and surplus placeholders stay in
     * the text.
     */
    public static final String formatText(int index, String[] params) {
        String text = getText(index);
        if (params.length == 1) {
            text = replaceFirst(text, "%U", params[0]); // замена %U на параметр
        } else {
            for (int i = 0; i < params.length; ++i) {
                text = replaceFirst(text, "%U", params[i]);
            }
        }
        return text;
    }
    public static final String formatTextOne(int index, String param) { return replaceFirst(getText(index), "%U", param); } // замена первого %U в строке на параметр
    /**
     * Replaces only the first match; for example, ("a%Ub%U", "%U", "x") gives "ax b%U" without the
     * space, that is "axb%U". Input without a match comes back unchanged.
     */
    public static final String replaceFirst(String input, String search, String replace) {
        String buffer = null;
        int position = 0;
        if ((position = input.indexOf(search)) >= 0) { // если подстрока найдена, заменяем её первое вхождение
            buffer = new StringBuffer().append(input.substring(0, position)).append(replace).append(input.substring(position + search.length())).toString();
        } else {
            buffer = input;
        }
        return buffer;
    }
}
