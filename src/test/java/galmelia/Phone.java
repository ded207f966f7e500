package galmelia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.GameScreen;

/**
 * Runs the MIDlet in MicroEmulator's headless mode inside the test JVM, with a file record store
 * under target/, and drives it as a player would: keys into the canvas, while the midlet's own
 * frame loop ticks the engine.
 */
class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

  /** Starts the MIDlet unless it is running. */
  static void start() {
    if (GameMidlet.instance == null)
      Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "galmelia.MIDletNokia60"});
    assertTrue(GameMidlet.instance != null && GameMidlet.game != null, "the MIDlet did not start");
  }

  static GameScreen screen() {
    try {
      Field f = GameEngine.class.getDeclaredField("screen");
      f.setAccessible(true);
      return (GameScreen) f.get(GameMidlet.game);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Displayable current() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
  }

  static void press(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
  }

  static void await(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Queues a stage as a screen would and waits until the loop has entered it. */
  static <T extends GameScreen> T stage(int stage, Class<T> type) {
    start();
    GameScreen old = screen();
    GameEngine.setState((byte) stage);
    await(type.getSimpleName(), () -> type.isInstance(screen()) && screen() != old);
    return type.cast(screen());
  }

  /**
   * A new game, past the 20-tick level intro during which keys are ignored, with the opponent
   * frozen so that it strikes only when a test sets frozenTimer back to 0.
   */
  static PlayScreen play() {
    PlayScreen play = stage(4, PlayScreen.class);
    await("the end of the intro", () -> play.tick >= 20);
    play.frozenTimer = Integer.MAX_VALUE;
    return play;
  }

  /** True when the engine paints a pixel of this colour (0xRRGGBB) anywhere on the screen. */
  static boolean painted(int rgb) {
    return painted(rgb, 0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
  }

  /** True when the engine paints a pixel of this colour (0xRRGGBB) inside the rectangle. */
  static boolean painted(int rgb, int x, int y, int w, int h) {
    Image image = Image.createImage(GameMidlet.screenWidth, GameMidlet.screenHeight);
    GameMidlet.game.paint(image.getGraphics());
    int[] pixels = new int[w * h];
    image.getRGB(pixels, 0, w, x, y, w, h);
    for (int p : pixels)
      if ((p & 0xffffff) == rgb)
        return true;
    return false;
  }
}
