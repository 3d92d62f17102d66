/*
 * A projectile that moves 5 pixels right along one grid row per update. Its state picks both its
 * 12x12 sprite frame and its damage. Crossing a cell where plantAt returns 9 changes the state: 0
 * becomes 2 and 1 becomes 0.
 */
import javax.microedition.lcdui.Graphics;

public class FallingItem {
    int  startX;
    int  row;
    int  x;
    int  y;
    int  hidden;
    int  lifeTimer;
    int  state;
    int  hit;
    int  convertCooldown = 0;
    
    public FallingItem(int x, int row, int state) {
        this.startX     = x;
        this.row        = row;
        this.x          = x - 6;
        // Vertical centre of the row, raised by 20 pixels.
        this.y          = PlantGameCanvas.gridY + row * PlantGameCanvas.cellHeight + PlantGameCanvas.cellHeight / 2 - 20;
        this.state      = state;
        this.hit        = 0;
    }

    public void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                // Each state's frame sits 12 pixels further along the sprite strip: 0, 12, 24.
                PlantGameCanvas.drawImageClipped(graphics, PlantGameCanvas.bulletImg, this.x + PlantGameCanvas.scrollX, this.y, 0, 0, 12, 12);
                break;
            case 1:
                PlantGameCanvas.drawImageClipped(graphics, PlantGameCanvas.bulletImg, this.x + PlantGameCanvas.scrollX, this.y, 12, 0, 12, 12);
                break;
            case 2:
                PlantGameCanvas.drawImageClipped(graphics, PlantGameCanvas.bulletImg, this.x + PlantGameCanvas.scrollX, this.y, 24, 0, 12, 12);
        }

    }

    public void update() {
        this.x += 5;
        if (this.convertCooldown > 0) --this.convertCooldown;
        // After a change, the 6-update cooldown (30 pixels of travel) stops the same cell from
        // changing the state again at once.
        if (this.convertCooldown == 0 && PlantGameCanvas.plantAt(this.x, this.row) == 9) {
            this.convertCooldown = 6;
            if (this.state == 0) this.state = 2;
            else if (this.state == 1) this.state = 0;
        }
    }

    public int getDamage() {
        switch (this.state) {
            case 0:
                return 1;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                // Any state other than 0 to 2 deals no damage.
                return 0;
        }
    }
}
