/*
 * Drives one enemy that walks left along a grid row, stops to bite plants, then flickers and is
 * removed. Each tick, update() advances a state machine (1 walking, 2 attacking, 3 dying, 4
 * finished) and draw() renders the sprite and steps its animation. The two share the freeze timer
 * and sprite sequence. It reads and damages shared PlantGameCanvas state: the plant grid and
 * per-type health, alert and bite tables.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {

    int column;
    int row;
    int type;
    int health;
    int reservedSlot;
    int reservedExtra;
    int state;
    int freezeTimer;
    int probeLeft;
    int probeRight;
    int x;
    int y;
    Sprite sprite;
    int deathTimer = 0;
    int moveCounter = 0;
    boolean alerted;
    int attackCounter;

    public Enemy(int x, int row, int typeNum) {
        this.column = x;
        this.row = row;
        // The type number is 1-based and type is 0-based, so typeNum 1 indexes entry 0 of each
        // PlantGameCanvas table.
        this.type = typeNum - 1;
        this.x = x;
        // Centres the enemy vertically in its row's cell.
        this.y = PlantGameCanvas.gridY + row * PlantGameCanvas.cellHeight + PlantGameCanvas.cellHeight / 2;
        // The plant check uses probeLeft, 13 pixels ahead of x, so the enemy stops just before a
        // plant.
        probeLeft = x - 13;
        probeRight = x + 10;
        sprite = new Sprite(PlantGameCanvas.zombieAnimData, PlantGameCanvas.zombieSheet);
        // Each type owns five sequences from type*5: +1 is walking, +2 attacking, and alerted
        // variants add 2 (type 2 walks on 11 and, once alerted, on 13).
        sprite.setSequence(type * 5 + 1);
        freezeTimer = 0;
        attackCounter = 0;
        state = 1;
        alerted = false;
        health = PlantGameCanvas.zombieHealth[type];
    }

    public void draw(Graphics g) {
        // While dying, deathTimer counts up, so odd ticks skip drawing and the sprite flickers.
        if (deathTimer % 2 == 0) {
            sprite.paintAt(g, x + PlantGameCanvas.scrollX, y, false, false);
        }
        if (freezeTimer > 0) {
            g.drawImage(PlantGameCanvas.iceImg, x - PlantGameCanvas.iceImg.getWidth() / 2 + PlantGameCanvas.scrollX, y - 5, 0);
        }
        // The animation holds still while dying.
        if (state != 3) {
            // while the timer runs, the animation plays at half speed
            if (freezeTimer > 0) {
                freezeTimer--;
                if (freezeTimer % 2 == 0) {
                    sprite.advanceFrame();
                }
            } else {
                sprite.advanceFrame();
            }
        }
    }

    public void update() {
        column = (x - PlantGameCanvas.gridX) / PlantGameCanvas.gridCols;
        // Death takes priority, so the alert switch happens at most once and only while health is
        // above zero.
        if (health <= 0 && state != 3) {
            state = 3;
        } else if (health <= PlantGameCanvas.zombieAlertHealth[type] && !alerted) {
            alerted = true;
            sprite.setSequence(sprite.getSequence() + 2);
        }
        switch (state) {
        case 1:
            moveCounter++;
            if (type + 1 == 4 && alerted) {
                moveCounter++;
            }
            if (type + 1 == 6) {
                moveCounter++;
            }
            // Normally x drops one pixel every 2 updates, every 4 while freezeTimer runs; type 6
            // and alerted type 4 count double.
            if (moveCounter >= (freezeTimer > 0 ? 4 : 2)) {
                x--;
                moveCounter = 0;
            }
            probeLeft = x - 13;
            probeRight = x + 10;
            // A positive plantAt result means a plant occupies the probed cell, which starts an
            // attack.
            if (PlantGameCanvas.plantAt(probeLeft, row) > 0) {
                state = 2;
                sprite.setSequence(type * 5 + 2 + (alerted ? 2 : 0));
            }
            break;
        case 2:
            // Walking resumes only after the current bite animation finishes and the plant is
            // gone.
            if (PlantGameCanvas.plantAt(probeLeft, row) == 0 && sprite.isFinished()) {
                state = 1;
                sprite.setSequence(type * 5 + 1 + (alerted ? 2 : 0));
            } else {
                attackTile(PlantGameCanvas.columnAt(probeLeft), row);
            }
            break;
        case 3:
            deathTimer++;
            // After five flicker ticks the enemy reaches state 4, where isDead() reports true.
            if (deathTimer == 5) {
                state = 4;
            }
            break;
        }
    }

    public void attackTile(int col, int row) {
        attackCounter++;
        switch (type + 1) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 7:
            if (sprite.isFinished()) {
                // Damage lands once per completed bite animation, taken from this type's
                // zombieBite entry.
                PlantGameCanvas.plantGrid[row][col].health -= PlantGameCanvas.zombieBite[type];
                attackCounter = 0;
            }
            break;
        case 3:
            if (sprite.isFinished()) {
                PlantGameCanvas.plantGrid[row][col].health -= PlantGameCanvas.zombieBite[type];
                attackCounter = 0;
            }
            break;
        case 6:
            // this type is removed after a single hit
            if (sprite.isFinished()) {
                PlantGameCanvas.plantGrid[row][col].health -= PlantGameCanvas.zombieBite[type];
                attackCounter = 0;
                state = 4;
            }
            break;
        case 8:
        case 9:
            if (sprite.isFinished()) {
                PlantGameCanvas.plantGrid[row][col].health -= PlantGameCanvas.zombieBite[type];
                attackCounter = 0;
            }
            break;
        }
    }

    public boolean isDead() {
        return state == 4;
    }
}
