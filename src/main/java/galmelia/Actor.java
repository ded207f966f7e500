/*
 * Models the player character as a state machine that advances one step per update call. The state
 * decides how the frame moves: idle bobbing, a short guard, hits with sideways drift, a held
 * crouch frame, timed special states that can award score popups, and a fixed dead frame. Each
 * update also runs the screen's reverse and double timers and works out the pose from the exact
 * position. It then sends that pose to the screen as an action and clamps health to set alpha. The
 * sprite, shadow, timers and score data all belong to the PlayScreen.
 */
package galmelia;

import app.game.GameMidlet;
import app.game.Sprite;

import javax.microedition.lcdui.Graphics;

public class Actor {
  /**
   * The values overlap, for example GUARD and CHARGE are both 3 and WALK and MOVE_LEFT are both 1.
   * A number's meaning therefore depends on whether it is stored in state or in pose.
   */
  public static final byte ATTACK_SPECIAL = 4;
  public static final byte DEAD = 9;
  public static final byte MOVE_LEFT = 1;
  public static final byte JUMP = 5;
  public static final byte CHARGE = 3;
  public static final byte HURT = 8;
  public static final byte IDLE = 0;
  public static final byte GUARD = 3;
  public static final byte ATTACK_HEAVY = 5;
  public static final byte WALK = 1;
  public static final byte FLEE = 6;
  public static final byte MOVE_RIGHT = 2;
  public static final byte CROUCH = 4;
  public static final byte RUN = 2;
  public static final byte STUNNED = 7;

  public int y;
  public int x;
  public int health;
  public int mode;
  public int state;
  public int pose;
  public int frame;
  public int shake;
  public int counter;
  /**
   * Added to x on each advancing tick of a hit animation, and reset to 0 when the hit ends.
   */
  public int drift;
  public int climbFlag;
  public Sprite sprite;
  
  /**
   * When set, states 5 to 7 play the long randomized sequence. It is cleared together with screen
   * slot 5 when that sequence ends.
   */
  public boolean pending;
  
  private GameMidlet game;
  private PlayScreen screen;
  public int idleTicks;
  public int alpha;
  /**
   * Shifts the shadow sideways whenever state is not IDLE.
   */
  public int offset;  
  
  
  // Constructor
  public Actor(GameMidlet game, PlayScreen screen) {
  	this.game = game;
  	this.screen = screen;  
  	loadSprite();
  }
  
  /**
   * Load new sprite.
   */
  public void loadSprite() {  	
  	// The sprite is shared with the screen, not copied. reset and the positioning code read
  	// sprite.width, so chichiSprite must be loaded before they run.
  	sprite = screen.chichiSprite;
  }
  
  /**
   * Reset the player.
   */
  public void reset() {
  	frame = 0;
  	counter = 0;  	
  	idleTicks = 0;
  	state = IDLE;
  	pose = GUARD;
  	// screenHeight-55 is the ground row that the shadow and pose checks compare against
  	// exactly.
  	x = (game.screenWidth - sprite.width)/2;
  	y = game.screenHeight-55;
    health = screen.barMax;
    alpha = 255;
    
    pending = false;
    
    shake = 2;
  }
  
  
  /**
   * Render the player.
   * 
   * @param g. Graphics context.
   */
  public void paint(Graphics g) {  	
  	if (sprite != null) {
  		// Draws the shadow.
  		if (y >= (game.screenHeight-55)) {
	  		// The shadow appears only on or below the ground row, so it disappears while the actor
	  		// is raised.
	  		if (state == IDLE)
	  			screen.shadowSprite.draw(g, x, y + sprite.height - 3);
	  		else
	  			screen.shadowSprite.draw(g, x + offset, y + sprite.height - 3);
  		}
  		
  		// Draw player.
  		sprite.drawFrame(g, x, y, frame);  		
  	}    
  }
  
  /**
   * Simulates a key press for the current pose.
   */
  public void applyPose() {
  	// A pose of GUARD sets nothing, so any earlier pressedAction value stays in place.
  	switch (pose) {
  		case MOVE_RIGHT:
  			screen.pressedAction = 1;
  			break;
  		case MOVE_LEFT:
  			screen.pressedAction = 2;
  			break;
  		case CROUCH:
  			screen.pressedAction = 3;
  			break;
  	}
  }
  
  /**
   * Update the player.
   */
  public void update() {
  	//**********	Timed effect: drains health periodically
  	if (screen.reverseTimer > 0) {
  		// The timer is decremented before the checks. A timer started at 30 calls removeSlot when
  		// it reaches 1 and drains health at 15 and at 0. Each drain removes health/20 rounded
  		// down, so 100 loses 5 and anything below 20 loses nothing.
  		screen.reverseTimer--;
  		if (screen.reverseTimer == 1)
  			screen.removeSlot(0, 7);
  		if (screen.reverseTimer%15 == 0)
  			health -= health/20;
  	}
  	
  	//**********	Timed effect: temporary double difficulty  	
  	if (screen.doubleTimer > 0) {
  		screen.doubleTimer--;
  		
  		// 89 is the first tick of a timer started at 90. Shake loses half of itself rounded down,
  		// so 2 becomes 1, and at 1 it doubles back to 2.
  		if (screen.doubleTimer == 89) {
  			screen.difficulty *= 2;
  			shake -= shake/2;
  			if (shake < 0)
  				shake = 0;
  		}  		
  		if (screen.doubleTimer == 1) {
  			screen.difficulty /= 2;
  			screen.removeSlot(0, 8);
  			shake *= 2;
  		}  		
  	}
  	
  	// Reset the pose if idle for long.
  	if (state == IDLE) {
  		// The idle bob and the replay of the pose every tenth idle tick both pause while stunTimer
  		// is nonzero.
  		if (screen.stunTimer == 0) {
	  		idleTicks++;
	    	if (idleTicks == 10) {
	    		applyPose();
	    		idleTicks = 0;
	    	}
	    	
	    	frame++;
	    	if (frame > 1)
	    		frame = 0;
  		}
  	}
  	
  	//**********	Step, stand and crouch animation
  	else if (state <= CROUCH) {
  		// Advance the frame depending on the tempo level.
  		if (screen.tempoLevel == 0) {
  			// At tempo 0 the frame advances when tick%3 is 1 or 2. At tempo -1 it advances on
  			// every other tick, and at any other tempo on every tick.
  			if (screen.tick % 3 > 0)
  				frame++;
  		}
  		else if (screen.tempoLevel == -1) {
  			if (screen.tick % 2 == 0)
  				frame++;
  		}
  		else {
  			frame++;
  		}
  		
  		// Guarding
  		if (state == GUARD) {
  			if (frame > 1) {
  				state = IDLE;
  			}
  		}
  		// Hit frame
  		else if (state < GUARD) {
  			if (screen.tempoLevel == 0) {
  				if (screen.tick % 3 > 0) {
	  				// Hits use frames state*2 and state*2+1, so state 2 shows 4 and 5 and ends
	  				// when the frame passes 5. drift moves x only on the same gated ticks.
	  				if (frame < state*2)
	  					frame = state*2;
	  				if (frame > state*2+1) {
	  					state = IDLE;
	  					drift = 0;
	  				}
	  				x += drift;
  				}
  			}
  			else if (screen.tempoLevel == -1) {
  				if (screen.tick % 2 == 0) {
	  				if (frame < state*2)
	  					frame = state*2;
	  				if (frame > state*2+1) {
	  					state = IDLE;
	  					drift = 0;
	  				}
	  				x += drift;
  				}
  			}
  			else {
	  			if (frame < state*2)
	  				frame = state*2;
	  			if (frame > state*2+1) {
	  				state = IDLE;
	  				drift = 0;
	  			}
	  			x += drift;
  			}
  		}
  		// Crouch
  		else {
  			// Stop at certain frame
  			int threshold = screen.tempoLevel+1;
  			// At tempo 0 the threshold is 1, so with counter starting at 0 the frame is held for
  			// two ticks.
  			frame = 6;
  			
  			counter++;
  			if (counter > threshold) {
  				state = IDLE;
  				counter = 0;
  			}
  		}
  	}
  	
  	//*****	Special states
  	else if (state < DEAD) {
  		// Shows frame state+2, so HURT shows 10. The counter times the state against 3 ticks, or
  		// 10 during the long sequence.
  		frame = state+2;
  		
  		int threshold = 3;
  		counter++;
  		
  		if (state == CROUCH || state == HURT) {
  			
  		}
  		else {
  			x = (game.screenWidth - sprite.width)/2;
    		y = game.screenHeight-79;
	  		if (mode == 3 || pending) {
	  			if (counter%2 == 0) {
		  			frame = 7 + game.randomInt(3);
		  			
		  			// Score increase
		  			if (state == 5 && (screen.spawner.state == 0 || screen.spawner.state == 5) || state == 6 || state == 7 && (screen.spawner.state == 0 || screen.spawner.state == 5)) {
		  				int bScore;
		  				
		  				if (state == 5) {
				  			screen.game.hiscores.addScore(50);
		  					
			  				bScore = screen.difficulty+game.randomInt(9 + screen.strengthLevel);  				
		  				}  					
		  				else {  					
				  			screen.game.hiscores.addScore(100);
		  					
			  				bScore = screen.difficulty+3 + game.randomInt(6 + screen.strengthLevel);
		  				}
		  				
		  				// Score reduced by the chance level, at least 2.
		  				screen.bonusPoints = bScore - screen.chanceLevel <= 0 ? 2 : bScore - screen.chanceLevel;
		  				
		  				// Set bonus if there is an empty slot for it
		            if (screen.popupValues[screen.bonusPopupSlot] < 0) {
		            	// A negative popupValues entry marks a free slot. bonusPopupSlot cycles 0..4,
		            	// and a busy slot skips the popup without advancing.
		            	screen.setPopup(screen.bonusPopupSlot, screen.laneX+sprite.width/2, screen.baseY+5, bScore);						
		            	if (screen.bonusPopupSlot < 4)
		            		screen.bonusPopupSlot++;
		            	else
		            		screen.bonusPopupSlot = 0;
		            }
		  				
		  			}		  			
		  			x = (game.screenWidth - sprite.width)/2 - 10 + game.randomInt(20);
		  			y = 90 + game.randomInt(20);
	  			}
	  			threshold = 10;
	  		}
  		}
  		
  		if (counter > threshold) {
  			if (threshold == 10) {  				
  				if (pending) {
  					pending = false;
    				screen.removeSlot(0, 5);
  				}
  				if (mode == 3) {  					
  					mode = IDLE;
    				screen.removeSlot(0, 4);
  				}
  			}

  			// With zero player health the actor stays in DEAD at ground height and the round is
  			// lost. Otherwise it returns to guarding at center on the ground.
  			if (screen.player.health == 0) {
  				state = DEAD;
  				y = game.screenHeight - 55;
  				GameStage.lost = true;
  			}
  			else {
  			state = IDLE;
  			counter = 0;
  			idleTicks = 0;

  	    x = (game.screenWidth - sprite.width)/2;
  	    y = game.screenHeight-55;
  			pose = GUARD;
  			}
  		}
  	}
  	else {
  		// DEAD holds frame 11.
  		frame = 11;
  	}
  	
  	//**********	Pose update
  	if (y == (game.screenHeight-55)) {
	  	// Check if position was correct and if it was - activate the position.
	  	if (x == (game.screenWidth - sprite.width)/2 - 30) {
	  		// On the ground, only x exactly 30 left of center, 30 right of center or at center
	  		// changes the pose.
	  		pose = MOVE_LEFT;
	  	}
	  	if (x == (game.screenWidth - sprite.width)/2 + 30) {
	  		pose = MOVE_RIGHT;
	  	}
	  	if (x == (game.screenWidth - sprite.width)/2) {
	  		pose = GUARD;
	  	}
  	}
  	else {
  		if (y == (game.screenHeight-52))
  			pose = CROUCH;
  	}
  	
  	//**********	Pose activation
  	if (screen.pressedAction != 0)
  		screen.onAction(screen.pressedAction);
  	
  	
  	//**********	General
  	
  	if (health < 0)
  		health = 0;
  	if (health > screen.barMax)
  		health = screen.barMax;
    	
  	// 50 health of a barMax of 100 gives 127. barMax must not be 0.
  	alpha = (255 * health)/screen.barMax;
  }
}
