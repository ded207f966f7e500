/*
 * Runs one opponent through a per-frame state machine: update() is called once a frame, counts
 * down the shared effect timers on the PlayScreen, picks a new state when the opponent is idle and
 * allowed to act, runs updateState(), and then folds pending bonuses into timeRemaining and clamps
 * it at zero. The opponent's position is kept in game.laneX and game.baseY, so draw() and the rest
 * of the screen read the same values. When the player lands an action during a vulnerable phase,
 * the opponent loses timeRemaining and enters STATE_RECOIL, which saves the interrupted state so
 * it can be resumed. Opponent strikes reach the player only through spawnHit. A recoil that ends
 * with timeRemaining at zero leads to STATE_DEAD, which sets won on the engine.
 */
package galmelia;

import app.game.GameEngine;
import app.game.GameMidlet;
import app.game.Sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Spawner {

    private GameEngine engine;
    private PlayScreen game;
    private GameMidlet midlet;

    /**
     * State codes stored in state; for codes 0 to 6 the same number is used as the index into
     * game.bearSprites when the state is entered.
     */
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_LEFT = 1;
    public static final byte STATE_CENTER = 2;
    public static final byte STATE_RIGHT = 3;
    public static final byte STATE_JUMP = 4;
    public static final byte STATE_RECOIL = 5;
    public static final byte STATE_DEAD = 6;
    public static final byte STATE_HIT = 7;

    /**
     * Has the same value as STATE_IDLE, so it matches the same state.
     */
    public static final byte STATE_WAIT = 0;

    public Sprite sprite;
    public int state;
    /**
     * Animation frame passed to sprite.drawFrame. In the attack states, 0 marks the wind-up, which
     * the player can interrupt, and 1 marks the strike.
     */
    public int phase;
    /**
     * Frames spent in the current state; every transition resets it to 0, except when a recoil
     * restores a saved value.
     */
    public int timer;
    /**
     * Airborne frames in STATE_JUMP, counted against holdLimit to decide when the descent starts.
     */
    public int stepCount;
    /**
     * Horizontal drift of +2 or -2 applied each airborne frame.
     */
    public int swayStep;
    /**
     * Set to 20 plus randomInt(20) each time a jump is chosen.
     */
    public int holdLimit;
    public int beatInterval;
    public int hitDamage;
    /**
     * Counts repeated strikes while in STATE_HIT; see the check in updateState for when the combo
     * ends.
     */
    public int comboCount;
    /**
     * Cycles 1, 2, 3, 1 to pick the STATE_HIT sprite. Because it starts at 1, the first advance
     * shows sprite 2.
     */
    public int spriteIndex;
    /**
     * Base of every strike's damage; the bomb timer doubles it and later halves it.
     */
    public int attackPower;
    public int damage;

    /**
     * Set when game.tick is a multiple of game.actInterval and cleared only once a new state is
     * chosen. It can therefore stay set while the opponent is busy and take effect on the first
     * idle frame.
     */
    public boolean shouldAct;

    /**
     * Snapshot of the interrupted state, phase and timer that STATE_RECOIL restores; savedCounter
     * is used only for jumps.
     */
    private int pendingState;
    private int savedPhase;
    private int savedTimer;
    private int savedCounter;

    /**
     * reset() reads game.bearSprites and game.timeLimit, so game must be assigned before it is
     * called.
     */
    public Spawner(GameMidlet midlet, GameEngine engine, PlayScreen game) {
        this.midlet = midlet;
        this.engine = engine;
        this.game = game;
        reset();
    }

    /**
     * Advances the current state by one frame. It can change state, sprite, the shared lane
     * position, the player's health and the opponent's timeRemaining.
     */
    private void updateState() {
        switch (state) {

            // Idle stands at the lane origin and toggles phase between 0 and 1 each frame as its
            // animation.
            case STATE_IDLE: {
                game.laneX = game.laneOriginX;
                game.baseY = 90;

                phase++;
                if (phase > 1) {
                    phase = 0;
                }

                // Player state 5 with health left counts as a hit on the opponent.
                if (game.player.state == 5 && game.player.health > 0) {
                    // When the player is mode 3 or pending, no time is taken, but the score is
                    // still added and the recoil still happens.
                    if (game.player.mode == 3 || game.player.pending) {
                    } else {
                        // Example: difficulty 2, strengthLevel 1 and chanceLevel 3 give 2 +
                        // randomInt(10) - 3, so a roll of 0 yields -1.
                        damage = game.difficulty + midlet.randomInt(9 + game.strengthLevel) - game.chanceLevel;

                        // A damage of zero or less still drains 2, so every hit costs time. The
                        // popup still shows the raw value, such as -1.
                        game.timeRemaining -= (damage > 0 ? damage : 2);
                        game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY+5, damage);
                        // Once hitPopupSlot reaches 5 or more it cycles 5, 6, 7, 5.
                        if (game.hitPopupSlot < 7) {
                            game.hitPopupSlot += 1;
                        } else {
                            game.hitPopupSlot = 5;
                        }
                    }
                    engine.hiscores.addScore(50);
                    state = STATE_RECOIL;
                    phase = 0;
                    timer = 0;
                    sprite = game.bearSprites[5];
                } else if ((game.player.state == 6 || game.player.state == 7) && game.player.health > 0) {
                    if (game.player.mode == 3 || game.player.pending) {
                    } else {
                        damage = (3 + game.difficulty) + midlet.randomInt(6 + game.strengthLevel) - game.chanceLevel;

                        game.timeRemaining -= (damage > 0 ? damage : 2);
                        game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY + 5, damage);
                        if (game.hitPopupSlot < 7) {
                            game.hitPopupSlot += 1;
                        } else {
                            game.hitPopupSlot = 5;
                        }
                    }
                    engine.hiscores.addScore(100);
                    state = STATE_RECOIL;
                    phase = 0;
                    timer = 0;
                    sprite = game.bearSprites[5];
                }
            }
            break;

            // The three lane attacks and STATE_HIT share one flow: a wind-up until timer reaches
            // game.dropInterval, then a strike.
            case STATE_LEFT:
            case STATE_CENTER:
            case STATE_RIGHT:
            case STATE_HIT: {
                timer++;

                // During the wind-up the opponent leans to the side opposite the strike:
                // STATE_CENTER waits at origin-10 and strikes at origin+10, and STATE_RIGHT does
                // the reverse. STATE_HIT matches none of these branches and keeps its current
                // position.
                if (timer < game.dropInterval) {
                    if (state == STATE_LEFT) {
                        game.laneX = game.laneOriginX;
                        game.baseY = 90;
                    } else if (state == STATE_CENTER) {
                        game.laneX = game.laneOriginX - 10;
                        game.baseY = 90;
                    } else if (state == STATE_RIGHT) {
                        game.laneX = game.laneOriginX + 10;
                        game.baseY = 90;
                    }
                    phase = 0;
                } else {
                    // The strike frame lowers baseY to 97. The player is hurt only when its pose
                    // is one of the listed values for that lane.
                    if (state == STATE_LEFT) {
                        game.laneX = game.laneOriginX;
                        game.baseY = 97;
                        if (game.player.pose == 3
                                || game.player.pose == 4) {

                            hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) - game.player.shake;
                            spawnHit(hitDamage);
                        }

                    } else if (state == STATE_CENTER) {
                        game.laneX = game.laneOriginX + 10;
                        game.baseY = 97;
                        if (game.player.pose == 1
                                || game.player.pose == 3) {
                            // The two side lanes add 2 to the damage of a straight strike.
                            hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) + 2 - game.player.shake;
                            spawnHit(hitDamage);
                        }
                    } else {
                        game.laneX = game.laneOriginX - 10;
                        game.baseY = 97;
                        if (game.player.pose == 2
                                || game.player.pose == 3) {
                            hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) + 2 - game.player.shake;
                            spawnHit(hitDamage);
                        }
                    }
                    // Setting phase to 1 skips the interruption check below, so the player can
                    // only interrupt during the wind-up.
                    phase = 1;
                }
                if (phase == 0) {
                    if (game.player.state == 5 && game.player.health > 0) {
                        if (game.player.mode == 3 || game.player.pending) {
                        } else {
                            damage = game.difficulty + midlet.randomInt(9 + game.strengthLevel) - game.chanceLevel;

                            game.timeRemaining -= (damage > 0 ? damage : 2);
                            game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY+5, damage);
                            if (game.hitPopupSlot < 7) {
                                game.hitPopupSlot += 1;
                            } else {
                                game.hitPopupSlot = 5;
                            }
                        }

                        // Interrupting an attack scores more than hitting an idle opponent (150
                        // against 50).
                        engine.hiscores.addScore(150);
                        // Saved so that STATE_RECOIL can resume this attack at the same wind-up
                        // frame.
                        pendingState = state;
                        savedPhase = phase;
                        savedTimer = timer;
                        state = STATE_RECOIL;
                        phase = 0;
                        timer = 0;
                        sprite = game.bearSprites[5];
                    } else if ((game.player.state == 6 || game.player.state == 7) && game.player.health > 0) {
                        if (game.player.mode == 3 || game.player.pending) {
                        } else {
                            damage = (3 + game.difficulty) + midlet.randomInt(6 + game.strengthLevel) - game.chanceLevel;

                            game.timeRemaining -= (damage > 0 ? damage : 2);
                            game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY+5, damage);
                            if (game.hitPopupSlot < 7) {
                                game.hitPopupSlot += 1;
                            } else {
                                game.hitPopupSlot = 5;
                            }
                        }

                        engine.hiscores.addScore(200);
                        pendingState = state;
                        savedPhase = phase;
                        savedTimer = timer;
                        state = STATE_RECOIL;
                        phase = 0;
                        timer = 0;
                        sprite = game.bearSprites[5];
                    }
                }

                // The strike first fires at timer == dropInterval, and the state ends on the next
                // frame, except in STATE_HIT.
                if (timer > game.dropInterval) {

                    if (state == STATE_HIT) {
                        // Post-increment trace: checks with comboCount 0 to 5 fail and strike
                        // again. The seventh check sees 6, ends the combo and returns to idle.
                        if (comboCount++ > 5) {
                            comboCount = 0;
                            state = STATE_IDLE;
                            timer = 0;
                            sprite = game.bearSprites[0];

                            // Clears whichever condition made update() choose STATE_HIT, with
                            // exitOpen taking precedence, and removes its slot.
                            if (game.exitOpen) {
                                game.exitOpen = false;
                                game.removeSlot(1, 5);
                            } else if (game.extraLifeCount == 3) {
                                game.extraLifeCount = 0;
                                game.removeSlot(1, 4);
                            }
                        } else {
                            // timer is not reset here, so while timer stays above dropInterval
                            // every later frame strikes again; spawnHit lets each hit through only
                            // when the player's state is below 8.
                            spriteIndex = (spriteIndex + 1 < 4) ? spriteIndex + 1 : 1;
                            sprite = game.bearSprites[spriteIndex];
                            phase = 1;
                            hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) - game.player.shake;
                            spawnHit(hitDamage);
                        }
                    } else {
                        state = STATE_IDLE;
                        timer = 0;
                        sprite = game.bearSprites[0];
                    }
                }
            }
            break;

            // Jump timeline: timer 0 to 5 is a crouch (phase 0), 6 to 8 a rise (phase 1), and 9 is
            // airborne (phase 2). timer stays at 9 until landing.
            case STATE_JUMP: {
                if (timer < 9) {
                    timer++;
                }
                if (timer < 6) {
                    phase = 0;
                } else if (timer < 9) {
                    phase = 1;
                    // The condition is checked before the rise below. Starting from baseY 90, the
                    // check passes at timer 6 (90) and timer 7 (10) but not at timer 8 (-70).
                    if (game.player.pose == 3 && game.baseY > 0) {
                        hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) - game.player.shake;
                        spawnHit(hitDamage);
                    }
                } else {
                    phase = 2;
                }

                if (phase == 1) {
                    // Three rising frames take baseY from 90 to -150.
                    game.baseY -= 80;
                }

                if (timer == 9) {
                    if (stepCount < holdLimit) {
                        // On every fifth tick, a randomInt(3) result of 0 picks a new drift
                        // direction.
                        if (game.tick % 5 == 0) {
                            if (midlet.randomInt(3) == 0) {
                                if (midlet.randomInt(2) == 0) {
                                    swayStep = 2;
                                } else {
                                    swayStep = -2;
                                }
                            }

                        }

                        // Drift is clamped to within 10 of the origin, and the direction reverses
                        // at each edge.
                        game.laneX += swayStep;

                        if (game.laneX < game.laneOriginX - 10) {
                            game.laneX = game.laneOriginX - 10;
                            if (swayStep < 0) {
                                swayStep = swayStep * -1;
                            }
                        }

                        if (game.laneX > game.laneOriginX + 10) {
                            game.laneX = game.laneOriginX + 10;
                            if (swayStep > 0) {
                                swayStep = swayStep * -1;
                            }
                        }
                    }

                    // snap to one of the three lanes before landing
                    if (stepCount == holdLimit) {
                        // The offset from the left edge decides the lane. laneX starts at the
                        // origin (offset 10) and moves in steps of 2, so remainders are even. For
                        // example, origin+2 gives offset 12, remainder 2, and snaps to origin+10.
                        // Remainder 0 goes to the left edge, and 4, 6 or 8 go to the origin.
                        if ((game.laneX - (game.laneOriginX - 10)) % 10 == 0) {
                            game.laneX = game.laneOriginX - 10;
                        } else if ((game.laneX - (game.laneOriginX - 10)) % 10 == 2) {
                            game.laneX = game.laneOriginX + 10;
                        } else {
                            game.laneX = game.laneOriginX;
                        }
                    }

                    // Because stepCount is post-incremented, the descent starts the frame after
                    // stepCount reaches holdLimit. The drops are 80, 90 and 100, so -150 goes to
                    // -70, then 20, then 120, which is capped at 90.
                    if (stepCount++ > holdLimit) {
                        game.baseY += 60 + (stepCount - holdLimit) * 10;
                        if (game.baseY > 90) {
                            game.baseY = 90;
                        }
                    }
                }

                // After landing, timer counts 10 to 13. Only the frame with timer 10 can hurt the
                // player, with 10 extra damage depending on the landing lane and pose.
                if (phase == 2 && game.baseY == 90) {
                    timer++;
                    if (timer < 11) {
                        if (game.laneX == game.laneOriginX - 10) {
                            if (game.player.pose == 1) {
                                hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) + 10 - game.player.shake;
                                spawnHit(hitDamage);
                            }
                        } else if (game.laneX == game.laneOriginX) {
                            if (game.player.pose == 3 || game.player.pose == 4) {
                                hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) + 10 - game.player.shake;
                                spawnHit(hitDamage);
                            }
                        } else {
                            if (game.player.pose == 2) {
                                hitDamage = attackPower + midlet.randomInt(6 + game.rangeLevel) + 10 - game.player.shake;
                                spawnHit(hitDamage);
                            }
                        }
                    }
                }
                // At timer 13 the jump ends and the opponent returns to idle.
                if (timer > 12) {
                    stepCount = 0;
                    phase = 0;
                    state = STATE_IDLE;
                    sprite = game.bearSprites[0];
                    timer = 0;
                }

                // phase is 0 only during the crouch, so a jump can be interrupted only before
                // takeoff. The player's health is not checked here.
                if (phase == 0) {
                    if (game.player.state == 5) {
                        if (game.player.mode == 3 || game.player.pending) {
                        } else {
                            damage = game.difficulty + midlet.randomInt(9 + game.strengthLevel) - game.chanceLevel;

                            game.timeRemaining -= (damage > 0 ? damage : 2);
                            game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY+5, damage);
                            if (game.hitPopupSlot < 7) {
                                game.hitPopupSlot += 1;
                            } else {
                                game.hitPopupSlot = 5;
                            }
                        }


                        engine.hiscores.addScore(150);
                        pendingState = state;
                        savedPhase = phase;
                        savedTimer = timer;
                        // stepCount is saved as well, so a resumed jump keeps its airborne
                        // progress.
                        savedCounter = stepCount;
                        state = STATE_RECOIL;
                        phase = 0;
                        timer = 0;
                        sprite = game.bearSprites[5];
                    } else if (game.player.state == 6 || game.player.state == 7) {
                        if (game.player.mode == 3 || game.player.pending) {
                        } else {
                            damage = (3 + game.difficulty) + midlet.randomInt(6 + game.strengthLevel) - game.chanceLevel;

                            game.timeRemaining -= (damage > 0 ? damage : 2);
                            game.setPopup(game.hitPopupSlot, game.laneX + sprite.width / 2, game.baseY+5, damage);
                            if (game.hitPopupSlot < 7) {
                                game.hitPopupSlot += 1;
                            } else {
                                game.hitPopupSlot = 5;
                            }
                        }

                        engine.hiscores.addScore(200);
                        pendingState = state;
                        savedPhase = phase;
                        savedTimer = timer;
                        savedCounter = stepCount;
                        state = STATE_RECOIL;
                        phase = 0;
                        timer = 0;
                        sprite = game.bearSprites[5];
                    }
                }
            }
            break;

            // Recoil lasts until timer exceeds timeOut: three frames normally, or eleven when the
            // player is mode 3 or pending, with the sprite flickering between 0 and 5 every
            // frame.
            case STATE_RECOIL: {
                timer++;
                int timeOut = 2;
                if (game.player.mode == 3 || game.player.pending) {
                    timeOut = 10;
                    if (timer % 2 == 0) {
                        this.sprite = game.bearSprites[0];
                    } else {
                        this.sprite = game.bearSprites[5];
                    }

                }

                if (timer > timeOut) {

                    // This tests for exactly 0; update() clamps negative values to 0 each frame,
                    // so a drained opponent is always caught here.
                    if (game.timeRemaining == 0) {
                        phase = 0;
                        timer = 0;
                        state = STATE_DEAD;
                        sprite = game.bearSprites[6];
                    } else if (pendingState == STATE_LEFT
                            || pendingState == STATE_CENTER
                            || pendingState == STATE_RIGHT
                            || pendingState == STATE_HIT) {
                        // The restored timer lets the interrupted wind-up continue where it
                        // stopped, not start over.
                        state = pendingState;
                        phase = savedPhase;
                        timer = savedTimer;
                        pendingState = 0;
                        savedPhase = 0;
                        savedTimer = 0;

                        if (state == STATE_HIT) {
                            spriteIndex = (spriteIndex + 1 < 4) ? spriteIndex + 1 : 1;
                            sprite = game.bearSprites[spriteIndex];
                        } else {
                            sprite = game.bearSprites[state];
                        }
                    } else if (pendingState == STATE_JUMP) {
                        state = pendingState;
                        phase = savedPhase;
                        timer = savedTimer;
                        stepCount = savedCounter;
                        pendingState = 0;
                        savedPhase = 0;
                        savedTimer = 0;
                        savedCounter = 0;
                        sprite = game.bearSprites[4];
                    } else {
                        phase = 0;
                        state = STATE_IDLE;
                        timer = 0;
                        sprite = game.bearSprites[0];
                    }

                    // occasionally drop a random item
                    if (midlet.randomInt(100) % 5 == 0) {
                        int roll = midlet.randomInt(100);
                        int type;

                        if (roll < 15) {
                            type = 0;
                        } else if (roll < 25) {
                            type = 1;
                        } else if (roll < 44) {
                            type = 2;
                        } else if (roll < 50) {
                            type = 3;
                        } else if (roll < 60) {
                            type = 4;
                        } else if (roll < 65) {
                            type = 5;
                        } else if (roll < 75) {
                            type = 6;
                        } else if (roll < 85) {
                            type = 7;
                        } else {
                            type = 8;
                        }

                        // Items appear at the horizontal centre of the screen, at y 80.
                        game.spawnItem(midlet.screenWidth / 2, 80, type);
                    }
                }
            }
            break;

            case STATE_DEAD: {
                // There is no transition out of STATE_DEAD, so won is set again on every
                // frame.
                GameEngine.won = true;
            }
            break;
        }
    }

    /**
     * Restores full time, the idle sprite and state, and clears shouldAct and spriteIndex
     * progress.
     */
    public void reset() {
        sprite = game.bearSprites[0];
        this.shouldAct = false;
        this.spriteIndex = 1;
        this.state = STATE_IDLE;
        game.timeRemaining = game.timeLimit;
    }

    public void draw(Graphics g) {
        if (sprite != null) {
            // During a jump the shadow stays at a fixed ground height of 157 while the sprite
            // rises. Otherwise it follows baseY + 72, which gives 162 at the resting height of 90.
            if (state == STATE_JUMP) {
                game.bearShadow.draw(g, game.laneX+4, 157);
            } else {
                game.bearShadow.draw(g, game.laneX + 4, game.baseY + 72);
            }
            sprite.drawFrame(g, game.laneX, game.baseY, phase);
        }
        // During a STATE_HIT wind-up the "Combo!" text is centred horizontally and flashes on even
        // ticks.
        if (state == STATE_HIT && phase == 0) {
            Font hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(hudFont);
            g.setColor(0xFF0000);
            if (game.tick % 2 == 0) {
                g.drawString("Combo!", (midlet.screenWidth - hudFont.stringWidth("Combo!")) / 2, midlet.screenHeight / 5, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Applies value to the player's health, shows it in the next popup slot and calls registerKey.
     * The check on player state 8 lets each hit through only once until the player's state
     * changes.
     */
    private void spawnHit(int value) {
        if (game.player.state < Actor.HURT) {
            game.setPopup(game.hitPopupSlot, game.player.x + 5, game.player.y, value);
            if (game.hitPopupSlot < 7) {
                game.hitPopupSlot += 1;
            } else {
                game.hitPopupSlot = 5;
            }
            game.player.state = Actor.HURT;
            midlet.registerKey(1, 200, 1000);
            game.player.health -= value;
        }
    }

    /**
     * alpha scales with the remaining time; for example, 30 of 60 gives 127. The method always
     * returns true.
     */
    public boolean update() {
        game.alpha = (255 * game.timeRemaining) / game.timeLimit;

        // actInterval must not be zero, or this modulo throws.
        if (game.tick % game.actInterval == 0) {
            shouldAct = true;
        }

        // While frozenTimer is above zero the opponent cannot choose a new action; slot (1,3) is
        // removed on the second-to-last frame.
        if (game.frozenTimer > 0) {
            game.frozenTimer--;
            if (game.frozenTimer == 1) {
                game.removeSlot(1, 3);
            }
        }

        if (game.pushTimer > 0) {
            game.pushTimer--;
            if (game.pushTimer == 1) {
                game.removeSlot(1, 7);
            }
            // Every 15 frames this removes a twentieth of the remaining time using integer
            // division, so 100 becomes 95 and values below 20 lose nothing.
            if (game.pushTimer % 15 == 0) {
                game.timeRemaining -= (game.timeRemaining / 20);
            }
        }

        if (game.bombTimer > 0) {
            game.bombTimer--;
            // At 89, chanceLevel is halved rounding up (5 becomes 3). At 1 it is doubled (3
            // becomes 6), so odd values do not return to their start.
            if (game.bombTimer == 89) {
                attackPower *= 2;
                game.chanceLevel = (game.chanceLevel - (game.chanceLevel / 2)) > 0 ? (game.chanceLevel - (game.chanceLevel / 2)) : 0;
            }
            if (game.bombTimer == 1) {
                attackPower /= 2;
                game.removeSlot(1, 8);
                game.chanceLevel *= 2;
            }
        }

        // A new state is chosen only when idle, when shouldAct is set and when not frozen.
        if (shouldAct && state == STATE_IDLE && game.frozenTimer == 0) {
            // With the player's health at 0 or less, state stays idle, the idle sprite is
            // reapplied and shouldAct is consumed.
            if (game.player.health > 0) {
                if (game.extraLifeCount == 3 || game.exitOpen) {
                    state = STATE_HIT;
                } else {
                    // Above half time only the three lane attacks can be chosen; the larger range
                    // lets the roll reach STATE_JUMP as well.
                    if (game.timeRemaining > game.timeLimit / 2) {
                        state = midlet.randomInt(3) + 1;
                    } else {
                        state = midlet.randomInt(4) + 1;
                    }
                }
            }

            if (state == STATE_HIT) {
                spriteIndex = (spriteIndex + 1 < 4) ? spriteIndex + 1 : 1;
                sprite = game.bearSprites[spriteIndex];
            } else {
                if (state == STATE_JUMP) {
                    sprite = game.bearSprites[state];
                    holdLimit = 20 + midlet.randomInt(20);
                } else {
                    sprite = game.bearSprites[state];
                }
            }

            shouldAct = false;
        }

        updateState();

        // Bonus time is added, capped at timeLimit, and consumed; for example, a limit of 100, 95
        // remaining and a bonus of 10 give 100.
        if (game.bonusTimer > 0) {
            if (game.timeRemaining + game.bonusTimer > game.timeLimit) {
                game.timeRemaining = game.timeLimit;
            } else {
                game.timeRemaining += game.bonusTimer;
            }
            game.bonusTimer = 0;
        }

        if (game.bonusPoints > 0) {
            game.timeRemaining -= game.bonusPoints;
            game.bonusPoints = 0;
        }

        // Keeps timeRemaining at zero or above, which the exact-zero check in recoil relies on.
        if (game.timeRemaining < 0) {
            game.timeRemaining = 0;
        }

        return true;
    }
}
