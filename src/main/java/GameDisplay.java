/*
 * Drives a fixed table of thirteen scene slots: switchScreen stops the current scene, may drop it,
 * then builds or reuses the scene for the new index and starts it. memoryMode, set by scenes
 * before they switch, decides what is kept. Scenes 0 to 10 and 12 are MenuScreen and scene 11 is
 * GameScreen2, all given the same GameData.
 */
import javax.microedition.midlet.MIDlet;

public final class GameDisplay
        extends GameScreen {

    private GameData dataScore;
    private byte memoryMode = 0;

    public GameDisplay(MIDlet midlet, byte beginScene, short imageCount, short soundCount) {
        super(midlet, imageCount, soundCount);
        dataScore = new GameData();
        setFrameDelay(75);
        scenes = new FrameListener[13];
        // FrameTable is loaded before the first switchScreen, so the starting scene can already
        // read FrameTable's image sizes when it draws.
        FrameTable.load();
        switchScreen(beginScene);
    }

    /**
     * Mode 1 keeps the old scene object in its slot, and every other mode drops it before the new
     * one is made. Mode 2 skips construction and starts whatever the target slot already holds,
     * such as the game kept in slot 11. Callers must set the mode before calling this.
     */
    public final synchronized void switchScreen(byte sceneId) {
        if (scenes[sceneIndex] != null) {
            scenes[sceneIndex].stop();
            if (memoryMode == 1) {
                System.gc();
            }
        }

        if (memoryMode != 1) {
            scenes[sceneIndex] = null;
            System.gc();
        }

        sceneIndex = sceneId;
        if (memoryMode != 2) {
            // re-create instance for next screen
            switch (sceneId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    scenes[sceneId] = new MenuScreen(this, dataScore);
                    break;
                case 11:
                    scenes[sceneId] = new GameScreen2(this, dataScore);
                    break;
                default:
                    break;
            }
        }
        scenes[sceneId].start();
    }

    public final void setMemoryMode(byte mode) {
        memoryMode = mode;
    }

    public final int getMemoryMode() {
        return memoryMode;
    }

    public final int getPendingKey() {
        return heldKey;
    }

}
