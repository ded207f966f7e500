/*
 * Drives the running MIDlet the way a player would: each test enters a fresh play stage through
 * Phone, with the opponent frozen, then presses keys. It polls with await until the frame loop
 * shows the expected pose, state or stage, and only then checks positions and counters. All tests
 * share one MIDlet and the static GameStage flags, and entering stage 4 clears those flags, so
 * each test starts undecided and unpaused.
 */
package galmelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.game.GameMidlet;

import org.junit.jupiter.api.Test;

/**
 * The match as a player plays it: keys into the canvas, the midlet's loop ticking the play screen.
 */
public class PlayTest {
  @Test
  public void leftAndRightStepThirtyPixelsToASideAndTheIdlePlayerWalksBack() {
    PlayScreen play = Phone.play();
    // Where the player stands at rest, worked out the same way the play screen centres it; with a
    // 176-pixel screen and a 40-pixel sprite that is 68, so the left step must land at 38.
    int centre = (GameMidlet.screenWidth - play.player.sprite.width) / 2;
    Phone.press(Phone.LEFT);
    // Keys are handled on the loop thread, so x is read only once the loop has shown the new pose,
    // not straight after the press.
    Phone.await("the left pose", () -> play.player.pose == Actor.MOVE_LEFT);
    assertEquals(centre - 30, play.player.x);
    // A guard pose together with the idle state marks the end of the walk back, when x must be at
    // the centre again.
    Phone.await("the walk back", () -> play.player.pose == Actor.GUARD && play.player.state == Actor.IDLE);
    assertEquals(centre, play.player.x);
    Phone.press(Phone.RIGHT);
    Phone.await("the right pose", () -> play.player.pose == Actor.MOVE_RIGHT);
    assertEquals(centre + 30, play.player.x);
  }

  @Test
  public void downCrouchesAndUpStands() {
    PlayScreen play = Phone.play();
    Phone.press(Phone.DOWN);
    Phone.await("the crouch", () -> play.player.pose == 4);
    // Crouching puts the player 52 pixels above the bottom edge, three lower than the 55 checked
    // once UP has stood it back up.
    assertEquals(GameMidlet.screenHeight - 52, play.player.y);
    Phone.await("the end of the crouch", () -> play.player.state == Actor.IDLE);
    Phone.press(Phone.UP);
    Phone.await("standing", () -> play.player.pose == Actor.GUARD);
    assertEquals(GameMidlet.screenHeight - 55, play.player.y);
  }

  @Test
  public void fireHitsTheIdleOpponentForTimeAndScore() {
    PlayScreen play = Phone.play();
    int time = play.timeRemaining;
    Phone.press(Phone.FIRE);
    // The spawner's recoil state shows the hit has landed; by then the time and the score are both
    // updated, 50 points for one hit in a new game.
    Phone.await("the recoil", () -> play.spawner.state == Spawner.STATE_RECOIL);
    assertTrue(play.timeRemaining < time);
    assertEquals(50, play.game.hiscores.getScore());
  }

  @Test
  public void theOpponentsStrikeLowersThePlayersHealth() {
    PlayScreen play = Phone.play();
    // Releases the opponent that Phone.play froze, so it strikes on its own timing.
    play.frozenTimer = 0;
    Phone.await("a strike", () -> play.player.health < play.barMax);
  }

  @Test
  public void anItemFallingInThePlayersLaneIsPickedUp() {
    PlayScreen play = Phone.play();
    // Holds the game's lock while the lanes are cleared and the item is spawned, so a loop that
    // ticks under the same lock sees both changes together.
    synchronized (GameMidlet.game) {
      // Only lane 0, the one the player guards at the centre, is left free.
      play.laneOccupied[1] = play.laneOccupied[2] = play.laneOccupied[3] = 0;
      play.spawnItem(GameMidlet.screenWidth / 2, 80, 2);
    }
    Phone.await("the item in the left column", () -> play.findSlot(0, 2) >= 0);
    assertEquals(1, play.strengthLevel);
  }

  @Test
  public void emptyingTheOpponentsTimeWinsAndStartsAHarderWave() {
    PlayScreen play = Phone.play();
    // With one unit left, a single hit empties the opponent's time.
    play.timeRemaining = 1;
    Phone.press(Phone.FIRE);
    Phone.await("the win", () -> GameStage.won);
    assertTrue(Phone.painted(0x40ff40), "You win is shown");
    // The won flag is cleared again once the next wave begins; that wave's limit, bar and starting
    // time are all 105.
    Phone.await("the next wave", () -> play.waveNumber == 2 && !GameStage.won);
    assertEquals(105, play.timeLimit);
    assertEquals(105, play.barMax);
    assertEquals(105, play.timeRemaining);
  }

  @Test
  public void losingWithALowScoreShowsYouLoseThenTheTitle() {
    PlayScreen play = Phone.play();
    // One strike is now enough to lose, and since the score is still low the game goes to the
    // title rather than to name entry.
    play.player.health = 1;
    play.frozenTimer = 0;
    Phone.await("the loss", () -> GameStage.lost);
    assertTrue(Phone.painted(0xff4040), "You lose is shown");
    Phone.await("the title", () -> Phone.screen() instanceof TitleScreen);
  }

  @Test
  public void aSoftKeyPausesPlayUntilPressedAgain() throws InterruptedException {
    PlayScreen play = Phone.play();
    Phone.press(Phone.SOFT);
    Phone.await("the pause", () -> GameStage.paused);
    // The tick is sampled after the pause, so staying unchanged for half a second shows that the
    // loop has stopped advancing play.
    int tick = play.tick;
    Thread.sleep(500);
    assertEquals(tick, play.tick);
    assertTrue(Phone.painted(0xffff00, 40, 90, 96, 30), "Pause is shown");
    Phone.press(Phone.SOFT);
    Phone.await("play again", () -> play.tick > tick);
    assertFalse(GameStage.paused);
  }

  @Test
  public void aNewGameStartsUndecidedAndUnpaused() {
    Phone.start();
    // All three flags are raised first, so the assertion below shows that entering the play stage
    // clears them.
    GameStage.lost = true;
    GameStage.won = true;
    GameStage.paused = true;
    PlayScreen play = Phone.stage(4, PlayScreen.class);
    assertFalse(GameStage.lost || GameStage.won || GameStage.paused);
    Phone.await("the intro", () -> play.tick > 0);
  }
}
