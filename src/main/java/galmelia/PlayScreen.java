/*
 * Runs one round-based match: drawing, per-tick updates, key handling and the items that both
 * sides collect. onEnter must run first, because it loads the sprites and allocates every array
 * that tick and paint index. Each frame, onKeyPressed turns a key into pressedAction and tick
 * moves the player, the enemy, up to three items and the popups. Items fall to the floor and are
 * either picked up and flown to the left column, or left there and sent to the right column, where
 * their effects apply. When GameStage.won or lost is set, levelTimer counts down to a restart with
 * the next wave or to a change of stage state.
 */
package galmelia;

import app.game.BitmapFont;
import app.game.GameMidlet;
import app.game.GameScreen;
import app.game.Sprite;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PlayScreen extends GameScreen {

    /**
     * Only stores the two references; nothing is loaded until onEnter runs.
     */
    public PlayScreen(GameMidlet midlet, GameStage game) {
        super(midlet);
        this.midlet = midlet;
        this.game = game;
    }

    /**
     * Appends item type i to the end of column side (0 left, 1 right) and bumps that side's count;
     * when six entries are already there the call does nothing. It does not check for duplicates,
     * so callers test findSlot first. Example: leftCount 2, appendSlot(0, 4) writes slots[0][2] =
     * 4 and leftCount becomes 3. Type 5 also sets player.pending on the left or exitOpen on the
     * right.
     */
    public void appendSlot(int side, int i) {
        int cnt = (side == 0 ? leftCount : rightCount);
        if (cnt < 6) {
            slots[side][cnt] = i;
            if (side == 0) {
                leftCount++;
            } else {
                rightCount++;
            }
            if (i == 5) {
                if (side == 0) {
                    player.pending = true;
                } else {
                    exitOpen = true;
                }
            }
        }
    }

    /**
     * Drops every loaded sprite, font and actor. paint dereferences the label sprites and player
     * without null checks, so onEnter must run again before the next paint.
     */
    public void releaseImages() {
        bgSprite = null;
        shadowSprite = null;
        chichiSprite = null;
        bearShadow = null;
        chichiIconSprite = null;
        chichiNameSprite = null;
        bearIconSprite = null;
        bearNameSprite = null;
        number1Font = null;
        number2Font = null;
        youText = null;
        loseText = null;
        levelText = null;
        winText = null;
        itemsLabel = null;
        itemsSprite = null;
        player = null;
        spawner = null;
        bottomBarSprite = null;
    }

    /**
     * Puts a new item into the first free slot of the three (itemType below 0); when all three are
     * busy the call is ignored. The argument named lane becomes the item's x coordinate and side
     * its y, and the item starts in state 0, falling, with its hop counter at zero.
     */
    public void spawnItem(int lane, int side, int type) {
        for (int idx = 0; idx < 3; idx++) {
            if (itemType[idx] < 0) {
                itemType[idx] = type;
                itemX[idx] = lane;
                itemY[idx] = side;
                itemState[idx] = 0;
                itemFrames[idx] = 0;
                itemHits[idx] = 0;
                itemLane[idx] = GameMidlet.randomInt(4);
                // pick a lane that no other item uses
                while (laneOccupied[itemLane[idx]] != -1) {
                    itemLane[idx] = GameMidlet.randomInt(4);
                }
                // Any value other than -1 marks the lane taken; only the -1 test is ever read.
                laneOccupied[itemLane[idx]] = 0;
                return;
            }
        }
    }

    public void onEnter() {
        // Resets the score before a new match; paint reads it through getScore every frame.
        game.hiscores.restart();
        bgSprite = new Sprite("bg");
        shadowSprite = new Sprite("shadow");
        bearShadow = new Sprite("bear_shadow");
        chichiSprite = new Sprite("chichi", 12, 1);
        chichiIconSprite = new Sprite("chichi_icon");
        chichiNameSprite = new Sprite("chichi_name");
        bearIconSprite = new Sprite("bear_icon");
        bearNameSprite = new Sprite("bear_name");
        number1Font = new BitmapFont("number1", 10, 1);
        number1Font.setCharset("0123456789");
        scoreFont = new BitmapFont("d_number", 10, 1);
        scoreFont.setCharset("0123456789");
        itemsSprite = new Sprite("items", 9, 1);
        bottomBarSprite = new Sprite("bottombar");
        bearSprites = new Sprite[7];
        bearSprites[0] = new Sprite("bear0", 2, 1);
        bearSprites[1] = new Sprite("bear1", 2, 1);
        bearSprites[2] = new Sprite("bear2", 2, 1);
        bearSprites[3] = new Sprite("bear3", 2, 1);
        bearSprites[4] = new Sprite("bear4", 3, 1);
        bearSprites[5] = new Sprite("bear5");
        bearSprites[6] = new Sprite("bear6");
        levelText = new Sprite("text_level");
        number2Font = new BitmapFont("number2", 10, 1);
        number2Font.setCharset("0123456789");
        youText = new Sprite("text_you");
        loseText = new Sprite("text_lose");
        itemsLabel = new Sprite("t_items", 1, 9);
        winText = new Sprite("text_win");
        player = new Actor(midlet, this);
        spawner = new Spawner(midlet, game, this);
        timeLimit = 100;
        barMax = 100;
        dropSpeed = 5;
        chanceLevel = 2;
        dropInterval = 10;
        bonusPoints = 0;
        // Centres the lane strip: a 128-pixel-wide screen gives (128 - 56) / 2 = 36, and a
        // 176-pixel screen gives (176 - 70) / 2 = 53.
        if (GameMidlet.screenWidth == 128) {
            laneOriginX = (GameMidlet.screenWidth - 56) / 2;
        } else {
            laneOriginX = (GameMidlet.screenWidth - 70) / 2;
        }
        laneX = laneOriginX;
        baseY = 90;
        spawner.swayStep = 2;
        spawner.attackPower = dropSpeed;
        alpha = 255;
        waveNumber = 1;
        // The end-of-round countdown in tick starts from twice ROUND_LENGTH and plays the result
        // tune when it sees this value minus one.
        levelTimer = (GameStage.ROUND_LENGTH * 2);
        timeRemaining = timeLimit;
        actInterval = 30;
        player.reset();
        popupX = new int[8];
        popupY = new int[8];
        popupValues = new int[8];
        popupTimers = new int[8];
        // Six entries per column, matching the cap in appendSlot.
        slots = new int[2][6];
        // Popups 0 to 7 start empty: a value of -1 is never drawn, because paint draws only
        // values above zero.
        for (int i = 0; i < 8; i++) {
            popupValues[i] = -1;
            popupX[i] = -99;
            popupY[i] = -99;
            popupTimers[i] = 0;
        }
        bonusPopupSlot = 0;
        hitPopupSlot = 5;
        itemX = new int[3];
        itemY = new int[3];
        itemType = new int[3];
        hitCounters = new int[3];
        itemState = new int[3];
        itemLane = new int[3];
        itemFrames = new int[3];
        itemHits = new int[6];
        for (int i = 0; i < 3; i++) {
            itemType[i] = -1;
            hitCounters[i] = 0;
            itemState[i] = 0;
        }
        // -1 marks an empty column entry; paint skips anything below zero.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 6; j++) {
                slots[i][j] = -1;
            }
        }
        // Every lane starts free (-1) so that spawnItem can claim any of them.
        laneOccupied = new int[4];
        for (int i = 0; i < 4; i++) {
            laneOccupied[i] = -1;
        }
        rightCount = 0;
        leftCount = 0;
        bonusTimer = 0;
        pendingItem = -1;
        hitCounter = 0;
        extraLifeCount = 0;
        exitOpen = false;
        tempoLevel = 0;
        strengthLevel = 0;
        rangeLevel = 0;
        frozenTimer = 0;
        stunTimer = 0;
        pushTimer = 0;
        reverseTimer = 0;
        bombTimer = 0;
        doubleTimer = 0;
        difficulty = 2;
        midlet.stopMusic();
        midlet.playMidiFile("gameplay");
        midlet.setLooping(true);
    }

    /**
     * pressedAction is cleared first, so a key blocked by any of the guards below leaves no action
     * pending. Keys are ignored during the first 20 ticks of a round, while player.state is
     * nonzero, after a win or loss, and while stunned. The mapping is UP→3, LEFT→1, RIGHT→2, DOWN→4,
     * FIRE→5, and onAction gives those numbers their meaning.
     */
    public void onKeyPressed(int key) {
        pressedAction = 0;
        if (tick < 20) {
            return;
        }
        if (player.state != 0) {
            return;
        }
        if (GameStage.won) {
            return;
        }
        if (GameStage.lost) {
            return;
        }
        if (stunTimer > 0) {
            return;
        }
        // Any key that gets past the guards resets the idle count, even a key that maps to no
        // action.
        player.idleTicks = 0;
        switch (key) {
            case Canvas.UP:
                pressedAction = 3;
                break;
            case Canvas.LEFT:
                pressedAction = 1;
                break;
            case Canvas.RIGHT:
                pressedAction = 2;
                break;
            case Canvas.DOWN:
                pressedAction = 4;
                break;
            case Canvas.FIRE:
                pressedAction = 5;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the next wave after a win. waveNumber is raised before advanceWave because that
     * method tests waveNumber % 3. tick is reset to 0 so the 20-tick level intro plays again. The
     * item columns, leftCount and rightCount are not cleared, so collected items carry into the
     * next wave.
     */
    public void restart() {
        midlet.stopMusic();
        midlet.playMidiFile("gameplay");
        midlet.setLooping(true);
        bonusTimer = 0;
        alpha = 255;
        levelTimer = (GameStage.ROUND_LENGTH * 2);
        tick = 0;
        pressedAction = 0;
        waveNumber++;
        advanceWave();
        GameStage.won = false;
        for (int i = 0; i < 8; i++) {
            popupValues[i] = -1;
            popupTimers[i] = 0;
            popupX[i] = -1;
            popupY[i] = -1;
        }
        pendingItem = -1;
        hitCounter = 0;
        for (int i = 0; i < 3; i++) {
            itemType[i] = -1;
            hitCounters[i] = 0;
            itemState[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            laneOccupied[i] = -1;
        }
    }

    /**
     * Draws back to front: background, enemy, player, then the HUD, the intro or end texts, the
     * popups, the item columns, the live items and the bottom bar.
     */
    public void paint(Graphics g) {
        int cnt;
        if (bgSprite != null) {
            bgSprite.draw(g, 0, 0);
        }
        if (spawner != null) {
            spawner.draw(g);
        }
        if (player != null) {
            player.paint(g);
        }
        // Resets the clip to the whole screen so that clipping left by the sprite draws above does
        // not cut off the HUD.
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
        g.setColor(255, player.alpha, 0);
        // Health bar grows upward from y 160, with height health * 102 / barMax. For example,
        // health 50 and barMax 100 give 51 pixels starting at y 109. player.alpha drives the green
        // channel.
        g.fillRect(2, 160 - player.health * 102 / barMax, 5, player.health * 102 / barMax);
        g.setColor(255, alpha, 0);
        // Time bar on the right edge, scaled the same way by timeRemaining over timeLimit.
        g.fillRect(GameMidlet.screenWidth - 7, 160 - timeRemaining * 102 / timeLimit, 5, timeRemaining * 102 / timeLimit);
        g.setColor(9018082);
        // Outlines both bars over their full 102-pixel range, from y 58 to 160.
        g.drawRect(2, 58, 5, 102);
        g.drawRect(GameMidlet.screenWidth - 7, 58, 5, 102);
        chichiNameSprite.draw(g, 2, 175);
        chichiIconSprite.draw(g, 2, 159);
        bearIconSprite.draw(g, GameMidlet.screenWidth - 17, 159);
        bearNameSprite.draw(g, GameMidlet.screenWidth - 31, 175);
        StringBuffer tmpString = new StringBuffer();
        // Counts the score's digits so that it can be left-padded to five.
        cnt = Integer.toString(game.hiscores.getScore()).length();
        tmpString.append(game.hiscores.getScore());
        // pad the score to five digits
        for (int i = 0; i < 5 - cnt; i++) {
            tmpString.insert(i, "0");
        }
        // Centring assumes 10-pixel glyphs, the cell width given when the font was created.
        number1Font.drawText(g, tmpString.toString(), (GameMidlet.screenWidth - tmpString.toString().length() * 10) / 2, 20, 0);
        // During the intro the level label blinks: tick % 5 > 2 shows it on ticks 3, 4, 8, 9 and
        // so on, two of every five.
        if (tick < 20) {
            if (tick % 5 > 2) {
                levelText.draw(g, (GameMidlet.screenWidth - levelText.width) / 2, GameMidlet.screenHeight / 2 - 10);
                tmpString = new StringBuffer();
                tmpString.append(waveNumber);
                // The loop bound rereads the growing length, so "7" becomes "07" after one insert
                // and two-digit waves get none.
                for (int i = 0; i < 2 - tmpString.length(); i++) {
                    tmpString.insert(i, "0");
                }
                number2Font.drawText(g, tmpString.toString(), GameMidlet.screenWidth / 2 - 10, GameMidlet.screenHeight / 2 + 3, 0);
            }
        } else {
            // The pause text shows only after the intro has finished.
            if (GameStage.paused) {
                Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                g.setFont(f);
                g.setColor(16776960);
                g.drawString("Pause", (GameMidlet.screenWidth - f.stringWidth("Pause")) / 2, (GameMidlet.screenHeight - f.getSize()) / 2, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (GameStage.lost) {
            youText.draw(g, (GameMidlet.screenWidth - youText.width) / 2, 47);
            loseText.draw(g, (GameMidlet.screenWidth - loseText.width) / 2, 61);
        }
        if (GameStage.won) {
            youText.draw(g, (GameMidlet.screenWidth - youText.width) / 2, (GameMidlet.screenHeight - youText.height) / 2 - 7);
            winText.draw(g, (GameMidlet.screenWidth - winText.width) / 2, (GameMidlet.screenHeight - youText.height) / 2 + 7);
        }
        int j;
        // Popups 0 to 4 are animated and expired here. Each paint draws the value and lifts it 5
        // pixels. Timer values 0 to 3 draw, so a popup shows four times and is cleared on the
        // fifth call.
        for (j = 0; j < 5; j++) {
            if (popupValues[j] > 0) {
                if (popupTimers[j]++ < 4) {
                    tmpString = new StringBuffer();
                    tmpString.append(popupValues[j]);
                    scoreFont.drawText(g, tmpString.toString(), popupX[j], popupY[j], 0);
                    popupY[j] -= 5;
                } else {
                    popupValues[j] = -1;
                    popupTimers[j] = 0;
                    popupX[j] = -1;
                    popupY[j] = -1;
                }
            }
        }
        // Popups 5 to 7 are drawn and lifted here but expire in tick after five ticks.
        for (j = 5; j < 8; j++) {
            if (popupValues[j] > 0) {
                tmpString = new StringBuffer();
                tmpString.append(popupValues[j]);
                scoreFont.drawText(g, tmpString.toString(), popupX[j], popupY[j], 0);
                popupY[j] -= 5;
            }
        }
        // The newest entry (highest j) is drawn at y 60 and older ones stack below it, each row
        // itemsSprite.height + 2 pixels apart.
        for (j = leftCount - 1; j >= 0; j--) {
            if (slots[0][j] > -1) {
                if (slots[0][j] == 4) {
                    // Type 4 is drawn once per player.mode level, each copy shifted 2 pixels
                    // right, so the stack shows the level.
                    for (int i = 0; i < player.mode; i++) {
                        itemsSprite.drawFrame(g, 9 + i * 2, 60 + (leftCount - j - 1) * (itemsSprite.height + 2), slots[0][j]);
                    }
                } else {
                    itemsSprite.drawFrame(g, 9, 60 + (leftCount - j - 1) * (itemsSprite.height + 2), slots[0][j]);
                }
            }
        }
        // Mirror of the left column against the right edge. Type 4 repeats extraLifeCount times,
        // shifted left.
        for (j = rightCount - 1; j >= 0; j--) {
            if (slots[1][j] > -1) {
                if (slots[1][j] == 4) {
                    for (int i = 0; i < extraLifeCount; i++) {
                        itemsSprite.drawFrame(g, GameMidlet.screenWidth - 20 - i * 2, 60 + (rightCount - j - 1) * (itemsSprite.height + 2), slots[1][j]);
                    }
                } else {
                    itemsSprite.drawFrame(g, GameMidlet.screenWidth - 20, 60 + (rightCount - j - 1) * (itemsSprite.height + 2), slots[1][j]);
                }
            }
        }
        // Live items are drawn 6 pixels left of their stored x, with the frame chosen by item
        // type.
        for (j = 0; j < 3; j++) {
            if (itemType[j] > -1) {
                itemsSprite.drawFrame(g, itemX[j] - 6, itemY[j], itemType[j]);
            }
        }
        // After a pickup the item's label blinks on even ticks for ten renders. hitCounter is
        // reset to 0 at pickup and counts those renders, and then pendingItem is cleared.
        if (pendingItem > -1 && hitCounter++ < 10) {
            if (tick % 2 == 0) {
                itemsLabel.drawFrame(g, (GameMidlet.screenWidth - itemsLabel.width) / 2, GameMidlet.screenHeight - 30, pendingItem);
            }
        } else {
            pendingItem = -1;
        }
        bottomBarSprite.draw(g, 0, GameMidlet.screenHeight - bottomBarSprite.height);
    }

    /**
     * Removes the first entry equal to i by shifting the later entries left, clearing the freed
     * last cell and decrementing the count. Example: [0, 2, 4] with i = 2 becomes [0, 4, -1] and
     * the count becomes 2. When i is absent nothing changes.
     */
    public void removeSlot(int side, int i) {
        int j = side == 0 ? leftCount : rightCount;
        int idx;
        // The empty loop body only advances idx to the first match, or to the count.
        for (idx = 0; idx < j && slots[side][idx] != i; idx++) ;
        if (idx < j) {
            while (idx < j - 1) {
                slots[side][idx] = slots[side][idx + 1];
                idx++;
            }
            slots[side][idx] = -1;
            if (side == 0) {
                leftCount--;
            } else {
                rightCount--;
            }
        }
    }

    /**
     * Returns the index of the first entry equal to i in that column, or -1 when there is none;
     * only entries below the side's count are searched.
     */
    public int findSlot(int side, int i) {
        int j = side == 0 ? leftCount : rightCount;
        int idx;
        for (idx = 0; idx < j && slots[side][idx] != i; idx++) ;
        if (idx < j && slots[side][idx] == i) {
            return idx;
        }
        return -1;
    }

    /**
     * The timer is not reset here. The slot index decides the expiry path (0–4 in paint, 5–7 in
     * tick), and only values above zero are drawn.
     */
    public void setPopup(int slot, int x, int y, int val) {
        popupX[slot] = x;
        popupY[slot] = y;
        popupValues[slot] = val;
    }

    /**
     * Raises the wave parameters. timeLimit and barMax gain 5% and dropSpeed 10%, all with integer
     * division: 100 becomes 105, then 110. A dropSpeed of 5 gains 5 / 10 = 0, so it stays at 5.
     */
    public void advanceWave() {
        timeLimit += timeLimit / 20;
        barMax += barMax / 20;
        dropSpeed += dropSpeed / 10;
        // Every third wave chanceLevel rises, up to 10, and dropInterval falls, down to 2.
        if (waveNumber % 3 == 0) {
            if (chanceLevel < 10) {
                chanceLevel++;
            }
            if (dropInterval > 2) {
                dropInterval--;
            }
        }
        // actInterval shrinks by one per wave but never below 5.
        if (actInterval > 5) {
            actInterval--;
        }
        // Puts both actors and the lane geometry back to the values onEnter sets.
        player.reset();
        spawner.reset();
        laneX = laneOriginX;
        baseY = 90;
        spawner.swayStep = 2;
        spawner.attackPower = dropSpeed;
        alpha = 255;
    }

    /**
     * Does nothing while paused, so tick also stops. The first 20 ticks of a round only count,
     * which keeps play frozen behind the level intro.
     */
    public void tick() {
        if (GameStage.paused) {
            return;
        }
        tick++;
        if (tick < 20) {
            return;
        }
        player.update();
        spawner.update();
        // stunTimer == 1 is reached one tick before the stun ends, and removes the stun icon (type
        // 3) from the left column.
        if (stunTimer > 0) {
            stunTimer--;
            if (stunTimer == 1) {
                removeSlot(0, 3);
            }
        }
        for (int i = 0; i < 3; i++) {
            if (itemType[i] > -1) {
                // an item left lying on the floor too long goes to the enemy or vanishes
                if ((itemY[i] == 170 || itemY[i] == 178) && hitCounters[i]++ > 30) {
                    if (itemType[i] != 1 && itemType[i] != 3 && itemType[i] != 7) {
                        itemState[i] = 2;
                        laneOccupied[itemLane[i]] = -1;
                        switch (itemType[i]) {
                            case 8:
                                // A bomb sent toward the enemy sets bombTimer to 90 at launch, not
                                // on arrival.
                                bombTimer = 90;
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (GameMidlet.randomInt(100) % 2 == 0) {
                            itemState[i] = 2;
                            laneOccupied[itemLane[i]] = -1;
                            switch (itemType[i]) {
                                case 3:
                                    frozenTimer = 30;
                                    break;
                                case 7:
                                    pushTimer = 90;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // A vanished item frees both its slot and its lane at once, so
                            // spawnItem can reuse them.
                            itemType[i] = -1;
                            laneOccupied[itemLane[i]] = -1;
                            hitCounters[i] = 0;
                        }
                    }
                }
                // Falling item. For the first two frames it hops up 5 pixels each, then it drops
                // 10 per tick and is clamped to its floor. Starting at y 100 it goes to 95, 90,
                // 100, 110 and so on.
                if (itemState[i] == 0) {
                    // falling item
                    int floorY = itemLane[i] == 3 ? 178 : 170;
                    if (itemFrames[i]++ < 2) {
                        itemY[i] -= 5;
                    } else if (itemY[i] < floorY) {
                        itemY[i] += 10;
                    }
                    if (itemY[i] > floorY) {
                        itemY[i] = floorY;
                    }
                    // Lanes 1 and 2 also slide 5 pixels per tick toward 30 pixels left or right of
                    // centre and are clamped there; lanes 0 and 3 keep their x.
                    if (itemLane[i] == 1) {
                        if (itemX[i] > GameMidlet.screenWidth / 2 - 30) {
                            itemX[i] -= 5;
                        }
                        if (itemX[i] < GameMidlet.screenWidth / 2 - 30) {
                            itemX[i] = GameMidlet.screenWidth / 2 - 30;
                        }
                    } else if (itemLane[i] == 2) {
                        if (itemX[i] < GameMidlet.screenWidth / 2 + 30) {
                            itemX[i] += 5;
                        }
                        if (itemX[i] > GameMidlet.screenWidth / 2 + 30) {
                            itemX[i] = GameMidlet.screenWidth / 2 + 30;
                        }
                    }
                    // && binds tighter than ||, so each lane pairs with one player.pose: lane
                    // 0 with 3, 1 with 1 and 2 with 2, and lane 3 with 4 in the branch below. The
                    // item is taken only once it rests on its floor.
                    if (itemLane[i] == 0 && player.pose == 3 || itemLane[i] == 1 && player.pose == 1 || itemLane[i] == 2 && player.pose == 2) {
                        if (itemY[i] == 170) {
                            itemState[i] = 1;
                            laneOccupied[itemLane[i]] = -1;
                            // pendingItem and the zeroed hitCounter start the blinking label in
                            // paint.
                            pendingItem = itemType[i];
                            hitCounter = 0;
                            switch (itemType[i]) {
                                case 3:
                                    stunTimer = 30;
                                    break;
                                case 7:
                                    reverseTimer = 90;
                                    break;
                                case 8:
                                    doubleTimer = 90;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (itemLane[i] == 3 && player.pose == 4 && itemY[i] == 178) {
                        itemState[i] = 1;
                        laneOccupied[itemLane[i]] = -1;
                        pendingItem = itemType[i];
                        hitCounter = 0;
                        switch (itemType[i]) {
                            case 3:
                                stunTimer = 30;
                                break;
                            case 7:
                                reverseTimer = 90;
                                break;
                            case 8:
                                doubleTimer = 90;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (itemState[i] == 1) {
                    // item flies to the player's slot column
                    int stepX;
                    if (itemLane[i] == 1) {
                        stepX = 5;
                    } else if (itemLane[i] == 2) {
                        stepX = 11;
                    } else {
                        stepX = 8;
                    }
                    int stepY = itemLane[i] != 0 && itemLane[i] != 3 ? 13 : 15;
                    if (itemX[i] > 9) {
                        itemX[i] -= stepX;
                    }
                    if (itemY[i] > 70) {
                        itemY[i] -= stepY;
                    }
                    if (itemX[i] <= 9 && itemY[i] <= 70) {
                        // tempoLevel stays within -1 to 1, strengthLevel at most 10 and
                        // player.mode at most 3.
                        switch (itemType[i]) {
                            case 5:
                                if (!player.pending) {
                                    player.pending = true;
                                }
                                // falls through
                            case 0:
                                if (tempoLevel < 1) {
                                    tempoLevel++;
                                }
                                break;
                            case 1:
                                if (tempoLevel > -1) {
                                    tempoLevel--;
                                }
                                break;
                            case 2:
                                if (strengthLevel < 10) {
                                    strengthLevel++;
                                }
                                break;
                            case 4:
                                if (player.mode < 3) {
                                    player.mode++;
                                }
                                break;
                            default:
                                break;
                        }
                        itemX[i] = 9;
                        itemY[i] = 70;
                        // A heal is applied and not stored in the column. It adds half of barMax,
                        // capped: with barMax 100, health 70 becomes 100 and health 30 becomes 80.
                        if (itemType[i] == 6) {
                            if (player.health + barMax / 2 > barMax) {
                                player.health = barMax;
                            } else {
                                player.health += barMax / 2;
                            }
                        } else if (findSlot(0, itemType[i]) < 0) {
                            if (itemType[i] == 0) {
                                removeSlot(0, 1);
                            }
                            if (itemType[i] == 1) {
                                removeSlot(0, 0);
                            }
                            appendSlot(0, itemType[i]);
                        }
                        // itemType -1 is what spawnItem looks for; state -1 keeps the slot out of
                        // every branch of this loop.
                        itemType[i] = -1;
                        itemState[i] = -1;
                        hitCounters[i] = 0;
                    }
                } else if (itemState[i] == 2) {
                    // item flies to the enemy's slot column
                    int stepX;
                    if (itemLane[i] == 1) {
                        stepX = 11;
                    } else if (itemLane[i] == 2) {
                        stepX = 5;
                    } else {
                        stepX = 8;
                    }
                    int stepY = itemLane[i] != 0 && itemLane[i] != 3 ? 13 : 15;
                    if (itemX[i] < 155) {
                        itemX[i] += stepX;
                    }
                    if (itemY[i] > 70) {
                        itemY[i] -= stepY;
                    }
                    if (itemX[i] >= 155 && itemY[i] <= 70) {
                        // On the enemy side, dropInterval stays within 1 to 12, rangeLevel at most
                        // 10 and extraLifeCount at most 3.
                        switch (itemType[i]) {
                            case 0:
                                dropInterval = dropInterval - 1 > 0 ? dropInterval - 1 : 1;
                                break;
                            case 1:
                                dropInterval = dropInterval + 1 < 12 ? dropInterval + 1 : 12;
                                break;
                            case 2:
                                if (rangeLevel < 10) {
                                    rangeLevel++;
                                }
                                break;
                            case 3:
                                frozenTimer = 30;
                                break;
                            case 4:
                                if (extraLifeCount < 3) {
                                    extraLifeCount++;
                                }
                                break;
                            case 5:
                                if (!exitOpen) {
                                    exitOpen = true;
                                }
                                break;
                            default:
                                break;
                        }
                        itemX[i] = 155;
                        itemY[i] = 70;
                        // A heal reaching the enemy sets bonusTimer to half of timeLimit instead
                        // of entering the column.
                        if (itemType[i] == 6) {
                            bonusTimer = timeLimit / 2;
                        } else if (findSlot(1, itemType[i]) < 0) {
                            if (itemType[i] == 0) {
                                removeSlot(1, 1);
                            }
                            if (itemType[i] == 1) {
                                removeSlot(1, 0);
                            }
                            appendSlot(1, itemType[i]);
                        }
                        itemType[i] = -1;
                        itemState[i] = -1;
                        hitCounters[i] = 0;
                    }
                }
            }
        }
        // Popups 5 to 7 expire after five ticks; paint only draws them and lifts them.
        for (int i = 5; i < 8; i++) {
            if (popupValues[i] > 0) {
                popupTimers[i]++;
                if (popupTimers[i] == 5) {
                    popupValues[i] = -1;
                    popupTimers[i] = 0;
                    popupX[i] = -1;
                    popupY[i] = -1;
                }
            }
        }
        // The rest of the method runs only once the round has been won or lost.
        if (!GameStage.won) {
            if (!GameStage.lost) {
                return;
            }
        }
        // round is over: play the result tune once, then count down
        if (levelTimer == GameStage.ROUND_LENGTH * 2 - 1) {
            if (GameStage.won) {
                midlet.stopMusic();
                midlet.playMidiFile("win");
                midlet.setLooping(false);
            } else if (GameStage.lost) {
                midlet.stopMusic();
                midlet.playMidiFile("lose");
                midlet.setLooping(false);
            }
        }
        // A win costs one from lives and starts the next wave. A loss switches GameStage to state
        // 6 when the score qualifies as a high score, and to state 1 otherwise.
        if (--levelTimer < 0) {
            if (GameStage.won) {
                lives--;
                restart();
            } else if (game.hiscores.isHighScore()) {
                GameStage.setState((byte) 6);
            } else {
                GameStage.setState((byte) 1);
            }
        }
    }

    /**
     * Applies one action from onKeyPressed. Actions 1 and 2 always set the facing direction. What
     * else happens depends on player.pose and only applies while player.state is below 8.
     * pressedAction is cleared at the end, so each action runs once.
     */
    public void onAction(int action) {
        if (action == 1) {
            player.drift = -15;
        } else if (action == 2) {
            player.drift = 15;
        }
        switch (player.pose) {
            case Actor.MOVE_LEFT:
                // At position 1 any action sets offset to 3; only actions 2 and 5 also change
                // the state.
                if (player.state < Actor.HURT) {
                    if (action == 2) {
                        player.state = 2;
                    } else if (action == 5) {
                        player.state = 6;
                    }
                    player.offset = 3;
                }
                break;
            case Actor.MOVE_RIGHT:
                if (player.state < Actor.HURT) {
                    if (action == 1) {
                        player.state = 1;
                    } else if (action == 5) {
                        player.state = 7;
                    }
                    player.offset = -3;
                }
                break;
            case Actor.GUARD:
                // At position 3 the first matching action wins. Action 4 also stops horizontal
                // movement and shifts y down 3, and action 5 changes only the state.
                if (player.state < Actor.HURT) {
                    if (action == 1) {
                        player.state = 1;
                        player.offset = -3;
                        break;
                    }
                    if (action == 2) {
                        player.state = 2;
                        player.offset = 3;
                        break;
                    }
                    if (action == 4) {
                        player.state = Actor.CROUCH;
                        player.offset = 0;
                        player.y += 3;
                        break;
                    }
                    if (action == 5) {
                        player.state = 5;
                    }
                }
                break;
            case Actor.CROUCH:
                // At position 4 only action 3 does anything: it stops horizontal movement, shifts
                // y up 3 and sets climbFlag.
                if (player.state < Actor.HURT && action == 3) {
                    player.state = 3;
                    player.offset = 0;
                    player.y -= 3;
                    player.climbFlag = 1;
                }
                break;
            default:
                break;
        }
        pressedAction = 0;
    }

    private GameMidlet midlet;
    public GameStage game;
    public boolean running;
    /**
     * Scale for the right-hand bar; half of it becomes bonusTimer when the enemy gets a heal.
     */
    public int timeLimit;
    public int timeRemaining;
    /**
     * Scale for the health bar and the size of a heal (half of it).
     */
    public int barMax;
    public int alpha;
    public int waveNumber;
    /**
     * End-of-round countdown, from twice GameStage.ROUND_LENGTH down to below zero.
     */
    public int levelTimer;
    public int dropSpeed;
    public int chanceLevel;
    /**
     * Changed by items reaching the enemy within 1 to 12; advanceWave lowers it only while it is
     * above 2.
     */
    public int dropInterval;
    public int bonusPoints;
    public int actInterval;
    public int bonusPopupSlot;
    public int hitPopupSlot;
    public int laneX;
    public int baseY;
    public int laneOriginX;
    public boolean gameOver;
    public Spawner spawner;
    public Sprite bgSprite;
    public Sprite shadowSprite;
    public Sprite chichiSprite;
    public Sprite bearShadow;
    private Sprite chichiIconSprite;
    private Sprite chichiNameSprite;
    private Sprite bearIconSprite;
    private Sprite bearNameSprite;
    private BitmapFont number1Font;
    public BitmapFont scoreFont;
    private Sprite youText;
    private Sprite loseText;
    private Sprite levelText;
    private Sprite winText;
    private Sprite itemsLabel;
    private Sprite itemsSprite;
    public Actor player;
    private Sprite bottomBarSprite;
    private BitmapFont number2Font;
    public Sprite[] bearSprites;
    public static final boolean DEBUG = false;
    /**
     * Two item columns, [0] drawn at the left and [1] at the right edge. Entries are item types
     * packed from index 0, with leftCount and rightCount giving the used length and -1 marking
     * empty cells.
     */
    public int[][] slots;
    public int leftCount;
    public int rightCount;
    /**
     * Parallel arrays with one entry per live item slot. itemType -1 means the slot is free.
     * itemState is 0 falling, 1 flying left, 2 flying right and -1 finished. itemLane is the path,
     * 0 to 3. hitCounters counts ticks on the floor and itemFrames counts the hop frames.
     */
    public int[] itemX;
    public int[] itemY;
    public int[] itemType;
    public int[] hitCounters;
    public int[] itemState;
    public int[] itemLane;
    public int[] itemFrames;
    public int bonusTimer;
    /**
     * Type whose label blinks after a pickup, -1 when none; hitCounter counts the renders it has
     * shown.
     */
    public int pendingItem;
    public int hitCounter;
    public int extraLifeCount;
    public boolean exitOpen;
    /**
     * tempoLevel stays within -1 to 1; strengthLevel and rangeLevel rise to at most 10.
     */
    public int tempoLevel;
    public int strengthLevel;
    public int rangeLevel;
    public int frozenTimer;
    public int stunTimer;
    /**
     * Eight popup slots. Slots 0–4 expire in paint and 5–7 in tick, and only values above zero
     * are drawn.
     */
    public int[] popupX;
    public int[] popupY;
    public int[] popupValues;
    public int[] popupTimers;
    public int pushTimer;
    public int reverseTimer;
    public int bombTimer;
    public int doubleTimer;
    public int difficulty;
    /**
     * Unpaused tick calls since the round began; below 20 the intro is showing and keys are
     * ignored.
     */
    public int tick;
    public int lives;
    /**
     * 0 means no action; onKeyPressed sets 1 to 5 and onAction clears it after use.
     */
    public int pressedAction;
    public int[] itemHits;
    /**
     * One entry per lane: -1 free, anything else held by a falling item.
     */
    public int[] laneOccupied;
    public InputStream[] sounds;
    public boolean soundOn;
    public boolean muted;
    public boolean hasBonus;
}
