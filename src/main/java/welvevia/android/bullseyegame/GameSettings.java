package welvevia.android.bullseyegame;

import java.io.Serializable;

public class GameSettings implements Cloneable, Serializable {
    public int hardness = 0;
    public int level    = 0;
    public boolean sound  = false;
    public int highScore = 0;
    public boolean vibrate = false;
    public int speed = 1;
    public int mode = 0;
    public boolean tutorial = false;

    /**
     * Reads 8 bytes from offset in field order, or returns false with nothing changed if fewer
     * remain. Bytes are signed, so stored values above 127 come back negative; the time limit
     * travels in 30-second steps, so its 30..600 seconds fit.
     */
    public boolean readFrom(byte[] data, int offset) {
        if ((data.length - offset) < 8) {
            return false;
        }
        hardness = data[offset+0];
        level = data[offset+1];
        sound = (data[offset+2] != 0);
        highScore = data[offset+3] * 30;
        vibrate = (data[offset+4] != 0);
        speed = data[offset+5];
        mode = data[offset+6];
        tutorial = (data[offset+7] != 0);
        return true;
    }

    public byte[] toBytes(int offset) {
        // Same 8-byte layout readFrom expects. Bytes before offset are left zero, and values keep
        // only their low 8 bits.
        byte[] data = new byte[offset+8];
        data[offset+0] = (byte) hardness;
        data[offset+1] = (byte) level;
        data[offset+2] = (byte) (sound ? 1 : 0);
        data[offset+3] = (byte) (highScore / 30);
        data[offset+4] = (byte) (vibrate ? 1 : 0);
        data[offset+5] = (byte) speed;
        data[offset+6] = (byte) mode;
        data[offset+7] = (byte) (tutorial ? 1 : 0);
        return data;
    }

    @Override
    public GameSettings clone() {
        GameSettings clone = null;
        try {
            clone = (GameSettings) super.clone();
        } catch (CloneNotSupportedException ce) {
            ce.printStackTrace();
        }
        return clone;
    }
}
