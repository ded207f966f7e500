/*
 * Steps the engine through its stages and checks the score table that survives from one run to the
 * next. Tests queue stages through Phone (1 is the title, 2 the menu, 4 play) and press keys,
 * while the midlet's frame loop moves between screens. One test ends the MIDlet and starts it
 * again to show that a named score is read back from the file record store.
 */
package galmelia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import app.game.GameMidlet;
import app.game.HiscoreTable;
import app.game.NameEntryForm;

import org.junit.jupiter.api.Test;

/**
 * The stages the engine steps through on the midlet's own frame loop, and the score table that
 * lasts from one run to the next.
 */
public class StagesTest {
  @Test
  public void theTitleImageShowsThenAKeyOpensTheMenuAndFireStartsAGame() {
    Phone.stage(1, TitleScreen.class);
    Phone.await("the title image", () -> Phone.painted(0x1e3c78));
    Phone.press(Phone.RIGHT);
    Phone.await("the menu", () -> Phone.screen() instanceof MenuScreen);
    Phone.press(Phone.FIRE);
    Phone.await("a game", () -> Phone.screen() instanceof PlayScreen);
  }

  @Test
  public void fiveOnTheMenuIsHandedOnAsItsKeyCodeAndStartsAGame() {
    Phone.stage(2, MenuScreen.class);
    // The raw keypad code is sent with no game-action mapping, and the menu treats it like fire.
    Phone.press(Canvas.KEY_NUM5);
    Phone.await("a game", () -> Phone.screen() instanceof PlayScreen);
  }

  @Test
  public void theMenusThirdOptionShowsTheTableUntilAKeyIsPressed() {
    Phone.stage(2, MenuScreen.class);
    // Two steps down from the first option reach the third.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.await("the table", () -> Phone.screen() instanceof HiscoreScreen);
    // The rows are drawn in red below the header sprite, which must leave no clip behind.
    assertTrue(Phone.painted(0xff0000, 0, 50, GameMidlet.screenWidth, 150), "rows are shown");
    Phone.press(Phone.FIRE);
    Phone.await("the menu", () -> Phone.screen() instanceof MenuScreen);
  }

  @Test
  public void aHighScoreIsNamedOnTheFormAndOutlivesARestart() throws Exception {
    PlayScreen play = Phone.play();
    // This score beats the current top entry, so it must rank first.
    int score = play.game.hiscores.scores[0] + 1000;
    play.game.hiscores.addScore(score);
    // The game ends at the opponent's next strike, and because the score qualifies the name form
    // appears instead of the title.
    play.player.health = 1;
    play.frozenTimer = 0;
    Phone.await("the name form", () -> Phone.current() instanceof NameEntryForm);
    NameEntryForm form = (NameEntryForm) Phone.current();
    ((TextField) form.get(0)).setString("ANN");
    // The form's save command is read by reflection and passed to commandAction, as pressing it
    // would.
    Field save = NameEntryForm.class.getDeclaredField("saveCommand");
    save.setAccessible(true);
    form.commandAction((Command) save.get(form), form);
    Phone.await("the table", () -> Phone.screen() instanceof HiscoreScreen);

    // The menu's second option ends the MIDlet and its loop.
    Phone.stage(2, MenuScreen.class);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.await("the end", () -> GameMidlet.instance == null);
    // Starting again reloads the table from the record store written by the earlier run.
    Phone.start();
    assertEquals("ANN", GameMidlet.game.hiscores.names[0]);
    assertEquals(score, GameMidlet.game.hiscores.scores[0]);
    // Returns to the title stage so that the MIDlet is running for the tests that follow.
    Phone.stage(1, TitleScreen.class);
  }

  @Test
  public void theTableKeepsRankOrderAndOnlyABetterScoreEntersIt() {
    Phone.start();
    HiscoreTable table = GameMidlet.game.hiscores;
    table.scores = new int[] {500, 400, 300, 200, 100};
    table.names = new String[] {"A", "B", "C", "D", "E"};
    // Restart zeroes the running score, so the two adds that follow total 100 and then 300. The
    // first does not beat the last entry of 100; the second does.
    table.restart();
    table.addScore(100);
    assertFalse(table.isHighScore());
    table.addScore(200);
    assertTrue(table.isHighScore());
    table.saveName("NEW");
    // 300 ties C and goes in below it, D and its 200 move down one place, and E drops off the end.
    assertArrayEquals(new int[] {500, 400, 300, 300, 200}, table.scores);
    assertArrayEquals(new String[] {"A", "B", "C", "NEW", "D"}, table.names);
  }
}
