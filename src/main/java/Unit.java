/*
 * Models one placed plant: its grid cell, its health and a three-state action cycle driven from
 * two calls per frame. update() counts the action delay, marks the unit done when health runs out
 * and dispatches by type (index + 1) to one of five handlers that decide when to start an action.
 * paint() runs act() while an action is in progress, draws the sprite and then advances its
 * animation. The handlers read Sprite.isFinished from that advance to end an action. Effects go
 * through PlantGameCanvas's shared statics: enemy lanes, bullet lanes, sunCoins, and its damage,
 * hit, flash and shake helpers.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A plant placed on the grid. col picks the horizontal cell (pixelX, columnAt) and row picks the
 * lane (pixelY, zombieLanes, bulletLanes). State 0 is idle, 1 is acting and 2 is done.
 */
public class Unit {

    int col;
    int row;
    int index;
    /**
     * Starts at plantHealth for the type. update() marks the unit done once it reaches zero or
     * below.
     */
    int health;
    int state;
    /**
     * Counts update calls since the last action started and is held at actionDelay once it gets
     * there.
     */
    int duration;
    int unusedCounter;
    int ticksAlive;
    int pixelX;
    int pixelY;
    Sprite sprite;
    /**
     * Counts act() calls since the current action began. act's effects fire when it reaches fixed
     * values.
     */
    int ticks = 0;

    public Unit(int c, int r, int t) {
        this.col = c;
        this.row = r;
        // t is 1-based and index is 0-based. Sprite sequence index*2 is the idle loop and
        // index*2+1 is the action.
        this.index = t - 1;
        this.state = 0;
        this.sprite = new Sprite(PlantGameCanvas.plantAnimData, PlantGameCanvas.plantSheet);
        this.sprite.setSequence(this.index * 2);
        // Starting at the full delay lets the types that check duration act on their first
        // eligible update.
        this.duration = PlantGameCanvas.actionDelay[this.index];
        // The unit sits at the cell centre. With gridX 10, cellWidth 40 and col 2, pixelX is 10 +
        // 80 + 20 = 110.
        this.pixelX = PlantGameCanvas.gridX + this.col * PlantGameCanvas.cellWidth + PlantGameCanvas.cellWidth / 2;
        this.pixelY = PlantGameCanvas.gridY + this.row * PlantGameCanvas.cellHeight + PlantGameCanvas.cellHeight / 2;
        this.health = PlantGameCanvas.plantHealth[this.index];
    }

    public void paint(Graphics g) {
        if (this.state == 1) {
            // act() runs from paint, not from update, so action effects are timed in paint calls.
            this.act();
        }

        // Only the x coordinate is shifted by scrollX.
        this.sprite.paintAt(g, this.pixelX + PlantGameCanvas.scrollX, this.pixelY, false, false);
        // The advance comes after drawing, so update() on the next tick sees isFinished from this
        // frame's step.
        this.sprite.advanceFrame();
    }

    public void update() {
        // Counts up to actionDelay and stops there. The types that wait on it compare it with the
        // same value.
        if (this.duration < PlantGameCanvas.actionDelay[this.index]) {
            ++this.duration;
        }

        // State 2 is terminal. Every handler acts only in states 0 and 1, so none of them moves a
        // unit out of it.
        if (this.health <= 0) {
            this.state = 2;
        }

        // Type 9 and any type above 16 fall to default and never act. Type 8's case comes after
        // default but is still matched by value.
        switch (this.index + 1) {
            case 1:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
                this.updateAttack();
                break;
            case 2:
            case 10:
                this.updateWait();
                break;
            case 3:
            case 5:
            case 7:
            case 16:
                this.updateSpawn();
                break;
            case 4:
            case 15:
                this.updateDone();
                break;
            default:
                break;
            case 8:
                this.updateTowerAction();
        }

    }

    private void updateTowerAction() {
        int i;
        Enemy zombie;
        int column;
        switch (this.state) {
            case 0:
                // Unlike updateAttack, this does not wait for the idle animation to finish.
                if (this.duration >= PlantGameCanvas.actionDelay[this.index]) {
                    // Lane row-1 exists only when row > 0, and lane row+1 only when row <
                    // gridRows-1.
                    if (this.row > 0 && PlantGameCanvas.zombieLanes[this.row - 1].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row - 1].size(); ++i) {
                            zombie = (Enemy) PlantGameCanvas.zombieLanes[this.row - 1].elementAt(i);
                            // Only enemies whose type + 1 is 3 or 5 start the action, and only
                            // when their column is within one of this unit's column.
                            if (zombie.type + 1 == 3 || zombie.type + 1 == 5) {
                                column = PlantGameCanvas.columnAt(zombie.x);
                                if (column == this.col || column == this.col - 1 || column == this.col + 1) {
                                    // The loops keep scanning after a match. Later matches repeat
                                    // the same assignments and leave the same end state.
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }
                            }
                        }
                    }

                    if (this.row < PlantGameCanvas.gridRows - 1 && PlantGameCanvas.zombieLanes[this.row + 1].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row + 1].size(); ++i) {
                            zombie = (Enemy) PlantGameCanvas.zombieLanes[this.row + 1].elementAt(i);
                            if (zombie.type + 1 == 3 || zombie.type + 1 == 5) {
                                column = PlantGameCanvas.columnAt(zombie.x);
                                if (column == this.col || column == this.col - 1 || column == this.col + 1) {
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }
                            }
                        }
                    }

                    // The own lane is checked last and has no bounds test.
                    if (PlantGameCanvas.zombieLanes[this.row].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row].size(); ++i) {
                            zombie = (Enemy) PlantGameCanvas.zombieLanes[this.row].elementAt(i);
                            if (zombie.type + 1 == 3 || zombie.type + 1 == 5) {
                                column = PlantGameCanvas.columnAt(zombie.x);
                                if (column == this.col || column == this.col - 1 || column == this.col + 1) {
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                // act() fires its hits on its 15th call, which happens only if this state lasts
                // that many paints.
                if (this.sprite.isFinished()) {
                    this.state = 0;
                    this.sprite.setSequence(this.index * 2);
                }
                break;
            default:
                break;
        }

    }

    private void updateAttack() {
        switch (this.state) {
            case 0:
                int i;
                // Type 12 looks for an enemy to the right of the unit in the lane above, then the
                // lane below, then its own lane.
                if (this.index + 1 == 12) {
                    if (this.row > 0
                            && PlantGameCanvas.zombieLanes[this.row - 1].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row - 1].size(); ++i) {
                            if (((Enemy) PlantGameCanvas.zombieLanes[this.row - 1].elementAt(i)).x > this.pixelX) {
                                // Firing needs the delay to have passed and the idle cycle to have
                                // just completed. isFinished is set only on the advance that wraps
                                // the looping idle sequence.
                                if (this.duration >= PlantGameCanvas.actionDelay[this.index]
                                        && this.sprite.isFinished()) {
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }

                                // Returns at the first enemy found ahead whether or not it fired,
                                // so a unit still waiting on its delay stops scanning there.
                                return;
                            }
                        }
                    }

                    if (this.row < PlantGameCanvas.gridRows - 1
                            && PlantGameCanvas.zombieLanes[this.row + 1].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row + 1].size(); ++i) {
                            if (((Enemy) PlantGameCanvas.zombieLanes[this.row + 1].elementAt(i)).x > this.pixelX) {
                                if (this.duration >= PlantGameCanvas.actionDelay[this.index]
                                        && this.sprite.isFinished()) {
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }

                                return;
                            }
                        }
                    }

                    if (PlantGameCanvas.zombieLanes[this.row].size() > 0) {
                        for (i = 0; i < PlantGameCanvas.zombieLanes[this.row].size(); ++i) {
                            if (((Enemy) PlantGameCanvas.zombieLanes[this.row].elementAt(i)).x > this.pixelX) {
                                if (this.duration >= PlantGameCanvas.actionDelay[this.index]
                                        && this.sprite.isFinished()) {
                                    this.state = 1;
                                    this.duration = 0;
                                    this.ticks = 0;
                                    this.sprite.setSequence(this.index * 2 + 1);
                                }

                                return;
                            }
                        }
                    }
                }

                // Every attack type, type 12 included, checks its own lane. An enemy counts only
                // when its x is greater than pixelX.
                if (PlantGameCanvas.zombieLanes[this.row].size() > 0) {
                    for (i = 0; i < PlantGameCanvas.zombieLanes[this.row].size(); ++i) {
                        if (((Enemy) PlantGameCanvas.zombieLanes[this.row].elementAt(i)).x > this.pixelX) {
                            if (this.duration >= PlantGameCanvas.actionDelay[this.index] && this.sprite.isFinished()) {
                                this.state = 1;
                                this.duration = 0;
                                this.ticks = 0;
                                this.sprite.setSequence(this.index * 2 + 1);
                            }

                            return;
                        }
                    }
                }
                break;
            case 1:
                if (this.sprite.isFinished()) {
                    this.state = 0;
                    this.sprite.setSequence(this.index * 2);
                }
        }

    }

    /**
     * Types 2 and 10 need no enemy. They go from idle to an action whenever the delay has passed
     * and an idle cycle has just ended.
     */
    private void updateWait() {
        switch (this.state) {
            case 0:
                if (this.duration >= PlantGameCanvas.actionDelay[this.index] && this.sprite.isFinished()) {
                    this.state = 1;
                    this.duration = 0;
                    this.ticks = 0;
                    this.sprite.setSequence(this.index * 2 + 1);
                }
                break;
            case 1:
                if (this.sprite.isFinished()) {
                    this.state = 0;
                    this.sprite.setSequence(this.index * 2);
                }
        }

    }

    /**
     * One-shot types: when the action animation ends, the unit becomes done instead of idle.
     * duration is not checked here.
     */
    private void updateSpawn() {
        switch (this.state) {
            case 0:
                // Type 5 waits until hasZombieAt reports an enemy in its own cell. The other spawn
                // types start on their first update.
                if (this.index + 1 == 5) {
                    if (PlantGameCanvas.hasZombieAt(this.col, this.row)) {
                        this.state = 1;
                        this.duration = 0;
                        this.ticks = 0;
                        this.sprite.setSequence(this.index * 2 + 1);
                    }
                } else {
                    this.state = 1;
                    this.duration = 0;
                    this.ticks = 0;
                    this.sprite.setSequence(this.index * 2 + 1);
                }
                break;
            case 1:
                if (this.sprite.isFinished()) {
                    this.state = 2;
                }
        }

    }

    /**
     * Types 4 and 15 never act. They only become done once their health falls below half the
     * starting value.
     */
    private void updateDone() {
        // Integer halving: with a plantHealth of 301, done is reached once health falls below 150.
        if (this.state == 0 && this.health < PlantGameCanvas.plantHealth[this.index] / 2) {
            this.state = 2;
        }

    }

    /**
     * Each case fires at fixed act() counts after the action starts. ticks passes each value only
     * once, so every effect happens once per action.
     */
    public void act() {
        ++this.ticks;
        int dmg;
        switch (this.index + 1) {
            case 1:
                if (this.ticks == 3) {
                    // The projectile starts 20 pixels right of the unit's centre in its own lane.
                    // The last constructor argument is a kind value, passed here as 0, 1 or 2.
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 0));
                }
                break;
            case 2:
                if (this.ticks == 3) {
                    // Adds 25 to the shared sunCoins once per action. Type 10 adds 50 the same
                    // way.
                    PlantGameCanvas.sunCoins += 25;
                }
                break;
            case 3:
                // superMedicineBought raises the damage from 40 to 50 for this type and type 5,
                // and from 50 to 60 for type 7.
                dmg = 40;
                if (PlantGameCanvas.superMedicineBought) {
                    dmg = 50;
                }

                // At tick 13 the unit's cell and its eight neighbours take damage, and edge checks
                // drop cells off the grid. At col 0, row 0 only (0,0), (1,0), (1,1) and (0,1) are
                // hit.
                if (this.ticks == 13) {
                    PlantGameCanvas.damageZombies(this.col, this.row, dmg);
                    if (this.col < PlantGameCanvas.gridCols - 1) {
                        PlantGameCanvas.damageZombies(this.col + 1, this.row, dmg);
                        if (this.row > 0) {
                            PlantGameCanvas.damageZombies(this.col + 1, this.row - 1, dmg);
                        }

                        if (this.row < PlantGameCanvas.gridRows - 1) {
                            PlantGameCanvas.damageZombies(this.col + 1, this.row + 1, dmg);
                        }
                    }

                    if (this.row > 0) {
                        PlantGameCanvas.damageZombies(this.col, this.row - 1, dmg);
                    }

                    if (this.row < PlantGameCanvas.gridRows - 1) {
                        PlantGameCanvas.damageZombies(this.col, this.row + 1, dmg);
                    }

                    if (this.col > 0) {
                        PlantGameCanvas.damageZombies(this.col - 1, this.row, dmg);
                        if (this.row > 0) {
                            PlantGameCanvas.damageZombies(this.col - 1, this.row - 1, dmg);
                        }

                        if (this.row < PlantGameCanvas.gridRows - 1) {
                            PlantGameCanvas.damageZombies(this.col - 1, this.row + 1, dmg);
                        }
                    }
                }
                break;
            // Types 4 and 9, type 15 and any unlisted type have no action effect.
            case 4:
            case 9:
            default:
                break;
            case 5:
                dmg = 40;
                if (PlantGameCanvas.superMedicineBought) {
                    dmg = 50;
                }

                if (this.ticks == 4) {
                    PlantGameCanvas.damageZombies(this.col, this.row, dmg);
                }
                break;
            case 6:
                if (this.ticks == 3) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 1));
                }
                break;
            case 7:
                dmg = 50;
                if (PlantGameCanvas.superMedicineBought) {
                    dmg = 60;
                }

                if (this.ticks == 10) {
                    // Damages every column of the unit's own row.
                    for (int c = 0; c < PlantGameCanvas.gridCols; ++c) {
                        PlantGameCanvas.damageZombies(c, this.row, dmg);
                    }
                }
                break;
            case 8:
                if (this.ticks == 15) {
                    // Uses the same 3x3 block as type 3, but through hitZombies, which takes no
                    // damage value.
                    PlantGameCanvas.hitZombies(this.col, this.row);
                    if (this.col < PlantGameCanvas.gridCols - 1) {
                        PlantGameCanvas.hitZombies(this.col + 1, this.row);
                        if (this.row > 0) {
                            PlantGameCanvas.hitZombies(this.col + 1, this.row - 1);
                        }

                        if (this.row < PlantGameCanvas.gridRows - 1) {
                            PlantGameCanvas.hitZombies(this.col + 1, this.row + 1);
                        }
                    }

                    if (this.row > 0) {
                        PlantGameCanvas.hitZombies(this.col, this.row - 1);
                    }

                    if (this.row < PlantGameCanvas.gridRows - 1) {
                        PlantGameCanvas.hitZombies(this.col, this.row + 1);
                    }

                    if (this.col > 0) {
                        PlantGameCanvas.hitZombies(this.col - 1, this.row);
                        if (this.row > 0) {
                            PlantGameCanvas.hitZombies(this.col - 1, this.row - 1);
                        }

                        if (this.row < PlantGameCanvas.gridRows - 1) {
                            PlantGameCanvas.hitZombies(this.col - 1, this.row + 1);
                        }
                    }
                }
                break;
            case 10:
                if (this.ticks == 3) {
                    PlantGameCanvas.sunCoins += 50;
                }
                break;
            case 11:
                // Fires two shots per action, at ticks 3 and 6.
                if (this.ticks == 3 || this.ticks == 6) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 0));
                }
                break;
            case 12:
                // At tick 2, fires one shot into the own lane and one into each of the lanes above
                // and below when they exist. At row 0 only two shots go out.
                if (this.ticks == 2) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 0));
                    if (this.row > 0) {
                        PlantGameCanvas.bulletLanes[this.row - 1].addElement(new FallingItem(this.pixelX + 20, this.row - 1, 0));
                    }

                    if (this.row < PlantGameCanvas.gridRows - 1) {
                        PlantGameCanvas.bulletLanes[this.row + 1].addElement(new FallingItem(this.pixelX + 20, this.row + 1, 0));
                    }
                }
                break;
            case 13:
                // Fires three shots in turn, with kinds 0, 1 and 2, at ticks 3, 6 and 9.
                if (this.ticks == 3) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 0));
                } else if (this.ticks == 6) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 1));
                } else if (this.ticks == 9) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 2));
                }
                break;
            case 14:
                // Fires four kind-0 shots, at ticks 3, 6, 9 and 12.
                if (this.ticks == 3 || this.ticks == 6 || this.ticks == 9 || this.ticks == 12) {
                    PlantGameCanvas.bulletLanes[this.row].addElement(new FallingItem(this.pixelX + 20, this.row, 0));
                }
                break;
            case 16:
                dmg = 99;
                // At tick 14 every enemy in every lane loses 99 health directly, with no
                // superMedicineBought bonus, followed by a flash and a shake.
                if (this.ticks == 14) {
                    for (int lane = 0; lane < PlantGameCanvas.gridRows; ++lane) {
                        for (int j = 0; j < PlantGameCanvas.zombieLanes[lane].size(); ++j) {
                            ((Enemy) PlantGameCanvas.zombieLanes[lane].elementAt(j)).health -= dmg;
                        }
                    }

                    PlantGameCanvas.startFlash(1);
                    PlantGameCanvas.startShake(3);
                }
        }

    }

    /**
     * True once health has run out, a one-shot action has finished, or a type 4 or 15 unit has
     * fallen below half health.
     */
    public boolean isDone() {
        return this.state == 2;
    }
}
